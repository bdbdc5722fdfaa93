/*
 * Bridges callers to an on-screen keyboard session: show opens a KeyboardSession on the activity's
 * UI thread, the text, selection and edit-menu calls act on it, and hide closes and clears it.
 * setupMainActivity must run first, because every method that posts work dereferences the stored
 * activity. All state is held in static fields, so there is at most one tracked session per
 * process. Public calls return at once, and the session is created, updated and closed later
 * inside runOnUiThread runnables.
 */
package com.allabex.android;

import android.app.NativeActivity;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidKeyboard {

    /**
     * Set by setupMainActivity; any method that posts to the UI thread throws NullPointerException
     * while this is still null.
     */
    private static NativeActivity activity;
    /**
     * Null when no session is open; it is replaced or cleared only inside UI-thread runnables,
     * which is why each runnable checks it again before use.
     */
    private static KeyboardSession session;

    /**
     * Becomes true only after show's runnable has displayed the keyboard, so isVisible can lag the
     * request until the UI thread runs it.
     */
    private static boolean visible;
    /**
     * While true, show changes only editMenuEnabled and creates no session.
     */
    private static boolean physicalKeyboardPresent;

    /**
     * Cached map for keyboardDeviceId; both start empty, so the first lookup always loads one.
     */
    private static KeyCharacterMap keyCharacterMap;
    private static int keyboardDeviceId;

    /**
     * Written on the caller's thread by show and hide, and read inside showEditMenu's runnable, so
     * it gates edit menus still queued when hide runs.
     */
    private static boolean editMenuEnabled;

    /**
     * Passes the range straight to the session; the call is dropped if no session exists when the
     * runnable runs.
     */
    public static void SetCurrentSelection(final int start, final int end) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (getSession() != null)
                    getSession().setSelection(start,end);
            }
        });
    }

    static KeyboardSession getSession() {
        return session;
    }

    static boolean isEditMenuEnabled() {
        return editMenuEnabled;
    }

    static NativeActivity getActivity() {
        return activity;
    }

    static void setSession(KeyboardSession s) {
        session = s;
    }

    static void setVisible(boolean v) {
        visible = v;
    }

    /**
     * Clearing the flag before posting means a showEditMenu already queued behind this call also
     * finds it false.
     */
    public static void hide() {
        editMenuEnabled = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getActivity().findViewById(android.R.id.content);
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Both hide calls use the content view's window token and are skipped if that
                    // view is missing, but the session is still closed and cleared below.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
                }

                setVisible(false);
                if(getSession() != null) {
                    getSession().close();
                }
                setSession(null);
            }
        });
    }

    public static void hideEditMenu() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (getSession() != null) {
                    getSession().hideEditMenu();
                }
            }
        });
    }

    public static boolean isVisible() {
        return visible;
    }

    public static int keyCodeToUnicodeCharacter(int keyCode, int metaState) {
        return keyCodeToUnicodeCharacter(keyCode, metaState, keyboardDeviceId);
    }

    /**
     * Reloads the map only when the device changes: a call with device 3 loads its map, later
     * calls with 3 reuse it, and the two-argument overload reuses whichever device was last
     * loaded.
     */
    public static int keyCodeToUnicodeCharacter(int keyCode, int metaState, int deviceId) {
        if(keyCharacterMap == null || deviceId != keyboardDeviceId) {
            keyCharacterMap = KeyCharacterMap.load(deviceId);
            keyboardDeviceId = deviceId;
        }

        return keyCharacterMap.get(keyCode, metaState);
    }

    /**
     * A position of 0 or more moves the cursor relatively before the text is replaced; with commit
     * the cursor goes to the end of the new text and the keyboard is shown again.
     */
    public static void setCurrentText(final String text, final int position, final boolean commit) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (getSession() != null) {
                    if (position >= 0) {
                        getSession().setCursorRelative(position);
                    }

                    getSession().setText(text);

                    if (commit) {
                        getSession().setCursor(text.length());
                        getSession().showKeyboard();
                    }
                }
            }
        });
    }

    public static void setIsPhysicalKeyboardPresent(boolean isPresent) {
        physicalKeyboardPresent = isPresent;
    }

    public static void setupMainActivity(NativeActivity activity) {
        AndroidKeyboard.activity = activity;
    }

    /**
     * Each call builds a new session and replaces the stored reference. For text "abc" and
     * cursorPosRelative 1, the cursor is set to 3 and then moved by 1; empty text skips both
     * cursor calls, so cursorPosRelative is ignored.
     */
    public static void show(final int type, final String text, final int cursorPosRelative, final boolean multiline, final boolean editMenu) {
        editMenuEnabled = editMenu;

        if (!physicalKeyboardPresent) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    setSession(new KeyboardSession(getActivity(), new KeyboardInputListener(), type, multiline));
                    if(text.length() > 0) {
                        getSession().setText(text);
                        getSession().setCursor(text.length());
                        if(cursorPosRelative >= 0) {
                            getSession().setCursorRelative(cursorPosRelative);
                        }
                    }
                    getSession().showKeyboard();
                    setVisible(true);
                }
            });
        }
    }

    /**
     * The flag and session are checked on the UI thread when the runnable runs, not when this
     * method is called.
     */
    public static void showEditMenu(final int x, final int y) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isEditMenuEnabled()  && getSession() != null) {
                    getSession().showEditMenu(x,y);
                }
            }
        });
    }

}
