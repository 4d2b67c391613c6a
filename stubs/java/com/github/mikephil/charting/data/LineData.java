// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
// The x labels and the data sets of a chart. There is no touch highlighting here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

    public final List<String> etiquetasX;
    public final List<ILineDataSet> conjuntos;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        etiquetasX = xVals;
        conjuntos = dataSets;
    }

    public void setHighlightEnabled(boolean enabled) {
    }
}
