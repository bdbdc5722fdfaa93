/*
 * The pending check asks a fresh PaymentsManager for pending purchases and reports through
 * Callback with a single boolean.
 */
package com.allabex.mobilesdk.payments;

import android.app.Activity;

import com.allabex.mobilesdk.auth.model.AuthSession;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The shop screen's intent extras, and the store check for pending transactions.
 */
public class PackageListExtras {

    public static final String EXTRA_AUTH = "com.allabex.mobilesdk.payments.EXTRA_AUTH";
    public static final String EXTRA_CATEGORY = "com.allabex.mobilesdk.payments.EXTRA_CATEGORY";
    public static final String EXTRA_CATEGORY_PRESELECTED = "com.allabex.mobilesdk.payments.EXTRA_CATEGORY_PRESELECTED";
    /** The shop screen's result: the product id of a purchase and the status of applying it. */
    public static final String EXTRA_SYSTEM_DESCRIPTION = "com.allabex.mobilesdk.payments.EXTRA_SYSTEM_DESCRIPTION";
    public static final String EXTRA_STATUS = "com.allabex.mobilesdk.payments.EXTRA_STATUS";

    /**
     * Receives the pending check's answer once per check.
     */
    public interface Callback {
        void onResult(boolean hasPendingTransactions);
    }

    /**
     * The store answers for the device's account, so the session is not needed to ask it.
     */
    public PackageListExtras(AuthSession authSession) {
    }

    /**
     * Answers true when the store holds purchases that are not applied yet.
     */
    public void checkPendingTransactions(Activity activity, final Callback callback) {
        // A new PaymentsManager with a null config is built for each check, so no state carries
        // over between checks.
        new PaymentsManager(activity, null).fetchPendingTransactions(new BillingClient.Listener<List<Purchase>>() {
            @Override
            public void onResponse(int responseCode, List<Purchase> pending) {
                // A failed store query reports false, the same as having no pending purchases;
                // pending is read only when the code is OK.
                callback.onResult(responseCode == BillingClient.BillingResponseCode.OK && !pending.isEmpty());
            }
        });
    }
}
