/*
 * Gives callers device details and platform services through one object bound to a NativeActivity:
 * display metrics, build fields, heap sizes, clipboard, vibration, browser links, Crashlytics
 * logging, file export and a licence dialog. Construction starts network and battery monitoring,
 * whose callbacks update the volatile state fields and report each network change to native code
 * through onUpdateInternetAvailable. pauseNetworkMonitoring and resumeNetworkMonitoring remove and
 * re-add those listeners, and re-adding first takes a fresh snapshot of the active network. File
 * export takes two calls: writeToPublicStorage stores the text and opens a create-document picker,
 * and writeToFile later writes that text to the Uri it is given.
 */
package com.allabex.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import browser.BrowserLauncher;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class ApplicationContext {
    private final NativeActivity activity;
    private ClipboardManager clipboardManager;

    /**
     * Volatile so that values written by the battery receiver and the network callback are seen by
     * getters called on other threads; the level is -1 until the first battery broadcast arrives.
     */
    protected volatile int batteryLevel = -1;
    protected volatile boolean batteryCharging = false;
    protected volatile boolean wifiAvailable = false;
    protected volatile boolean cellularAvailable = false;

    /**
     * When true, the next updateNetworkState empties both sets before applying its change; it
     * starts true and is set true again after each refresh snapshot.
     */
    private boolean networkStateStale = true;
    /**
     * Makes registration a no-op while listeners are active, so constructing the object and then
     * resuming does not register them twice.
     */
    private boolean networkCallbacksRegistered = false;

    /**
     * Holds the export text between writeToPublicStorage and writeToFile, and is reset only after
     * a write succeeds.
     */
    private String pendingFileContents = "";

    /**
     * Charging counts as true for both CHARGING and FULL status, so a full battery that is still
     * plugged in reads as charging.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            batteryCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        }
    };

    /**
     * A lost network is passed with null capabilities, which removes it from both sets.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network,
                                          NetworkCapabilities networkCapabilities) {
            updateNetworkState(network, networkCapabilities);
        }

        @Override
        public void onLost(Network network) {
            updateNetworkState(network, null);
        }
    };

    /**
     * Availability is derived from whether these sets are empty, not from the latest single event.
     */
    private HashSet<Network> cellularNetworks = new HashSet<>();
    private HashSet<Network> wifiNetworks = new HashSet<>();

    /**
     * The clipboard is taken from the application context, and monitoring starts at once, so
     * listeners are live from construction until pauseNetworkMonitoring.
     */
    ApplicationContext(NativeActivity activity) {
        this.activity = activity;

        this.clipboardManager = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);

        registerNetworkMonitoring();
    }

    /**
     * Reads the whole asset in 4096-byte chunks until read returns -1 and decodes it with the
     * platform default charset; on IOException it logs and returns fixed error text, so the dialog
     * still opens.
     */
    private String readLicenceFile(String filename) {

        ByteArrayOutputStream result = new ByteArrayOutputStream();

        try (InputStream in = activity.getAssets().open(filename)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                result.write(buffer, 0, read);
            }
            return result.toString();
        } catch(IOException e) {
            Log.e("NXT", "exception", e);
        }

        return "Error loading licence file";
    }

    /**
     * Takes a snapshot of the active network only, and only if it offers internet access; without
     * one, no network is reported available. Networks learned from callbacks are discarded.
     */
    private void refreshNetworkState() {
        cellularNetworks.clear();
        wifiNetworks.clear();

        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork);

        if (networkCapabilities != null && networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET)) {

            updateNetworkState(activeNetwork, networkCapabilities);
        } else {
            // Without internet capability the active network is removed instead, and since both
            // sets were just cleared, both transports are reported unavailable.
            updateNetworkState(activeNetwork, null);
        }

        // Marking the snapshot stale means the first callback afterwards empties the sets before
        // applying its own network.
        networkStateStale = true;
    }

    private void registerNetworkMonitoring() {
        if (networkCallbacksRegistered) {
            return;
        }

        networkCallbacksRegistered = true;

        // The snapshot runs before the callback is registered, so native code receives a state
        // straight away instead of waiting for the first callback.
        refreshNetworkState();

        ConnectivityManager manager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        manager.registerNetworkCallback(request, networkCallback);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering.
        activity.registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Posted to the UI thread because a dialog must be built there; the OK button only dismisses
     * it.
     */
    private void showMessageDialog(final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                AlertDialog dialog = builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        })
                        .create();

                dialog.show();
            }
        });
    }

    /**
     * Expects monitoring to be registered, since Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unregisterNetworkMonitoring() {
        networkCallbacksRegistered = false;

        ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        manager.unregisterNetworkCallback(networkCallback);

        activity.unregisterReceiver(batteryReceiver);
    }

    /**
     * Any network without the cellular transport is filed as wifi. Wifi takes priority: with one
     * cellular and one wifi network, wifiAvailable is true and cellularAvailable false, and once
     * the wifi network is lost cellularAvailable becomes true.
     */
    private void updateNetworkState(Network network, NetworkCapabilities networkCapabilities) {

        if (networkStateStale) {
            networkStateStale = false;

            cellularNetworks.clear();
            wifiNetworks.clear();
        }

        if (networkCapabilities != null) {

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                cellularNetworks.add(network);
            } else {
                wifiNetworks.add(network);
            }

        } else {
            cellularNetworks.remove(network);
            wifiNetworks.remove(network);
        }

        wifiAvailable = !wifiNetworks.isEmpty();
        cellularAvailable = wifiAvailable ? false : !cellularNetworks.isEmpty();

        // The native method can be unbound when the constructor's first snapshot runs; that update
        // is then only logged, and native code learns the state on the next change.
        try {
            onUpdateInternetAvailable(wifiAvailable, cellularAvailable);
        } catch (UnsatisfiedLinkError e) {
            Log.e("RUNETEK_LOGGER", "attempted to call onUpdateInternetAvailable but its not yet available - network state may be incorrect", e);
        }
    }

    /**
     * Like the custom-key and user-id setters, this drops its input silently when no Firebase app
     * exists.
     */
    public void addCrashlyticsLog(String log) {
        if(isFirebaseInitialised()) {
            FirebaseCrashlytics.getInstance().log(log);
        }
    }

    /**
     * Implemented in native code; static, so they need no instance.
     */
    public native static void onCopyAction();
    public native static void onCutAction();
    public native static void onPasteAction();
    public native static void onSelectAllAction();
    public native static void onTrimMemory(int status);
    public native static void onUpdateInternetAvailable(boolean wifiAvailable, boolean cellularAvailable);
    public native static void onUpdateSafeInsets(int left, int top, int right, int bottom);

    void pauseNetworkMonitoring() {
        unregisterNetworkMonitoring();
    }


    void resumeNetworkMonitoring() {
        registerNetworkMonitoring();
    }

    /**
     * On any failure from the advertising-ID client it logs the exception and returns the fixed
     * fallback string instead of throwing.
     */
    public String getAdvertisingId() {
        try
        {
            return AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        } catch(Exception e) {
            e.printStackTrace();
            Log.e("RUNETEK_LOGGER", "unable to retrieve advertising ID", e);

            return "00000000-0000-0000-0000-000000000000";
        }

    }

    /**
     * Returns the raw EXTRA_LEVEL value from the last battery broadcast, or -1 before one arrives.
     */
    public int getBatteryLevelPercent() {
        return batteryLevel;
    }

    public String getBuildBrand() {
        return android.os.Build.BRAND;
    }

    public String getBuildDevice() {
        return android.os.Build.DEVICE;
    }

    public String getBuildModel() {
        return android.os.Build.MODEL;
    }

    public String getBuildProduct() {
        return android.os.Build.PRODUCT;
    }

    public String getBuildVersionRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    public int getBuildVersionSDK() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Only the first clip item is read, and coerceToText turns non-text items into text; with no
     * clip at all it returns an empty string.
     */
    public String getClipboardTextContents() {
        ClipData data = clipboardManager.getPrimaryClip();

        if(data != null) {
            ClipData.Item item = data.getItemAt(0);
            if(item != null) {
                CharSequence seq = item.coerceToText(activity.getApplicationContext());
                return seq.toString();
            }
        }

        return "";
    }

    public int getDPIDensity() {
        return activity.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
    }

    public float getDPIX() {
        DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
        return metrics.xdpi;
    }

    public float getDPIY() {
        DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
        return metrics.ydpi;
    }

    /**
     * Uses the shorter side of the real screen size, so the result does not change with rotation:
     * 1080 by 2400 pixels at ydpi 400 gives 1080 / 400 = 2.7 inches. A zero dpi returns 0 instead
     * of dividing.
     */
    public float getPhysicalScreenHeight() {
        DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point realScreenSize = new Point();
        display.getRealSize(realScreenSize);

        int autoRotateHeightPixels = realScreenSize.x > realScreenSize.y ? realScreenSize.y : realScreenSize.x;

        float ydpi = metrics.ydpi;

        return (ydpi != 0) ? (autoRotateHeightPixels / ydpi) : 0;
    }

    /**
     * Uses the longer side over xdpi: 2400 pixels at xdpi 400 gives 6.0 inches; a zero dpi returns
     * 0.
     */
    public float getPhysicalScreenWidth() {
        DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point realScreenSize = new Point();
        display.getRealSize(realScreenSize);

        int autoRotateWidthPixels = realScreenSize.x > realScreenSize.y ? realScreenSize.x : realScreenSize.y;

        float xdpi = metrics.xdpi;

        return (xdpi != 0) ? (autoRotateWidthPixels / xdpi) : 0;
    }

    public String getPictureStorage() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * Tries the EXTERNAL_STORAGE and then the EXTERNAL_SDCARD_STORAGE environment variables before
     * falling back to Environment's external storage directory.
     */
    public String getPublicStorage()
    {
        String result = System.getenv("EXTERNAL_STORAGE");

        if(result == null)
            result = System.getenv("EXTERNAL_SDCARD_STORAGE");

        if(result == null)
            result = Environment.getExternalStorageDirectory().getAbsolutePath();

        return result;
    }

    /**
     * Sizes are truncated to whole megabytes: 5,500,000 bytes / 1,048,576 gives 5.
     */
    public int getRuntimeFreeHeapSize() {
        long freeBytes = Runtime.getRuntime().freeMemory();
        long megabytes = freeBytes / (1024 * 1024);
        return (int)megabytes;
    }

    public int getRuntimeHeapSize() {
        long totalBytes = Runtime.getRuntime().totalMemory();
        long megabytes = totalBytes / (1024 * 1024);
        return (int)megabytes;
    }

    public int getRuntimeMaxMemory() {
        long maxBytes = Runtime.getRuntime().maxMemory();
        long megabytes = maxBytes / (1024 * 1024);
        return (int)megabytes;
    }

    public boolean hasVibratePermission() {
        return  (activity.checkSelfPermission(Manifest.permission.VIBRATE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public boolean hasVibrator() {
        Vibrator vib = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        return vib.hasVibrator();
    }

    public boolean isBatteryCharging() {
        return batteryCharging;
    }

    public boolean isCellularAvailable() {
        return cellularAvailable;
    }

    /**
     * True once any FirebaseApp exists for the application context.
     */
    public boolean isFirebaseInitialised() {
        return !FirebaseApp.getApps(activity.getApplicationContext()).isEmpty();
    }

    public boolean isWifiAvailable() {
        return wifiAvailable;
    }

    /**
     * Window flags are changed on the UI thread, so the caller's thread does not matter.
     */
    public void keepScreenOn(final boolean on) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(on) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

            }
        });
    }

    public void moveToBackground() {
        activity.moveTaskToBack(true);
    }

    /**
     * The link opens only if the user presses OK in the warning dialog; Cancel does nothing.
     */
    public void openBrowser(final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                AlertDialog dialog = builder.setMessage("You are opening a link to an external site. If you remain inactive in game for too long, you will be logged out.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(myIntent);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .create();

                dialog.show();
            }
        });
    }

    /**
     * Unlike openBrowser, this shows no dialog and is not posted to the UI thread.
     */
    public void openOverlaidBrowser(String url) {

        new BrowserLauncher(activity).open(Uri.parse(url));

    }

    /**
     * The clip carries an empty label.
     */
    public void setClipboardTextContents(String value) {
        ClipData clip = ClipData.newPlainText("", value);
        clipboardManager.setPrimaryClip(clip);
    }

    public void setCrashlyticsCustomKey(String key, boolean value) {
        if(isFirebaseInitialised()) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public void setCrashlyticsCustomKey(String key, double value) {
        if(isFirebaseInitialised()) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public void setCrashlyticsCustomKey(String key, int value) {
        if(isFirebaseInitialised()) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public void setCrashlyticsCustomKey(String key, long value) {
        if(isFirebaseInitialised()) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public void setCrashlyticsCustomKey(String key, String value) {
        if(isFirebaseInitialised()) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public void setCrashlyticsCustomKey(String key, float value) {
        if(isFirebaseInitialised()) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public void setCrashlyticsUserId(String userId) {
        if(isFirebaseInitialised()) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }

    public void showSoftwareLicence() {
        showMessageDialog("Software Licence", readLicenceFile("LICENCE.txt"));
    }

    public void vibrate(int ms) {
        vibrate(ms, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    /**
     * Both checks run before returning, so a device lacking both the vibrator and the permission
     * logs two messages. VibrationEffect.createOneShot accepts only a positive duration and an
     * amplitude from 1 to 255 or DEFAULT_AMPLITUDE.
     */
    public void vibrate(int ms, int amp) {
        Vibrator vib = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        boolean fail = false;

        if(!hasVibrator()) {
            GameLogger.log("attempted to vibrate on device with no vibration support");
            fail = true;
        }

        if(!hasVibratePermission()) {
            GameLogger.log("attempted to vibrate with insufficient permissions");
            fail = true;
        }

        if(fail)
            return;

        VibrationEffect effect = VibrationEffect.createOneShot(ms, amp);
        vib.vibrate(effect);
    }

    /**
     * Opens the Uri in write mode and writes the pending text with the platform default charset;
     * on failure the text is kept, so a later call can try again.
     */
    public void writeToFile(Uri data) {
        try (ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(data, "w");
             FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
            fileOutputStream.write(pendingFileContents.getBytes());
            pendingFileContents = "";
        }
        catch(FileNotFoundException e) {
            GameLogger.log("failed to write to path " + data.getPath() + ": File not found");
        }
        catch(IOException e) {
            GameLogger.log("failed to write to path " + data.getPath() + ": IO Error");
        }
    }

    /**
     * Nothing is written here: the text replaces any earlier pending text, and the picker is
     * launched with request code 2. It returns true once the picker is launched.
     */
    public boolean writeToPublicStorage(String filename, String contents) {
        pendingFileContents = contents;

        Intent createFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        createFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        createFileIntent.setType("text/plain");
        createFileIntent.putExtra(Intent.EXTRA_TITLE, filename);
        activity.startActivityForResult(createFileIntent, 2);

        return true;
    }
}
