/*
 * Robolectric tests of JagexMobileSDKWrapper's device preferences, analytics, attribution and
 * review calls after a full init. The analytics and attribution services are observed through
 * their log tags, where each forwarded call appears as name[args], so the tests compare exact call
 * sequences. Review tests either let the request fail on a host without the Play Store or launch
 * with a ReviewInfo from the library's FakeReviewManager.
 */
package com.allabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.AnalyticsService;
import android.os.Looper;

import attribution.AttributionService;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {

    private MainActivity activity;
    private JagexMobileSDKWrapper wrapper;

    @Before
    public void startAndInit() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        wrapper = activity.getSDKWrapper();
        wrapper.init("relying-party", "openid", "code", "app://callback", "https://localhost/privacy", "7", "3", "0.99",
            "https://localhost/marketing");
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void preferencesOfEachTypeRoundTripAndRemove() {
        // storePreferenceOnDevice and loadPreferenceFromDevice are overloaded by value type; each
        // load returns the stored value of its own type.
        assertTrue(wrapper.storePreferenceOnDevice("count", 5));
        assertTrue(wrapper.storePreferenceOnDevice("name", "Ann"));
        assertTrue(wrapper.storePreferenceOnDevice("sound", true));
        assertEquals(5, wrapper.loadPreferenceFromDevice("count", 0));
        assertEquals("Ann", wrapper.loadPreferenceFromDevice("name", ""));
        assertTrue(wrapper.loadPreferenceFromDevice("sound", false));

        assertTrue(wrapper.removePreferenceFromDevice("count"));
        assertTrue(wrapper.removePreferenceFromDevice("name"));
        assertTrue(wrapper.removePreferenceFromDevice("sound"));
        // After removal, every load falls back to the default passed in.
        assertEquals(-1, wrapper.loadPreferenceFromDevice("count", -1));
        assertEquals("none", wrapper.loadPreferenceFromDevice("name", "none"));
        assertFalse(wrapper.loadPreferenceFromDevice("sound", false));
    }

    @Test
    public void analyticsEventWithNullPropertiesGoesOutWithAnEmptyMap() {
        wrapper.initialiseAnalyticsService();
        // The overload without properties still sends an event, with an empty map in place of
        // null.
        wrapper.sendAnalyticsEvent("tutorial_done");
        wrapper.sendAnalyticsEvent("level_up", Collections.singletonMap("level", 2));

        assertEquals(Arrays.asList("initialise", "sendEvent[tutorial_done, {}]", "sendEvent[level_up, {level=2}]"),
            logs(AnalyticsService.TAG));
    }

    @Test
    public void attributionCallsBeforeInitialiseAreDropped() {
        // Both calls come before initialiseAttributionService and never appear in the log, which
        // starts with initialise.
        wrapper.sendAttributionEvent("early");
        wrapper.setAttributionAccountId(1);
        wrapper.initialiseAttributionService();
        wrapper.sendAttributionEvent("first_purchase");
        wrapper.sendAttributionEvent("level_up", Collections.singletonMap("level", 2));
        wrapper.setAttributionAccountId(12345);
        // The three consent flags reach the service in the order given.
        wrapper.setThirdPartyConsent(true, false, true);

        assertEquals(Arrays.asList("initialise[YOUR_ATTRIBUTION_APP_ID]", "sendEvent[first_purchase, {}]",
            "sendEvent[level_up, {level=2}]", "setAccountId[12345]", "setThirdPartyConsent[true, false, true]"),
            logs(AttributionService.TAG));
    }

    @Test
    public void reviewRequestEndsWithoutAThrowWhenThereIsNoStore() {
        // The host has no Play Store: the request fails and onReviewReady, run by idle, reads the
        // ReviewException's code; a throw there comes out of idle.
        wrapper.requestReview();
        // Only the absence of a throw is checked; the test makes no assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedReviewOpensTheReviewLibrarysScreen() {
        // With activity checking on, starting an activity that nothing resolves throws, so the
        // launch below must target a registered activity.
        shadowOf(activity.getApplication()).checkActivities(true);
        Task<ReviewInfo> granted = new FakeReviewManager(activity).requestReviewFlow();
        // Idling completes the fake review flow task so that getResult can be read.
        shadowOf(Looper.getMainLooper()).idle();

        wrapper.LaunchReview(granted.getResult());

        // The review opens through the library's dialog wrapper activity.
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
