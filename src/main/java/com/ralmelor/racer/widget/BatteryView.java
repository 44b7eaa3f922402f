package com.ralmelor.racer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The car's battery gauge: a bar filled to the level.
 */
public class BatteryView extends ProgressBar {

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /** Shows the level, 0 to 100. */
    public void setPower(int power) {
        setProgress(power);
    }
}
