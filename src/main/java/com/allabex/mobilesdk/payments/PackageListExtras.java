package com.allabex.mobilesdk.payments;

import android.app.Activity;

import com.allabex.mobilesdk.auth.model.AuthSession;

/**
 * The shop screen's intent extras, and the store check for pending transactions.
 */
public class PackageListExtras {

    public static final String EXTRA_AUTH = "com.allabex.mobilesdk.payments.EXTRA_AUTH";
    public static final String EXTRA_CATEGORY = "com.allabex.mobilesdk.payments.EXTRA_CATEGORY";
    public static final String EXTRA_CATEGORY_PRESELECTED = "com.allabex.mobilesdk.payments.EXTRA_CATEGORY_PRESELECTED";

    public interface Callback {
        void onResult(boolean hasPendingTransactions);
    }

    public PackageListExtras(AuthSession authSession) {
    }

    public void checkPendingTransactions(Activity activity, Callback callback) {
        callback.onResult(false);
    }
}
