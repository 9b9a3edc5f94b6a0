/*
 * aa_drawChartWithChartModel stores the model and requests a redraw; onDraw then works everything
 * out again each time. It finds the y maximum from the model or the data, lays out the plot area
 * below the title, subtitle and y-axis title lines and right of the y labels, draws three grid
 * lines at 0, half and full, then the category labels, and last the bars or polylines of each
 * series. Data values may be Numbers or numeric Strings; anything else counts as 0.
 */
package com.smarthome.aoogee.AAChartCoreLib.AAChartCreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the series of an AAChartModel on a canvas as bars ("column") or lines, with the
 * categories under the x axis and the value range beside the y axis.
 */
public class AAChartView extends View {
    /**
     * Series 0 to 3 take these in order, then repeat: series 5 uses the second colour.
     */
    private static final int[] SERIES_COLORS = {0xFFFF8C00, 0xFF1E90FF, 0xFF2EC7C9, 0xFFB6A2DE};
    private static final int TEXT_COLOR = 0xFFAAAAAA;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private AAChartModel mModel;

    public AAChartView(Context context) {
        this(context, null);
    }

    public AAChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AAChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        // 11sp in pixels, so label text follows the user's font scale.
        mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void aa_drawChartWithChartModel(AAChartModel model) {
        mModel = model;
        invalidate();
    }

    /**
     * Null, unparsable text and other types all become 0, e.g. "12.5" gives 12.5 and "abc" gives
     * 0.
     */
    private static float valueOf(Object o) {
        if (o instanceof Number) {
            return ((Number) o).floatValue();
        }
        if (o instanceof String) {
            try {
                return Float.parseFloat((String) o);
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
        return 0f;
    }

    private static String format(float value) {
        // Whole numbers print without decimals, e.g. 40.0 gives "40" and 2.5 gives "2.50" (decimal
        // separator from the default locale).
        return value == (long) value ? String.valueOf((long) value) : String.format("%.2f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AAChartModel model = mModel;
        // Nothing is drawn, not even the background colour, until a model is given.
        if (model == null) {
            return;
        }
        if (!TextUtils.isEmpty(model.backgroundColor)) {
            try {
                canvas.drawColor(Color.parseColor(model.backgroundColor));
            } catch (IllegalArgumentException ignored) {
                // An unreadable colour leaves the view's own background.
            }
        }
        AASeriesElement[] series = model.series == null ? new AASeriesElement[0] : model.series;
        // The slot count is the largest of the category count and every series length, e.g. 7
        // categories and a 5-point series give 7 slots.
        int count = model.categories != null ? model.categories.length : 0;
        float dataMax = 0f;
        for (AASeriesElement element : series) {
            if (element != null && element.data != null) {
                count = Math.max(count, element.data.length);
                for (Object o : element.data) {
                    dataMax = Math.max(dataMax, valueOf(o));
                }
            }
        }
        // E.g. no yAxisMax and data up to 80 give 80; all-zero or negative data give 1, so later
        // divisions by yMax never divide by zero.
        float yMax = model.yAxisMax != null && model.yAxisMax > 0 ? model.yAxisMax : dataMax;
        if (yMax <= 0) {
            yMax = 1f;
        }

        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float pad = 8 * mDensity;
        float top = pad;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(TEXT_COLOR);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (String text : new String[]{model.title, model.subtitle}) {
            if (!TextUtils.isEmpty(text)) {
                // Subtracting ascent puts the top of the text at top; each non-empty line then
                // moves top down one line height.
                canvas.drawText(text, getWidth() / 2f, top - fm.ascent, mPaint);
                top += lineHeight;
            }
        }
        boolean yLabels = model.yAxisVisible && model.yAxisLabelsEnabled;
        if (yLabels && !TextUtils.isEmpty(model.yAxisTitle)) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(model.yAxisTitle, pad, top - fm.ascent, mPaint);
            top += lineHeight;
        }
        // Half a line of space keeps the top y label, centred on the top grid line, clear of the
        // titles.
        top += lineHeight / 2;
        // The left margin fits format(yMax), taken as the widest y label.
        float left = pad + (yLabels ? mPaint.measureText(format(yMax)) + pad : 0);
        float right = getWidth() - pad;
        // Room for category labels is kept only when categories exist.
        float bottom = getHeight() - pad - (count > 0 && model.categories != null ? lineHeight : 0);
        // With no room or no slots, only the background and titles are drawn.
        if (right <= left || bottom <= top || count == 0) {
            return;
        }
        float chartHeight = bottom - top;

        // Value range beside the y axis and grid lines.
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // Three lines at 0, half and full of yMax, e.g. yMax 80 gives labels 0, 40 and 80.
        for (int i = 0; i <= 2; i++) {
            float value = yMax * i / 2;
            float y = bottom - chartHeight * i / 2;
            if (yLabels) {
                // Subtracting half of ascent plus descent centres the text vertically on the line.
                canvas.drawText(format(value), left - pad, y - (fm.ascent + fm.descent) / 2, mPaint);
            }
            if (model.yAxisGridLineWidth > 0) {
                // drawLine uses the stroke width whatever the paint style, in TEXT_COLOR.
                mPaint.setStrokeWidth(model.yAxisGridLineWidth * mDensity);
                canvas.drawLine(left, y, right, y, mPaint);
            }
        }

        // Categories under the x axis, thinned out when they would overlap.
        float slot = (right - left) / count;
        if (model.categories != null) {
            float widest = 0f;
            for (String category : model.categories) {
                widest = Math.max(widest, mPaint.measureText(category == null ? "" : category));
            }
            // Skips labels that would overlap: slot 30px, widest label 50px and pad 16px give
            // ceil(58 / 30) = 2, so every other label is drawn.
            int step = Math.max(1, (int) Math.ceil((widest + pad / 2) / slot));
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < model.categories.length; i += step) {
                if (model.categories[i] != null) {
                    canvas.drawText(model.categories[i], left + slot * (i + 0.5f), bottom - fm.ascent, mPaint);
                }
            }
        }

        boolean column = "column".equals(model.chartType) || "bar".equals(model.chartType);
        // Bars of all series share 60% of a slot, e.g. slot 50 with two series gives 15px bars.
        float barWidth = slot * 0.6f / Math.max(1, series.length);
        for (int s = 0; s < series.length; s++) {
            AASeriesElement element = series[s];
            if (element == null || element.data == null) {
                continue;
            }
            int color = SERIES_COLORS[s % SERIES_COLORS.length];
            Path path = new Path();
            // True means the next point starts a new sub-path, so a null value breaks a line in
            // two.
            boolean gap = true;
            for (int i = 0; i < element.data.length; i++) {
                // In bar mode a null goes through valueOf as 0 and draws a bar of zero height.
                if (!column && element.data[i] == null) {
                    gap = true;
                    continue;
                }
                // Values above yMax are clipped to the top of the plot.
                float value = Math.min(valueOf(element.data[i]), yMax);
                float x = left + slot * (i + 0.5f);
                // E.g. bottom 400, chartHeight 300, value 40 and yMax 80 give y 250.
                float y = bottom - chartHeight * value / yMax;
                mPaint.setColor(color);
                if (column) {
                    // Bars start 30% of a slot left of centre and each series shifts right by one
                    // bar width: slot 50, x 125 and two series give 110 to 125 and 125 to 140.
                    float barLeft = x - slot * 0.3f + barWidth * s;
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(barLeft, y, barLeft + barWidth, bottom, mPaint);
                } else if (gap) {
                    path.moveTo(x, y);
                    gap = false;
                } else {
                    path.lineTo(x, y);
                }
                // Labels sit just above the point or bar top, in the series colour.
                if (model.dataLabelsEnabled && element.data[i] != null) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(value), x, y - fm.descent, mPaint);
                }
            }
            // The path is stroked once after all points, so each run of points is drawn as one
            // line.
            if (!column) {
                mPaint.setColor(color);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2 * mDensity);
                canvas.drawPath(path, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
            }
        }
    }
}
