/*
 * Adds the same horizontal inset, read once from the package_spacing dimension, to both sides of
 * every package item, with none above or below.
 */
package com.allabex.mobilesdk.payments.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allabex.mobilesdk.R;

/**
 * Spaces the packages apart on both sides.
 */
public class PackageItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public PackageItemDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.package_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring packages therefore end up twice the spacing apart.
        outRect.set(spacing, 0, spacing, 0);
    }
}
