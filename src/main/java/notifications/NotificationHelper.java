package notifications;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Channels, groups and local notifications through Android's NotificationManager.
 */
public abstract class NotificationHelper {

    protected abstract Bitmap getLargeIcon(Activity activity);

    protected abstract int getSmallIconResource(Activity activity);

    public void addChannelToGroup(Activity activity, String channelId, String groupId) {
    }

    public void cancelLocalNotification(Activity activity, int notificationIndex) {
    }

    public void createNotificationChannel(Activity activity, String channelId, String channelName, String channelDescription, int importance) {
    }

    public void createNotificationChannelAndAddToGroup(Activity activity, String channelId, String channelName, String channelDescription,
                                                       String groupId, int importance) {
    }

    public void createNotificationChannelGroup(Activity activity, String groupId, String groupName) {
    }

    public void deleteNotificationChannel(Activity activity, String channelId) {
    }

    public void deleteNotificationChannelGroup(Activity activity, String groupId) {
    }

    public boolean getChannelNotificationSetting(Activity activity, String channelId) {
        return false;
    }

    public boolean areNotificationsEnabled(Activity activity) {
        return false;
    }

    public boolean isLocalNotificationScheduled(Activity activity, int notificationIndex) {
        return false;
    }

    public void openNotificationSettings(Activity activity) {
    }

    public int sendLocalNotification(Activity activity, String title, String text, int notificationIndex, int smallIconIndex) {
        return 0;
    }

    public int sendNotificationToChannel(Activity activity, String channelId, String title, String text, int notificationIndex, int smallIconIndex) {
        return 0;
    }

    public int sendGroupedLocalNotification(Activity activity, String title, String text, int notificationIndex, int smallIconIndex,
                                            String groupName, int groupNotificationIndex) {
        return 0;
    }

    public int sendGroupedNotificationToChannel(Activity activity, String channelId, String title, String text, int notificationIndex,
                                                int smallIconIndex, String groupName, int groupNotificationIndex) {
        return 0;
    }
}
