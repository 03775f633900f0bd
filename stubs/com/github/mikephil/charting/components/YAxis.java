// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

/** A vertical axis, on the left or the right; data sets say which one they are plotted against. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mAxisDependency;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() { return mAxisDependency; }

    /** Leaves 10% of the data range free above and below (a range of one value is widened by 1 each way first). */
    @Override
    public void calculate(float dataMin, float dataMax) {
        if (dataMax == dataMin) {
            dataMax += 1f;
            dataMin -= 1f;
        }
        float range = Math.abs(dataMax - dataMin);
        super.calculate(dataMin - range * 0.1f, dataMax + range * 0.1f);
    }
}
