// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
// Keeps the label text size (dp) and formatter; labels always go below the plot, without grid.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis {

    public enum XAxisPosition { BOTTOM }

    public float tamTexto = 10f;
    public XAxisValueFormatter formateador;

    public void setTextSize(float size) {
        tamTexto = size;
    }

    public void setValueFormatter(XAxisValueFormatter formatter) {
        formateador = formatter;
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }

    public void setPosition(XAxisPosition position) {
    }

    /**
     * Ignored: every label is drawn, where MPAndroidChart skips this many between labels.
     */
    public void setLabelsToSkip(int count) {
    }
}
