package firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase's list of initialised apps.
 */
public class FirebaseAppLister {

    public static List<String> getApps(Context context) {
        return new ArrayList<>();
    }
}
