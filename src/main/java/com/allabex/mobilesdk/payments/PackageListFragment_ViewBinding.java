/*
 * Fills the two view fields of a PackageListFragment from the inflated layout by id, and unbind
 * clears them along with the target.
 */
package com.allabex.mobilesdk.payments;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allabex.mobilesdk.R;

public class PackageListFragment_ViewBinding<T extends PackageListFragment> implements Unbinder {
  protected T target;

  public PackageListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or has the wrong view type, and the
    // quoted string names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.categoryList, "field 'recyclerView'", RecyclerView.class);
    target.packageLayout = Utils.findRequiredViewAsType(source, R.id.package_layout, "field 'packageLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    target.recyclerView = null;
    target.packageLayout = null;
    target = null;
  }
}
