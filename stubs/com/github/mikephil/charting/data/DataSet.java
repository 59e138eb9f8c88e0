/*
 * Stand-in for MPAndroidChart's DataSet (com.github.mikephil.charting.data): a labelled list of
 * entries with the colours and value text the chart draws them with.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private int[] colors;
    private boolean drawValues = true;
    private float valueTextSize = 12f;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<T>();
        this.label = label;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** The colour of entry i (colours repeat), or fallback when none were set. */
    public int getColor(int i, int fallback) {
        return colors == null || colors.length == 0 ? fallback : colors[i % colors.length];
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
