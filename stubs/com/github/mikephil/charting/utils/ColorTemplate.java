/*
 * Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting.utils): only the colour
 * list the app passes to its data sets. The colours are this stand-in's own.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 40), Color.rgb(240, 160, 20), Color.rgb(230, 210, 40),
            Color.rgb(60, 160, 70), Color.rgb(40, 110, 200)
    };
}
