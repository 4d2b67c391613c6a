// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
// Only handed to the formatters; nothing reads it.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
