package com.allabex.mobilesdk.payments.utils;

import android.content.BroadcastReceiver;

public class ReceiverRegistry {

    public static BroadcastReceiver receiver;
}
