// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** What charts and chart data read from a data set. */
public interface IDataSet<T extends Entry> {
    int getEntryCount();
    T getEntryForIndex(int index);
    String getLabel();
    int getColor();
    int getColor(int index);
    YAxis.AxisDependency getAxisDependency();
    float getYMin();
    float getYMax();
    float getXMin();
    float getXMax();
    boolean isHighlightEnabled();
    boolean isDrawValuesEnabled();
    void setValueFormatter(ValueFormatter f);
    ValueFormatter getValueFormatter();
    void setValueTextSize(float size);
    float getValueTextSize();
    void setValueTextColor(int color);
    int getValueTextColor();
}
