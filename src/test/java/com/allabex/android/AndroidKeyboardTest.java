/*
 * Robolectric tests that drive AndroidKeyboard as the game would and check both the on-screen
 * EditText and the engine calls that come back. Each test builds MainActivity, resets the
 * keyboard's static state, then opens a session through show. show runs the main looper so that
 * the posted view work lands before the focused EditText is read. Engine calls are read back as
 * GameEngine log lines of the form name[args], so assertions compare those exact strings.
 */
package com.allabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import engine.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AndroidKeyboardTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // AndroidKeyboard keeps its flags and session in static state, so each test clears them
        // here; otherwise a session or a physical-keyboard flag from an earlier test would carry
        // over.
        AndroidKeyboard.setIsPhysicalKeyboardPresent(false);
        AndroidKeyboard.setSession(null);
        AndroidKeyboard.setVisible(false);
    }

    /**
     * cursorPosRelative counts back from the end of the text: "hello" with 2 puts the selection
     * end at 5 - 2 = 3, as the first test checks.
     */
    private EditText show(String text, int cursorPosRelative, boolean multiline) {
        AndroidKeyboard.show(InputType.TYPE_CLASS_TEXT, text, cursorPosRelative, multiline, true);
        shadowOf(Looper.getMainLooper()).idle();
        return (EditText) activity.getWindow().getDecorView().findFocus();
    }

    private static List<String> engineCalls() {
        return ShadowLog.getLogsForTag(GameEngine.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void showsTheTextWithTheCursorMovedBackFromTheEnd() {
        EditText input = show("hello", 2, false);

        assertTrue(AndroidKeyboard.isVisible());
        assertEquals("hello", input.getText().toString());
        assertEquals(3, input.getSelectionEnd());
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void typingReachesTheGameButTextTheGameSetsKeepsTheCursorAndIsNotSentBack() {
        InputConnection connection = show("ab", 1, false).onCreateInputConnection(new EditorInfo());

        connection.commitText("X", 1);
        connection.performEditorAction(EditorInfo.IME_ACTION_DONE);
        // The game sets text one character longer, yet the cursor stays at 2, just after the typed
        // X, and this text produces no onTextChanged back to the game.
        AndroidKeyboard.setCurrentText("aXbc", -1, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(engineCalls().containsAll(Arrays.asList("onTextChanged[aXb, 2]", "onEnterPressed[]")));
        assertFalse(engineCalls().stream().anyMatch(c -> c.startsWith("onTextChanged[aXbc")));
        assertEquals(2, ((EditText) activity.getWindow().getDecorView().findFocus()).getSelectionEnd());
    }

    @Test
    public void oneEnterPressReachesTheGameOnce() {
        EditText input = show("hello", 2, false);
        // A full press sends both a down and an up event, yet the count below requires that only
        // one onEnterPressed reaches the game.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals(1, engineCalls().stream().filter("onEnterPressed[]"::equals).count());
    }

    @Test
    public void enterInsertsALineInAMultilineSession() {
        // In a multiline session a committed newline is plain text: the game sees the text "\n"
        // with cursor 1 and no enter press.
        show("", -1, true).onCreateInputConnection(new EditorInfo()).commitText("\n", 1);

        assertTrue(engineCalls().contains("onTextChanged[\n, 1]"));
        assertFalse(engineCalls().contains("onEnterPressed[]"));
    }

    @Test
    public void editMenuItemReachesTheGame() {
        show("ab", -1, false);
        AndroidKeyboard.showEditMenu(10, 20);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(android.R.id.paste, 0);

        assertTrue(engineCalls().contains("onPasteAction[]"));
    }

    @Test
    public void hideClosesAndDropsTheSessionAndAnyItReplaced() {
        EditText first = show("first", -1, false);
        // The second show replaces the first session; hide must detach both EditTexts from their
        // parents, not only the current one.
        EditText second = show("second", -1, false);
        AndroidKeyboard.hide();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AndroidKeyboard.isVisible());
        assertNull(AndroidKeyboard.getSession());
        assertNull(first.getParent());
        assertNull(second.getParent());
        // The game may still ask to hide the edit menu once no session is left
        AndroidKeyboard.hideEditMenu();
    }

    @Test
    public void physicalKeyboardMeansNoSession() {
        AndroidKeyboard.setIsPhysicalKeyboardPresent(true);
        // With a physical keyboard present, show sets up no session and leaves the soft keyboard
        // hidden.
        show("ab", -1, false);

        assertNull(AndroidKeyboard.getSession());
        assertFalse(AndroidKeyboard.isVisible());
    }
}
