// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie, with the space between slices and how far a selected slice moves out (dp). */
public class PieDataSet extends DataSet<PieEntry> {
    private float mSliceSpace;
    private float mSelectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float spaceDp) { mSliceSpace = Math.max(0f, Math.min(20f, spaceDp)); }
    public float getSliceSpace() { return mSliceSpace; }
    public void setSelectionShift(float shiftDp) { mSelectionShift = shiftDp; }
    public float getSelectionShift() { return mSelectionShift; }
}
