/*
 * Dialog that edits the running mode of a Luminaria. onCreateView reads the Luminaria from the
 * arguments, fills four spinners from string arrays and selects each current value by its enum
 * ordinal. Through mostrarFilas, the mode spinner shows either the colour row for the fixed mode
 * or the frequency and duty rows. Only the accept button writes back: it maps each spinner
 * position onto the Luminaria, calls the target fragment's onFinishFragmentModo and closes the
 * dialog. Closing the dialog any other way leaves the Luminaria unchanged.
 */
package alrevel.com.igrow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

import alrevel.com.igrow.R;
import alrevel.com.igrow.modelo.Luminaria;

/**
 * Diálogo para elegir el modo de funcionamiento de la luminaria (modo avanzado): modo, frecuencia
 * y ciclo de trabajo de los modos pulsados, y colores del modo fijo. Edita la Luminaria recibida
 * en los argumentos ("ARG_LUMINARIA") y al aceptar avisa al fragmento destino.
 */
public class FragmentModo extends DialogFragment {

	/**
	 * Key under which onCreateView reads the Luminaria to edit; the value found there is cast to
	 * Luminaria.
	 */
	private static final String ARG_LUMINARIA = "ARG_LUMINARIA";
	private static final String ARG_TITULO = "titulo";

	private Luminaria iGrow;
	private Spinner spinnerModo, spinnerFrecuencia, spinnerDuty, spinnerColores;
	private View filaFrecuencia, filaDuty, filaColores;

	/**
	 * Interfaz que implementa el fragmento destino para actualizar su vista al terminar
	 */
	public interface FragmentModoDialogListener {
		void onFinishFragmentModo();
	}

	public static FragmentModo newInstance(String title) {
		FragmentModo frag = new FragmentModo();
		Bundle args = new Bundle();
		args.putString(ARG_TITULO, title);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0); //El título va en el layout
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vista = inflater.inflate(R.layout.fragment_modo, container, false);
		iGrow = (Luminaria) getArguments().getSerializable(ARG_LUMINARIA);

		//El llamador puede sustituir los argumentos: entonces se usa el título por defecto
		TextView titulo = vista.findViewById(R.id.textTituloModo);
		titulo.setText(getArguments().getString(ARG_TITULO, getString(R.string.modo_titulo)));

		filaFrecuencia = vista.findViewById(R.id.filaFrecuencia);
		filaDuty = vista.findViewById(R.id.filaDuty);
		filaColores = vista.findViewById(R.id.filaColores);

		//Las posiciones de cada lista siguen el orden de los enum de Luminaria
		String[] dutys = new String[Luminaria.ListaDutys.length];
		// Labels are built in code, so an entry of 50 would show as "50%".
		for (int i = 0; i < dutys.length; i++) dutys[i] = Luminaria.ListaDutys[i] + "%";

		// Only the first four entries of R.array.modos are offered.
		spinnerModo = preparaSpinner(vista, R.id.spinnerModo,
				Arrays.copyOf(getResources().getStringArray(R.array.modos), 4), iGrow.getModo());
		spinnerFrecuencia = preparaSpinner(vista, R.id.spinnerFrecuencia,
				getResources().getStringArray(R.array.modo_frecuencias), iGrow.getFrecuencia());
		spinnerDuty = preparaSpinner(vista, R.id.spinnerDuty, dutys, iGrow.getDuty());
		spinnerColores = preparaSpinner(vista, R.id.spinnerColores,
				getResources().getStringArray(R.array.modo_colores), iGrow.getColoresFijo());

		// Sets the rows for the stored mode before the listener exists; from then on the listener
		// keeps them in step with the user's choice.
		mostrarFilas(spinnerModo.getSelectedItemPosition());
		spinnerModo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mostrarFilas(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		vista.findViewById(R.id.buttonAceptarModo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For example, position 2 in the mode spinner becomes modo_func.values()[2]; the
				// other three setters take the bare position.
				iGrow.setModo(Luminaria.modo_func.values()[spinnerModo.getSelectedItemPosition()]);
				iGrow.setFrecuencia(spinnerFrecuencia.getSelectedItemPosition());
				iGrow.setDuty(spinnerDuty.getSelectedItemPosition());
				// All four values are written even when mostrarFilas hid some rows, so hidden
				// spinners pass on their preselected values.
				iGrow.setColoresFijo(spinnerColores.getSelectedItemPosition());
				((FragmentModoDialogListener) getTargetFragment()).onFinishFragmentModo();
				// The target fragment is cast to FragmentModoDialogListener without a check, so it
				// must implement that interface; it is notified before dismiss closes the dialog.
				dismiss();
			}
		});
		return vista;
	}

	/**
	 * Rellena un Spinner con las etiquetas y selecciona el valor actual. Un valor sin etiqueta
	 * (null, o NO_PROG en los modos) deja seleccionada la primera.
	 */
	private Spinner preparaSpinner(View vista, int id, String[] etiquetas, Enum<?> actual) {
		Spinner spinner = vista.findViewById(id);
		ArrayAdapter<String> adaptador = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, etiquetas);
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adaptador);
		// For example, with the four mode labels an ordinal of 4 fails the bound check and the
		// spinner keeps position 0.
		if (actual != null && actual.ordinal() < etiquetas.length) {
			spinner.setSelection(actual.ordinal());
		}
		return spinner;
	}

	/**
	 * El modo fijo (posición 0) usa colores; los pulsados, frecuencia y ciclo de trabajo
	 */
	private void mostrarFilas(int posicionModo) {
		// Position 0 shows only filaColores; any other position shows filaFrecuencia and filaDuty
		// instead.
		boolean fijo = posicionModo == 0;
		filaColores.setVisibility(fijo ? View.VISIBLE : View.GONE);
		filaFrecuencia.setVisibility(fijo ? View.GONE : View.VISIBLE);
		filaDuty.setVisibility(fijo ? View.GONE : View.VISIBLE);
	}
}
