/*
 * Holds a layout SeekBar plus a copy of its listener, so silentlySetProgress can detach the
 * listener, move the bar and attach the same listener again. The listener must be set through this
 * class, or a silent update would leave the bar with no listener.
 */
package alrevel.com.igrow.auxiliar;

import android.content.Context;
import android.widget.SeekBar;

/**
 * Envoltorio de un SeekBar del layout que permite mover la barra desde el código sin avisar a su
 * escucha (silentlySetProgress), para que actualizar la vista no vuelva a cambiar el modelo.
 */
public class mySeekBar {

	private final SeekBar barra;
	private SeekBar.OnSeekBarChangeListener escucha;

	public mySeekBar(Context context, SeekBar barra) {
		this.barra = barra;
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener escucha) {
		this.escucha = escucha;
		barra.setOnSeekBarChangeListener(escucha);
	}

	/**
	 * Fija el progreso sin llamar a onProgressChanged: se quita la escucha y se vuelve a poner.
	 */
	public void silentlySetProgress(int progreso) {
		barra.setOnSeekBarChangeListener(null);
		barra.setProgress(progreso);
		barra.setOnSeekBarChangeListener(escucha);
	}
}
