package com.allabex.mobilesdk.payments.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.c.a.ac;
import com.c.a.t;

/**
 * Receives image-load callbacks through ac, so a loaded bitmap can become this layout's
 * background.
 */
public class JagexConstraintLayout extends ConstraintLayout implements ac {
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
    public void a(Bitmap bitmap, t.d_2 from) {
        this.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * A failed load does nothing, so the previous background stays.
     */
    @Override
    public void a(Drawable errorDrawable) {

    }

    /**
     * No placeholder is shown while loading; the current background stays until the bitmap
     * arrives.
     */
    @Override
    public void b(Drawable placeHolderDrawable) {

    }
}
