/*
 * Each test builds MainActivity and takes its wrapper. The shop calls are answered by the
 * BillingClient stub, which posts every answer to the main looper, so a call stays running until
 * idle() runs those answers. The stub's paid flag and purchases are static, so tearDown resets
 * them for the next test. Tests that use the shop call init first, and the last test shows what
 * the getters give without it.
 */
package com.allabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop calls of the wrapper, polled as the game does: 0 running, 1 finished, 2 failed.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private JagexMobileSDKWrapper wrapper;

    @Before
    public void setUp() {
        wrapper = Robolectric.buildActivity(MainActivity.class).setup().get().getSDKWrapper();
    }

    @After
    public void tearDown() {
        BillingClient.reset();
    }

    private void init() {
        wrapper.init("client", "openid", "code", "app://auth", "https://privacy", "7", "0", "50", "https://opt-in");
    }

    private static void idle() {
        // Runs the answers the store stub has posted; before this, every shop call is still
        // running.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shopDataJoinsTheCatalogueWithTheStore() {
        init();
        wrapper.requestShopData();
        assertEquals(0, wrapper.requestShopDataStatus());
        idle();
        assertEquals(1, wrapper.requestShopDataStatus());

        // Category index and category ID differ: index 1 holds ID 2, Coins, while ID 1,
        // Membership, sits at index 0; an unknown ID such as 9 gives -1.
        assertEquals(2, wrapper.getCategoryCount());
        assertEquals(2, wrapper.getCategoryID(1));
        assertEquals("Coins", wrapper.getCategoryNameForIndex(1));
        assertEquals("Membership", wrapper.getCategoryNameForCategoryID(1));
        assertEquals("Full access while subscribed.", wrapper.getCategoryDescription(0));
        assertEquals(1, wrapper.getIndexForCategoryID(2));
        assertEquals(0, wrapper.getIndexForCategoryName("Membership"));
        assertEquals(-1, wrapper.getIndexForCategoryID(9));

        // Product getters take a category ID and a product index, so ID 1, Membership, has two
        // products.
        assertEquals(2, wrapper.getProductCount(1));
        assertEquals("membership_monthly", wrapper.getProductID(1, 0));
        assertEquals("Monthly membership", wrapper.getProductName(1, 0));
        assertEquals("$4.99", wrapper.getProductPrice(1, 0));
        // Micro units are millionths: $4.99 gives 4,990,000, and the $2.49 introductory price
        // gives 2,490,000.
        assertEquals(4990000, wrapper.getProductPriceAsMicroUnits(1, 0));
        assertEquals("USD", wrapper.getProductCurrencyCode(1, 0));
        assertEquals("subs", wrapper.getProductType(1, 0));
        assertEquals("$2.49", wrapper.getProductIntroductoryPrice(1, 0));
        assertEquals(2490000, wrapper.getProductIntroductoryPriceAsMicroUnits(1, 0));
        // The monthly plan expects 50, its $2.49 being about half of its $4.99, while the other
        // membership product expects 0.
        assertEquals(50, wrapper.getProductIntroductoryPriceDiscount(1, 0));
        assertEquals(0, wrapper.getProductIntroductoryPriceDiscount(1, 1));
        // P7D is an ISO 8601 period of seven days.
        assertEquals("P7D", wrapper.getProductFreeTrialPeriod(1, 0));
        assertFalse(wrapper.isProductRecommended(1, 0));
        assertTrue(wrapper.isProductRecommended(1, 1));

        // The catalogue's third coins product is not sold by the store.
        assertEquals(3, wrapper.getProductCount(2));
        // A catalogue product that the store does not sell keeps its catalogue ID but is
        // unavailable and has an empty price.
        assertTrue(wrapper.isProductAvailable(2, 1));
        assertFalse(wrapper.isProductAvailable(2, 2));
        assertEquals("coins_huge", wrapper.getProductID(2, 2));
        assertEquals("", wrapper.getProductPrice(2, 2));
    }

    @Test
    public void aPurchaseFailsUnpaidAndFinishesOnceTheStoreTakesPayment() {
        init();
        wrapper.purchaseItem("coins_small");
        assertEquals(0, wrapper.getPurchaseStatus());
        idle();
        // Payment is not accepted by default, so the stub answers USER_CANCELED and the status
        // becomes 2.
        assertEquals(2, wrapper.getPurchaseStatus());

        BillingClient.setPaymentAccepted(true);
        wrapper.purchaseItem("coins_small");
        idle();
        assertEquals(1, wrapper.getPurchaseStatus());
        // A SKU that is not in products.json gets ITEM_UNAVAILABLE, so this purchase fails even
        // with payment accepted.
        wrapper.purchaseItem("not_sold");
        idle();
        assertEquals(2, wrapper.getPurchaseStatus());
    }

    @Test
    public void eligibilityNeedsOfferDaysAndAHistoryWithoutSubscriptions() {
        init();
        // The free trial is refused before any history has been fetched.
        assertFalse(wrapper.eligibleForFreeTrial());
        wrapper.beginFetchPurchaseHistory();
        assertEquals(0, wrapper.getPurchaseHistoryStatus());
        idle();
        assertEquals(1, wrapper.getPurchaseHistoryStatus());
        // An empty subscription history, together with offer days, grants the free trial.
        assertTrue(wrapper.eligibleForFreeTrial());
        // init gave the introductory price no days.
        assertFalse(wrapper.eligibleForIntroductoryPrice());

        // A coins purchase leaves the trial available, while the subscription membership_yearly
        // below ends it.
        BillingClient.addPendingPurchase("coins_small");
        wrapper.beginFetchPurchaseHistory();
        idle();
        assertTrue(wrapper.eligibleForFreeTrial());
        BillingClient.addPendingPurchase("membership_yearly");
        wrapper.beginFetchPurchaseHistory();
        idle();
        assertFalse(wrapper.eligibleForFreeTrial());
    }

    @Test
    public void pendingTransactionsAreAcknowledged() {
        init();
        Purchase first = BillingClient.addPendingPurchase("coins_large");
        Purchase second = BillingClient.addPendingPurchase("membership_monthly");
        wrapper.applyPendingTransactions();
        // This status counts differently: 0 before, 1 while running and 2 once done.
        assertEquals(1, wrapper.getPendingTransactionApplicationState());
        idle();
        assertEquals(2, wrapper.getPendingTransactionApplicationState());
        // Both purchases were acknowledged through the stub's acknowledgePurchase.
        assertTrue(first.isAcknowledged() && second.isAcknowledged());
    }

    @Test
    public void shopGettersGiveDefaultsBeforeInit() {
        // Without init, counts are -1, strings are empty, numbers are 0, flags are false and the
        // pending state is 0.
        assertEquals(-1, wrapper.getCategoryCount());
        assertEquals(-1, wrapper.getProductCount(1));
        assertEquals("", wrapper.getProductName(1, 0));
        assertEquals(0, wrapper.getProductPriceAsMicroUnits(1, 0));
        assertFalse(wrapper.isProductAvailable(1, 0));
        assertFalse(wrapper.eligibleForFreeTrial());
        assertEquals(0, wrapper.getPendingTransactionApplicationState());
    }
}
