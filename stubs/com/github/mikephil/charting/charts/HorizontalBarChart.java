/*
 * Stand-in for MPAndroidChart's HorizontalBarChart (com.github.mikephil.charting.charts): a
 * BarChart whose bars grow to the right, with the x values running up the left side.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean horizontal() {
        return true;
    }
}
