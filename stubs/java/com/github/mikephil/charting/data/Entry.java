// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
// One point: its value and the index of its x label.
package com.github.mikephil.charting.data;

public class Entry {

    public final float valor;
    public final int indiceX;

    public Entry(float val, int xIndex) {
        valor = val;
        indiceX = xIndex;
    }
}
