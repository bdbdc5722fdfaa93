package com.allabex.android;

/**
 * Hands what the user types in a KeyboardSession to the game.
 */
public class KeyboardInputListener {

    public native static void onTextChanged(String text, int cursor);
    public native static void onEnterPressed();
}
