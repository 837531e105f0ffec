/*
 * Stand-in for DtRatingBar (com.yetland.ratingbar), which no registry here serves: a row of five
 * stars, drawn in code, that the user sets by touch in whole stars. Every change of the rating,
 * by touch or setRating, is reported to the OnRatingChangeListener.
 */
package com.yetland.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DtRatingBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_SET = 0xFFFFA000;
    private static final int COLOR_UNSET = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private OnRatingChangeListener onRatingChangeListener;

    public interface OnRatingChangeListener {
        /**
         * @param rating the new rating
         * @param count  the whole stars now set
         */
        void onChange(float rating, int count);
    }

    public DtRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    public void setRating(float rating) {
        if (this.rating == rating) {
            return;
        }
        this.rating = rating;
        invalidate();
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onChange(rating, (int) rating);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The star under the finger and those before it are set.
        int stars = (int) (event.getX() * STAR_COUNT / getWidth()) + 1;
        setRating(Math.max(1, Math.min(STAR_COUNT, stars)));
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STAR_COUNT, widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STAR_COUNT;
        float outer = Math.min(cell, getHeight()) * 0.45f;
        for (int i = 0; i < STAR_COUNT; i++) {
            star.reset();
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI * p / 5 - Math.PI / 2;
                float r = p % 2 == 0 ? outer : outer * 0.4f;
                float x = cell * (i + 0.5f) + (float) (r * Math.cos(angle));
                float y = getHeight() / 2f + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < rating ? COLOR_SET : COLOR_UNSET);
            canvas.drawPath(star, paint);
        }
    }
}
