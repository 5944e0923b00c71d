// Stand-in for MPAndroidChart v3 (not the real library): a small chart set written for this app,
// with the real class and member names.
// A pie (ring) chart: one slice per PieEntry in proportion to its value, drawn from the top
// clockwise, with an optional hole and a centre text. A tap on a slice selects it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;
import java.util.Locale;

public class PieChart extends Chart<PieData> {
    private static final float START_ANGLE = 270f;

    private CharSequence mCenterText = "";
    private float mCenterTextSize = 12f;
    private float mHoleRadiusPercent = 50f;
    private boolean mDrawEntryLabels = true;

    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float sizeDp) {
        mCenterTextSize = sizeDp;
    }

    /** Hole radius in percent of the pie radius (0: a full pie). */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** Whether each slice shows its entry label. */
    public void setDrawSliceText(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    @Override
    protected boolean hasValues() {
        return mData.getDataSet() != null && mData.getDataSet().getEntryCount() > 0;
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            if (label != null) {
                labels.add(label);
                colors.add(set.getColor(i));
            }
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSet();
        float shift = dp(8f);
        mCenterX = content.centerX();
        mCenterY = content.centerY();
        mRadius = Math.max(0f, Math.min(content.width(), content.height()) / 2f - shift);
        float sum = mData.getYValueSum();

        int slices = 0;
        for (PieEntry e : set.getEntries()) {
            if (e.getValue() > 0f) {
                slices++;
            }
        }
        float gap = slices > 1 && mRadius > 0f ? (float) Math.toDegrees(dp(set.getSliceSpace()) / mRadius) : 0f;

        float angle = START_ANGLE;
        if (sum > 0f) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = set.getEntryForIndex(i).getValue() / sum * 360f;
                if (sweep > 0f) {
                    // A selected slice grows by a fixed 8 dp here; the library takes this distance
                    // from the data set's selection shift.
                    float r = isHighlighted(i, 0) ? mRadius + shift : mRadius;
                    RectF oval = new RectF(mCenterX - r, mCenterY - r, mCenterX + r, mCenterY + r);
                    mFillPaint.setColor(set.getColor(i));
                    canvas.drawArc(oval, angle + gap / 2f, Math.max(sweep - gap, 0.5f), true, mFillPaint);
                }
                angle += sweep;
            }
        }

        // Only the white hole is drawn; the library also draws a half-transparent ring around the
        // hole by default.
        float holeRadius = mRadius * mHoleRadiusPercent / 100f;
        if (holeRadius > 0f) {
            mFillPaint.setColor(Color.WHITE);
            canvas.drawCircle(mCenterX, mCenterY, holeRadius, mFillPaint);
        }

        if (sum > 0f) {
            drawSliceTexts(canvas, set, sum, holeRadius);
        }

        if (mCenterText.length() > 0) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(dp(mCenterTextSize));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            String[] lines = mCenterText.toString().split("\n");
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;
            float y = mCenterY - lines.length * lineHeight / 2f - fm.ascent;
            for (String line : lines) {
                canvas.drawText(line, mCenterX, y, mTextPaint);
                y += lineHeight;
            }
        }
    }

    private void drawSliceTexts(Canvas canvas, PieDataSet set, float sum, float holeRadius) {
        boolean drawValues = set.isDrawValuesEnabled();
        if (!drawValues && !mDrawEntryLabels) {
            return;
        }
        float textRadius = holeRadius > 0f ? (holeRadius + mRadius) / 2f : mRadius * 0.65f;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float angle = START_ANGLE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getValue() / sum * 360f;
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = mCenterX + (float) Math.cos(mid) * textRadius;
                float y = mCenterY + (float) Math.sin(mid) * textRadius;
                if (drawValues) {
                    mTextPaint.setTextSize(dp(set.getValueTextSize()));
                    canvas.drawText(String.format(Locale.getDefault(), "%.1f", e.getValue()), x, y, mTextPaint);
                    y += mTextPaint.getTextSize();
                }
                if (mDrawEntryLabels && e.getLabel() != null) {
                    mTextPaint.setTextSize(dp(10f));
                    canvas.drawText(e.getLabel(), x, y, mTextPaint);
                }
            }
            angle += sweep;
        }
    }

    @Override
    protected Highlight getHighlightAt(float x, float y) {
        float sum = mData.getYValueSum();
        double distance = Math.hypot(x - mCenterX, y - mCenterY);
        if (sum <= 0f || distance > mRadius + dp(8f) || distance < mRadius * mHoleRadiusPercent / 100f) {
            return null;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
        float fromStart = ((touchAngle - START_ANGLE) % 360f + 360f) % 360f;
        PieDataSet set = mData.getDataSet();
        float angle = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            angle += set.getEntryForIndex(i).getValue() / sum * 360f;
            if (fromStart < angle) {
                return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
            }
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight highlight) {
        return mData.getDataSet().getEntryForIndex((int) highlight.getX());
    }
}
