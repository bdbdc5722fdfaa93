package attribution;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the ad-attribution service's client.
 */
public class AttributionService {

    public static void initialise(Activity activity, String appId, String secret) {
    }

    public static void sendEvent(String eventName, Map<String, Object> properties) {
    }

    public static void setAccountId(String accountId) {
    }

    public static void setThirdPartyConsent(Activity activity, boolean marketing, boolean accountLinked, boolean analyticsAgreed) {
    }
}
