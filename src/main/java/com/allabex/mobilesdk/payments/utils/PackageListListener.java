/*
 * The host receives a tapped package as its catalogue product, and a result as a description and
 * status string pair.
 */
package com.allabex.mobilesdk.payments.utils;

import com.allabex.mobilesdk.payments.model.JagexProducts;

/**
 * What the shop screen's host does for PackageListFragment and its adapter.
 */
public interface PackageListListener {

    void onShowAllPackages();

    void forwardResult(String systemDescription, String status);

    void finish();

    void onPackageClicked(JagexProducts item);
}
