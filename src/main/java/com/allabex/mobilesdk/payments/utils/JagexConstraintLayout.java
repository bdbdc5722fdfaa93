/*
 * Makes a ConstraintLayout that can serve as a Picasso Target, so an image request can be pointed
 * straight at the view. The three constructors forward to ConstraintLayout for use from code or
 * XML inflation. Only a successful load changes the view.
 */
package com.allabex.mobilesdk.payments.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

/**
 * Receives image-load callbacks through Target, so a loaded bitmap can become this layout's
 * background.
 */
public class JagexConstraintLayout extends ConstraintLayout implements Target {
    public JagexConstraintLayout(Context context) {
        super(context);
    }

    public JagexConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JagexConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Loaded image becomes the layout background
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Passing getResources() lets the drawable scale the bitmap for the display density.
        this.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * The error drawable is ignored, so whatever background was already set stays.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    /**
     * No placeholder is shown; the current background remains while loading.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
