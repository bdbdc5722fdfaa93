package firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Firebase's list of initialised apps. The program creates none; an app exists only
 * once a caller names one here, and lives as long as the application it was made in.
 */
public class FirebaseAppLister {

    private static final Map<Context, List<String>> apps = new WeakHashMap<>();

    public static List<String> getApps(Context context) {
        return apps.getOrDefault(context.getApplicationContext(), new ArrayList<String>());
    }

    public static void initializeApp(Context context, String name) {
        apps.computeIfAbsent(context.getApplicationContext(), application -> new ArrayList<>()).add(name);
    }
}
