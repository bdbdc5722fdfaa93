/*
 * Each native method only logs its name and arguments through GameEngine.call, so nothing else
 * changes; Start prints these calls.
 */
package engine;

import com.allabex.android.ApplicationContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of ApplicationContext's native methods.
 */
@Implements(ApplicationContext.class)
public class ShadowApplicationContext {

    @Implementation
    public static void onCopyAction() {
        GameEngine.call("onCopyAction");
    }

    @Implementation
    public static void onCutAction() {
        GameEngine.call("onCutAction");
    }

    @Implementation
    public static void onPasteAction() {
        GameEngine.call("onPasteAction");
    }

    @Implementation
    public static void onSelectAllAction() {
        GameEngine.call("onSelectAllAction");
    }

    @Implementation
    public static void onTrimMemory(int status) {
        GameEngine.call("onTrimMemory", status);
    }

    @Implementation
    public static void onUpdateInternetAvailable(boolean wifiAvailable, boolean cellularAvailable) {
        GameEngine.call("onUpdateInternetAvailable", wifiAvailable, cellularAvailable);
    }

    @Implementation
    public static void onUpdateSafeInsets(int left, int top, int right, int bottom) {
        GameEngine.call("onUpdateSafeInsets", left, top, right, bottom);
    }
}
