/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components): how a bar chart
 * draws its category axis (labels, axis line, grid lines), with the setters the app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM }

    boolean drawLabels = true;
    int labelCount = 6;
    XAxisPosition position = XAxisPosition.TOP;
    boolean drawAxisLine = true;
    boolean drawGridLines = true;
    int textColor = Color.BLACK;
    float[] gridDash;
    int axisLineColor = Color.GRAY;
    float textSize = 10f;

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    /** At most count labels; force is not needed to draw them. */
    public void setLabelCount(int count, boolean force) {
        // The force flag is ignored and only the lower bound of 2 is applied; MPAndroidChart's
        // AxisBase also caps the count at 25 and records force.
        this.labelCount = Math.max(2, count);
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        this.gridDash = new float[] {lineLength, spaceLength, phase};
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public int getTextColor() {
        return textColor;
    }

    public float[] getGridDash() {
        return gridDash;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
