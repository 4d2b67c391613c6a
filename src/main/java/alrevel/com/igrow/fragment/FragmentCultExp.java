/*
 * Lists experimental crops in a single-choice list and lets the user confirm one through a modal
 * dialog. onCreateView reads the Cultivos list and the Luminaria from the fragment arguments,
 * fills the list and pre-checks the crop stored in the Luminaria. A tap remembers the previous
 * choice, unchecks the tapped row and opens the dialog. Set checks the row and reports the crop's
 * own indice to the host activity through onFragmentCultExpListener, while Cancel re-checks the
 * previous row. updateFragmentView lets the host push a selection back in.
 */
package alrevel.com.igrow.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.uncopt.android.widget.text.justify.JustifiedTextView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.modelo.CultivoExperimental;
import alrevel.com.igrow.modelo.Cultivos;
import alrevel.com.igrow.modelo.Luminaria;

import java.util.List;

public class FragmentCultExp extends Fragment {

	public static final String ARG_CULTIVOS =  "ARG_CULTIVO";
	public static final String ARG_LUMINARIA = "ARG_LUMINARIA";

    private ListView listCultivos;
    private Cultivos mCultivos;
    private CultivoExperimentalListAdapter listAdapter;
    private Luminaria iGrow;

    /**
     * lastItemClicked is the row to restore on Cancel and itemClicked is the row awaiting
     * confirmation; -1 means no row.
     */
    private int lastItemClicked = -1;
    private int itemClicked = -1;

    private onFragmentCultExpListener mCallback;

    /**
     * The host activity must implement onFragmentCultExpListener; a failing cast is rethrown as a
     * ClassCastException naming the activity, so a wrong host fails at attach rather than on the
     * first Set.
     */
    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity)
            activity = (Activity) context;
		// This makes sure that the container activity has implemented
		// the onFragmentCultExpListener interface. If not, it throws an exception
		try {
			mCallback = (onFragmentCultExpListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallback = null;
	}

	/**
	 * Receives the indice field of the confirmed CultivoExperimental, not its list position.
	 */
	public interface onFragmentCultExpListener {
		public void onCulivoSelected(int indice);
	}

    /**
     * Returns a fragment without arguments; callers must set a Bundle holding ARG_CULTIVOS and
     * ARG_LUMINARIA before onCreateView runs, because it reads both without checks.
     */
    public static FragmentCultExp newInstance() {
        return new FragmentCultExp();
    }

	public FragmentCultExp() {
    	// Empty constructor required for fragment subclasses
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout theLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_cult_exp, container, false);
        mCultivos = (Cultivos) getArguments().getSerializable(ARG_CULTIVOS);
        iGrow = (Luminaria) getArguments().getSerializable(ARG_LUMINARIA);
		listCultivos = theLayout.findViewById(R.id.listView);

        listAdapter = new CultivoExperimentalListAdapter(getActivity(), mCultivos.getCultivosList());

        listCultivos.setAdapter(listAdapter);
        listCultivos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listCultivos.setFooterDividersEnabled(true);
        // A stored cultivoExp of -1 means no crop is chosen; any other value is used as a list
        // position, so it must lie within the list's range.
        if(iGrow.getCultivoExp() != -1){
        	listCultivos.setItemChecked(iGrow.getCultivoExp(), true);
        	itemClicked = iGrow.getCultivoExp();
        }
        listCultivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                // The tapped row stays unchecked until Set confirms it, and lastItemClicked keeps
                // the earlier choice for Cancel. Example: with row 2 checked, tapping row 5 gives
                // lastItemClicked 2 and itemClicked 5.
                lastItemClicked=itemClicked;
                itemClicked=position;
                listCultivos.setItemChecked(itemClicked, false);
                CultivoExperimental element = (CultivoExperimental) listCultivos.getItemAtPosition(position);
				 showAlertDialogCultivo(element);
            }
        });

        return theLayout;
    }

    private class CultivoExperimentalListAdapter extends ArrayAdapter<CultivoExperimental> {

        public CultivoExperimentalListAdapter(Context ctx, List<CultivoExperimental> list) {
            super(ctx, R.layout.list_experimental_row, list);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View singleRow = layoutInflater.inflate(R.layout.list_experimental_row, parent, false);
            TextView titleTxt = singleRow.findViewById(R.id.listTextName);
            TextView descripTxt = singleRow.findViewById(R.id.listTextDescriptión);
            CultivoExperimental Exp = getItem(position);

            titleTxt.setText(Exp.getNombre());
            descripTxt.setText(Exp.getDescripcion_corta());
            return singleRow;
        }
    }

    /**
     * The dialog is not cancelable, so only Set or Cancel closes it.
     */
    private void showAlertDialogCultivo(final CultivoExperimental cult){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ficha_metodo_layout);
		dialog.setCancelable(false);

		Button button_cancel = dialog.findViewById(R.id.button_cancel);
		Button button_set = dialog.findViewById(R.id.button_set);
		TextView textTitle = dialog.findViewById(R.id.textTitle);
		JustifiedTextView textDescripcion = dialog.findViewById(R.id.textDescription);

		TextView textEspecie = dialog.findViewById(R.id.textEspecieExp);
		TextView textAltura = dialog.findViewById(R.id.textAlturaExp);
		TextView textCalidad = dialog.findViewById(R.id.textCalidadExp);
		TextView textFotoperiodo = dialog.findViewById(R.id.textFotoperiodoExp);
		TextView textModo = dialog.findViewById(R.id.textModoExp);
		TextView textTratamientos = dialog.findViewById(R.id.textoTratamientosExp);

		textTitle.setText(cult.getNombre());
		textEspecie.setText(iGrow.getEspecieSeleccionada().getNombre());

        textCalidad.setText(getString(iGrow.getStringCalidadResource()));
		int altura;
        // S104 and UVC106 read the S104 height table and other models read the Janus table. The
        // first three characters of the entry at the Luminaria's altura index are parsed as
        // centimetres, and the S104 branch subtracts 5 from them.
        if(iGrow.getModelo().equals("S104") || iGrow.getModelo().equals("UVC106")) {
            altura = Integer.valueOf(Luminaria.ListaAlturas2SendS104[iGrow.getAltura()].toString().substring(0, 3)) - 5;
        }else
            altura = Integer.valueOf(Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()].toString().substring(0, 3));

		// The side of the square area is (altura + 5) * 2 * 0.839, truncated, so the S104 branch
		// uses the unadjusted table value here. Example: an entry starting with 050 gives altura
		// 45 and area 100 * 0.839 = 83, shown as 45 / 83x83 cm; in the Janus branch the same entry
		// gives 50 and 92.
		int area = (int)(((altura+5)*2)*0.839);
		textAltura.setText(altura + " / " + Integer.toString(area) + "x" + Integer.toString(area) + " cm");

        HTMLtext(cult.getDescripcion_larga());
		// The long description is rendered as HTML markup through Html.fromHtml.
		textDescripcion.setText(Html.fromHtml(cult.getDescripcion_larga()));
		textFotoperiodo.setText(cult.getFotoperiodo());
		textModo.setText(cult.getModo());
		textTratamientos.setText(cult.getTratamientos());

			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel returns the check mark and itemClicked to the row that was chosen
					// before the tap.
					listCultivos.setItemChecked(lastItemClicked, true);
					itemClicked = lastItemClicked;
					dialog.dismiss();
				}
			});

			button_set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set checks the tapped row and reports the crop's indice, not the row
					// position, to the host.
					listCultivos.setItemChecked(itemClicked, true);
					mCallback.onCulivoSelected(cult.getIndice());
					dialog.dismiss();
				}
			});
			dialog.show();
    }

	private String HTMLtext(String text){

		return "<html><body><p align=\"justify\">" +
				text +
				"</p> </body></html>";
	}

    /**
     * Applies a selection made elsewhere. It stores position in the Luminaria and sets both
     * trackers to it, so a later Cancel returns to this row. It uses listCultivos and iGrow, so it
     * works only after onCreateView.
     */
    public void updateFragmentView(int position){
		iGrow.setCultivoExp(position);
		itemClicked = position;
		lastItemClicked = itemClicked;
		listCultivos.setItemChecked(itemClicked, true);
    }

}
