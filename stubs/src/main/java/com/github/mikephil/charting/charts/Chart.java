// Stand-in for MPAndroidChart v3 (not the real library): a small chart set written for this app,
// with the real class and member names.
// The base of PieChart and BarChart: a plain View that holds the data, the legend and the
// description, draws them, and turns a tap into a selection. animateXY draws the final state at
// once (no animation in this stand-in).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T> extends View {
    private static final String NO_DATA_TEXT = "No chart data available.";

    protected T mData;
    protected Highlight[] mIndicesToHighlight;
    protected final float mDensity;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private boolean mTouchEnabled = true;
    private OnChartValueSelectedListener mSelectionListener;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Redraws at once; in the library setData does not redraw by itself, so callers there follow
     * it with invalidate().
     */
    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Marks these values as selected (null or empty: nothing), without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = (highs == null || highs.length == 0 || highs[0] == null) ? null : highs;
        invalidate();
    }

    /** Draws the data as it is now (the stand-in does not animate). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /**
     * Only redraws; the library's version recomputes ranges, legend and offsets instead and does
     * not redraw, so callers there also call invalidate().
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    protected float dp(float value) {
        return value * mDensity;
    }

    /** Whether the data has anything to draw. */
    protected abstract boolean hasValues();

    /** The legend's entries: labels with their colours. */
    protected abstract void collectLegendEntries(List<String> labels, List<Integer> colors);

    protected abstract void drawChart(Canvas canvas, RectF content);

    /** The value under a tap, or null. */
    protected abstract Highlight getHighlightAt(float x, float y);

    protected abstract Entry getEntryForHighlight(Highlight highlight);

    protected boolean isHighlighted(float x, int dataSetIndex) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h.getX() == x && h.getDataSetIndex() == dataSetIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !hasValues()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        RectF content = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

        if (mDescription != null && mDescription.isEnabled()
                && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), content.right - dp(5f), content.bottom - dp(5f), mTextPaint);
        }

        if (mLegend.isEnabled()) {
            float legendHeight = drawLegend(canvas, content);
            if (!mLegend.isDrawInsideEnabled()) {
                content.bottom -= legendHeight;
            }
        }
        drawChart(canvas, content);
    }

    /** Draws the legend along the bottom of content and returns the height it takes. */
    private float drawLegend(Canvas canvas, RectF content) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegendEntries(labels, colors);
        if (labels.isEmpty()) {
            return 0f;
        }
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineHeight = Math.max(fm.descent - fm.ascent, dp(8f)) + dp(3f);
        float formSize = dp(8f);
        float formToText = dp(5f);
        float entrySpace = dp(mLegend.getXEntrySpace());
        float margin = dp(5f);
        float maxWidth = content.width() - 2 * margin;

        // Lay out the entries in lines first, so the legend's height is known.
        List<Integer> lineStarts = new ArrayList<>();
        lineStarts.add(0);
        float lineWidth = 0f;
        for (int i = 0; i < labels.size(); i++) {
            float w = formSize + formToText + mTextPaint.measureText(labels.get(i));
            if (mLegend.isWordWrapEnabled() && lineWidth > 0f && lineWidth + w > maxWidth) {
                lineStarts.add(i);
                lineWidth = 0f;
            }
            lineWidth += w + entrySpace;
        }
        float height = lineStarts.size() * lineHeight + 2 * margin;
        float top = content.bottom - height + margin;

        for (int line = 0; line < lineStarts.size(); line++) {
            int end = line + 1 < lineStarts.size() ? lineStarts.get(line + 1) : labels.size();
            float x = content.left + margin;
            float baseline = top + line * lineHeight - fm.ascent;
            float formCenterY = baseline + (fm.ascent + fm.descent) / 2f;
            for (int i = lineStarts.get(line); i < end; i++) {
                mFillPaint.setColor(colors.get(i));
                switch (mLegend.getForm()) {
                    case NONE:
                    case EMPTY:
                        break;
                    case CIRCLE:
                        canvas.drawCircle(x + formSize / 2f, formCenterY, formSize / 2f, mFillPaint);
                        break;
                    case LINE:
                        canvas.drawRect(x, formCenterY - dp(1.5f), x + formSize, formCenterY + dp(1.5f), mFillPaint);
                        break;
                    default:
                        canvas.drawRect(x, formCenterY - formSize / 2f, x + formSize, formCenterY + formSize / 2f,
                                mFillPaint);
                        break;
                }
                x += formSize + formToText;
                mTextPaint.setColor(Color.BLACK);
                canvas.drawText(labels.get(i), x, baseline, mTextPaint);
                x += mTextPaint.measureText(labels.get(i)) + entrySpace;
            }
        }
        return height;
    }

    /**
     * Only a finished tap is handled; the library's bar chart also drags and pinch-zooms by
     * default, and its pie chart rotates on drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || !hasValues()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightAt(event.getX(), event.getY());
            if (h == null || isHighlighted(h.getX(), h.getDataSetIndex())) {
                highlightValues(null);
                if (mSelectionListener != null) {
                    mSelectionListener.onNothingSelected();
                }
            } else {
                highlightValues(new Highlight[]{h});
                if (mSelectionListener != null) {
                    mSelectionListener.onValueSelected(getEntryForHighlight(h), h);
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
