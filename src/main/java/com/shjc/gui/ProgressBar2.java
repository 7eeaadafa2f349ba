/*
 * ProgressBar subclass that only forwards the context and XML attributes to ProgressBar.
 */
package com.shjc.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBar2 extends ProgressBar {

    public ProgressBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
