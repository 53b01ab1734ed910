// Stand-in for MPAndroidChart's LineDataSet (not served here): the entries plus the line colour and width.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private int color = Color.BLACK;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    // Accepted but not drawn by this stand-in.
    public void setLabel(String label) {
    }

    public void setValueTextSize(float size) {
    }

    public void setCircleColor(int color) {
    }

    public void setCircleSize(float size) {
    }

    public void setValueTextColor(int color) {
    }

    public void setHighLightColor(int color) {
    }

    public void setDrawCubic(boolean enabled) {
    }
}
