/*
 * fromAction maps an intent's action string back to its constant by exact name.
 */
package com.allabex.mobilesdk.auth;

/**
 * The actions AuthActivity runs, carried as the intent's action.
 */
public enum AuthAction {
    FETCH_GAME_SSO_TOKEN,
    STORE_TOKENS,
    LOGOUT;

    /**
     * Matching is case-sensitive; an unknown or null action returns null, so callers must check.
     */
    public static AuthAction fromAction(String action) {
        for (AuthAction value : values()) {
            if (value.name().equals(action)) {
                return value;
            }
        }
        return null;
    }
}
