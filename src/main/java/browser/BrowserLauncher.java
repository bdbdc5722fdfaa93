/*
 * Opens a URI in a Custom Tab built with the default builder settings and launched from the
 * activity given at construction, so the page shows over the game without leaving the app.
 */
package browser;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens links in a Custom Tab over the game.
 */
public class BrowserLauncher {

    private final Activity activity;

    public BrowserLauncher(Activity activity) {
        this.activity = activity;
    }

    public void open(Uri uri) {
        new CustomTabsIntent.Builder().build().launchUrl(activity, uri);
    }
}
