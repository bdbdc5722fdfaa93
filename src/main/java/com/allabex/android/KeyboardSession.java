/*
 * Builds one hidden EditText per session and attaches it to the activity's content, with the text
 * watcher and, for single-line input, the done action. The game then drives it through setText and
 * the cursor and selection setters, opens the input method with showKeyboard, and calls close to
 * detach it. AndroidKeyboard holds the current session, which the constructor closes before adding
 * its own view. The edit menu's items are routed to static ApplicationContext methods instead of
 * acting on the view's text.
 */
package com.allabex.android;

import android.app.NativeActivity;
import android.content.Context;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;

/**
 * A text input view on the activity's content that holds the text being typed. The game draws the
 * text itself, so the view is one pixel in size; it takes focus so that the input method types
 * into it, and its listener reports each change to the game.
 */
public class KeyboardSession {

    private final NativeActivity activity;
    private final KeyboardInputListener listener;
    private final EditText editText;
    private final PopupMenu editMenu;

    /**
     * type is the input type (InputType) of the view. A multiline session inserts a line on
     * Enter; any other confirms with done, which the listener reports. A session that is still
     * open is closed, so that only the new one's view takes input.
     */
    public KeyboardSession(NativeActivity activity, KeyboardInputListener listener, int type, boolean multiline) {
        if (AndroidKeyboard.getSession() != null) {
            AndroidKeyboard.getSession().close();
        }
        this.activity = activity;
        this.listener = listener;
        editText = new EditText(activity);
        if (multiline) {
            // Multiline adds the flag to the given type and sets no editor action listener, so
            // Enter inserts a newline and never reaches onEnterPressed.
            editText.setInputType(type | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            editText.setInputType(type);
            // IME_ACTION_DONE makes the input method show a done key, whose action goes to the
            // listener's onEditorAction.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setOnEditorActionListener(listener);
        }
        // Added in both modes, so every edit reaches the game whether or not the view is
        // single-line.
        editText.addTextChangedListener(listener);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(editText, new ViewGroup.LayoutParams(1, 1));

        // The menu is anchored to the view, so moving the view in showEditMenu moves where the
        // menu appears.
        editMenu = new PopupMenu(activity, editText);
        // Items use the platform's own ids and strings, which the click listener's switch matches.
        editMenu.getMenu().add(Menu.NONE, android.R.id.copy, Menu.NONE, android.R.string.copy);
        editMenu.getMenu().add(Menu.NONE, android.R.id.cut, Menu.NONE, android.R.string.cut);
        editMenu.getMenu().add(Menu.NONE, android.R.id.paste, Menu.NONE, android.R.string.paste);
        editMenu.getMenu().add(Menu.NONE, android.R.id.selectAll, Menu.NONE, android.R.string.selectAll);
        editMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case android.R.id.copy:
                        ApplicationContext.onCopyAction();
                        break;
                    case android.R.id.cut:
                        ApplicationContext.onCutAction();
                        break;
                    case android.R.id.paste:
                        ApplicationContext.onPasteAction();
                        break;
                    // Only selectAll is left once copy, cut and paste are matched, so it is the
                    // default.
                    default:
                        ApplicationContext.onSelectAllAction();
                }
                return true;
            }
        });
    }

    /**
     * Replaces the text as the game sets it, so the listener does not report it back. The cursor
     * keeps its index, or the end if the new text is shorter.
     */
    public void setText(String text) {
        // Clamped before the text changes because setSelection past the end throws: a cursor at 8
        // with new text "abc" gives min(8, 3) = 3. Detaching the watcher around setText is what
        // stops afterTextChanged from sending the game's own text back.
        int cursor = Math.min(editText.getSelectionEnd(), text.length());
        editText.removeTextChangedListener(listener);
        editText.setText(text);
        editText.addTextChangedListener(listener);
        // setText does not keep the old cursor, so the clamped index is put back after it.
        editText.setSelection(cursor);
    }

    /**
     * position must lie between 0 and the text length, or setSelection throws.
     */
    public void setCursor(int position) {
        editText.setSelection(position);
    }

    /**
     * Moves the cursor offset characters back from where it is.
     */
    public void setCursorRelative(int offset) {
        // Subtracts from the selection end: with the cursor at 5, offset 2 gives 3 and offset -1
        // gives 6; the result must stay within the text.
        editText.setSelection(editText.getSelectionEnd() - offset);
    }

    public void setSelection(int start, int end) {
        editText.setSelection(start, end);
    }

    public void showKeyboard() {
        // Focus comes first because showSoftInput opens the input method for the focused view;
        // flag 0 asks for it without forcing it.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Shows the copy, cut, paste and select all menu at x, y of the content.
     */
    public void showEditMenu(int x, int y) {
        // The one-pixel view is moved to x, y so the menu anchored to it opens there.
        editText.setX(x);
        editText.setY(y);
        editMenu.show();
    }

    public void hideEditMenu() {
        editMenu.dismiss();
    }

    public void close() {
        // Dismissed before the view leaves the content so no menu stays on a detached view; call
        // close once, since afterwards the view has no parent to remove it from.
        editMenu.dismiss();
        ((ViewGroup) editText.getParent()).removeView(editText);
    }
}
