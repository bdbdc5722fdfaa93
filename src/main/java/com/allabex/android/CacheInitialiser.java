/*
 * Copies the files bundled in the mobile_cache asset folder into a named subdirectory of the app's
 * external files directory, unless that subdirectory already holds entries. setupMainActivity and
 * setTargetDir must be called before prePopulateGameCache; without a target directory the
 * writability check fails and nothing is copied. That check may delete the app's package folder in
 * external storage and recreate the target, or request storage permission and fail for the current
 * call. The public populating flag is set when population starts and cleared when the cache is
 * found already filled or the copy completes.
 */
package com.allabex.android;

import android.Manifest;
import android.app.NativeActivity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheInitialiser {

    /**
     * Set by setupMainActivity; every path below uses it to reach assets, storage paths and
     * permissions.
     */
    private static NativeActivity activity;
    private static String targetDirectory;

    /**
     * Stays true if population stops early for missing permission, an empty asset folder or an
     * IOException.
     */
    public static boolean populating = false;

    /**
     * Deletes depth first so that each directory is empty before its own delete; the results of
     * delete are not checked, so failures are ignored.
     */
    private static void deleteRecursively(File dir) {

        if (dir.exists()) {

            File[] files = dir.listFiles();

            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteRecursively(f);
                    } else {
                        f.delete();
                    }
                }
            }
        }

        dir.delete();
    }

    public static void prePopulateGameCache() {
        populating = true;

        try {
            if(!requestTargetDirectoryWritable()) {
                // Should have prompted the user to accept the permission request
                return;
            }

            // Built the same way as in requestTargetDirectoryWritable, by appending the target
            // name to the external files path, so both methods refer to the same folder.
            File dir = new File(activity.getApplicationContext().getExternalFilesDir(null) + "/" + targetDirectory);

            String[] items = null;
            if (dir.exists()) {
                items = dir.list();
            }

            // Any existing entry counts as already populated; a failed copy leaves none behind.
            if (items != null && items.length != 0) {
                populating = false;
                return;
            }

            String[] assetFiles = activity.getResources().getAssets().list("mobile_cache");
            if (assetFiles.length == 0) {
                return;
            }

            AssetManager assetManager = activity.getResources().getAssets();

            InputStream in = null;
            OutputStream out = null;

            // Only the top-level entries of mobile_cache are copied, each into the target folder
            // under the same name, using a 512 KiB buffer allocated for each file.
            for (String fileName : assetFiles) {
                try {
                    byte[] buffer = new byte[1024 * 512];
                    in = assetManager.open("mobile_cache/" + fileName);
                    out = new FileOutputStream(dir + "/" + fileName);

                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }

                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }

            populating = false;
        } catch (IOException e) {
            // The partial copy is removed, so a later call copies the cache again.
            deleteRecursively(new File(activity.getApplicationContext().getExternalFilesDir(null) + "/" + targetDirectory));
        }
    }

    /**
     * Creates the target folder if needed and then checks that it exists and is writable. If not,
     * and both storage permissions are granted, it climbs from the external files directory to the
     * ancestor named after the package, deletes it and recreates the target. Without those
     * permissions it shows a message, requests them with request code 1 and returns false, so the
     * caller has to try again after the user answers.
     */
    public static boolean requestTargetDirectoryWritable() {
        if (targetDirectory != null) {
            boolean validCacheDir = false;

            File cacheDir = new File(activity.getApplicationContext().getExternalFilesDir(null) + "/" + targetDirectory);

            if (!cacheDir.exists()) {
                validCacheDir = cacheDir.mkdirs();
            } else {
                validCacheDir = true;
            }

            if (validCacheDir) {
                validCacheDir = cacheDir.exists() && cacheDir.canWrite();
            }

            if (!validCacheDir) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                   {
                    File dirToDelete = activity.getApplicationContext().getExternalFilesDir(null);
                    // If no ancestor carries the package name the walk ends at null, and nothing
                    // is deleted.
                    while (dirToDelete != null && !dirToDelete.getName().equals(activity.getPackageName())) {
                        dirToDelete = dirToDelete.getParentFile();
                    }

                    if (dirToDelete != null && dirToDelete.getName().equals(activity.getPackageName())) {

                        // This removes everything the app keeps under that folder, not only the
                        // target directory.
                        deleteRecursively(dirToDelete);

                        validCacheDir = cacheDir.mkdirs() && cacheDir.exists() && cacheDir.canWrite();
                    }

                    if (!validCacheDir) {
                        Toast.makeText(activity, "Error accessing cache folder. Try reinstalling the app", Toast.LENGTH_LONG).show();
                        return false;
                    }
                } else {
                    Toast.makeText(activity, "Error accessing cache folder. Files permission is required to continue.", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    return false; // Should have prompted the user to accept the permission request
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Must be set before population; a null value makes requestTargetDirectoryWritable return
     * false straight away.
     */
    public static void setTargetDir(String targetDirectory) {
        CacheInitialiser.targetDirectory = targetDirectory;
    }
    public static void setupMainActivity(NativeActivity activity) {
        CacheInitialiser.activity = activity;
    }

}
