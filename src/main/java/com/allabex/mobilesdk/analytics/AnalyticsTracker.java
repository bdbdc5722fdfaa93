/*
 * Forwards an event's name and properties unchanged to AttributionService.sendEvent, the one place
 * every tracked event goes.
 */
package com.allabex.mobilesdk.analytics;

import android.content.Context;

import attribution.AttributionService;

import java.util.Map;

/**
 * Hands the SDK's own events, such as a finished sign-in, to the attribution service.
 */
public class AnalyticsTracker {

    public static void trackEvent(Context context, String eventName, Map<String, Object> properties) {
        AttributionService.sendEvent(eventName, properties);
    }
}
