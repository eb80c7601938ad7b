/*
 * Progress bar whose spin and stopSpinning only switch indeterminate mode on and off.
 */
package com.dalvarex.gp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressWheel extends ProgressBar {
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void spin() {
        setIndeterminate(true);
    }

    public void stopSpinning() {
        setIndeterminate(false);
    }
}
