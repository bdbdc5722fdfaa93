/*
 * Forwards edits from the hidden text view to two native methods: afterTextChanged sends the whole
 * text with the selection end, and onEditorAction sends the confirm action of a single-line view.
 */
package com.allabex.android;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Hands what the user types in a KeyboardSession to the game: each change of the text with the
 * cursor after it, and the done/enter action of a single-line session, once for each press.
 */
public class KeyboardInputListener implements TextWatcher, TextView.OnEditorActionListener {

    public native static void onTextChanged(String text, int cursor);
    public native static void onEnterPressed();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text is sent after each edit rather than the changed range, so the empty
        // onTextChanged above has nothing to add; the selection end serves as the cursor.
        onTextChanged(s.toString(), Selection.getSelectionEnd(s));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter delivers both a down and an up event and only the down one counts, so
        // one press is reported once; an input method's done action comes with a null event and is
        // reported directly.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            onEnterPressed();
        }
        // Returning true consumes the action, so the view takes no default step of its own.
        return true;
    }
}
