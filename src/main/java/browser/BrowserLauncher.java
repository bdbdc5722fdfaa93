package browser;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens links in a Custom Tab over the game.
 */
public class BrowserLauncher {

    private final Activity activity;

    public BrowserLauncher(Activity activity) {
        this.activity = activity;
    }

    public void open(Uri uri) {
    }
}
