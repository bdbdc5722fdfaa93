/*
 * Loads the stored state once, when the singleton is created, and keeps it in memory; setAuthState
 * and saveState write it back, and clearState resets both memory and storage. Stored JSON that
 * cannot be parsed is dropped and an empty AuthState used instead.
 */
package com.allabex.mobilesdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;

import org.json.JSONException;

/**
 * The one signed-in session of the app, kept in its private preferences as AppAuth's JSON.
 */
public class SessionManager {

    private static final String KEY_STATE = "authState";
    private static SessionManager instance;

    private final SharedPreferences prefs;
    private AuthState authState;

    private SessionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.allabex.mobilesdk.auth", Context.MODE_PRIVATE);
        // Starts empty, so a missing or broken entry leaves a signed-out state.
        authState = new AuthState();
        String json = prefs.getString(KEY_STATE, null);
        if (json != null) {
            try {
                authState = AuthState.jsonDeserialize(json);
            } catch (JSONException ex) {
                // The broken entry is removed so later starts do not try to parse it again.
                prefs.edit().remove(KEY_STATE).apply();
            }
        }
    }

    /**
     * synchronized so two threads cannot build two instances; only the first call's context is
     * used.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public AuthState getAuthState() {
        return authState;
    }

    public void setAuthState(AuthState state) {
        authState = state;
        saveState();
    }

    public void saveState() {
        // commit writes synchronously, so the state is stored when this returns; call it after
        // changing the AuthState in place.
        prefs.edit().putString(KEY_STATE, authState.jsonSerializeString()).commit();
    }

    public void clearState() {
        authState = new AuthState();
        prefs.edit().remove(KEY_STATE).commit();
    }
}
