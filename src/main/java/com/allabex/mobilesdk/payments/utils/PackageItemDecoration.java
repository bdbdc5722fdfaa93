package com.allabex.mobilesdk.payments.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class PackageItemDecoration extends RecyclerView.ItemDecoration {

    public PackageItemDecoration(Context context) {
    }
}
