// Stand-in for MPAndroidChart 2.2.x (not served by any registry here): only the members this app calls.
// A plain renderer: it keeps the data and draws each data set as a polyline in its colour and line
// width, scaled to the range set on its axis (or to the data's own range where the axis has none),
// the x labels through the axis formatter, the data set labels above the plot on the right and the
// description text with its paint and position. No grid, axis lines, circles or touch handling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {

    /** Index of the description paint in getPaint; no other paint is handed out. */
    public static final int PAINT_DESCRIPTION = 11;

    private final XAxis ejeX = new XAxis();
    private final YAxis ejeIzquierdo = new YAxis();
    private final YAxis ejeDerecho = new YAxis();
    private final Legend leyenda = new Legend();
    private final ViewPortHandler vista = new ViewPortHandler();
    private final Paint pinturaDescripcion = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinturaTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinturaLinea = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float densidad;
    private String descripcion;
    private float xDescripcion, yDescripcion;
    private LineData datos;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        densidad = getResources().getDisplayMetrics().density;
        pinturaDescripcion.setTextSize(9f * densidad);
        xDescripcion = 8f * densidad;
        yDescripcion = 16f * densidad;
        pinturaLinea.setStyle(Paint.Style.STROKE);
        pinturaLinea.setStrokeJoin(Paint.Join.ROUND);
    }

    public XAxis getXAxis() {
        return ejeX;
    }

    public YAxis getAxisLeft() {
        return ejeIzquierdo;
    }

    public YAxis getAxisRight() {
        return ejeDerecho;
    }

    public Legend getLegend() {
        return leyenda;
    }

    public Paint getPaint(int which) {
        return which == PAINT_DESCRIPTION ? pinturaDescripcion : null;
    }

    /**
     * Null by default, so nothing shows until it is set; MPAndroidChart starts with the text
     * "Description".
     */
    public void setDescription(String desc) {
        descripcion = desc;
    }

    /** Position of the description's baseline, in pixels. */
    public void setDescriptionPosition(float x, float y) {
        // The description paint is left-aligned here, so x is where the text starts;
        // MPAndroidChart right-aligns it, making x its end.
        xDescripcion = x;
        yDescripcion = y;
    }

    /** Text size in dp. */
    public void setDescriptionTextSize(float size) {
        // Taken as given; MPAndroidChart clamps the size to 6–16 dp.
        pinturaDescripcion.setTextSize(size * densidad);
    }

    /**
     * Ignored: no grid background is ever drawn, whereas MPAndroidChart fills the plot area when
     * this is true.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setData(LineData data) {
        datos = data;
    }

    public LineData getData() {
        return datos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing is drawn, where MPAndroidChart shows a no-data message.
        if (datos != null) {
            dibujaDatos(canvas);
        }
        if (descripcion != null) {
            canvas.drawText(descripcion, xDescripcion, yDescripcion, pinturaDescripcion);
        }
    }

    private void dibujaDatos(Canvas canvas) {
        List<String> etiquetas = datos.etiquetasX;
        float margen = 8f * densidad;
        float lineaLeyenda = 12f * densidad;
        float izquierda = margen;
        float derecha = getWidth() - margen;
        float arriba = margen + lineaLeyenda * (datos.conjuntos.size() + 1);
        pinturaTexto.setTextSize(ejeX.tamTexto * densidad);
        float abajo = getHeight() - 2 * margen - pinturaTexto.getTextSize();
        float pasoX = (derecha - izquierda) / Math.max(1, etiquetas.size() - 1);

        // x labels under the plot, one per index
        pinturaTexto.setColor(Color.DKGRAY);
        pinturaTexto.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < etiquetas.size(); i++) {
            String texto = ejeX.formateador == null ? etiquetas.get(i)
                    : ejeX.formateador.getXValue(etiquetas.get(i), i, vista);
            canvas.drawText(texto, izquierda + i * pasoX, getHeight() - margen, pinturaTexto);
        }

        pinturaTexto.setTextSize(10f * densidad);
        pinturaTexto.setTextAlign(Paint.Align.RIGHT);
        for (int k = 0; k < datos.conjuntos.size(); k++) {
            LineDataSet conjunto = (LineDataSet) datos.conjuntos.get(k);
            YAxis eje = conjunto.eje == YAxis.AxisDependency.LEFT ? ejeIzquierdo : ejeDerecho;
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (Entry e : conjunto.entradas) {
                min = Math.min(min, e.valor);
                max = Math.max(max, e.valor);
            }
            // Unset bounds come from this data set alone, so sets on one axis each fill the
            // height; MPAndroidChart spans all of the axis's sets and adds spacing.
            if (!Float.isNaN(eje.minimo)) {
                min = eje.minimo;
            }
            if (!Float.isNaN(eje.maximo)) {
                max = eje.maximo;
            }
            float rango = max > min ? max - min : 1f;

            Path camino = new Path();
            for (int i = 0; i < conjunto.entradas.size(); i++) {
                Entry e = conjunto.entradas.get(i);
                float x = izquierda + e.indiceX * pasoX;
                float y = abajo - (e.valor - min) / rango * (abajo - arriba);
                if (i == 0) {
                    camino.moveTo(x, y);
                } else {
                    camino.lineTo(x, y);
                }
            }
            pinturaLinea.setColor(conjunto.color);
            pinturaLinea.setStrokeWidth(conjunto.anchoLinea * densidad);
            canvas.drawPath(camino, pinturaLinea);

            if (conjunto.etiqueta != null) {
                pinturaTexto.setColor(conjunto.color);
                canvas.drawText(conjunto.etiqueta, derecha, margen + lineaLeyenda * (k + 1), pinturaTexto);
            }
        }
    }
}
