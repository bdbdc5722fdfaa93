package com.allabex.mobilesdk.payments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.allabex.mobilesdk.payments.model.JagexProducts;
import com.allabex.mobilesdk.payments.utils.PackageListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's packages in the horizontal list.
 */
public class PackageListRecyclerViewAdapter extends RecyclerView.Adapter<PackageListRecyclerViewAdapter.ViewHolder> {

    private List<JagexProducts> packages = new ArrayList<>();

    public PackageListRecyclerViewAdapter(Context context, PackageListListener listener, PaymentPresenter presenter) {
    }

    public void setPackages(List<JagexProducts> packages) {
        this.packages = packages;
    }

    public void showOnlyCategory(int category) {
    }

    public int getCategoryPosition(int category) {
        return 0;
    }

    public void setShowingAll(boolean showingAll) {
    }

    public void setSelectedPosition(int position) {
    }

    public void setSelection(boolean showAll, int position) {
    }

    public void setPositionBias(float bias) {
    }

    public void setAnimationBias(float bias) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
