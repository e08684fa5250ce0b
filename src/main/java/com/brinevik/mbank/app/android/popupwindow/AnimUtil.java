/*
 * Wraps one ValueAnimator. The update and end listeners sit in fields that the animator callbacks
 * read each time they fire, so they can be set before or after setValueAnimator. startAnimator
 * does nothing until setValueAnimator has created the animator.
 */
package com.brinevik.mbank.app.android.popupwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Float value animation for the popups' background fade: reports each value between start and
 * end over the duration, then the end.
 */
public class AnimUtil {

    private ValueAnimator valueAnimator;
    private UpdateListener updateListener;
    private EndListener endListener;

    public interface UpdateListener {
        void progress(float progress);
    }

    public interface EndListener {
        void endUpdate(Animator animator);
    }

    /**
     * Each call builds a new animator and drops the previous one; for example, (1f, 0.5f, 300)
     * reports values from 1.0 down to 0.5 over 300 ms.
     */
    public AnimUtil setValueAnimator(float start, float end, long duration) {
        valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (updateListener != null) {
                    // The animated value is a boxed Float because the animator was built with
                    // ofFloat.
                    updateListener.progress((Float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.endUpdate(animation);
                }
            }
        });
        return this;
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void addUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Only one end listener is kept; a second call replaces the first.
     */
    public void addEndListner(EndListener listener) {
        this.endListener = listener;
    }

    public void startAnimator() {
        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }
}
