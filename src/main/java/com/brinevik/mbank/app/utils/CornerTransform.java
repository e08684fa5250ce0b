package com.brinevik.mbank.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds all four corners of the image; the radius is given in dp.
 * Used after CenterCrop, so it works on the cropped bitmap.
 */
public class CornerTransform extends BitmapTransformation {

    private final float radius;

    public CornerTransform(Context context, int radiusDp) {
        super(context);
        // Radius in pixels: 8 dp at density 3.0 gives 24 px.
        this.radius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the result always has the size of toTransform.
        return roundCorners(pool, toTransform, radius, false);
    }

    /** Draws the source through a shader into a rounded rectangle; topOnly squares the bottom corners. */
    static Bitmap roundCorners(BitmapPool pool, Bitmap source, float radius, boolean topOnly) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // A pooled bitmap may still hold old pixels, so it is erased to transparent before
        // drawing.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.eraseColor(0);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The result is the size of the source, so the shader puts each source pixel at its own
        // position. CLAMP only matters at the edges.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // When the image is not taller than the radius, the bottom corners stay rounded.
        if (topOnly && height > radius) {
            // square bottom corners: fill the lower band without rounding
            canvas.drawRect(0, height - radius, width, height, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the id, so each radius gets its own cache entries. The class name
        // keeps these apart from TopCornerTransform.
        return getClass().getName() + radius;
    }
}
