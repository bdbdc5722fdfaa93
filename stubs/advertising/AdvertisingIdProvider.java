package advertising;

import android.content.Context;

/**
 * Stand-in for the ad service's advertising-id client.
 */
public class AdvertisingIdProvider {

    public static Info getInfo(Context context) {
        return new Info("00000000-0000-0000-0000-000000000000");
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
