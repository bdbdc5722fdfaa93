/*
 * Besides running the lifecycle, it prints each piece in the order it is reached: the manifest
 * meta-data, the device readings of the ApplicationContext bridge, the wrapper, and, once the
 * activity is destroyed, every native call that the engine stub logged.
 */
package com.allabex.android;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start under Robolectric: launches MainActivity through its lifecycle and prints
 * what it set up. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ApplicationContext bridge = activity.getApplicationContextBridge();
        // Without GET_META_DATA, info.metaData would be null; the lib_name entry names the native
        // library that NativeActivity loads.
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);

        System.out.println("Started " + activity.getComponentName().flattenToShortString()
                + ", game library '" + info.metaData.getString("android.app.lib_name") + "'");
        System.out.println("ApplicationContext: " + bridge.getBuildBrand() + " " + bridge.getBuildModel() + ", SDK "
                + bridge.getBuildVersionSDK() + ", " + bridge.getDPIDensity() + " dpi, wifi " + bridge.isWifiAvailable()
                + ", cellular " + bridge.isCellularAvailable());
        System.out.println("JagexMobileSDKWrapper: " + (activity.getSDKWrapper() != null ? "created" : "missing"));
        System.out.println("AndroidKeyboard and CacheInitialiser: set up, keyboard visible " + AndroidKeyboard.isVisible());
        // The lifecycle is ended first so that calls made on pause, stop and destroy appear in the
        // list printed below.
        controller.pause().stop().destroy();
        System.out.println("Calls the game engine received:");
        // The engine shadows route each native call to GameEngine.call, which logs it under this
        // tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(engine.GameEngine.TAG)) {
            System.out.println("  " + item.msg);
        }
    }
}
