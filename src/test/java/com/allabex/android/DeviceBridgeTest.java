/*
 * Robolectric tests of the ApplicationContext bridge that MainActivity exposes. Each test drives
 * one device service through Robolectric shadows and reads back either the bridge's own answer,
 * the intents and dialogs it started, or GameEngine log lines. JUnit creates a new test instance
 * per method, so every test gets a fresh activity and bridge from the field initialisers. The
 * cache test swaps in ShadowCacheAssets so that the asset listing can be forced to contain a
 * subdirectory.
 */
package com.allabex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import engine.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ApplicationContext bridge = activity.getApplicationContextBridge();

    private static String logs(String tag) {
        // Each message gets a trailing newline before concatenation, so endsWith checks can match
        // the last few lines in order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg + "\n").reduce("", String::concat);
    }

    @Test
    public void deviceFigures() {
        // Robolectric's default screen: 320x470 px at 160 dpi.
        assertEquals(2.9375f, bridge.getPhysicalScreenWidth(), 0f);
        // Width is 470 / 160 = 2.9375 inches and height 320 / 160 = 2, so the bridge reports the
        // longer side as the width.
        assertEquals(2f, bridge.getPhysicalScreenHeight(), 0f);
        assertTrue(bridge.getPictureStorage().endsWith("/Pictures"));
    }

    @Test
    public void clipboardGivesTheTextBackOrNothing() {
        // An empty clipboard comes back as an empty string, not null.
        assertEquals("", bridge.getClipboardTextContents());
        bridge.setClipboardTextContents("copied");
        assertEquals("copied", bridge.getClipboardTextContents());
    }

    @Test
    public void batteryNetworkAndTrimMemoryReachTheGame() {
        // The battery broadcast is delivered once the main looper idles; a FULL status counts as
        // charging, alongside level 42.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bridge.getBatteryLevelPercent() == 42 && bridge.isBatteryCharging());

        // For every registered callback, network 1 gains default capabilities and network 2 gains
        // cellular; then network 1 is lost, leaving only the cellular network.
        for (ConnectivityManager.NetworkCallback callback
                : shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), ShadowNetworkCapabilities.newInstance());
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(2),
                    shadowOf(ShadowNetworkCapabilities.newInstance()).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR));
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        activity.onTrimMemory(40);
        // The last two internet reports read [true, false] then [false, true], and onTrimMemory
        // passes the level 40 on unchanged after them.
        assertTrue(logs(GameEngine.TAG).endsWith("[true, false]\nonUpdateInternetAvailable[false, true]\nonTrimMemory[40]\n"));

        // Back from a pause with no active network, none is left available
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Resume re-reads the active network, so with none set, isCellularAvailable turns false
        // even though network 2 was cellular.
        bridge.pauseNetworkMonitoring();
        bridge.resumeNetworkMonitoring();
        assertFalse(bridge.isCellularAvailable());
    }

    @Test
    public void vibratesOnlyWithVibratorAndPermission() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // Only this call vibrates. Once the shadow reports no vibrator, the 50 and 100 call is
        // refused and logged under RUNETEK_LOGGER, so the recorded duration stays 30.
        bridge.vibrate(30);
        shadowOf(vibrator).setHasVibrator(false);
        bridge.vibrate(50, 100);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        assertEquals("attempted to vibrate on device with no vibration support\n", logs("RUNETEK_LOGGER"));
    }

    @Test
    public void keepsScreenOnAndMovesToBackground() {
        bridge.keepScreenOn(true);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bridge.moveToBackground();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void browsersOpenTheLink() {
        String url = "https://example.org/";
        bridge.openBrowser(url);
        // openBrowser asks first: the negative button starts nothing and the positive one starts a
        // view of the url, so exactly one activity is started in all.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        bridge.openBrowser(url);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The overlaid browser skips the dialog and starts a custom tab, as the session extra on
        // its intent shows.
        bridge.openOverlaidBrowser(url);
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void showsTheSoftwareLicence() throws Exception {
        bridge.showSoftwareLicence();
        // The dialog text must match the assets licence file exactly, read relative to the test's
        // working directory.
        assertEquals(new String(Files.readAllBytes(new File("src/main/assets/LICENCE.txt").toPath())),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void writesToPublicStorageAndKeepsTheTextWhenTheWriteFails() throws Exception {
        bridge.writeToPublicStorage("notes.txt", "saved");
        // Writing waits on an activity started for result; the text is written once a usable
        // location comes back.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(activity.getFilesDir(), "notes.txt");
        // The first location lies under notes.txt, which does not exist as a directory, so the
        // write fails; the text is kept and written by the second result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file, "x"))));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("saved", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void advertisingIdIsZerosWithoutPlayServices() {
        assertEquals("00000000-0000-0000-0000-000000000000", bridge.getAdvertisingId());
    }

    @Test
    public void crashlyticsCallsReachItOnlyOnceAFirebaseAppExists() {
        // No FirebaseApp exists yet, so this log is dropped; the three calls that follow match the
        // three Crashlytics log lines.
        bridge.addCrashlyticsLog("skipped");
        FirebaseApp app = FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build());
        bridge.addCrashlyticsLog("line");
        bridge.setCrashlyticsCustomKey("key", 3);
        bridge.setCrashlyticsUserId("player");
        // Deleting the app keeps it from reaching later tests run in the same process.
        app.delete();
        assertEquals(3, ShadowLog.getLogsForTag(FirebaseCrashlytics.TAG).size());
    }

    // Cache assets as listed with a subdirectory, which cannot be opened as a file
    @Implements(AssetManager.class)
    public static class ShadowCacheAssets extends ShadowArscAssetManager14 {
        /**
         * When set, nativeList returns this listing for every path; null falls back to the real
         * asset listing.
         */
        static String[] listed;

        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            return listed != null ? listed : ShadowArscAssetManager10.nativeList(ptr, path);
        }
    }

    @Test
    @Config(shadows = ShadowCacheAssets.class)
    public void copiesTheWholeGameCacheOnceAndNeedsATargetDirectory() throws Exception {
        CacheInitialiser.setTargetDir(null);
        // With no target directory set there is nowhere to copy to, so the check reports it as not
        // writable.
        assertFalse(CacheInitialiser.requestTargetDirectoryWritable());
        CacheInitialiser.setTargetDir("cache");
        File copied = new File(activity.getExternalFilesDir(null), "cache/placeholder.txt");
        // A listing that contains the maps subdirectory aborts the whole copy, even when
        // placeholder.txt is listed before it.
        for (String[] listed : new String[][] {{"maps"}, {"placeholder.txt", "maps"}}) {
            ShadowCacheAssets.listed = listed;
            CacheInitialiser.prePopulateGameCache();
            assertFalse(copied.exists());
        }
        // The real asset listing copies placeholder.txt into the cache directory under the
        // external files directory.
        ShadowCacheAssets.listed = null;
        CacheInitialiser.prePopulateGameCache();
        assertTrue(copied.exists());
        Files.write(copied.toPath(), "changed".getBytes());
        // A second run leaves the edited file alone, so the copy happens once rather than
        // refreshing files.
        CacheInitialiser.prePopulateGameCache();
        assertEquals("changed", new String(Files.readAllBytes(copied.toPath())));
    }
}
