// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
// Keeps what the simple renderer draws: points, label, colour, line width and axis. Circles,
// cubic lines and value texts are not drawn, so their settings are accepted and ignored.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    public final List<Entry> entradas;
    public String etiqueta;
    public int color = Color.rgb(140, 234, 255);
    /**
     * Defaults to 1 dp here; MPAndroidChart line data sets default to 2.5 dp.
     */
    public float anchoLinea = 1f;
    public YAxis.AxisDependency eje = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> yVals, String label) {
        entradas = yVals;
        etiqueta = label;
    }

    public void setLabel(String label) {
        etiqueta = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Not clamped; MPAndroidChart limits it to 0.2–10 dp.
     */
    public void setLineWidth(float width) {
        anchoLinea = width;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        eje = dependency;
    }

    public void setCircleColor(int color) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawCubic(boolean enabled) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }
}
