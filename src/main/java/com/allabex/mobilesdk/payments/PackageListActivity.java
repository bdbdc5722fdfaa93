/*
 * The fragment is added once into the content. A tap starts a store purchase, and its response
 * decides between the fragment's handlePurchase and a failure toast. forwardResult only sets the
 * activity result; ending the screen is left to the caller.
 */
package com.allabex.mobilesdk.payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.allabex.mobilesdk.R;
import com.allabex.mobilesdk.payments.model.JagexProducts;
import com.allabex.mobilesdk.payments.utils.PackageListListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * The shop screen that openShop starts: hosts PackageListFragment, buys the package tapped and
 * hands a paid purchase to the fragment. Its result carries the purchase's product id and status.
 */
public class PackageListActivity extends AppCompatActivity implements PackageListListener {

    /**
     * One client per activity instance, created with it.
     */
    private final BillingClient billingClient = new BillingClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PackageListFragment()).commit();
        }
    }

    @Override
    public void onPackageClicked(JagexProducts item) {
        billingClient.launchBillingFlow(this, item.getProductId(), new BillingClient.Listener<Purchase>() {
            @Override
            public void onResponse(int responseCode, Purchase purchase) {
                // Looked up when the response arrives rather than held, since recreation may
                // replace the fragment.
                PackageListFragment fragment = (PackageListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
                // Any code other than OK, a cancel included, shows the failure toast.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    fragment.handlePurchase(purchase);
                } else {
                    fragment.showToast(R.string.PURCHASE_FAILED);
                }
            }
        });
    }

    /**
     * The list is all the screen shows, so nothing else changes with it.
     */
    @Override
    public void onShowAllPackages() {
    }

    @Override
    public void forwardResult(String systemDescription, String status) {
        // RESULT_OK is set for both "applied" and "failed"; the caller reads EXTRA_STATUS to tell
        // them apart.
        setResult(RESULT_OK, new Intent().putExtra(PackageListExtras.EXTRA_SYSTEM_DESCRIPTION, systemDescription)
                .putExtra(PackageListExtras.EXTRA_STATUS, status));
    }
}
