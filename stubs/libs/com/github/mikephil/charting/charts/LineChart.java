// Stand-in for MPAndroidChart's LineChart (not served here): keeps the data and draws it as a plain line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

    public static class Legend {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class XAxis {
        private boolean drawGridLines = true;

        public void setDrawGridLines(boolean enabled) {
            this.drawGridLines = enabled;
        }
    }

    public static class YAxis {
        private boolean enabled = true;
        private float spaceTop = 10f;
        private float spaceBottom = 10f;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        // Padding above the largest value, in percent of the value range.
        public void setSpaceTop(float percent) {
            this.spaceTop = percent;
        }

        // Padding below the smallest value, in percent of the value range.
        public void setSpaceBottom(float percent) {
            this.spaceBottom = percent;
        }
    }

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In this stub the description is stored but never drawn, whereas MPAndroidChart draws the
     * description text on the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * In this stub the chart redraws at once and the duration is ignored, while MPAndroidChart
     * animates the line along the x axis over that many milliseconds.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /**
     * This stub draws only the line, whereas MPAndroidChart also draws axes, grid lines and a
     * legend, so those settings have no effect here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        int maxIndex = 1;
        for (Entry e : entries) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
            maxIndex = Math.max(maxIndex, e.getXIndex());
        }
        if (data.getXVals() != null) {
            maxIndex = Math.max(maxIndex, data.getXVals().size() - 1);
        }
        float range = max > min ? max - min : 1f;
        float top = max + range * axisLeft.spaceTop / 100f;
        float bottom = min - range * axisLeft.spaceBottom / 100f;

        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = left + width * e.getXIndex() / maxIndex;
            float y = getPaddingTop() + height * (top - e.getVal()) / (top - bottom);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
        canvas.drawPath(path, paint);
    }
}
