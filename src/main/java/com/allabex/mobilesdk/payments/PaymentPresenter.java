package com.allabex.mobilesdk.payments;

import android.app.Activity;

import com.allabex.mobilesdk.auth.model.AuthSession;
import com.allabex.mobilesdk.payments.model.JagexProducts;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Loads the packages for the shop screen and handles its purchases.
 */
public class PaymentPresenter {

    public interface PaymentView {
        void onPaymentsReady();

        void onPaymentsCleared();

        void showPendingTransactionsDialog();

        void closeScreen();

        void forwardResult(String systemDescription, String status);

        void showPackages(List<JagexProducts> packages);

        void showToast(int messageRes);
    }

    public PaymentPresenter(PaymentView view, Activity activity, AuthSession authSession) {
    }

    public void initialize(Activity activity) {
    }

    public void handlePendingTransactions(boolean apply) {
    }

    public void handlePurchase(Purchase purchase) {
    }

    public void destroy() {
    }
}
