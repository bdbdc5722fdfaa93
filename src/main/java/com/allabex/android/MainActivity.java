/*
 * Creates the bridges in onCreate and stores itself in a static field so native code can reach
 * them through getInstance. Lifecycle callbacks are forwarded: pause and resume stop and restart
 * network monitoring, memory trims go to the game, window insets are reported as safe insets, and
 * activity results are split between a file write and the SDK's sign-in handling.
 */
package com.allabex.android;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import com.allabex.mobilesdk.auth.IntentKeys;

/**
 * The start: a NativeActivity whose game library runs the game. It creates the Java bridges and
 * keeps them where the native code reaches them.
 */
public class MainActivity extends NativeActivity {

    /**
     * Set in onCreate and never cleared here; null until the first onCreate.
     */
    private static MainActivity instance;

    private ApplicationContext applicationContext;
    private JagexMobileSDKWrapper sdkWrapper;

    public static MainActivity getInstance() {
        return instance;
    }

    public ApplicationContext getApplicationContextBridge() {
        return applicationContext;
    }

    public JagexMobileSDKWrapper getSDKWrapper() {
        return sdkWrapper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance and the keyboard and cache setup come before the bridges, whose
        // getters return null until their lines run.
        instance = this;
        AndroidKeyboard.setupMainActivity(this);
        CacheInitialiser.setupMainActivity(this);
        applicationContext = new ApplicationContext(this);
        sdkWrapper = new JagexMobileSDKWrapper(this);

        // Runs on each inset change, such as a rotation or the system bars appearing, and passes
        // left, top, right and bottom in pixels.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((view, windowInsets) -> {
            ApplicationContext.onUpdateSafeInsets(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(),
                    windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
            // Passing the insets on lets the view apply them as it would without the listener.
            return view.onApplyWindowInsets(windowInsets);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        applicationContext.pauseNetworkMonitoring();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applicationContext.resumeNetworkMonitoring();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ApplicationContext.onTrimMemory(level);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 carries a URI that writeToFile writes to; every other request code is
        // treated as a sign-in result.
        if (requestCode == 2) {
            // A cancelled pick or a result without data writes nothing.
            if (resultCode == RESULT_OK && data != null) {
                applicationContext.writeToFile(data.getData());
            }
        } else {
            // The wrapper takes only the data, so the result code travels in it.
            Intent result = data != null ? data : new Intent();
            // A null data becomes an empty intent, so the result code still reaches the wrapper.
            sdkWrapper.handleAuthenticateWithJagexWebResponse(requestCode, result.putExtra(IntentKeys.RESULT_CODE, resultCode));
        }
    }
}
