/*
 * Holds one purchasable product for display: a Play Billing SkuDetails paired with a title,
 * subtitle, product id and two flags. All state sits in plain fields set through setters, with no
 * validation, so strings and skuItem stay null and flags stay false until assigned.
 */
package com.allabex.mobilesdk.payments.model;

import com.android.billingclient.api.SkuDetails;

public class JagexProducts {

    /**
     * Nothing here ties this to productId; the two are set independently.
     */
    private SkuDetails skuItem;
    private String title;
    private String subtitle;
    private String productId;
    private boolean recommended;
    /**
     * Defaults to false until setAvailable is called.
     */
    private boolean available;

    public String getProductId() {
        return productId;
    }

    public SkuDetails getSkuItem() {
        return skuItem;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getTitle() {
        return title;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setSkuItem(SkuDetails skuItem) {
        this.skuItem = skuItem;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
