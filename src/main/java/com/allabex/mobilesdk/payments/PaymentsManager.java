package com.allabex.mobilesdk.payments;

import android.app.Activity;

import billing.BillingCallback;
import config.MobileSDKConfig;

/**
 * The shop: the app's catalogue joined with the store's product details, purchases and history.
 */
public class PaymentsManager {

    public PaymentsManager(Activity activity, MobileSDKConfig config) {
    }

    public void connect(Activity activity, BillingCallback callback) {
    }

    public void requestShopData(Activity activity, BillingCallback callback) {
    }

    public void purchaseItem(Activity activity, String productId, BillingCallback callback) {
    }

    public void fetchPurchaseHistory(BillingCallback callback) {
    }

    public void applyPendingTransactions(BillingCallback callback) {
    }

    public boolean isEligibleForFreeTrial() {
        return false;
    }

    public boolean isEligibleForIntroductoryPrice() {
        return false;
    }

    public void openShop(Activity activity) {
    }

    public void openShopCategories(Activity activity, int category, int product) {
    }

    public int getCategoryCount() {
        return -1;
    }

    public int getCategoryID(int categoryIndex) {
        return -1;
    }

    public String getCategoryNameForIndex(int categoryIndex) {
        return "";
    }

    public String getCategoryNameForCategoryID(int categoryID) {
        return "";
    }

    public String getCategoryDescription(int categoryIndex) {
        return "";
    }

    public int getIndexForCategoryID(int categoryID) {
        return -1;
    }

    public int getIndexForCategoryName(String categoryName) {
        return -1;
    }

    public int getProductCount(int category) {
        return -1;
    }

    public String getProductID(int category, int product) {
        return "";
    }

    public String getProductName(int category, int product) {
        return "";
    }

    public String getProductPrice(int category, int product) {
        return "";
    }

    public long getProductPriceAsMicroUnits(int category, int product) {
        return 0;
    }

    public String getProductCurrencyCode(int category, int product) {
        return "";
    }

    public String getProductType(int category, int product) {
        return "";
    }

    public String getProductIntroductoryPrice(int category, int product) {
        return "";
    }

    public long getProductIntroductoryPriceAsMicroUnits(int category, int product) {
        return 0;
    }

    public int getProductIntroductoryPriceDiscount(int category, int product) {
        return 0;
    }

    public String getProductFreeTrialPeriod(int category, int product) {
        return "";
    }

    public boolean isProductAvailable(int category, int product) {
        return false;
    }

    public boolean isProductRecommended(int category, int product) {
        return false;
    }
}
