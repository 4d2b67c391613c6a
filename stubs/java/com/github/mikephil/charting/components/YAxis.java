// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
// Keeps the range set on the axis (NaN until set); grid, zero line and axis labels are not drawn.
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency { LEFT, RIGHT }

    public float minimo = Float.NaN;
    public float maximo = Float.NaN;

    public void setAxisMinValue(float min) {
        minimo = min;
    }

    public void setAxisMaxValue(float max) {
        maximo = max;
    }

    public void setEnabled(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawZeroLine(boolean enabled) {
    }

    public void setZeroLineColor(int color) {
    }
}
