/*
 * Draws and drives a standard SeekBar on its side. Measurement and size changes pass to SeekBar
 * with width and height swapped, onDraw rotates the canvas, and onTouchEvent maps the finger's y
 * to progress itself. The listener is kept in escucha so that onTouchEvent can call the start and
 * stop tracking hooks, and silentlySetProgres can put it back after a silent update.
 */
package alrevel.com.igrow.auxiliar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * SeekBar vertical (altura de la lámpara): se dibuja girado 90º, con el 0 abajo y el máximo
 * arriba, y se arrastra en vertical. silentlySetProgres fija el progreso sin avisar a la escucha.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener escucha;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	//La barra se mide y se coloca como una horizontal con ancho y alto intercambiados
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For example, a view 40 px wide and 300 px tall makes SeekBar lay out a track 300 px long
		// and 40 px high.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// After the swap the measured sizes are horizontal, so they are swapped back before being
		// stored.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// Rotating by -90 degrees turns the horizontal track upward; shifting by the view's height
		// brings it back inside the view, with progress 0 at the bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		escucha = l;
		super.setOnSeekBarChangeListener(l);
	}

	/**
	 * SeekBar coloca el cursor según el ancho real de la vista: se recoloca con las medidas
	 * intercambiadas.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Going through the swapped onSizeChanged makes SeekBar place the thumb again for the new
		// value.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	/**
	 * Fija el progreso sin llamar a onProgressChanged.
	 */
	public void silentlySetProgres(int progreso) {
		// Only SeekBar's own listener is cleared; escucha stays set, so the same listener is
		// restored afterwards.
		super.setOnSeekBarChangeListener(null);
		setProgress(progreso);
		super.setOnSeekBarChangeListener(escucha);
	}

	/**
	 * La posición vertical del dedo da el progreso: abajo 0, arriba el máximo.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A zero height would divide by zero in the progress formula below.
		if (!isEnabled() || getHeight() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ViewParent padre = getParent();
				// Stops a scrolling parent from taking over the vertical drag.
				if (padre != null) padre.requestDisallowInterceptTouchEvent(true);
				setPressed(true);
				if (escucha != null) escucha.onStartTrackingTouch(this);
				//sigue como un movimiento
			case MotionEvent.ACTION_MOVE:
				// For example, max 100, height 200 and y = 50 give 100 - 25 = 75.
				setProgress(getMax() - Math.round(getMax() * event.getY() / getHeight()));
				break;
			case MotionEvent.ACTION_UP:
				setProgress(getMax() - Math.round(getMax() * event.getY() / getHeight()));
				//sigue como una cancelación
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (escucha != null) escucha.onStopTrackingTouch(this);
				break;
		}
		return true;
	}
}
