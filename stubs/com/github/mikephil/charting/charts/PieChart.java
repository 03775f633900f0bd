// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/** A pie: one coloured sector per entry, its value (through the value formatter) and label, and the hole. */
public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private boolean mRotateEnabled = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private float mRotationAngle = 270f;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;
    private final RectF mOval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void calcMinMax() {
    }

    private float radius() {
        return Math.min(mViewPortHandler.getContentRect().width(), mViewPortHandler.getContentRect().height()) / 2f;
    }

    @Override
    protected void drawChart(Canvas c) {
        calculateOffsets(0f, 0f, 0f, 0f);
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        if (set == null || sum <= 0f) return;
        float cx = mViewPortHandler.getContentRect().centerX(), cy = mViewPortHandler.getContentRect().centerY();
        float r = radius();
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getY()) / sum * 360f * mPhaseX;
            float shift = isSelected(i) ? dp(set.getSelectionShift()) : 0f;
            mOval.set(cx - r - shift, cy - r - shift, cx + r + shift, cy + r + shift);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            c.drawArc(mOval, angle, Math.max(0f, sweep - set.getSliceSpace()), true, mPaint);
            if (set.isDrawValuesEnabled()) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float lx = cx + (float) Math.cos(mid) * r * 0.75f, ly = cy + (float) Math.sin(mid) * r * 0.75f;
                float value = mUsePercentValues ? Math.abs(e.getY()) / sum * 100f : e.getY();
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setColor(set.getValueTextColor());
                mPaint.setTextSize(dp(set.getValueTextSize()));
                c.drawText(set.getValueFormatter().getPieLabel(value, e), lx, ly, mPaint);
                if (e.getLabel() != null) {
                    mPaint.setColor(mEntryLabelColor);
                    mPaint.setTextSize(dp(mEntryLabelTextSize));
                    c.drawText(e.getLabel(), lx, ly + mPaint.getTextSize(), mPaint);
                }
            }
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            c.drawCircle(cx, cy, r * mTransparentCircleRadiusPercent / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            c.drawCircle(cx, cy, r * mHoleRadiusPercent / 100f, mPaint);
        }
    }

    private boolean isSelected(int index) {
        if (mIndicesToHighlight == null) return false;
        for (Highlight h : mIndicesToHighlight) if ((int) h.getX() == index) return true;
        return false;
    }

    /** The slice under the point; a highlight's x is the slice index. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        float dx = x - mViewPortHandler.getContentRect().centerX(), dy = y - mViewPortHandler.getContentRect().centerY();
        if (set == null || sum <= 0f || Math.hypot(dx, dy) > radius()) return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
        angle = ((angle % 360f) + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            start += Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f;
            if (angle <= start) return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight h) {
        float sum = mData.getYValueSum();
        float angle = mRotationAngle;
        for (int i = 0; i < (int) h.getX(); i++) angle += Math.abs(mData.getDataSet().getEntryForIndex(i).getY()) / sum * 360f;
        double mid = Math.toRadians(angle + Math.abs(e.getY()) / sum * 180f);
        RectF content = mViewPortHandler.getContentRect();
        return new float[]{content.centerX() + (float) Math.cos(mid) * radius() * 0.75f, content.centerY() + (float) Math.sin(mid) * radius() * 0.75f};
    }

    /** Turns the pie from one angle to another over the given time. */
    public void spin(int durationmillis, float fromangle, float toangle, Easing.EasingFunction easing) {
        setRotationAngle(fromangle);
        ValueAnimator animator = ValueAnimator.ofFloat(fromangle, toangle);
        animator.setDuration(durationmillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            setRotationAngle((float) a.getAnimatedValue());
            invalidate();
        });
        animator.start();
    }

    /** With percent values, the values reach the formatter as shares of the total (0 to 100). */
    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }
    public boolean isUsePercentValuesEnabled() { return mUsePercentValues; }
    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }
    public boolean isDrawHoleEnabled() { return mDrawHole; }
    public void setHoleColor(int color) { mHoleColor = color; }
    public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }
    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }
    public float getHoleRadius() { return mHoleRadiusPercent; }
    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadiusPercent = percent; }
    public float getTransparentCircleRadius() { return mTransparentCircleRadiusPercent; }
    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }
    public void setRotationAngle(float angle) { mRotationAngle = ((angle % 360f) + 360f) % 360f; }
    public float getRotationAngle() { return mRotationAngle; }
    public void setRotationEnabled(boolean enabled) { mRotateEnabled = enabled; }
    public boolean isRotationEnabled() { return mRotateEnabled; }
    public void setEntryLabelColor(int color) { mEntryLabelColor = color; }
    public void setEntryLabelTextSize(float size) { mEntryLabelTextSize = size; }
}
