/*
 * Subclass of NumberPicker that only passes both XML constructors through, so the picker layouts
 * can name it; it adds no behaviour.
 */
package alrevel.com.igrow.auxiliar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker de los diálogos de selección (layouts custom_picker_layout y
 * temperatura_picker_layout).
 */
public class myNumberPicker extends NumberPicker {

	public myNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public myNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
