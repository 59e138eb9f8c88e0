/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): whether the chart
 * draws the names and colours of its data sets.
 */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
