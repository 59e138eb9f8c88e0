/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components): whether the value
 * scale is written beside the bars.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean drawLabels = true;

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }
}
