/*
 * Turns raw touch events into swipe and tap callbacks. onTouch feeds every event to a
 * GestureDetector whose Gestos listener calls the overridable onSwipe methods or onClick.
 * Subclasses override only the callbacks they need.
 */
package alrevel.com.igrow.auxiliar;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Escucha de toques que reconoce deslizamientos (izquierda, derecha, arriba, abajo) y toques
 * simples. Los fragmentos sobrescriben los métodos que les interesan; por defecto no hacen nada.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int DISTANCIA_MIN = 100; //Desplazamiento mínimo en px
	private static final int VELOCIDAD_MIN = 100; //Velocidad mínima en px/s

	private final GestureDetector detector;

	public OnSwipeTouchListener(Context context) {
		detector = new GestureDetector(context, new Gestos());
	}

	/**
	 * Devuelve siempre true para recibir el gesto completo (pulsar, mover, soltar).
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onSwipeTop() {
	}

	public void onSwipeBottom() {
	}

	public void onClick() {
	}

	private class Gestos extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onClick();
			return true;
		}

		/**
		 * Decide la dirección por el eje de mayor desplazamiento.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
			// The starting event may be missing, and without it no direction can be measured.
			if (e1 == null) return false;
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// Equal distances go to the vertical branch. For example, dx = 150 and dy = -40 pick
			// the horizontal branch, but with velX = 80 the fling is still rejected because 80 <
			// VELOCIDAD_MIN.
			if (Math.abs(dx) > Math.abs(dy)) {
				if (Math.abs(dx) < DISTANCIA_MIN || Math.abs(velX) < VELOCIDAD_MIN) return false;
				if (dx > 0) onSwipeRight();
				else onSwipeLeft();
			} else {
				if (Math.abs(dy) < DISTANCIA_MIN || Math.abs(velY) < VELOCIDAD_MIN) return false;
				// Screen y grows downward, so a positive dy is a swipe toward the bottom.
				if (dy > 0) onSwipeBottom();
				else onSwipeTop();
			}
			return true;
		}
	}
}
