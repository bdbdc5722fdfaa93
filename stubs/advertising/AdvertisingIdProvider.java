package advertising;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the ad service's advertising-id client: a random id made on first use and kept in
 * the app's private preferences for the life of the install.
 */
public class AdvertisingIdProvider {

    public static Info getInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("advertising", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return new Info(id);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
