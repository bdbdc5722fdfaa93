/*
 * Purchases and the paid flag are static, shared by every client and kept between tests until
 * reset. Every answer, even startConnection's, is posted to the main looper, so it arrives only
 * when that looper runs.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's client, whose service needs the Play Store app that this
 * host lacks. The store sells the products listed in products.json beside this file and answers
 * on the main thread. It answers unpaid: a purchase is cancelled and the account holds no
 * purchases, unless a test calls setPaymentAccepted or addPendingPurchase.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    /**
     * Receives the store's answer to one call.
     */
    public interface Listener<T> {
        void onResponse(int responseCode, T result);
    }

    private static final Map<String, SkuDetails> products = new HashMap<>();
    /** The account's purchases, oldest first; acknowledged ones stay as its history. */
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean paymentAccepted;

    static {
        try (Scanner in = new Scanner(BillingClient.class.getResourceAsStream("products.json"), "UTF-8")) {
            JSONArray list = new JSONArray(in.useDelimiter("\\A").next());
            for (int i = 0; i < list.length(); i++) {
                SkuDetails details = new SkuDetails(list.getJSONObject(i));
                products.put(details.getSku(), details);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Test hook: whether the next purchases are paid. */
    public static void setPaymentAccepted(boolean accepted) {
        paymentAccepted = accepted;
    }

    /** Test hook: a purchase paid earlier that is not acknowledged yet. */
    public static Purchase addPendingPurchase(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        purchases.add(purchase);
        return purchase;
    }

    /** Test hook: back to unpaid, with no purchases. */
    public static void reset() {
        paymentAccepted = false;
        purchases.clear();
    }

    public void startConnection(Listener<Void> listener) {
        respond(listener, BillingResponseCode.OK, null);
    }

    /** Answers the details of the given products that the store sells. */
    public void querySkuDetailsAsync(List<String> skus, Listener<List<SkuDetails>> listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        respond(listener, BillingResponseCode.OK, found);
    }

    /**
     * The real launchBillingFlow shows the store's purchase screen and reports through the
     * purchases-updated listener; this one answers the given listener directly, and a paid
     * purchase is added unacknowledged, as addPendingPurchase adds one.
     */
    public void launchBillingFlow(Activity activity, String sku, Listener<Purchase> listener) {
        if (!products.containsKey(sku)) {
            respond(listener, BillingResponseCode.ITEM_UNAVAILABLE, null);
        } else if (!paymentAccepted) {
            respond(listener, BillingResponseCode.USER_CANCELED, null);
        } else {
            respond(listener, BillingResponseCode.OK, addPendingPurchase(sku));
        }
    }

    public void queryPurchasesAsync(Listener<List<Purchase>> listener) {
        respond(listener, BillingResponseCode.OK, new ArrayList<>(purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, Listener<List<Purchase>> listener) {
        List<Purchase> history = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (products.get(purchase.getSku()).getType().equals(skuType)) {
                history.add(purchase);
            }
        }
        respond(listener, BillingResponseCode.OK, history);
    }

    public void acknowledgePurchase(String purchaseToken, Listener<Void> listener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.acknowledged = true;
                respond(listener, BillingResponseCode.OK, null);
                return;
            }
        }
        respond(listener, BillingResponseCode.ITEM_NOT_OWNED, null);
    }

    private <T> void respond(final Listener<T> listener, final int responseCode, final T result) {
        handler.post(() -> listener.onResponse(responseCode, result));
    }
}
