package com.brinevik.mbank.app.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds only the two top corners (card covers whose lower edge meets
 * the card's text); the radius is given in dp.
 */
public class TopCornerTransform extends BitmapTransformation {

    private final float radius;

    public TopCornerTransform(Context context, int radiusDp) {
        super(context);
        // Same dp-to-pixel rule as CornerTransform.
        this.radius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // topOnly squares the bottom corners, unless the image is no taller than the radius.
        return CornerTransform.roundCorners(pool, toTransform, radius, true);
    }

    @Override
    public String getId() {
        // The class name keeps this apart from CornerTransform with the same radius in Glide's
        // cache.
        return getClass().getName() + radius;
    }
}
