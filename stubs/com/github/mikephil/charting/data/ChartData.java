/*
 * Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data): the data sets one
 * chart shows.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public abstract class ChartData<S extends DataSet<? extends Entry>> {
    private final List<S> dataSets;

    @SafeVarargs
    protected ChartData(S... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public S getDataSetByIndex(int index) {
        return dataSets.get(index);
    }
}
