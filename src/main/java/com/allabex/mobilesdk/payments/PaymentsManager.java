/*
 * Loads a shop catalogue from a JSON asset, joins each listed product with the store's details,
 * and answers the shop screen's questions about categories and products. requestShopData fills the
 * category list that every getter reads, so before it first succeeds counts are 0 and id lookups
 * give -1. fetchPurchaseHistory fills the history that the free-trial and introductory-price
 * checks need, so it must succeed before those checks can say true. Purchases go through the
 * store's billing flow and stay unacknowledged until applyPendingTransactions acknowledges them
 * one at a time. Every store call answers through a listener, and reportTo turns a response code
 * into the callback's success or failure.
 */
package com.allabex.mobilesdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import billing.BillingCallback;
import com.allabex.mobilesdk.auth.model.AuthParcelable;
import com.allabex.mobilesdk.auth.model.AuthSession;
import com.allabex.mobilesdk.payments.model.JagexProducts;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import config.MobileSDKConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The shop: the app's catalogue joined with the store's product details, purchases and history.
 * The product getters take a category id and a product's index within that category; an unknown
 * category gives "", 0 or false.
 */
public class PaymentsManager {

    /** The catalogue in the app's assets: categories and the product ids each holds. */
    private static final String CATALOGUE = "shop_catalogue.json";

    /**
     * Supplies the base URL, sign-in settings and the offer day counts; this class only reads it.
     */
    private final MobileSDKConfig config;
    /**
     * Every store call in this class goes through this one client; connect starts its connection.
     */
    private final BillingClient billingClient = new BillingClient();
    /**
     * Replaced whole, and only when the store answers a shop request with OK, so the getters see
     * either the previous catalogue or the new one fully joined.
     */
    private List<Category> categories = new ArrayList<>();
    /** The subscriptions bought earlier; null until fetchPurchaseHistory has succeeded. */
    private List<Purchase> purchaseHistory;

    /**
     * One catalogue category; products keep the asset's order, and the getters' product indexes
     * count every entry, available or not.
     */
    private static class Category {
        final int id;
        final String name;
        final String description;
        final List<JagexProducts> products = new ArrayList<>();

        Category(int id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }
    }

    public PaymentsManager(Activity activity, MobileSDKConfig config) {
        this.config = config;
    }

    /**
     * The callback hears OK as success and any other code as a failure carrying that code.
     */
    public void connect(Activity activity, BillingCallback callback) {
        billingClient.startConnection(reportTo(callback));
    }

    /**
     * Reads the catalogue, then asks the store for its products. A product the store doesn't
     * know stays in its category, unavailable.
     */
    public void requestShopData(Activity activity, final BillingCallback callback) {
        // Kept apart from categories so that a failed read or store query leaves the current
        // catalogue untouched.
        final List<Category> loaded = new ArrayList<>();
        List<String> productIds = new ArrayList<>();
        // The \\A delimiter matches only at the start of input, so next() returns the whole asset
        // as one string; try-with-resources closes the stream on every path.
        try (Scanner in = new Scanner(activity.getAssets().open(CATALOGUE), "UTF-8")) {
            JSONArray list = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("categories");
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                // A missing id, name, description or products array throws JSONException and fails
                // the whole request with ERROR.
                Category category = new Category(entry.getInt("id"), entry.getString("name"), entry.getString("description"));
                JSONArray products = entry.getJSONArray("products");
                for (int j = 0; j < products.length(); j++) {
                    JagexProducts item = new JagexProducts();
                    item.setProductId(products.getJSONObject(j).getString("id"));
                    // optBoolean gives false when the flag is absent.
                    item.setRecommended(products.getJSONObject(j).optBoolean("recommended"));
                    category.products.add(item);
                    // Every listed id goes into one store query that covers all categories.
                    productIds.add(item.getProductId());
                }
                loaded.add(category);
            }
        } catch (IOException | JSONException e) {
            // Read and parse errors both end here with the generic ERROR code, and the store is
            // never queried.
            callback.onFailure(BillingClient.BillingResponseCode.ERROR);
            return;
        }
        billingClient.querySkuDetailsAsync(productIds, new BillingClient.Listener<List<SkuDetails>>() {
            @Override
            public void onResponse(int responseCode, List<SkuDetails> details) {
                // On a failed query the old categories stay in place.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    callback.onFailure(responseCode);
                    return;
                }
                // Every item is compared with every returned SKU, so an id listed in two
                // categories gets the same details in both; an item with no match keeps no SKU and
                // stays unavailable.
                for (Category category : loaded) {
                    for (JagexProducts item : category.products) {
                        for (SkuDetails sku : details) {
                            if (sku.getSku().equals(item.getProductId())) {
                                item.setSkuItem(sku);
                                item.setAvailable(true);
                            }
                        }
                    }
                }
                // Published before onSuccess so that reads made inside the callback see the joined
                // catalogue.
                categories = loaded;
                callback.onSuccess();
            }
        });
    }

    /**
     * Succeeds once the store reports the product paid; the purchase stays pending until
     * applyPendingTransactions acknowledges it.
     */
    public void purchaseItem(Activity activity, String productId, BillingCallback callback) {
        // The productId is the same id that getProductID returns and that the store matched by
        // SKU.
        billingClient.launchBillingFlow(activity, productId, reportTo(callback));
    }

    public void fetchPurchaseHistory(final BillingCallback callback) {
        // Only subscriptions are asked for, so one-off purchases never make an account ineligible
        // for the offers.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new BillingClient.Listener<List<Purchase>>() {
            @Override
            public void onResponse(int responseCode, List<Purchase> history) {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Kept only on OK; a failure leaves the earlier history, or null, in place.
                    purchaseHistory = history;
                    callback.onSuccess();
                } else {
                    callback.onFailure(responseCode);
                }
            }
        });
    }

    /**
     * Answers the purchases the store holds unacknowledged: the transactions not applied yet.
     */
    public void fetchPendingTransactions(final BillingClient.Listener<List<Purchase>> listener) {
        billingClient.queryPurchasesAsync(new BillingClient.Listener<List<Purchase>>() {
            @Override
            public void onResponse(int responseCode, List<Purchase> purchases) {
                // The store's response code is passed through unchanged, so the listener must
                // check it before trusting the list.
                List<Purchase> pending = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (!purchase.isAcknowledged()) {
                        pending.add(purchase);
                    }
                }
                listener.onResponse(responseCode, pending);
            }
        });
    }

    /**
     * Acknowledges each pending transaction, one after another.
     */
    public void applyPendingTransactions(final BillingCallback callback) {
        fetchPendingTransactions(new BillingClient.Listener<List<Purchase>>() {
            @Override
            public void onResponse(int responseCode, List<Purchase> pending) {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The filtered list is handed over and consumed by acknowledge, which empties
                    // it as it goes.
                    acknowledge(pending, callback);
                } else {
                    callback.onFailure(responseCode);
                }
            }
        });
    }

    /**
     * Acknowledges the head of the list and recurses on the rest from the store's OK answer, so
     * only one request is in flight at a time. Three pending purchases give three acknowledgements
     * and then a single onSuccess. The first failure stops the chain and leaves the remaining
     * purchases for a later run.
     */
    private void acknowledge(final List<Purchase> pending, final BillingCallback callback) {
        // An empty list at the start succeeds at once, with no store call.
        if (pending.isEmpty()) {
            callback.onSuccess();
            return;
        }
        billingClient.acknowledgePurchase(pending.remove(0).getPurchaseToken(), new BillingClient.Listener<Void>() {
            @Override
            public void onResponse(int responseCode, Void result) {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    acknowledge(pending, callback);
                } else {
                    callback.onFailure(responseCode);
                }
            }
        });
    }

    /**
     * Days that don't parse as a number throw; the wrapper answers false then.
     */
    public boolean isEligibleForFreeTrial() {
        return isEligible(config.getFreeTrialDays());
    }

    /**
     * Same rule as the free trial, applied to the introductory-price days.
     */
    public boolean isEligibleForIntroductoryPrice() {
        return isEligible(config.getIntroDays());
    }

    /**
     * An offer of some days, to an account whose fetched history holds no earlier subscription.
     */
    private boolean isEligible(String days) {
        // Before fetchPurchaseHistory succeeds the history is null and the answer is false.
        // Example: days "7" with an empty fetched history gives true; "0", or one earlier
        // subscription, gives false.
        return Integer.parseInt(days) > 0 && purchaseHistory != null && purchaseHistory.isEmpty();
    }

    public void openShop(Activity activity) {
        // CATEGORY_ALL with no preselection, so the screen covers every category's packages.
        openShop(activity, PackageCategory.CATEGORY_ALL.getId(), false);
    }

    /**
     * Shows only the category's packages; the screen selects no single product.
     */
    public void openShopCategories(Activity activity, int category, int product) {
        openShop(activity, category, true);
    }

    private void openShop(Activity activity, int category, boolean categoryPreselected) {
        // The screen receives the config's sign-in settings as a parcelable session, together with
        // the category id and whether it was preselected.
        AuthSession session = new AuthSession(Uri.parse(config.getBaseUrl()), config.getRelyingParty(), config.getClientSecret(),
                Uri.parse(config.getRedirectUri()), config.getScope());
        activity.startActivity(new Intent(activity, PackageListActivity.class)
                .putExtra(PackageListExtras.EXTRA_AUTH, new AuthParcelable(session))
                .putExtra(PackageListExtras.EXTRA_CATEGORY, category)
                .putExtra(PackageListExtras.EXTRA_CATEGORY_PRESELECTED, categoryPreselected));
    }

    /**
     * The shop screen's packages: the products the store sells, of one category or, for
     * CATEGORY_ALL, of every one.
     */
    public List<JagexProducts> getPackages(int category) {
        // Only available products are returned, in catalogue order; a position here differs from
        // the other getters' product index whenever an unavailable product comes earlier in the
        // category.
        List<JagexProducts> packages = new ArrayList<>();
        for (Category entry : categories) {
            if (category == PackageCategory.CATEGORY_ALL.getId() || entry.id == category) {
                for (JagexProducts item : entry.products) {
                    if (item.isAvailable()) {
                        packages.add(item);
                    }
                }
            }
        }
        return packages;
    }

    public int getCategoryCount() {
        return categories.size();
    }

    /**
     * categoryIndex must run from 0 to getCategoryCount() - 1; outside that range the list access
     * throws IndexOutOfBoundsException.
     */
    public int getCategoryID(int categoryIndex) {
        return categories.get(categoryIndex).id;
    }

    public String getCategoryNameForIndex(int categoryIndex) {
        return categories.get(categoryIndex).name;
    }

    /**
     * An unknown id gives an empty name rather than throwing.
     */
    public String getCategoryNameForCategoryID(int categoryID) {
        int index = getIndexForCategoryID(categoryID);
        return index < 0 ? "" : categories.get(index).name;
    }

    public String getCategoryDescription(int categoryIndex) {
        return categories.get(categoryIndex).description;
    }

    /**
     * Linear scan in which the first category with the id wins; -1 means none.
     */
    public int getIndexForCategoryID(int categoryID) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id == categoryID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exact, case-sensitive match on the name; -1 when nothing matches.
     */
    public int getIndexForCategoryName(String categoryName) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).name.equals(categoryName)) {
                return i;
            }
        }
        return -1;
    }

    public int getProductCount(int category) {
        int index = getIndexForCategoryID(category);
        // Counts every catalogue product of the category, unavailable ones included; an unknown
        // category gives -1.
        return index < 0 ? -1 : categories.get(index).products.size();
    }

    public String getProductID(int category, int product) {
        JagexProducts item = product(category, product);
        return item == null ? "" : item.getProductId();
    }

    /**
     * Empty when the store returned no details for the product.
     */
    public String getProductName(int category, int product) {
        SkuDetails details = details(category, product);
        return details == null ? "" : details.getTitle();
    }

    public String getProductPrice(int category, int product) {
        SkuDetails details = details(category, product);
        return details == null ? "" : details.getPrice();
    }

    /**
     * Micro-units are millionths of the currency unit, so 4,990,000 stands for 4.99.
     */
    public long getProductPriceAsMicroUnits(int category, int product) {
        SkuDetails details = details(category, product);
        return details == null ? 0 : details.getPriceAmountMicros();
    }

    public String getProductCurrencyCode(int category, int product) {
        SkuDetails details = details(category, product);
        return details == null ? "" : details.getPriceCurrencyCode();
    }

    public String getProductType(int category, int product) {
        SkuDetails details = details(category, product);
        return details == null ? "" : details.getType();
    }

    public String getProductIntroductoryPrice(int category, int product) {
        SkuDetails details = details(category, product);
        return details == null ? "" : details.getIntroductoryPrice();
    }

    public long getProductIntroductoryPriceAsMicroUnits(int category, int product) {
        SkuDetails details = details(category, product);
        return details == null ? 0 : details.getIntroductoryPriceAmountMicros();
    }

    /**
     * The introductory price's saving on the full price, in whole percent; 0 without one.
     */
    public int getProductIntroductoryPriceDiscount(int category, int product) {
        SkuDetails details = details(category, product);
        // A zero introductory amount is taken to mean there is no offer.
        if (details == null || details.getIntroductoryPriceAmountMicros() == 0) {
            return 0;
        }
        long price = details.getPriceAmountMicros();
        // Example: a price of 4,990,000 and an introductory price of 2,490,000 micros give 100 ×
        // 2,500,000 / 4,990,000 ≈ 50.1, which rounds to 50. The float division keeps the fraction
        // until Math.round.
        return Math.round(100f * (price - details.getIntroductoryPriceAmountMicros()) / price);
    }

    public String getProductFreeTrialPeriod(int category, int product) {
        SkuDetails details = details(category, product);
        return details == null ? "" : details.getFreeTrialPeriod();
    }

    public boolean isProductAvailable(int category, int product) {
        JagexProducts item = product(category, product);
        // Unavailable when the last shop request got no store details for it.
        return item != null && item.isAvailable();
    }

    public boolean isProductRecommended(int category, int product) {
        JagexProducts item = product(category, product);
        return item != null && item.isRecommended();
    }

    /**
     * Returns null only for an unknown category; a product index past the category's end throws
     * IndexOutOfBoundsException.
     */
    private JagexProducts product(int category, int product) {
        int index = getIndexForCategoryID(category);
        return index < 0 ? null : categories.get(index).products.get(product);
    }

    /** The store's details of a product; null when the store doesn't sell it. */
    private SkuDetails details(int category, int product) {
        // Also null when the category id is unknown.
        JagexProducts item = product(category, product);
        return item == null ? null : item.getSkuItem();
    }

    /** Reports the store's answer: OK succeeds, any other code fails with it. */
    private static <T> BillingClient.Listener<T> reportTo(final BillingCallback callback) {
        return new BillingClient.Listener<T>() {
            @Override
            public void onResponse(int responseCode, T result) {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(responseCode);
                }
            }
        };
    }
}
