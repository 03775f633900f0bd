// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

/** A chart with an x axis and a left and a right y axis; it draws bars as rectangles and lines as polylines. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mDrawGridBackground;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mPinchZoomEnabled;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    @Override
    protected void drawChart(Canvas c) {
        float side = dp(36f);
        calculateOffsets(mAxisLeft.isEnabled() ? side : dp(8f), dp(8f), mAxisRight.isEnabled() ? side : dp(8f), dp(20f));
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(mViewPortHandler.getContentRect(), mPaint);
        }
        drawYAxis(c, mAxisLeft, mLeftAxisTransformer);
        drawYAxis(c, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer.renderGridLines(c);
        mXAxisRenderer.renderAxisLine(c);
        int saveId = c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        drawData(c);
        c.restoreToCount(saveId);
        mXAxisRenderer.renderAxisLabels(c);
    }

    /** Bars first, then lines. */
    protected void drawData(Canvas c) {
        drawBars(c);
        drawLines(c);
    }

    /** Bar width in x units. */
    protected float getBarWidth() {
        return 0.85f;
    }

    private void drawYAxis(Canvas c, YAxis axis, Transformer t) {
        if (!axis.isEnabled()) return;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < axis.mEntryCount; i++) {
            float[] pt = {0f, axis.mEntries[i]};
            t.pointValuesToPixel(pt);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mPaint);
            }
            mPaint.setColor(axis.getTextColor());
            c.drawText(axis.getValueFormatter().getAxisLabel(axis.mEntries[i], axis), left ? x - dp(4f) : x + dp(4f), pt[1], mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getGridColor());
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
        }
    }

    protected void drawBars(Canvas c) {
        float half = getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (Object o : mData.getDataSets()) {
            if (!(o instanceof IBarDataSet)) continue;
            IBarDataSet set = (IBarDataSet) o;
            Transformer t = getTransformer(set.getAxisDependency());
            for (int j = 0; j < visibleCount(set.getEntryCount()); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] vals = e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
                float base = 0f;
                for (int k = 0; k < vals.length; k++) {
                    float[] pts = {e.getX() - half, base, e.getX() + half, base + vals[k]};
                    t.pointValuesToPixel(pts);
                    mPaint.setColor(vals.length > 1 ? set.getColor(k) : set.getColor(j));
                    c.drawRect(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]), mPaint);
                    base += vals[k];
                }
            }
        }
    }

    protected void drawLines(Canvas c) {
        for (Object o : mData.getDataSets()) {
            if (!(o instanceof LineDataSet)) continue;
            LineDataSet set = (LineDataSet) o;
            Transformer t = getTransformer(set.getAxisDependency());
            int n = visibleCount(set.getEntryCount());
            if (n == 0) continue;
            float[] pts = new float[n * 2];
            for (int j = 0; j < n; j++) {
                pts[j * 2] = set.getEntryForIndex(j).getX();
                pts[j * 2 + 1] = set.getEntryForIndex(j).getY();
            }
            t.pointValuesToPixel(pts);
            Path path = new Path();
            path.moveTo(pts[0], pts[1]);
            for (int j = 1; j < n; j++) {
                float x0 = pts[j * 2 - 2], y0 = pts[j * 2 - 1], x = pts[j * 2], y = pts[j * 2 + 1];
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) path.cubicTo((x0 + x) / 2f, y0, (x0 + x) / 2f, y, x, y);
                else path.lineTo(x, y);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(pts[n * 2 - 2], mViewPortHandler.contentBottom());
                fill.lineTo(pts[0], mViewPortHandler.contentBottom());
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            c.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < n; j++) {
                mPaint.setColor(set.getCircleColor());
                c.drawCircle(pts[j * 2], pts[j * 2 + 1], dp(set.getCircleRadius()), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    c.drawCircle(pts[j * 2], pts[j * 2 + 1], dp(set.getCircleRadius()) / 2f, mPaint);
                }
            }
        }
    }

    /** The nearest value in x (then in y) among the sets that can be highlighted. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] pt = {e.getX(), e.getY()};
                getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
                float dx = Math.abs(pt[0] - x), dy = Math.abs(pt[1] - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight h) {
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
        float[] pt = {e.getX(), e.getY()};
        getTransformer(set != null ? set.getAxisDependency() : YAxis.AxisDependency.LEFT).pointValuesToPixel(pt);
        return pt;
    }

    @Override
    protected boolean isHighlightOnDrag() { return mHighlightPerDragEnabled; }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public boolean isDragEnabled() { return mDragEnabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoomEnabled = enabled; }
    public boolean isPinchZoomEnabled() { return mPinchZoomEnabled; }
}
