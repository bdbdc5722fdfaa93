/*
 * Declares the native method through which a device token is handed to the game's native code.
 */
package com.allabex.android;

/**
 * Entry points of the game engine that the SDK services call.
 */
public class GameBridge {

    public native static void onDeviceToken(String token);
}
