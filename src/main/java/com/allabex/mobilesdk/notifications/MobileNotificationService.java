/*
 * Keeps one static PushMessagingClient; setUserId needs initialise to have run as well, or it
 * finds no client.
 */
package com.allabex.mobilesdk.notifications;

import android.app.Activity;

import notifications.TokenCallback;
import push.PushMessagingClient;
import result.SDKResult;

/**
 * Hands on the device token that the push service issues, and hands the game's user id to it.
 * initialise must run before the token is fetched.
 */
public class MobileNotificationService {

    private static PushMessagingClient pushMessagingClient;

    public static void initialise(Activity activity) {
        // The application context is used so the client does not hold on to the activity.
        pushMessagingClient = new PushMessagingClient(activity.getApplicationContext());
    }

    public static void setUserId(Activity activity, String userId) {
        pushMessagingClient.setUserId(userId);
    }

    /**
     * Reports the push client's current token with code 1.
     */
    public static void fetchLatestDeviceToken(TokenCallback<String> callback) {
        // The result is delivered synchronously on the calling thread, with whatever getToken
        // returns.
        callback.onResult(new SDKResult<>(1, pushMessagingClient.getToken()));
    }
}
