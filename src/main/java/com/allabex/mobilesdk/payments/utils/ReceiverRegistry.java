/*
 * One static slot shared across classes, so a registration made in one object can be undone from
 * another.
 */
package com.allabex.mobilesdk.payments.utils;

import android.content.BroadcastReceiver;

/**
 * The shop screen's receiver: PaymentPresenter registers it, PackageListFragment unregisters it.
 */
public class ReceiverRegistry {

    public static BroadcastReceiver receiver;
}
