/*
 * initialise logs only appId and ignores the activity and the secret; the other calls log every
 * argument except the Activity.
 */
package attribution;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the ad-attribution service's client: logs each call under its own tag instead of
 * sending it.
 */
public class AttributionService {

    public static final String TAG = "AttributionService";

    public static void initialise(Activity activity, String appId, String secret) {
        Log.i(TAG, "initialise[" + appId + "]");
    }

    public static void sendEvent(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "sendEvent[" + eventName + ", " + properties + "]");
    }

    public static void setAccountId(String accountId) {
        Log.i(TAG, "setAccountId[" + accountId + "]");
    }

    public static void setThirdPartyConsent(Activity activity, boolean marketing, boolean accountLinked, boolean analyticsAgreed) {
        Log.i(TAG, "setThirdPartyConsent[" + marketing + ", " + accountLinked + ", " + analyticsAgreed + "]");
    }
}
