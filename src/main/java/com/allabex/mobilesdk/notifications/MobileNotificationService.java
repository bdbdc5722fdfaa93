package com.allabex.mobilesdk.notifications;

import android.app.Activity;

import notifications.TokenCallback;

/**
 * Keeps the push service's device token and the game's user id.
 */
public class MobileNotificationService {

    public static void initialise(Activity activity) {
    }

    public static void setUserId(Activity activity, String userId) {
    }

    public static void fetchLatestDeviceToken(TokenCallback<String> callback) {
    }
}
