// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/** An axis: its range, the values its labels stand at (mEntries), their formatter, and line settings. */
public abstract class AxisBase extends ComponentBase {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return value == (long) value ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
        }
    };

    /** The values the labels stand at, computed from the range and the label count. */
    public float[] mEntries = new float[]{};
    public int mEntryCount;
    public float mAxisMinimum;
    public float mAxisMaximum;
    public float mAxisRange;

    private ValueFormatter mAxisValueFormatter;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private int mGridColor = Color.GRAY;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private boolean mCustomAxisMin;

    public void setValueFormatter(ValueFormatter f) { mAxisValueFormatter = f; }

    public ValueFormatter getValueFormatter() {
        return mAxisValueFormatter != null ? mAxisValueFormatter : DEFAULT_FORMATTER;
    }

    /** With force, exactly count labels evenly from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(1, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() { return mLabelCount; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setGranularity(float granularity) { mGranularity = granularity; mGranularityEnabled = true; }
    public float getGranularity() { return mGranularity; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }
    public boolean isGranularityEnabled() { return mGranularityEnabled; }

    /** Fixes the axis minimum instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public float getAxisMinimum() { return mAxisMinimum; }

    /** Sets the range from the data (a custom minimum wins) and computes the label values. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = dataMax > min ? dataMax : min + 1f;
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = max - min;
        if (mForceLabels) {
            mEntries = new float[mLabelCount];
            float step = mLabelCount > 1 ? mAxisRange / (mLabelCount - 1) : 0f;
            for (int i = 0; i < mLabelCount; i++) mEntries[i] = min + step * i;
        } else {
            double step = niceStep(mAxisRange / mLabelCount);
            if (mGranularityEnabled && step < mGranularity) step = mGranularity;
            double first = Math.ceil(min / step) * step;
            int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
            mEntries = new float[Math.max(0, n)];
            for (int i = 0; i < mEntries.length; i++) mEntries[i] = (float) (first + step * i);
        }
        mEntryCount = mEntries.length;
    }

    private static double niceStep(double raw) {
        if (!(raw > 0) || Double.isInfinite(raw)) return 1;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        return (n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * magnitude;
    }
}
