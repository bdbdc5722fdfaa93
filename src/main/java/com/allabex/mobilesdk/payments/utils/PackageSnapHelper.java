/*
 * Extends linear snapping so that a chosen adapter position can override the nearest-centre
 * choice; setting -1 returns to the centre rule.
 */
package com.allabex.mobilesdk.payments.utils;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps to the view nearest the centre, or to the pinned position while one is set.
 */
public class PackageSnapHelper extends LinearSnapHelper {

    /** -1 pins nothing. */
    private int snapPosition = -1;

    public void setSnapPosition(int position) {
        snapPosition = position;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // A pinned position that is not laid out gives a null view.
        return snapPosition < 0 ? super.findSnapView(layoutManager) : layoutManager.findViewByPosition(snapPosition);
    }
}
