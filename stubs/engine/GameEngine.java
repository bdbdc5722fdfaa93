/*
 * For example, call("onTrimMemory", 5) logs onTrimMemory[5].
 */
package engine;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the native game engine: every call the Java code makes into native code arrives
 * here through the shadows beside this class and is logged under one tag.
 */
public class GameEngine {

    public static final String TAG = "GameEngine";

    static void call(String method, Object... args) {
        Log.i(TAG, method + Arrays.deepToString(args));
    }
}
