package com.renvovo.ui.view;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap resource as a drawable with no minimum size, so a tiled texture background never
 * makes its view larger than the content.
 */
public class BitmapDrawableNoMinimumSize extends BitmapDrawable {

    public BitmapDrawableNoMinimumSize(Resources res, int drawableResId) {
        super(res, BitmapFactory.decodeResource(res, drawableResId));
    }

    @Override
    public int getMinimumWidth() {
        return 0;
    }

    @Override
    public int getMinimumHeight() {
        return 0;
    }
}
