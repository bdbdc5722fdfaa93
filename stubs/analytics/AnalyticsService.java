package analytics;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the analytics service's client.
 */
public class AnalyticsService {

    public static void initialise(Activity activity) {
    }

    public static void sendEvent(Activity activity, String eventName, Map<String, Object> properties) {
    }
}
