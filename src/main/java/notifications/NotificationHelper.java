/*
 * Wraps NotificationManager for a game activity. It creates, groups and deletes channels, posts
 * and cancels notifications, and reports whether notifications or a given channel are on.
 * Subclasses supply the icons that every notification uses. Sends without a channel first make
 * sure the default channel exists, then take the same path as channel sends, and a group name adds
 * a summary notification under a second id. cancelLocalNotification and
 * isLocalNotificationScheduled match on the id used when posting.
 */
package notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.allabex.mobilesdk.R;

/**
 * Channels, groups and local notifications through Android's NotificationManager. Each notification
 * is posted with its index as its id.
 */
public abstract class NotificationHelper {

    /**
     * The channel of the notifications that are sent without one.
     */
    private static final String DEFAULT_CHANNEL_ID = "default";

    /**
     * Queried again for every notification posted, not cached.
     */
    protected abstract Bitmap getLargeIcon(Activity activity);

    /**
     * A drawable resource id, used for both a notification and its group summary.
     */
    protected abstract int getSmallIconResource(Activity activity);

    private NotificationManager getNotificationManager(Activity activity) {
        // getSystemService(Class) needs API 23, and the channel calls in this class need API 26.
        return activity.getSystemService(NotificationManager.class);
    }

    /**
     * Android sets a channel's group only while the channel has none.
     */
    public void addChannelToGroup(Activity activity, String channelId, String groupId) {
        NotificationManager notificationManager = getNotificationManager(activity);
        // The channel must already exist: getNotificationChannel gives null for an unknown id, and
        // setGroup then throws NullPointerException.
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        channel.setGroup(groupId);
        // Creating again with the same id updates the existing channel instead of adding a second
        // one.
        notificationManager.createNotificationChannel(channel);
    }

    public void cancelLocalNotification(Activity activity, int notificationIndex) {
        // Also removes a group summary when given the summary's id.
        getNotificationManager(activity).cancel(notificationIndex);
    }

    public void createNotificationChannel(Activity activity, String channelId, String channelName, String channelDescription, int importance) {
        // A null group creates the channel with no group.
        createNotificationChannelAndAddToGroup(activity, channelId, channelName, channelDescription, null, importance);
    }

    public void createNotificationChannelAndAddToGroup(Activity activity, String channelId, String channelName, String channelDescription,
                                                       String groupId, int importance) {
        // If the id already exists, Android updates its name and description and keeps the user's
        // settings.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        channel.setGroup(groupId);
        getNotificationManager(activity).createNotificationChannel(channel);
    }

    public void createNotificationChannelGroup(Activity activity, String groupId, String groupName) {
        getNotificationManager(activity).createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
    }

    public void deleteNotificationChannel(Activity activity, String channelId) {
        getNotificationManager(activity).deleteNotificationChannel(channelId);
    }

    public void deleteNotificationChannelGroup(Activity activity, String groupId) {
        // Android deletes the group's channels along with it.
        getNotificationManager(activity).deleteNotificationChannelGroup(groupId);
    }

    /**
     * True while the channel exists and the user has not blocked it.
     */
    public boolean getChannelNotificationSetting(Activity activity, String channelId) {
        NotificationChannel channel = getNotificationManager(activity).getNotificationChannel(channelId);
        // IMPORTANCE_NONE is the level a channel drops to when the user turns it off.
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public boolean areNotificationsEnabled(Activity activity) {
        // App-wide switch; a single channel can still be blocked while this is true.
        return getNotificationManager(activity).areNotificationsEnabled();
    }

    /**
     * True while the notification with this index is posted.
     */
    public boolean isLocalNotificationScheduled(Activity activity, int notificationIndex) {
        // Only this app's posted notifications are listed, and the match is by id alone, so a
        // group summary's id also counts.
        for (StatusBarNotification notification : getNotificationManager(activity).getActiveNotifications()) {
            if (notification.getId() == notificationIndex) {
                return true;
            }
        }
        return false;
    }

    public void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Opens this app's notification settings page, found by package name.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    public int sendLocalNotification(Activity activity, String title, String text, int notificationIndex, int smallIconIndex) {
        // With a null group name no summary is posted.
        return sendGroupedLocalNotification(activity, title, text, notificationIndex, smallIconIndex, null, 0);
    }

    public int sendNotificationToChannel(Activity activity, String channelId, String title, String text, int notificationIndex, int smallIconIndex) {
        return sendGroupedNotificationToChannel(activity, channelId, title, text, notificationIndex, smallIconIndex, null, 0);
    }

    public int sendGroupedLocalNotification(Activity activity, String title, String text, int notificationIndex, int smallIconIndex,
                                            String groupName, int groupNotificationIndex) {
        // Runs before every send, so the default channel exists before posting, since Android
        // drops a notification whose channel is missing.
        createNotificationChannel(activity, DEFAULT_CHANNEL_ID, activity.getString(R.string.default_notification_channel_name), null,
                NotificationManager.IMPORTANCE_DEFAULT);
        return sendGroupedNotificationToChannel(activity, DEFAULT_CHANNEL_ID, title, text, notificationIndex, smallIconIndex, groupName,
                groupNotificationIndex);
    }

    /**
     * With a group name the notification joins that group, and the group's summary is posted with
     * groupNotificationIndex as its id. Returns 1 when posted, 2 when the app's notifications are
     * off and Android drops it. Tapping the notification opens the game.
     */
    public int sendGroupedNotificationToChannel(Activity activity, String channelId, String title, String text, int notificationIndex,
                                                int smallIconIndex, String groupName, int groupNotificationIndex) {
        NotificationManager notificationManager = getNotificationManager(activity);
        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(notificationIndex, new Notification.Builder(activity, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(getSmallIconResource(activity))
                .setLargeIcon(getLargeIcon(activity))
                .setGroup(groupName)
                .setContentIntent(PendingIntent.getActivity(activity, 0,
                        new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE))
                .build());
        if (groupName != null) {
            // The summary carries only an icon and the group flag, and Android bundles the group's
            // notifications under it.
            notificationManager.notify(groupNotificationIndex, new Notification.Builder(activity, channelId)
                    .setSmallIcon(getSmallIconResource(activity))
                    .setGroup(groupName)
                    .setGroupSummary(true)
                    .build());
        }
        // Checked after posting, since Android accepts the notify call even while the app's
        // notifications are off.
        return notificationManager.areNotificationsEnabled() ? 1 : 2;
    }
}
