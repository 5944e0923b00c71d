// Stand-in for MPAndroidChart v3 (not the real library): a small chart set written for this app,
// with the real class and member names.
// A bar chart: each BarEntry is a bar at its x, BarData's bar width wide (in x units), from zero
// to its y, in its data set's colour, over a value axis on the left. A tap selects the bar under
// it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;
import java.util.Locale;

public class BarChart extends Chart<BarData> {
    private static final int AXIS_STEPS = 4;

    private final RectF mPlot = new RectF();
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean hasValues() {
        for (BarDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (BarDataSet set : mData.getDataSets()) {
            if (set.getLabel() != null) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    private float toPixelX(float x) {
        return mPlot.left + (x - mXMin) / (mXMax - mXMin) * mPlot.width();
    }

    private float toPixelY(float y) {
        return mPlot.bottom - (y - mYMin) / (mYMax - mYMin) * mPlot.height();
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        float half = mData.getBarWidth() / 2f;
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mYMin = 0f;
        mYMax = 0f;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                mXMin = Math.min(mXMin, e.getX() - half);
                mXMax = Math.max(mXMax, e.getX() + half);
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        if (mYMax == mYMin) {
            mYMax = mYMin + 1f;
        }
        mYMax += (mYMax - mYMin) * 0.1f;

        // value axis: labels on the left and grid lines across
        mTextPaint.setTextSize(dp(10f));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        float labelWidth = Math.max(mTextPaint.measureText(axisLabel(mYMax)), mTextPaint.measureText(axisLabel(mYMin)));
        mPlot.set(content.left + labelWidth + dp(8f), content.top + dp(10f),
                content.right - dp(8f), content.bottom - dp(10f));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        mFillPaint.setColor(Color.LTGRAY);
        // Only a left value axis in four equal steps is drawn here, with no x axis and no right
        // axis; the library's bar chart draws an x axis and a right value axis by default and
        // picks its own rounded label steps.
        for (int i = 0; i <= AXIS_STEPS; i++) {
            float value = mYMin + (mYMax - mYMin) * i / AXIS_STEPS;
            float y = toPixelY(value);
            canvas.drawRect(mPlot.left, y - 0.5f, mPlot.right, y + 0.5f, mFillPaint);
            canvas.drawText(axisLabel(value), mPlot.left - dp(4f), y - (fm.ascent + fm.descent) / 2f, mTextPaint);
        }

        List<BarDataSet> sets = mData.getDataSets();
        for (int d = 0; d < sets.size(); d++) {
            BarDataSet set = sets.get(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                RectF bar = new RectF(toPixelX(e.getX() - half), toPixelY(Math.max(e.getY(), 0f)),
                        toPixelX(e.getX() + half), toPixelY(Math.min(e.getY(), 0f)));
                mFillPaint.setColor(set.getColor(i));
                canvas.drawRect(bar, mFillPaint);
                if (isHighlighted(e.getX(), d)) {
                    mFillPaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(bar, mFillPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    String text = axisLabel(e.getY());
                    mTextPaint.setTextSize(dp(9f));
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    if (mTextPaint.measureText(text) <= bar.width()) {
                        canvas.drawText(text, bar.centerX(), bar.top - dp(3f), mTextPaint);
                    }
                }
            }
        }
        // zero line
        mFillPaint.setColor(Color.GRAY);
        float zero = toPixelY(0f);
        canvas.drawRect(mPlot.left, zero - dp(0.5f), mPlot.right, zero + dp(0.5f), mFillPaint);
    }

    private static String axisLabel(float value) {
        return String.format(Locale.getDefault(), "%.0f", value);
    }

    @Override
    protected Highlight getHighlightAt(float x, float y) {
        if (mXMax <= mXMin) {
            return null;
        }
        float half = mData.getBarWidth() / 2f;
        List<BarDataSet> sets = mData.getDataSets();
        for (int d = 0; d < sets.size(); d++) {
            for (BarEntry e : sets.get(d).getEntries()) {
                if (x >= toPixelX(e.getX() - half) && x <= toPixelX(e.getX() + half)) {
                    return new Highlight(e.getX(), e.getY(), d);
                }
            }
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight highlight) {
        for (BarEntry e : mData.getDataSetByIndex(highlight.getDataSetIndex()).getEntries()) {
            if (e.getX() == highlight.getX()) {
                return e;
            }
        }
        return null;
    }
}
