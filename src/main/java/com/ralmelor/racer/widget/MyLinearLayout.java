/*
 * Reports a press on the pad as onStart, and its end by release or cancel as onStop, to a single
 * listener. Moves within the gesture report nothing.
 */
package com.ralmelor.racer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A direction pad: tells its listener when it is pressed and when it is let go.
 */
public class MyLinearLayout extends LinearLayout {
    private LinearChangeListener listener;

    public interface LinearChangeListener {
        void onStart(MyLinearLayout layout);

        void onStop(MyLinearLayout layout);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Null removes the listener, so the pad does nothing. */
    public void setOnLinearChangeListener(LinearChangeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onStart(this);
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel, such as a parent taking over the gesture, also reports onStop, so a
                // press that is taken away still reports its end.
                case MotionEvent.ACTION_CANCEL:
                    listener.onStop(this);
                    break;
                default:
                    break;
            }
        }
        // Returning true, even with no listener, claims the gesture, so its later events,
        // including the up or cancel, come back here.
        return true;
    }
}
