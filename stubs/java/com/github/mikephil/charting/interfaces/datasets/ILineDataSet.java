// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
// The type of the data sets LineData holds; LineDataSet is the only one.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
