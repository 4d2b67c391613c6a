/*
 * Paints the photoperiod bar from three values the fragment sets: start hour, end hour and a
 * label. Each setter stores its value and calls invalidate, so onDraw repaints the whole bar from
 * the current fields. Nothing here reacts to touch.
 */
package alrevel.com.igrow.auxiliar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Barra de un día de 24 horas: oscura de noche y clara durante el fotoperiodo, de la hora de
 * inicio a la de fin, con un texto (p. ej. "18 horas de luz") sobre la parte iluminada.
 * Solo muestra: las horas se fijan desde el fragmento con setInitPosition y setEndPosition.
 */
public class fotoperiodView extends View {

	private static final int COLOR_NOCHE = Color.rgb(38, 50, 56);
	private static final int COLOR_LUZ = Color.rgb(255, 213, 79);
	private static final int COLOR_TEXTO = Color.rgb(33, 33, 33);

	/**
	 * Hours map to x as ancho * hora / 24, so hour 0 is the left edge and hour 24 the right edge.
	 */
	private int posicionInicio = 0; //Hora de encendido (0..24)
	private int posicionFin = 0; //Hora de apagado (0..24)
	private String texto = "";

	private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);

	public fotoperiodView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public fotoperiodView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		pincel.setTextAlign(Paint.Align.CENTER);
		// The size is given in sp, so the text follows the user's font scale.
		pincel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	public int getInitPosition() {
		return posicionInicio;
	}

	public void setInitPosition(int hora) {
		posicionInicio = hora;
		invalidate();
	}

	public int getEndPosition() {
		return posicionFin;
	}

	public void setEndPosition(int hora) {
		posicionFin = hora;
		invalidate();
	}

	public void setText(String texto) {
		this.texto = texto;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float ancho = getWidth();
		float alto = getHeight();
		float x1 = ancho * posicionInicio / 24f;
		// For example, a width of 480 with hours 6 and 24 gives x1 = 120 and x2 = 480.
		float x2 = ancho * posicionFin / 24f;

		pincel.setColor(COLOR_NOCHE);
		// The night colour covers the full width first, and the light band is painted over it.
		canvas.drawRect(0, 0, ancho, alto, pincel);
		pincel.setColor(COLOR_LUZ);
		canvas.drawRect(x1, 0, x2, alto, pincel);

		//Texto centrado en el periodo de luz
		pincel.setColor(COLOR_TEXTO);
		// Ascent is negative and descent positive, so this baseline puts the middle of the text on
		// the vertical centre of the bar.
		float y = alto / 2 - (pincel.descent() + pincel.ascent()) / 2;
		// Centred between x1 and x2; in the example above the text is centred at x = 300.
		canvas.drawText(texto, (x1 + x2) / 2, y, pincel);
	}
}
