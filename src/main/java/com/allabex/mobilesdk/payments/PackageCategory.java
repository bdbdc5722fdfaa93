/*
 * Package categories by numeric id; CATEGORY_ALL, id 0, asks getPackages for the full list.
 */
package com.allabex.mobilesdk.payments;

public enum PackageCategory {
    CATEGORY_ALL(0);

    private final int id;

    PackageCategory(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
