/*
 * The Activity argument is ignored; only the name and the properties are logged.
 */
package analytics;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's client: logs each call under its own tag instead of
 * sending it.
 */
public class AnalyticsService {

    public static final String TAG = "AnalyticsService";

    public static void initialise(Activity activity) {
        Log.i(TAG, "initialise");
    }

    public static void sendEvent(Activity activity, String eventName, Map<String, Object> properties) {
        Log.i(TAG, "sendEvent[" + eventName + ", " + properties + "]");
    }
}
