package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (not served by the registry).
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
    }

    public void setCustomKey(String key, boolean value) {
    }

    public void setCustomKey(String key, double value) {
    }

    public void setCustomKey(String key, int value) {
    }

    public void setCustomKey(String key, long value) {
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCustomKey(String key, float value) {
    }

    public void setUserId(String userId) {
    }
}
