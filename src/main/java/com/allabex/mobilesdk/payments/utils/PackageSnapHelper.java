package com.allabex.mobilesdk.payments.utils;

import android.support.v7.widget.LinearSnapHelper;

public class PackageSnapHelper extends LinearSnapHelper {

    public void setSnapPosition(int position) {
    }
}
