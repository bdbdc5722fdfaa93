/*
 * The token is only logged, as onDeviceToken[token].
 */
package engine;

import com.allabex.android.GameBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of GameBridge's native methods.
 */
@Implements(GameBridge.class)
public class ShadowGameBridge {

    @Implementation
    public static void onDeviceToken(String token) {
        GameEngine.call("onDeviceToken", token);
    }
}
