/*
 * A repeating ValueAnimator drives the height field from 0 to 1 and back. Each update stores the
 * value and invalidates, and onDraw turns height into the shape's vertical position and the
 * shadow's width. The attach, detach and visibility callbacks all go through updateAnimation,
 * which starts the animator while the view is attached and shown and cancels it otherwise.
 */
package com.brinevik.mbank.app.android.widget.shapeloading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Page loading animation: a shape (circle, square, triangle in turn) jumps up and falls back,
 * changing shape and colour at each landing, over a shadow that shrinks as it rises.
 * Runs only while the view is attached and visible.
 */
public class LoadingView extends View {

    private static final long JUMP_DURATION = 500;
    /**
     * One colour per shape. The array's length is also the number of shapes the shape index cycles
     * through: 0 is a circle, 1 a square, and any other value a triangle.
     */
    private static final int[] COLORS = {0xFFE8503A, 0xFF3F9AE8, 0xFF4FC26B};

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    /** 0 on the ground, 1 at the top of the jump. */
    private float height;
    private int shape;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 60 by 90 dp; resolveSize yields to exact or at-most limits from the parent.
        setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
                resolveSize((int) (90 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Example at 180 by 270 px: size is 60, shadowY 255 and travel 135, so the shape centre
        // moves from 210 on the ground to 75 at the top, and the shadow's half-width shrinks from
        // 30 to 15.
        float size = Math.min(w, h) / 3f;
        float shadowY = h - size / 4f;
        float travel = shadowY - size * 1.5f - size / 2f;
        float cx = w / 2f;
        float cy = shadowY - size / 2f - size / 4f - travel * height;

        float shadowHalf = size / 2f * (1f - 0.5f * height);
        canvas.drawOval(cx - shadowHalf, shadowY - size / 8f, cx + shadowHalf, shadowY + size / 8f, shadowPaint);

        shapePaint.setColor(COLORS[shape]);
        float r = size / 2f;
        if (shape == 0) {
            canvas.drawCircle(cx, cy, r, shapePaint);
        } else if (shape == 1) {
            canvas.drawRect(cx - r, cy - r, cx + r, cy + r, shapePaint);
        } else {
            path.reset();
            path.moveTo(cx, cy - r);
            path.lineTo(cx + r, cy + r);
            path.lineTo(cx - r, cy + r);
            path.close();
            canvas.drawPath(path, shapePaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        if (isAttachedToWindow() && isShown()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void startAnimation() {
        // Repeated attach and visibility callbacks must not start a second animator.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(JUMP_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // REVERSE with INFINITE repeats makes the shape rise for 500 ms and fall for the next 500
        // ms.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // landed: next shape
                if (height > 0.05f && value <= 0.05f && value < height) {
                    // A previous value above 0.05 followed by a smaller one at or below 0.05 marks
                    // the downward crossing, so the shape changes once per fall and not on the way
                    // up.
                    shape = (shape + 1) % COLORS.length;
                }
                height = value;
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting to the ground stops the landing test from firing on the first frame after a
        // restart.
        height = 0f;
    }
}
