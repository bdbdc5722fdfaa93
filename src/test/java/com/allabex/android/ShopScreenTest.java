/*
 * Robolectric tests of the shop screen. openShop or openShopCategories starts PackageListActivity,
 * and the test captures that intent and builds the activity by hand. Rx io and computation work is
 * forced onto the calling thread, and each step idles the main looper for a second, so package
 * loads and purchases finish before the assertions. The BillingClient used here keeps static
 * state, namely pending purchases and whether payment is accepted, which tearDown resets along
 * with the Rx hooks.
 */
package com.allabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.allabex.mobilesdk.R;
import com.allabex.mobilesdk.auth.AuthActivity;
import com.allabex.mobilesdk.auth.AuthAction;
import com.allabex.mobilesdk.auth.IntentKeys;
import com.allabex.mobilesdk.auth.SessionManager;
import com.allabex.mobilesdk.auth.model.AuthParcelable;
import com.allabex.mobilesdk.auth.model.AuthSession;
import com.allabex.mobilesdk.payments.PackageListActivity;
import com.allabex.mobilesdk.payments.PackageListExtras;
import com.allabex.mobilesdk.payments.PackageListFragment;
import com.allabex.mobilesdk.payments.utils.JagexConstraintLayout;
import com.android.billingclient.api.BillingClient;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop screen, opened as the wrapper's openShop calls open it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreenTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // Trampoline runs each scheduled task at once on the current thread, so no background work
        // outlives the looper idle.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test starts from an initialised wrapper.
        main.getSDKWrapper().init("client", "openid", "code", "app://auth", "", "7", "0", "50", "");
    }

    @After
    public void tearDown() {
        // Reset after every test so that a pending purchase or accepted payment set in one test
        // does not reach the next.
        BillingClient.reset();
        RxJavaPlugins.reset();
    }

    private PackageListActivity open(int category) {
        // Category 0 opens the whole shop; any other value preselects that category.
        if (category == 0) {
            main.getSDKWrapper().openShop(0);
        } else {
            main.getSDKWrapper().openShopCategories(category, 0);
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric records the start but does not launch the activity, so it is built from the
        // recorded intent.
        PackageListActivity shop = Robolectric.buildActivity(PackageListActivity.class, intent).setup().get();
        idle();
        return shop;
    }

    private static void idle() {
        // Idling for a second also runs work posted with a delay, not only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView list(PackageListActivity shop) {
        return shop.findViewById(R.id.categoryList);
    }

    private static void tapThirdPackage(PackageListActivity shop) {
        // Adapter position 2 is the third package; its card is clicked and the result awaited.
        list(shop).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.package_card).performClick();
        idle();
    }

    @Test
    public void showsThePackagesOnALayoutTakingLoadedBitmaps() {
        PackageListActivity shop = open(0);
        assertEquals(4, list(shop).getAdapter().getItemCount());
        JagexConstraintLayout layout = shop.findViewById(R.id.package_layout);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The layout takes a loaded bitmap as its background drawable; the second argument is null
        // here.
        layout.onBitmapLoaded(bitmap, null);
        assertSame(bitmap, ((BitmapDrawable) layout.getBackground()).getBitmap());
    }

    @Test
    public void aPreselectedCategoryShowsOnlyItsOwnUntilShowAll() {
        PackageListActivity shop = open(2);
        // Category 2 narrows the list to 2 of the 4 packages; showAllPackages on the fragment
        // restores all 4.
        assertEquals(2, list(shop).getAdapter().getItemCount());
        ((PackageListFragment) shop.getSupportFragmentManager().findFragmentById(android.R.id.content)).showAllPackages();
        idle();
        assertEquals(4, list(shop).getAdapter().getItemCount());
    }

    @Test
    public void unpaidStaysOpenPaidClosesWithItsResult() {
        PackageListActivity shop = open(0);
        tapThirdPackage(shop);
        // With payment not accepted, the purchase fails with a toast and the shop stays open.
        assertEquals(shop.getString(R.string.PURCHASE_FAILED), ShadowToast.getTextOfLatestToast());
        assertFalse(shop.isFinishing());

        BillingClient.setPaymentAccepted(true);
        tapThirdPackage(shop);
        // Once payment is accepted, the same tap finishes the shop with the package description
        // and an applied status in its result.
        assertTrue(shop.isFinishing());
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals("coins_small", result.getStringExtra(PackageListExtras.EXTRA_SYSTEM_DESCRIPTION));
        assertEquals("applied", result.getStringExtra(PackageListExtras.EXTRA_STATUS));
    }

    @Test
    public void leavingTheShopAgainAfterReturningKeepsItRunning() {
        main.getSDKWrapper().openShop(0);
        // The shop is left, returned to and left again; the test passes if no lifecycle step
        // throws.
        Robolectric.buildActivity(PackageListActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().stop().restart().start().resume().pause().stop();
    }

    @Test
    public void pendingTransactionsAskYesAppliesNoCloses() {
        // A pending purchase makes the shop ask on opening; declining closes it.
        BillingClient.addPendingPurchase("coins_small");
        PackageListActivity shop = open(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shop.isFinishing());

        shop = open(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting keeps the shop open and loads the full list of 4.
        assertEquals(4, list(shop).getAdapter().getItemCount());
    }

    @Test
    public void gameTokenFetchEndsIn1407WhilePending() {
        Uri uri = Uri.parse("https://localhost:8443");
        AuthorizationRequest request = new AuthorizationRequest.Builder(new AuthorizationServiceConfiguration(uri, uri), "client", "code", uri).build();
        // A signed-in state with an access token is placed in the SessionManager singleton before
        // the token fetch runs.
        SessionManager.getInstance(main).setAuthState(new AuthState(new AuthorizationResponse.Builder(request).setAccessToken("access").build(), null));
        BillingClient.addPendingPurchase("coins_small");
        // Pending transactions are not ignored, so the pending purchase stops the fetch.
        Intent intent = new Intent(main, AuthActivity.class).setAction(AuthAction.FETCH_GAME_SSO_TOKEN.name())
                .putExtra(IntentKeys.EXTRA_CONFIG, new AuthParcelable(new AuthSession(uri, "client", "secret", uri, "openid")))
                .putExtra(IntentKeys.EXTRA_IGNORE_PENDING_TRANSACTIONS, false);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        idle();
        // Clearing the singleton before the assertion means it happens even when the assertion
        // fails, keeping this auth state out of later tests.
        SessionManager.getInstance(main).clearState();
        assertEquals(1407, shadowOf(auth).getResultCode());
    }
}
