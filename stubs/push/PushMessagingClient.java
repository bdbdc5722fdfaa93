/*
 * Issues a random UUID as the token on first call and keeps it for good, with no service
 * contacted.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push-messaging service's client: the service itself can't be had. It issues
 * this install's device token once and keeps it in the app's preferences, as the service's
 * registration would, with the game's user id beside it.
 */
public class PushMessagingClient {

    private static final String TOKEN_KEY = "device_token";
    private static final String USER_ID_KEY = "user_id";

    private final SharedPreferences preferences;

    public PushMessagingClient(Context context) {
        preferences = context.getSharedPreferences("push_messaging", Context.MODE_PRIVATE);
    }

    public String getToken() {
        String token = preferences.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN_KEY, token).apply();
        }
        return token;
    }

    public void setUserId(String userId) {
        preferences.edit().putString(USER_ID_KEY, userId).apply();
    }
}
