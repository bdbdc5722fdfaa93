/*
 * packages is the list shown and allPackages the full one: setPackages resets both,
 * showOnlyCategory narrows packages through the presenter, and setShowingAll(true) restores the
 * full list. The selection and both biases are read only in onBindViewHolder, so their setters
 * take effect at the next bind, which a list change or setShowingAll triggers.
 */
package com.allabex.mobilesdk.payments;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allabex.mobilesdk.R;
import com.allabex.mobilesdk.payments.model.JagexProducts;
import com.allabex.mobilesdk.payments.utils.PackageListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's packages in the horizontal list. In single mode the selected package fills the
 * list's width, its card placed by the position bias and grown from the animation bias; in
 * show-all mode every package shows alike. Tapping a package asks the host to buy it.
 */
public class PackageListRecyclerViewAdapter extends RecyclerView.Adapter<PackageListRecyclerViewAdapter.ViewHolder> {

    private final Context context;
    private final PackageListListener listener;
    private final PaymentPresenter presenter;
    /**
     * Replaced by the list given to setPackages, which is held as given rather than copied.
     */
    private List<JagexProducts> allPackages = new ArrayList<>();
    /** Every package, or after showOnlyCategory those of one category. */
    private List<JagexProducts> packages = allPackages;
    private boolean showingAll;
    /**
     * An index into packages; it is not adjusted when packages changes.
     */
    private int selectedPosition;
    /**
     * The card's horizontal bias in its ConstraintLayout: 0 at the left, 0.5 centred, 1 at the
     * right.
     */
    private float positionBias = 0.5f;
    /**
     * Fraction of the card's width used as the scale pivot: 0.5 grows the card from its centre.
     */
    private float animationBias = 0.5f;

    public PackageListRecyclerViewAdapter(Context context, PackageListListener listener, PaymentPresenter presenter) {
        this.context = context;
        this.listener = listener;
        this.presenter = presenter;
    }

    public void setPackages(List<JagexProducts> packages) {
        this.allPackages = packages;
        this.packages = packages;
        notifyDataSetChanged();
    }

    public void showOnlyCategory(int category) {
        // selectedPosition is kept, so it may now point at another package or past the list's end.
        packages = presenter.getPackages(category);
        notifyDataSetChanged();
    }

    /**
     * The position of the category's first package; 0 when it has none.
     */
    public int getCategoryPosition(int category) {
        List<JagexProducts> inCategory = presenter.getPackages(category);
        // The index is looked up in the list shown now, so it is -1 when the category's first
        // package is not in that list.
        return inCategory.isEmpty() ? 0 : packages.indexOf(inCategory.get(0));
    }

    /**
     * Show-all mode lists every package again, also after showOnlyCategory.
     */
    public void setShowingAll(boolean showingAll) {
        this.showingAll = showingAll;
        if (showingAll) {
            // false keeps the current list, so a category chosen before still shows.
            packages = allPackages;
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * The list is notified before the position is set; the rebind happens at the next layout, so
     * it sees the new position.
     */
    public void setSelection(boolean showAll, int position) {
        setShowingAll(showAll);
        setSelectedPosition(position);
    }

    public void setPositionBias(float bias) {
        positionBias = bias;
    }

    public void setAnimationBias(float bias) {
        animationBias = bias;
    }

    @Override
    public long getItemId(int position) {
        // Derived from the product id's hash, so the id follows the product whatever its position.
        return packages.get(position).getProductId().hashCode();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_package, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JagexProducts item = packages.get(position);
        // Show-all mode selects nothing, whatever selectedPosition holds.
        boolean selected = !showingAll && position == selectedPosition;
        // The selected card grows to 110% and the others return to 100%; the animation starts from
        // the current scale, so a rebind animates the change.
        float scale = selected ? 1.1f : 1f;
        holder.title.setText(item.getSkuItem().getTitle());
        holder.price.setText(item.getSkuItem().getPrice());
        holder.card.setSelected(selected);
        // The width is changed on the existing layout params: the selected item takes the list's
        // full width and the others wrap their content.
        holder.itemView.getLayoutParams().width = selected ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        ((ConstraintLayout.LayoutParams) holder.card.getLayoutParams()).horizontalBias = positionBias;
        // getWidth is 0 before the card is laid out, so on a first bind the pivot is the left edge
        // whatever the bias.
        holder.card.setPivotX(animationBias * holder.card.getWidth());
        holder.card.animate().scaleX(scale).scaleY(scale);
        // A new listener on each bind captures this position's item, so a recycled holder buys the
        // package it now shows.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPackageClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Looks up the card, title and price views once per inflated item, so binding does not search
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final View card;
        final TextView title;
        final TextView price;

        ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.package_card);
            title = itemView.findViewById(R.id.package_title);
            price = itemView.findViewById(R.id.package_price);
        }
    }
}
