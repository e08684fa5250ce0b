/*
 * A ScrollView that keeps a title bar pinned over a header while the content scrolls, and reports
 * the header's state to a listener. Each scroll change shifts the title by the scroll offset,
 * flips a shown/hidden header flag with hysteresis, and turns the offset into an open percentage
 * for the listener. Touch moves that are mostly horizontal are not intercepted, so child views can
 * take them. setTitleView and setHeadView must both be called before the first scroll change, or
 * onScrollChanged throws.
 */
package com.brinevik.mbank.app.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class PullToScrollView extends ScrollView{
    private View titleView;
    private View headView;
    private boolean isTitleChanged = false;
    private boolean isHeadShow = true;
    private ScrollStateListener mScrollStateListener;

    private float xDistance, yDistance, xLast, yLast;
    private float lastPercent = 0;
    private Context context;

    /**
     * This constructor skips commonInit, so over-scroll keeps its default mode here.
     */
    public PullToScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public PullToScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        commonInit();
    }

    public PullToScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        commonInit();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullToScrollView(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        commonInit();
    }

    private void commonInit() {
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (titleView == null) {
            throw new IllegalStateException("titleView 不能为空");
        }
        if (headView == null) {
            throw new IllegalStateException("headView 不能为空");
        }

        // Translating the title down by the scroll offset keeps it at the same place on screen
        // while the content moves under it.
        titleView.setTranslationY(t);
        //头部剩余高度接近标题栏高度时切换显示状态
        if ((headView.getHeight() - t) < (titleView.getHeight() * 1.2f)) {
            // Hidden when the remaining header is under 1.2 title heights and shown again only
            // above 1.8; between the two the flag is kept, so small scrolls don't toggle it. E.g.
            // header 500, title 100: hidden once t > 380, shown again once t < 320.
            isTitleChanged = true;
            // The listener hears only transitions: changed(false) when going from shown to hidden,
            // changed(true) in the other branch.
            if(isHeadShow && mScrollStateListener!= null){
                mScrollStateListener.changed(!isHeadShow);
            }

            isHeadShow = false;
        } else if ((headView.getHeight() - t) > (titleView.getHeight() * 1.8f)) {

            if(!isHeadShow && mScrollStateListener!= null){
                mScrollStateListener.changed(!isHeadShow);
            }

            isHeadShow = true;
        }
        float percent = 0;
        if (mScrollStateListener != null){
            // Percent falls linearly from 1 at t = 0 to 0 when t reaches header minus title
            // height; e.g. header 500, title 100, t = 200 gives 1 - 200/400 = 0.5.
            if(t <= headView.getHeight() - titleView.getHeight()){
                percent = (t * 1.0f ) / (headView.getHeight()- titleView.getHeight());
                percent = 1 - percent;

            }else if(t< 0){
                percent = 1;
            }else{
                percent = 0;
            }

            // Values within 0.001 of an end are reported as exactly 0 or 1 and become the
            // reference for the 0.1 threshold below.
            if(Math.abs(1- percent) < 0.001){
                lastPercent = percent;
                mScrollStateListener.openPercent(1);
                percent = 1;
            }else if(Math.abs(percent) < 0.001){
                lastPercent = percent;
                mScrollStateListener.openPercent(0);
                percent = 0;
            }
            // A snapped end equals lastPercent here, so it returns and is not reported twice;
            // other values are reported only when at least 0.1 from the last end reached, since
            // lastPercent changes only at the ends.
            if(Math.abs(lastPercent - percent) < 0.1f){
                return;
            }
            mScrollStateListener.openPercent(percent);
        }
    }

    public void setScrollStateListener(ScrollStateListener listener) {
        mScrollStateListener = listener;
    }

    public interface ScrollStateListener{
        void openPercent(float percent);
        void changed(boolean isHead);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float curX, curY;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Distances restart at each touch-down and are summed over every move, so the
                // decision covers the whole gesture so far.
                yDistance = xDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                curX = ev.getX();
                curY = ev.getY();

                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);

                xLast = curX;
                yLast = curY;

                // Once summed horizontal travel exceeds vertical, returning false leaves the event
                // to the child instead of starting a vertical scroll.
                if (xDistance > yDistance) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
