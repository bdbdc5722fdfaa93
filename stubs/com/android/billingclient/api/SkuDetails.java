package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's product details.
 */
public class SkuDetails {
}
