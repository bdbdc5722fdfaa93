/*
 * The real client keeps logs, keys and the user ID for its next crash report; here each call only
 * writes one log line.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (not served by the registry): records each call as
 * method[args] in the Android log under {@link #TAG}, where a test reads it.
 */
public class FirebaseCrashlytics {

    public static final String TAG = "FirebaseCrashlytics";

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, "log[" + message + "]");
    }

    public void setCustomKey(String key, boolean value) {
        Log.i(TAG, "setCustomKey[" + key + ", " + value + "]");
    }

    public void setCustomKey(String key, double value) {
        Log.i(TAG, "setCustomKey[" + key + ", " + value + "]");
    }

    public void setCustomKey(String key, int value) {
        Log.i(TAG, "setCustomKey[" + key + ", " + value + "]");
    }

    public void setCustomKey(String key, long value) {
        Log.i(TAG, "setCustomKey[" + key + ", " + value + "]");
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey[" + key + ", " + value + "]");
    }

    public void setCustomKey(String key, float value) {
        Log.i(TAG, "setCustomKey[" + key + ", " + value + "]");
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId[" + userId + "]");
    }
}
