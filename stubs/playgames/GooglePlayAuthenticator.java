/*
 * The constructor and every Activity argument are ignored. signIn, linkWithChallenge and
 * startDefaultSignIn only log, and signInWithChallenge calls back at once with an empty value.
 */
package playgames;

import android.app.Activity;
import android.util.Log;

import com.allabex.mobilesdk.federatedLogin.FederatedLoginAuthActivity;

import config.MobileSDKConfig;
import login.LoginCallback;
import result.SDKResult;

/**
 * Stand-in for Google Play Games sign-in, a sign-in service this host does not have. It grants no
 * identity: a sign-in with a challenge token reports through the callback that sign-in is
 * unavailable, or, with the DoB-scope failure trigger set, that the date-of-birth scope was
 * refused. The other sign-in calls are logged under TAG.
 */
public class GooglePlayAuthenticator {

    public static final String TAG = "GooglePlayAuthenticator";
    public static final int SIGN_IN_UNAVAILABLE = 1501;
    public static final int DOB_SCOPE_REFUSED = 1502;

    public GooglePlayAuthenticator(MobileSDKConfig config, String introAmount, String packageName) {
    }

    public void signIn(Activity activity) {
        Log.i(TAG, "signIn");
    }

    public void signInWithChallenge(Activity activity, String challengeToken, LoginCallback<String> callback) {
        Log.i(TAG, "signInWithChallenge[" + challengeToken + "]");
        boolean dobScopeRefused = FederatedLoginAuthActivity.isTriggerGoogleLoginDoBScopeFailure();
        callback.onResult(new SDKResult<>(dobScopeRefused ? DOB_SCOPE_REFUSED : SIGN_IN_UNAVAILABLE, ""));
    }

    public void linkWithChallenge(Activity activity, String challengeToken) {
        Log.i(TAG, "linkWithChallenge[" + challengeToken + "]");
    }

    public void startDefaultSignIn(Activity activity) {
        Log.i(TAG, "startDefaultSignIn");
    }
}
