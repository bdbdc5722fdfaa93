package com.allabex.mobilesdk.payments.utils;

/**
 * What the shop screen's host does for PackageListFragment.
 */
public interface PackageListListener {

    void onShowAllPackages();

    void forwardResult(String systemDescription, String status);

    void finish();
}
