package login;

import android.app.Activity;
import android.content.Intent;

import config.MobileSDKConfig;

/**
 * Runs the web sign-in and the game token requests through AuthActivity.
 */
public class LoginManager {

    public LoginManager(Activity activity, MobileSDKConfig config) {
    }

    public void authenticate(Activity activity, LoginCallback<String> callback) {
    }

    public void handleAuthenticationResponse(Activity activity, MobileSDKConfig config, int requestCode, Intent data,
                                             boolean fetchGameToken, LoginCallback<String> callback) {
    }

    public boolean isUserAuthenticated() {
        return false;
    }

    public void requestGameToken(Activity activity, boolean ignorePendingTransactions, boolean fetch, LoginCallback<String> callback) {
    }

    public void requestOAuth2Tokens(Activity activity, String codeVerifier, String codeChallenge, String authCode,
                                    String redirectUri, LoginCallback<String> callback) {
    }

    public void revokeCredentials(LoginCallback<String> callback) {
    }
}
