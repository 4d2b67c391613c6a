// Stand-in for the SegmentedControl library (not served by any registry here): only the members
// this app calls. The segments are the texts of the string array in app:segments, laid out in rows
// of app:columnCount (default 2). Each is a clickable TextView: the selected one is filled, the
// others outlined. A selection, by tap or by setSelectedSegment, calls the listeners at once: a
// change gives (old, false, false) then (new, true, false), the same segment again gives
// (same, true, true) and the first selection only (new, true, false). getSelectedAbsolutePosition
// already returns the new position during those calls, and -1 before any selection.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import alrevel.com.igrow.R;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class SegmentedControl<D> extends LinearLayout {

    /**
     * Fixed for every segment: the library's colour attributes are not read here.
     */
    private static final int COLOR = Color.rgb(21, 101, 192);

    private final List<SegmentViewHolder<D>> segmentos = new ArrayList<>();
    private final List<OnSegmentSelectedListener<D>> oyentes = new ArrayList<>();
    private int seleccionado = -1;
    private int margenVertical;
    private int margenHorizontal;
    private boolean radioEnCada;

    public SegmentedControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedControl, defStyleAttr, 0);
        int idTextos = a.getResourceId(R.styleable.SegmentedControl_segments, 0);
        int columnas = Math.max(1, a.getInt(R.styleable.SegmentedControl_columnCount, 2));
        a.recycle();
        CharSequence[] textos = idTextos == 0 ? new CharSequence[0] : getResources().getTextArray(idTextos);

        LinearLayout fila = null;
        for (int i = 0; i < textos.length; i++) {
            if (i % columnas == 0) {
                fila = new LinearLayout(context);
                addView(fila, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView segmento = new TextView(context);
            segmento.setText(textos[i]);
            segmento.setGravity(Gravity.CENTER);
            segmento.setPadding(dp(8), dp(8), dp(8), dp(8));
            final int posicion = i;
            segmento.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSegment(posicion);
                }
            });
            fila.addView(segmento, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            segmentos.add(new SegmentViewHolder<D>(segmento));
        }
        notifyConfigIsChanged();
    }

    /** Space above and below each segment, in pixels; applied by notifyConfigIsChanged. */
    public void setSegmentVerticalMargin(int margin) {
        margenVertical = margin;
    }

    /** Space between segments side by side, in pixels; applied by notifyConfigIsChanged. */
    public void setSegmentHorizontalMargin(int margin) {
        margenHorizontal = margin;
    }

    /** Rounded corners on every segment; applied by notifyConfigIsChanged. */
    public void setRadiusForEverySegment(boolean radiusForEverySegment) {
        radioEnCada = radiusForEverySegment;
    }

    public void notifyConfigIsChanged() {
        for (SegmentViewHolder<D> segmento : segmentos) {
            LayoutParams p = (LayoutParams) segmento.vista.getLayoutParams();
            p.setMargins(margenHorizontal / 2, margenVertical, margenHorizontal / 2, margenVertical);
            segmento.vista.setLayoutParams(p);
        }
        pinta();
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener<D> listener) {
        oyentes.add(listener);
    }

    public int getSelectedAbsolutePosition() {
        return seleccionado;
    }

    public void setSelectedSegment(int position) {
        int anterior = seleccionado;
        if (anterior == position) {
            avisa(position, true, true);
            return;
        }
        seleccionado = position;
        pinta();
        if (anterior != -1) {
            avisa(anterior, false, false);
        }
        avisa(position, true, false);
    }

    private void avisa(int posicion, boolean seleccionada, boolean reseleccionada) {
        for (OnSegmentSelectedListener<D> oyente : oyentes) {
            oyente.onSegmentSelected(segmentos.get(posicion), seleccionada, reseleccionada);
        }
    }

    private void pinta() {
        for (int i = 0; i < segmentos.size(); i++) {
            boolean activo = i == seleccionado;
            TextView segmento = (TextView) segmentos.get(i).vista;
            GradientDrawable fondo = new GradientDrawable();
            // False gives square corners on every segment, whereas the library then rounds only
            // the outer corners of the whole control.
            fondo.setCornerRadius(radioEnCada ? dp(8) : 0);
            fondo.setStroke(dp(1), COLOR);
            fondo.setColor(activo ? COLOR : Color.WHITE);
            segmento.setBackground(fondo);
            segmento.setTextColor(activo ? Color.WHITE : COLOR);
            segmento.setSelected(activo);
        }
    }

    private int dp(int valor) {
        return Math.round(valor * getResources().getDisplayMetrics().density);
    }
}
