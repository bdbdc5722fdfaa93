/*
 * Robolectric tests of the notification side of JagexMobileSDKWrapper, run after init against the
 * shadow NotificationManager. Channels and groups are created through the wrapper and read back
 * from the real manager. Posted notifications are looked up by the index the game passed, and
 * device tokens appear as GameEngine log lines. Status methods answer with int codes: 1 for posted
 * or scheduled, 2 for cancelled or refused.
 */
package com.allabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import engine.GameEngine;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private MainActivity activity;
    private JagexMobileSDKWrapper wrapper;
    private ShadowNotificationManager notifications;

    @Before
    public void startAndInit() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        wrapper = activity.getSDKWrapper();
        // init takes nine strings; only the first four are given values here.
        wrapper.init("party", "scope", "flow", "app://redirect", "", "", "", "", "");
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @Test
    public void channelsJoinAGroupWhenCreatedOrAfterwards() {
        wrapper.createNotificationChannelGroup("events", "Events");
        wrapper.createNotificationChannelAndAddToGroup("raids", "Raids", "Raid news", "events", NotificationManager.IMPORTANCE_HIGH);
        wrapper.createNotificationChannel("trades", "Trades", "Trade news", NotificationManager.IMPORTANCE_DEFAULT);
        // A channel created without a group can join one later, so both channels end up in events.
        wrapper.addExistingNotificationChannelToGroup("trades", "events");

        assertEquals("events", activity.getSystemService(NotificationManager.class).getNotificationChannel("raids").getGroup());
        assertEquals("events", activity.getSystemService(NotificationManager.class).getNotificationChannel("trades").getGroup());
        // An existing channel with default importance reads as enabled.
        assertTrue(wrapper.getChannelNotificationSetting("trades"));
    }

    @Test
    public void localNotificationIsPostedUnderItsIndexUntilCancelled() {
        // The index 7 becomes the notification id, so the shadow finds the notification under 7.
        assertEquals(1, wrapper.sendLocalNotification("Farming", "Your crops are grown", 7, 0));

        Notification notification = notifications.getNotification(7);
        assertEquals("Farming", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your crops are grown", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, wrapper.isLocalNotificationScheduled(7));
        wrapper.cancelLocalNotification(7);
        // Cancelling changes the scheduled status from 1 to 2.
        assertEquals(2, wrapper.isLocalNotificationScheduled(7));
    }

    @Test
    public void groupedNotificationIsPostedWithItsSummary() {
        wrapper.createNotificationChannel("trades", "Trades", "Trade news", NotificationManager.IMPORTANCE_DEFAULT);

        // Index 3 carries the message and index 30 the group summary; both share the group key
        // offers.
        assertEquals(1, wrapper.sendGroupedNotificationToChannel("trades", "Offer", "An offer was bought", 3, 0, "offers", 30));

        assertEquals("trades", notifications.getNotification(3).getChannelId());
        assertEquals("offers", notifications.getNotification(3).getGroup());
        assertEquals("offers", notifications.getNotification(30).getGroup());
        assertTrue((notifications.getNotification(30).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
    }

    @Test
    public void deletedChannelIsOff() {
        wrapper.createNotificationChannel("trades", "Trades", "Trade news", NotificationManager.IMPORTANCE_DEFAULT);
        wrapper.deleteNotificationChannel("trades");

        // Once deleted, the channel reads as off.
        assertFalse(wrapper.getChannelNotificationSetting("trades"));
    }

    @Test
    public void disabledNotificationsAreReportedAndOpenTheAppsSettings() {
        notifications.setNotificationsEnabled(false);

        // With notifications off, both checks report it, and sending is refused with 2 instead of
        // posting.
        assertEquals(2, wrapper.getNotificationEnabled());
        assertFalse(wrapper.getNotificationsEnabled());
        assertEquals(2, wrapper.sendLocalNotification("Farming", "Your crops are grown", 7, 0));
        wrapper.openNotificationSettings();
        // The settings intent targets this app's notification page by package name.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void deviceTokenReachesTheGameAndTheUserIdThePushService() {
        // The service is initialised before the user id is set and the token is requested.
        wrapper.initialiseNotificationService();
        wrapper.setNotificationUserID(12345);
        wrapper.getLatestDeviceToken();

        // The int user id is saved as the string 12345 in the push_messaging preferences.
        assertEquals("12345", activity.getSharedPreferences("push_messaging", 0).getString("user_id", null));

        List<String> calls = ShadowLog.getLogsForTag(GameEngine.TAG).stream().map(l -> l.msg)
                .filter(m -> m.startsWith("onDeviceToken")).collect(Collectors.toList());
        assertEquals(1, calls.size());
        // Exactly one token report reaches the game, and its arguments are not empty.
        assertTrue(calls.get(0).length() > "onDeviceToken[]".length());
    }
}
