package playgames;

import android.app.Activity;

import config.MobileSDKConfig;
import login.LoginCallback;

/**
 * Stand-in for Google Play Games sign-in.
 */
public class GooglePlayAuthenticator {

    public GooglePlayAuthenticator(MobileSDKConfig config, String introAmount, String packageName) {
    }

    public void signIn(Activity activity) {
    }

    public void signInWithChallenge(Activity activity, String challengeToken, LoginCallback<String> callback) {
    }

    public void linkWithChallenge(Activity activity, String challengeToken) {
    }

    public void startDefaultSignIn(Activity activity) {
    }
}
