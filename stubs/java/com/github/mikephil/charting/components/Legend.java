// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
// The renderer always writes each data set's label above the plot, on the right, in its colour.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm { LINE }

    public enum LegendPosition { ABOVE_CHART_RIGHT }

    public void setFormSize(float size) {
    }

    /**
     * Ignored: labels are drawn without the form MPAndroidChart puts before each.
     */
    public void setForm(LegendForm form) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setPosition(LegendPosition position) {
    }
}
