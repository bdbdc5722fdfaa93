package com.allabex.android;

import android.app.NativeActivity;

/**
 * A text input view on the activity's content that holds the text being typed.
 */
public class KeyboardSession {

    public KeyboardSession(NativeActivity activity, KeyboardInputListener listener, int type, boolean multiline) {
    }

    public void setText(String text) {
    }

    public void setCursor(int position) {
    }

    public void setCursorRelative(int offset) {
    }

    public void setSelection(int start, int end) {
    }

    public void showKeyboard() {
    }

    public void showEditMenu(int x, int y) {
    }

    public void hideEditMenu() {
    }

    public void close() {
    }
}
