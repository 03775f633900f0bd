// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.data;

/** The lines of a chart. */
public class LineData extends ChartData<LineDataSet> {
    public LineData() {
    }
}
