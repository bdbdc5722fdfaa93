/*
 * Checks that a built MainActivity registers itself, exposes its two bridges and reports safe
 * insets to the game, then survives a full pause, resume, pause, stop and destroy sequence.
 */
package com.allabex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engine.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsBridgesAndGoesThroughPauseResumeAndDestroy() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // The static getInstance returns the very activity just built.
        assertSame(activity, MainActivity.getInstance());
        assertNotNull(activity.getApplicationContextBridge());
        assertNotNull(activity.getSDKWrapper());
        // Safe insets reach the game during setup, before any test input.
        assertTrue(ShadowLog.getLogsForTag(GameEngine.TAG).stream().anyMatch(l -> l.msg.startsWith("onUpdateSafeInsets")));

        // A pause that did not unregister, or a resume that did not register again, makes the
        // second pause throw.
        controller.pause().resume().pause().stop().destroy();
    }
}
