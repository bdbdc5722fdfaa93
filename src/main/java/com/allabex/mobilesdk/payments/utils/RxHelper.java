/*
 * A single static CompositeDisposable collects subscriptions from anywhere in the process.
 */
package com.allabex.mobilesdk.payments.utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the shop screen's stream subscriptions so they can be cancelled together.
 */
public class RxHelper {

    private static final CompositeDisposable disposables = new CompositeDisposable();

    public static void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public static void clearDisposables() {
        // clear() disposes everything held but, unlike dispose(), leaves the container open for
        // new additions.
        disposables.clear();
    }
}
