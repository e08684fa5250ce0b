package com.brinevik.mbank.app.android.widget.HomeBanner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {
    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.95f;
    private static final float MIN_SCALE_Y = 0.9f;
    /**
     * With the default of 1, every page stays fully opaque, so there is no fade.
     */
    private float MIN_ALPHA = 1.0f;

    public ZoomPageTransformer() {
    }

    /**
     * Sets the alpha for off-screen pages; pages in [-1,1) fade between this value and 1.
     */
    public ZoomPageTransformer(float MIN_ALPHA) {
        this.MIN_ALPHA = MIN_ALPHA;
    }

    @Override
    public void transformPage(View page, float position) {
        // Pages beyond one page width keep the minimum scale and alpha.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE_Y);
            page.setAlpha(MIN_ALPHA);

        } else if (position < 1f) { // [-1,1)
            // Modify the default slide transition to shrink the page as well
            float scaleFactor_X = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
            // Scale grows linearly from the minimum at the edges to 1 at the centre; at position
            // 0.5, X is 0.975 and Y is 0.95.
            float scaleFactor_Y = MIN_SCALE_Y + (MAX_SCALE - MIN_SCALE_Y) * (1 - Math.abs(position));
            if (position > 0) {
                page.setTranslationX(-scaleFactor_X);
            } else if (position < 0) {
                page.setTranslationX(scaleFactor_X );

            }

            page.setScaleY(scaleFactor_Y);
            page.setScaleX(scaleFactor_X);

            // Fade the page relative to its position.
            page.setAlpha(MIN_ALPHA + (MAX_SCALE - MIN_ALPHA) * (1 - Math.abs(position)));

        } else {
            // This page is way off-screen to the right.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE_Y);
            page.setAlpha(MIN_ALPHA);
        }
    }
}
