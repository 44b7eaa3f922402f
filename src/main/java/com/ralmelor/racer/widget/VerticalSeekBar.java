/*
 * Keeps one progress value, which touches or setProgress set and onDraw reads to fill the bar from
 * the bottom. A touch maps its height in the view to progress, then reports press, drag and
 * release to a single listener with the new value.
 */
package com.ralmelor.racer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The speed slider: a vertical bar whose progress runs from 0 at the bottom to the maximum at the
 * top, filled from the bottom.
 */
public class VerticalSeekBar extends View {
    private final Paint paint = new Paint();
    private float progress;
    /**
     * Progress is stored in the same units as the maximum, so changing the maximum changes how
     * full the bar looks without changing the progress.
     */
    private float maxProgress = 100;
    private SlideChangeListener listener;

    public interface SlideChangeListener {
        void onStart(VerticalSeekBar slideView, float progress);

        void onProgress(VerticalSeekBar slideView, float progress);

        void onStop(VerticalSeekBar slideView, float progress);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        setBackgroundColor(Color.LTGRAY);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        this.listener = listener;
    }

    /** The height of a touch sets the progress; press, drag and release reach the listener. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // y counts down from the top, so share is 1 at the top edge and 0 at the bottom. With a
        // height of 200, a touch at y 50 gives 150 / 200 = 0.75.
        float share = (getHeight() - event.getY()) / getHeight();
        // Touches outside the view are clamped to the range 0 to 1 before scaling. A share of 0.75
        // with maximum 100 gives 75, which is stored before the listener hears it.
        setProgress(Math.max(0, Math.min(1, share)) * maxProgress);
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onStart(this, progress);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onProgress(this, progress);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.onStop(this, progress);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill's top sits at height times (1 - progress / max). Progress 75 of 100 in a
        // 200-pixel view puts the top at 50, filling the lower 150 pixels.
        canvas.drawRect(0, getHeight() * (1 - progress / maxProgress), getWidth(), getHeight(), paint);
    }
}
