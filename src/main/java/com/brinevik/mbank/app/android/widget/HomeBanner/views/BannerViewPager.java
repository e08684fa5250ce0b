/*
 * finishConfig acts on the stored settings: it drops every child, builds a fresh ViewPager with
 * the stored insets, margin and optional transformer, links page changes to the dot row and starts
 * the timer. The timer is a single Runnable on a main-thread Handler that advances the pager and
 * reposts itself. startTimer, stopTimer and the attach and detach callbacks add or remove that one
 * posting. The dot row and the click listener are looked up lazily, so both can be set after
 * finishConfig.
 */
package com.brinevik.mbank.app.android.widget.HomeBanner.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinevik.mbank.app.android.widget.HomeBanner.transformer.ZoomPageTransformer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-scrolling image banner of the home page. Configured fluently:
 * initBanner(urls, gallery).addPageMargin(..).addStartTimer(sec).addRoundCorners(dp).finishConfig()
 * .addPoint(dp).addBannerListener(l). Image URLs are anything the image loader takes (http://…,
 * drawable://…). Each initBanner call rebuilds the banner from scratch.
 */
public class BannerViewPager extends FrameLayout {

    /** Told the index (into the URL list) of the tapped banner. */
    public interface OnClickBannerListener {
        void onBannerClick(int position);
    }

    /**
     * Uses the main looper so every scroll step runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager pager;
    private LinearLayout points;
    private List<String> urls = new ArrayList<>();
    private boolean gallery;
    private int pageMargin;
    private int paddingLeft;
    private int paddingRight;
    private int cornerRadius;
    private int intervalMs;
    private OnClickBannerListener listener;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (pager != null && urls.size() > 1) {
                // Wraps from the last page to the first; with three URLs, item 2 goes to 0.
                // Because the runnable reposts itself, one posting keeps the loop running until
                // stopTimer removes it.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts a new configuration with these image URLs; gallery = neighbouring pages zoomed out. */
    public BannerViewPager initBanner(List<String> urls, boolean gallery) {
        // Cancels any loop from the previous configuration before its fields are reset.
        stopTimer();
        // Copying the list means later edits to the caller's list cannot change the adapter's page
        // count; null becomes an empty list.
        this.urls = urls == null ? new ArrayList<String>() : new ArrayList<>(urls);
        this.gallery = gallery;
        // All settings and the listener return to their defaults, so every add call and
        // addBannerListener must come after initBanner.
        pageMargin = paddingLeft = paddingRight = cornerRadius = intervalMs = 0;
        listener = null;
        return this;
    }

    /** Gap between pages and the left/right inset of the current page, in dp. */
    public BannerViewPager addPageMargin(int pageMargin, int left, int right) {
        this.pageMargin = dp(pageMargin);
        this.paddingLeft = dp(left);
        this.paddingRight = dp(right);
        return this;
    }

    /** Moves to the next banner every given number of seconds. */
    public BannerViewPager addStartTimer(int seconds) {
        // Stored in milliseconds, so 5 becomes 5000; 0 or less leaves the timer off.
        this.intervalMs = seconds * 1000;
        return this;
    }

    /** Rounds the banner images' corners (dp). */
    public BannerViewPager addRoundCorners(int radius) {
        this.cornerRadius = dp(radius);
        return this;
    }

    /** Builds the pages from the configuration so far and starts the timer. */
    public BannerViewPager finishConfig() {
        // This also removes any earlier dot row, so addPoint has to be called after finishConfig.
        removeAllViews();
        pager = new ViewPager(getContext());
        // With clipping off, the left and right padding reveal the edges of the neighbouring
        // pages.
        pager.setClipToPadding(false);
        pager.setPadding(paddingLeft, 0, paddingRight, 0);
        pager.setPageMargin(pageMargin);
        if (gallery) {
            pager.setPageTransformer(false, new ZoomPageTransformer());
        }
        pager.setAdapter(new BannerAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Keeps the highlighted dot in step with the page, for both swipes and auto-scroll.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }
        });
        startTimer();
        return this;
    }

    /** Adds the row of page dots (diameter in dp) at the bottom. */
    public BannerViewPager addPoint(int size) {
        // A second call replaces the earlier row instead of adding another.
        if (points != null) {
            removeView(points);
        }
        points = new LinearLayout(getContext());
        points.setOrientation(LinearLayout.HORIZONTAL);
        int d = dp(size);
        for (int i = 0; i < urls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(d, d);
            // A margin of half a diameter on each side puts dot centres two diameters apart; 6 dp
            // dots sit 12 dp apart.
            lp.setMargins(d / 2, 0, d / 2, 0);
            points.addView(dot, lp);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = d * 2;
        addView(points, lp);
        selectPoint(pager == null ? 0 : pager.getCurrentItem());
        return this;
    }

    public BannerViewPager addBannerListener(OnClickBannerListener listener) {
        this.listener = listener;
        return this;
    }

    private void selectPoint(int position) {
        if (points == null) {
            return;
        }
        for (int i = 0; i < points.getChildCount(); i++) {
            // Each dot gets a new oval drawable on every call: opaque white for the selected
            // index, half-transparent white for the rest.
            GradientDrawable g = new GradientDrawable();
            g.setShape(GradientDrawable.OVAL);
            g.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            points.getChildAt(i).setBackground(g);
        }
    }

    private void startTimer() {
        // Clearing first keeps at most one posting pending, so repeated starts never make the
        // scrolling faster.
        stopTimer();
        if (intervalMs > 0 && urls.size() > 1) {
            handler.postDelayed(autoScroll, intervalMs);
        }
    }

    private void stopTimer() {
        handler.removeCallbacks(autoScroll);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the loop after a detach, but only once finishConfig has built the pager.
        if (pager != null) {
            startTimer();
        }
    }

    /**
     * The cast truncates, so 10 dp at density 2.75 becomes 27 px.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** One ImageView per URL; a tap reports its index. */
    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(container.getContext());
            // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Rounded corners come from clipping the view to a rounded rectangle sized to the view
            // whenever the outline is queried.
            if (cornerRadius > 0) {
                image.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                    }
                });
                image.setClipToOutline(true);
            }
            // If the ImageLoader is not initialised, the page stays blank.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(urls.get(position), image);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after finishConfig still
                    // receives taps; position is the index into the URL list.
                    if (listener != null) {
                        listener.onBannerClick(position);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
