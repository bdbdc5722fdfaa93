/*
 * The text and the cursor are only logged, as onTextChanged[text, cursor].
 */
package engine;

import com.allabex.android.KeyboardInputListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's side of KeyboardInputListener's native methods.
 */
@Implements(KeyboardInputListener.class)
public class ShadowKeyboardInputListener {

    @Implementation
    public static void onTextChanged(String text, int cursor) {
        GameEngine.call("onTextChanged", text, cursor);
    }

    @Implementation
    public static void onEnterPressed() {
        GameEngine.call("onEnterPressed");
    }
}
