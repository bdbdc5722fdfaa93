package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's purchase.
 */
public class Purchase {
}
