/*
 * Keeps one integer, points, in 0..max; touches set it, and each change is redrawn and then passed
 * to the listener.
 */
package com.qualavan.simplesolutions.centralcontrolios.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider drawn as a box filled from the bottom in proportion to points / max. A touch
 * sets the points from its height: 0 at the bottom, max at the top.
 */
public class BoxedVertical extends View {

    private final Paint fillPaint = new Paint();
    private int max = 100;
    private int points = 0;
    private OnValuesChangeListener listener;

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        // The fill's top edge sits points/max of the way up: with height 200, points 25 and max
        // 100, the rect runs from y 150 to y 200.
        canvas.drawRect(0, height - (float) height * points / max, getWidth(), height, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartTrackingTouch(this);
        }
        float fromBottom = getHeight() - event.getY();
        // With height 200, a touch at y 50 is 150 from the bottom, giving round(100 * 150 / 200) =
        // 75; a touch above the top or below the bottom is clamped to max or 0.
        points = Math.max(0, Math.min(max, Math.round(max * fromBottom / getHeight())));
        invalidate();
        if (listener != null) {
            listener.onPointsChanged(this, points);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onStopTrackingTouch(this);
            }
        }
        // Consumes every event so the same gesture's move and up events keep arriving; start is
        // reported only on ACTION_DOWN and stop only on ACTION_UP.
        return true;
    }

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical boxedPoints, int points);

        void onStartTrackingTouch(BoxedVertical boxedPoints);

        void onStopTrackingTouch(BoxedVertical boxedPoints);
    }
}
