/*
 * Logs each message at info level under one fixed tag, so all the game's Java-side messages can be
 * filtered together.
 */
package com.allabex.android;

import android.util.Log;

/**
 * Writes the game's Java-side messages to the Android log.
 */
public class GameLogger {

    public static void log(String message) {
        Log.i("RUNETEK_LOGGER", message);
    }
}
