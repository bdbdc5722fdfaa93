package com.allabex.mobilesdk.analytics;

import android.content.Context;

import java.util.Map;

public class AnalyticsTracker {

    public static void trackEvent(Context context, String eventName, Map<String, Object> properties) {
    }
}
