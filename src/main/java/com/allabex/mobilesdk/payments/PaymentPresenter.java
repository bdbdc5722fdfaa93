/*
 * initialize registers a receiver and runs the pending check. A pending result asks the view,
 * whose answer returns through handlePendingTransactions; no pending purchases lead to
 * requestShopData and then the full package list. A failure to load or apply closes the screen. A
 * purchase from the view goes through applyPendingTransactions, then forwardResult and closeScreen
 * report its outcome.
 */
package com.allabex.mobilesdk.payments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import billing.BillingCallback;
import com.allabex.mobilesdk.auth.model.AuthSession;
import com.allabex.mobilesdk.payments.model.JagexProducts;
import com.allabex.mobilesdk.payments.utils.ReceiverRegistry;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Loads the packages for the shop screen and handles its purchases. Pending transactions are
 * offered for applying before the packages show, and a new purchase is applied before its result
 * goes back.
 */
public class PaymentPresenter {

    /** The store's broadcast that the account's purchases changed outside the app. */
    private static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    /**
     * Implemented by the screen; each call tells it what to show or that it should finish.
     */
    public interface PaymentView {
        void onPaymentsReady();

        void onPaymentsCleared();

        void showPendingTransactionsDialog();

        void closeScreen();

        void forwardResult(String systemDescription, String status);

        void showPackages(List<JagexProducts> packages);

        void showToast(int messageRes);
    }

    private final PaymentView view;
    private final Activity activity;
    /**
     * Kept for the whole screen; every pending check goes through it.
     */
    private final PackageListExtras extras;
    /** The screen checks no offer days, so it needs no config. */
    private final PaymentsManager paymentsManager;

    /**
     * authSession is only passed on to PackageListExtras.
     */
    public PaymentPresenter(PaymentView view, Activity activity, AuthSession authSession) {
        this.view = view;
        this.activity = activity;
        this.extras = new PackageListExtras(authSession);
        this.paymentsManager = new PaymentsManager(activity, null);
    }

    /**
     * Registers for the store's purchase updates, then checks for pending transactions; each
     * update checks again.
     */
    public void initialize(Activity activity) {
        // Kept in a static field so the code that unregisters it can reach it; a second initialize
        // overwrites that field.
        ReceiverRegistry.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkPendingTransactions();
            }
        };
        // RECEIVER_EXPORTED lets the broadcast arrive from the store's process, which is outside
        // the app.
        activity.registerReceiver(ReceiverRegistry.receiver, new IntentFilter(PURCHASES_UPDATED), Context.RECEIVER_EXPORTED);
        // The first check runs at once instead of waiting for a broadcast.
        checkPendingTransactions();
    }

    private void checkPendingTransactions() {
        extras.checkPendingTransactions(activity, new PackageListExtras.Callback() {
            @Override
            public void onResult(boolean hasPendingTransactions) {
                // The dialog's answer comes back through handlePendingTransactions.
                if (hasPendingTransactions) {
                    view.showPendingTransactionsDialog();
                } else {
                    showPackages();
                }
            }
        });
    }

    private void showPackages() {
        paymentsManager.requestShopData(activity, new BillingCallback() {
            @Override
            public void onSuccess() {
                // After the load, the list for CATEGORY_ALL, id 0, is taken from the same
                // PaymentsManager.
                view.showPackages(getPackages(PackageCategory.CATEGORY_ALL.getId()));
            }

            @Override
            public void onFailure(int errorCode) {
                // A failed load closes the screen rather than showing an empty list.
                view.closeScreen();
            }
        });
    }

    public List<JagexProducts> getPackages(int category) {
        return paymentsManager.getPackages(category);
    }

    /**
     * Yes applies the pending transactions, then shows the packages; no closes the screen.
     */
    public void handlePendingTransactions(boolean apply) {
        // Declining leaves the pending purchases as they are and ends the screen.
        if (!apply) {
            view.closeScreen();
            return;
        }
        // Packages are fetched only after applying succeeds, so the list appears once the pending
        // purchases are applied.
        paymentsManager.applyPendingTransactions(new BillingCallback() {
            @Override
            public void onSuccess() {
                showPackages();
            }

            @Override
            public void onFailure(int errorCode) {
                view.closeScreen();
            }
        });
    }

    /**
     * Applies the new purchase, hands on its product id and status, and closes the screen.
     */
    public void handlePurchase(final Purchase purchase) {
        // The new purchase is applied along with all pending transactions, not on its own; success
        // and failure both send a result back.
        paymentsManager.applyPendingTransactions(new BillingCallback() {
            @Override
            public void onSuccess() {
                // "applied" and "failed" are the two status values the caller receives in
                // EXTRA_STATUS.
                finishPurchase(purchase, "applied");
            }

            @Override
            public void onFailure(int errorCode) {
                finishPurchase(purchase, "failed");
            }
        });
    }

    private void finishPurchase(Purchase purchase, String status) {
        // The SKU is sent as the system description; forwardResult comes before closeScreen so the
        // result is set when the screen ends.
        view.forwardResult(purchase.getSku(), status);
        view.closeScreen();
    }

    /**
     * Nothing is held to release: the fragment's onStop unregisters the receiver.
     */
    public void destroy() {
    }
}
