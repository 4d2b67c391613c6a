package alrevel.com.igrow.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.weather_icons_typeface_library.WeatherIcons;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.activity.MyPreferencesActivity;
import alrevel.com.igrow.auxiliar.OnSwipeTouchListener;
import alrevel.com.igrow.auxiliar.myNumberPicker;
import alrevel.com.igrow.auxiliar.mySeekBar;
import alrevel.com.igrow.modelo.DatosCultivo;
import alrevel.com.igrow.modelo.Evento;
import alrevel.com.igrow.modelo.Luminaria;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

/**
 * Fragmento que se ocupa de la configuración del cultivo. Mediante Seekbars se configura cada
 * concepto de forma cómoda.
 *
 */

public class FragmentCultAva extends Fragment implements FragmentModo.FragmentModoDialogListener {

    /**
     * This is the Bundle key under which the caller passes the serialized Luminaria. onCreateView
     * needs it to be present.
     */
    public static final String ARG_LUMINARIA = "ARG_LUMINARIA"; //Clave para los argumentos
    private Luminaria iGrow;
    /**
     * This is read from shared preferences in onCreateView and again in onResume. It defaults to
     * false and only changes the displayed PPFD and consumption.
     */
    private Boolean Winter_mode;
    private FragmentActivity myContext;

    //Variables para el mapeo de vistas
    private Button buttonModo;
    private IconicsImageView buttonModos;
    private IconicsImageView buttonEON,buttonEOD,buttonMNP,buttonUVC;
    private mySeekBar barraHoraInicio, barraFotoperiodo, barraAltura, barraDosisUVC;
    private ImageView imagenEspecie;
    private CheckBox ChBoxEOD,ChBoxEON,ChBoxMNP,ChBoxUVC;
    private TextView textMoles, textConsumo, textPPFD, textFrec, textDuty, textEOD, textEON,
            textMNP, textUVC, textDosisUVC, textHoraInicio,textFotoPeriodo, textAltura,textAltura2,
            textEspecie, textDosisLabel;
    private ImageButton infoAjustesButton,infoModoButton,infoTratButton;
    private LinearLayout dosisLinearLayout;
    private IconicsImageView icoDuty, icoFrec;
    public SegmentedControl segmentedControlFloracion,segmentedControlUVCfrec;
    private ScrollView scrollView;


    //Variables auxiliares
    private onFragmentCultAvaListener mCallback;
    /**
     * Each field holds the last non-OFF choice for its treatment. It is seeded in onCreateView
     * from the Luminaria or a default and survives while the treatment is off, so ticking the box
     * again restores it. The dialogs open on it.
     */
    private Luminaria.EODmode selectedEOD;
    private Luminaria.EONmode selectedEON;
    private Luminaria.MNPmode selectedMNP;
    private Luminaria.UVChora selectedUVC;
    /**
     * This is set in updateFragmentView only while the UVC views are shown, and is 0 before that.
     */
    private float maxDosisUVC;

    //Porcentaje de rojo en crecimiento
    private int percent_rojo_crecimiento = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Asegura que la activity ha implementado la interface
        Activity activity;
        if (context instanceof Activity){
            activity=(Activity) context;
        }else{
            activity=null;
        }
        // The host must be a FragmentActivity implementing onFragmentCultAvaListener. myContext
        // supplies the fragment manager for the mode dialog.
        myContext = (FragmentActivity) activity;
        try {
            mCallback =  (onFragmentCultAvaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // The callback is cleared on detach. The swipe and click handlers on the species image
        // call it without a check, so they rely on the fragment being attached.
        mCallback = null;
    }

    /**
     * Interface para comunicar el fragmento con su activity
     */

    public interface onFragmentCultAvaListener{
        void onEspecieImageRightSwipe();
        void onEspecieImageClick();
        void onEspecieImageLeftSwipe();
    }

    /**
     * Crea una nueva instancia del fragmento
     * @return objeto de tipo FragmentCultAva
     */
    public static FragmentCultAva newInstance() {
        // This sets no arguments, so ARG_LUMINARIA has to be added before the fragment's view is
        // created.
        return new FragmentCultAva();
    }

    /**
     * Inicialización del fragmento
     * @param savedInstanceState bundle (sin implementar)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Obtiene el objeto Luminaria propiedad del fragmento
     * @return objeto de tipo Luminaria
     */
    public Luminaria getLuminaria() {
        // Before handing the Luminaria out, this programs the target moles and rebuilds the
        // treatments from the checkboxes. A treatment counts only when its box is both checked and
        // enabled, so a disabled box forces OFF even if it shows a tick. The object returned is
        // the fragment's own instance.
        iGrow.setCalidad('h');
        ProgramarMoles();
        if (ChBoxEOD.isChecked() && ChBoxEOD.isEnabled()) {iGrow.setEOD(selectedEOD);}
        else {iGrow.setEOD(Luminaria.EODmode.OFF);}
        if (ChBoxEON.isChecked() && ChBoxEON.isEnabled()){ iGrow.setEON(selectedEON);}
        else {iGrow.setEON(Luminaria.EONmode.OFF);}
        if (ChBoxMNP.isChecked() && ChBoxMNP.isEnabled()) {iGrow.setMNP(selectedMNP);}
        else {iGrow.setMNP(Luminaria.MNPmode.OFF);}
        if (ChBoxUVC.isChecked() && ChBoxUVC.isEnabled()){ iGrow.setUVCHora(selectedUVC);}
        else{iGrow.setDosisUVC(0f);iGrow.setUVCHora(Luminaria.UVChora.OFF);iGrow.setUVCfrec(1);}
        return iGrow;
    }

    /**
     * Método principal que crea la vista del fragmento
     * @param inflater objeto para poder inflar vistas
     * @param container vista contenedora del layout
     * @param savedInstanceState bundle
     * @return vista sobre la que se aplica el fragmento
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Obtenemos un inflater que hincha nuestro layout sobre el contenedor
        View view = inflater.inflate(R.layout.fragment_cult_avanzado, container, false);

        //Sacamos información del estado inicial del Sharedpreferences
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.Winter_mode=myPreferences.getBoolean(MyPreferencesActivity.KEY_WINTER_MODE,false);

        //Obtenemos el objeto Luminaria asociado al fragmento (va a tener los ajustes de usuario actuales)
        this.iGrow=(Luminaria) getArguments().getSerializable(ARG_LUMINARIA);

        //Guardamos el porcentaje de rojo en crecimiento
        this.percent_rojo_crecimiento = iGrow.getPercent_rojo();

        //Se comprueba que se ha seleccionado un modo válido para utilizar los tratamientos (distinto de off)
        if (iGrow.getEOD() != Luminaria.EODmode.OFF){selectedEOD=iGrow.getEOD();}
        else{selectedEOD= Luminaria.EODmode.FR05;}
        if (iGrow.getEON() != Luminaria.EONmode.OFF){selectedEON=iGrow.getEON();}
        else{selectedEON= Luminaria.EONmode.A05;}
        if (iGrow.getMNP() != Luminaria.MNPmode.OFF){selectedMNP=iGrow.getMNP();}
        else{selectedMNP= Luminaria.MNPmode.FR05;}
        if (iGrow.getUVCHora() != Luminaria.UVChora.OFF){selectedUVC=iGrow.getUVCHora();}
        else{selectedUVC= Luminaria.UVChora.Medianoche;}

        //Mapeamos los objetos con su correspondiente vista
        dosisLinearLayout=view.findViewById(R.id.dosisLinearLayout);
        scrollView = view.findViewById(R.id.scrollView);
        infoAjustesButton=view.findViewById(R.id.infoAjusteButton);
        infoModoButton=view.findViewById(R.id.infoModoButton);
        infoTratButton=view.findViewById(R.id.infoTratButton);
        buttonModo =view.findViewById(R.id.buttonModo);
        buttonModos =view.findViewById(R.id.buttonModos);
        buttonModos.setIcon(new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(getContext(),R.color.blueEOSDark)));

        buttonEON=view.findViewById(R.id.buttonEON);
        buttonEON.setIcon(new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(getContext(),R.color.blueEOSDark)));
        buttonEOD=view.findViewById(R.id.buttonEOD);
        buttonEOD.setIcon(new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(getContext(),R.color.blueEOSDark)));
        buttonMNP=view.findViewById(R.id.buttonMNP);
        buttonMNP.setIcon(new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(getContext(),R.color.blueEOSDark)));
        buttonUVC=view.findViewById(R.id.buttonUVC);
        buttonUVC.setIcon(new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(getContext(),R.color.blueEOSDark)));

        icoDuty=view.findViewById(R.id.icoDuty);
        icoDuty.setIcon(new IconicsDrawable(getContext()).icon(CommunityMaterial.Icon.cmd_arrow_expand_horizontal).color(ContextCompat.getColor(getContext(), R.color.blueEOS)));
        icoFrec=view.findViewById(R.id.icoFrec);
        icoFrec.setIcon(new IconicsDrawable(getContext()).icon(CommunityMaterial.Icon2.cmd_pulse).color(ContextCompat.getColor(getContext(), R.color.blueEOS)));

        barraHoraInicio= new mySeekBar(getContext(),(SeekBar)view.findViewById(R.id.barraHoraInicio));
        barraFotoperiodo = new mySeekBar(getContext(),(SeekBar)view.findViewById(R.id.barraFotoperiodo));
        barraAltura = new mySeekBar(getContext(),(SeekBar)view.findViewById(R.id.barraAltura));
        barraDosisUVC = new mySeekBar(getContext(),(SeekBar)view.findViewById(R.id.barraDosisUVC));

        segmentedControlFloracion = view.findViewById(R.id.segmented_control_floracion);
        segmentedControlFloracion.setSegmentHorizontalMargin(32);
        segmentedControlFloracion.setRadiusForEverySegment(true);
        segmentedControlFloracion.notifyConfigIsChanged();//Llamar siempre despues de cambiar configuracion
        // The tag protocol is shared with the listener and updateFragmentView. It starts as "". It
        // is set to "Code" after the view selects a segment, so the listener swallows the next
        // event and clears the tag. It becomes "UI" after a user choice, and from then on
        // updateFragmentView no longer overwrites the selector from the Luminaria.
        segmentedControlFloracion.setTag("");//Flag para controlar el origen del evento

        segmentedControlUVCfrec = view.findViewById(R.id.segmented_control_UVCfrec);
        segmentedControlUVCfrec.setSegmentHorizontalMargin(32);
        segmentedControlUVCfrec.setRadiusForEverySegment(true);
        segmentedControlUVCfrec.notifyConfigIsChanged();//Llamar siempre despues de cambiar configuracion
        segmentedControlUVCfrec.setTag("");//Flag para controlar el origen del evento


        ChBoxEOD=view.findViewById(R.id.ChBox_EOD);
        ChBoxEON = view.findViewById(R.id.ChBox_EON);
        ChBoxMNP = view.findViewById(R.id.ChBox_MNP);
        ChBoxUVC = view.findViewById(R.id.ChBox_UVC);
        textHoraInicio=view.findViewById(R.id.textHoraIninio);
        textFotoPeriodo=view.findViewById(R.id.textFotoperiodo);
        textEspecie=view.findViewById(R.id.textEspecie);
        textAltura=view.findViewById(R.id.textAltura);
        textAltura2=view.findViewById(R.id.textAltura2);
        textMoles=view.findViewById(R.id.textMoles);
        textConsumo=view.findViewById(R.id.textConsumo);
        textPPFD=view.findViewById(R.id.textPPFD);
        textDosisLabel=view.findViewById(R.id.textDosisLabel);
        textDosisUVC=view.findViewById(R.id.textDosisUVC);
        textFrec=view.findViewById(R.id.textFrec);
        textDuty=view.findViewById(R.id.textDuty);
        textEON=view.findViewById(R.id.textEON);
        textEOD=view.findViewById(R.id.textEOD);
        textMNP=view.findViewById(R.id.textMNP);
        textUVC=view.findViewById(R.id.textUVC);

        textFotoPeriodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The day-length dialog opens only for these three models. For other models,
                // clicking the photoperiod text does nothing.
                if(iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") || iGrow.getModelo().equals("DEIMOS")) {
                    showAlertDialogDuracionDia();
                }
            }
        });

        imagenEspecie =view.findViewById(R.id.imagenEspecie);
        imagenEspecie.setClickable(true);
        // Horizontal swipes and taps on the species image go to the host activity, and vertical
        // swipes are ignored.
        imagenEspecie.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                mCallback.onEspecieImageRightSwipe();
            }
            public void onSwipeLeft() {
                mCallback.onEspecieImageLeftSwipe();
            }
            public void onSwipeBottom() {
            }
            public void onSwipeTop() {
            }
            public void onClick() {
                mCallback.onEspecieImageClick();
            }
        });

        //Actualizamos los valores del fragmento según los ajustes de usuario
        updateFragmentView(iGrow);

        //Asociación de los listeners a los botones
        infoAjustesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo (getString(R.string.info_ajustes_title),getString(R.string.info_ajustes_text));
            }
        });
        infoModoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo (getString(R.string.info_modo_title),getString(R.string.info_modo_text));
            }
        });
        infoTratButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo (getString(R.string.info_trat_title),getString(R.string.info_trat_text));
            }
        });

        buttonModo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialogModosCultivo();
            }
        });
        buttonModos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialogModosCultivo();
            }
        });
        buttonEON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialogEON();
            }
        });
        buttonEOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialogEOD();
            }
        });
        buttonMNP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialogMNP();
            }
        });
        buttonUVC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialogUVC();
            }
        });

        barraHoraInicio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Generamos objeto calendario con el timezone correspondiente para obtener el DST
                Calendar calendar = Calendar.getInstance();

                Time time = new Time(0);
                // Each slider step is 30 minutes, so progress 13 gives 13*30*60*1000 = 23,400,000
                // ms. The int product stays in range, since 48 steps make 86,400,000.
                long millis = progress*30*60*1000; //Hemos configurado el seekbar con paso de 30 min
                // getOffset(0) is the zone's offset from UTC on the day the time falls on, so the
                // time reads back in local time as the slider's hour: 3,600,000 ms at UTC+1.
                // updateFragmentView adds the offset back, so both conversions must change
                // together.
                time.setTime(millis - calendar.getTimeZone().getOffset(0)); //Restamos el desfase horario

                // Time.toString() yields "hh:mm:ss", and the first five characters keep hours and
                // minutes.
                textHoraInicio.setText(time.toString().substring(0,5));//Se actualiza el texto mostrado
                iGrow.setHora_inicio(time);//Se actualiza el objeto luminaria al establecer la hora incio

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        barraFotoperiodo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //El fotoperiodo depende del máximo establecido por el usuario en el ajuste de duración día
                //explicado en FragmentCultAva.showAlertDialogDuracionDia()
                int fotoperiodo_max;

                //Se comprueba si el usuario ha puesto una duración inferior al fotoperiodo máximo
                if (iGrow.getDuracionDia()<Luminaria.MAX_FOTOPERIODO){fotoperiodo_max=iGrow.getDuracionDia();}
                else{fotoperiodo_max=Luminaria.MAX_FOTOPERIODO;}

                // This maps progress 0–100 onto MIN_FOTOPERIODO..fotoperiodo_max with integer division,
                // so the photoperiod moves in whole hours. With a 10-hour span, progress 55 gives
                // MIN_FOTOPERIODO + 550/100 = MIN_FOTOPERIODO + 5. fotoperiodo_max caps the top at both
                // the day length and MAX_FOTOPERIODO.
                iGrow.setFotoperiodo(Luminaria.MIN_FOTOPERIODO+progress*(fotoperiodo_max-Luminaria.MIN_FOTOPERIODO)/100);//Actualizar valor caja y seekbar
                textFotoPeriodo.setText(iGrow.getFotoperiodo()+"/"+iGrow.getDuracionDia()+" h");

                //Obliga a actualizar la vista con los nuevos ajustes
                updateFragmentView(iGrow);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        barraAltura.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Actualizar valor caja y la barra hora informacion
                iGrow.setAltura(progress * (Luminaria.MAX_ALTURA - Luminaria.MIN_ALTURA) / 500);
                //Actualiza la vista
                updateFragmentView(iGrow);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        barraDosisUVC.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The dose runs from 0.1 at progress 0 up to maxDosisUVC + 0.1 at progress 100.
                // maxDosisUVC is only computed while the UVC views are shown and is 0 until then.
                iGrow.setDosisUVC((float)(0.1 + progress*maxDosisUVC/100F));
                updateFragmentView(iGrow);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        segmentedControlUVCfrec.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SegmentViewHolder segmentViewHolder, boolean isSelected, boolean isReselected) {
                //Si es un evento producido por el código se ignora
                if(segmentedControlUVCfrec.getTag().equals("Code")){//El evento no es del usuario por lo que ignoramos
                    // Clearing the tag here means only one event is swallowed per programmatic
                    // selection.
                    segmentedControlUVCfrec.setTag("");
                    return;
                }
                // Only selections with isReselected false are applied. Once the tag is "UI",
                // updateFragmentView stops resyncing this control.
                if(isSelected && !isReselected){
                    segmentedControlUVCfrec.setTag("UI");
                    // Segment positions 0, 1 and 2 map to UVC frequencies 1, 2 and 3, and any
                    // other position falls back to 1. updateFragmentView holds the reverse
                    // mapping.
                    switch (segmentedControlUVCfrec.getSelectedAbsolutePosition()){
                        case 1:
                            iGrow.setUVCfrec(2);
                            break;
                        case 2:
                            iGrow.setUVCfrec(3);
                            break;
                        default:
                            iGrow.setUVCfrec(1);
                            break;
                    }
                }

            }
        });

        segmentedControlFloracion.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SegmentViewHolder segmentViewHolder, boolean isSelected, boolean isReselected) {
                //Si es un evento producido por el código se ignora
                if(segmentedControlFloracion.getTag().equals("Code")){//El evento no es del usuario por lo que ignoramos
                    segmentedControlFloracion.setTag("");
                    return;
                }
                if(isSelected && !isReselected){
                    segmentedControlFloracion.setTag("UI");
                    switch (segmentedControlFloracion.getSelectedAbsolutePosition()){
                        case 0:
                            iGrow.setFloracion(false);
                            // Switching back to growth restores the red percentage saved when
                            // flowering was chosen.
                            iGrow.setPercent_rojo(iGrow.percent_rojo_crec);
                            Log.i("VCR:CAL","Crecimiento"+isSelected+isReselected);
                            break;
                        case 1:
                            iGrow.setFloracion(true);
                            // The current red percentage is saved before it is forced to 100 so
                            // that growth can restore it. These two statements must stay in this
                            // order.
                            iGrow.percent_rojo_crec=iGrow.getPercent_rojo();
                            iGrow.setPercent_rojo(100);
                            Log.i("VCR:CAL","Floracion"+isSelected+isReselected);
                            break;
                    }
                    // A flowering change refreshes the whole view, because duty, MNP availability
                    // and the crop figures depend on it.
                    updateFragmentView(iGrow);
                }
            }
        });


        ChBoxEOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChBoxEOD.isChecked() && ChBoxEOD.isEnabled()) {iGrow.setEOD(selectedEOD);}
                else {iGrow.setEOD(Luminaria.EODmode.OFF);}
                updateFragmentView(iGrow);
            }

        });

        ChBoxEON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChBoxEON.isChecked() && ChBoxEON.isEnabled()) {iGrow.setEON(selectedEON);}
                else {iGrow.setEON(Luminaria.EONmode.OFF);}
                updateFragmentView(iGrow);
            }
        });

        ChBoxMNP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChBoxMNP.isChecked() && ChBoxMNP.isEnabled()) {iGrow.setMNP(selectedMNP);}
                else {iGrow.setMNP(Luminaria.MNPmode.OFF);}
                updateFragmentView(iGrow);
            }
        });

        ChBoxUVC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabling UVC always starts at dose 1 and Atardecer, kept in selectedUVC too for
                // getLuminaria(). The refresh that follows clamps the dose to the height maximum.
                if (ChBoxUVC.isChecked() && ChBoxUVC.isEnabled()){ iGrow.setDosisUVC(1f);iGrow.setUVCHora(selectedUVC = Luminaria.UVChora.Atardecer);}
                else{iGrow.setDosisUVC(0f);iGrow.setUVCHora(Luminaria.UVChora.OFF);}
                updateFragmentView(iGrow);
            }
        });

        return view;
    }

    /**
     * Actualiza la información completa sobre el cultivo (plantas, moles...)
     * @param iGrow objeto de tipo Luminaria
     */
    public void updateDatosCultivo(Luminaria iGrow) {
        this.iGrow = iGrow;
        Log.d("updateDatosCultivo","Entra");
        String packageName;
        String fileName =iGrow.getEspecieSeleccionada().getPhotoName();

        packageName=getActivity().getApplicationContext().getPackageName();
        // The drawable is looked up by name as "package:drawable/photoName", so the species' photo
        // must exist as a drawable with exactly that name.
        int photoResourceId = getResources().getIdentifier(packageName+":drawable/"+fileName, null, null);

        //Compruebo y libero la memoria existente en el imageview
        Drawable drawable = imagenEspecie.getDrawable();
        // The old bitmap is recycled before the new one is set. It must not be drawn again, so the
        // replacement has to follow before the view redraws.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        imagenEspecie.setImageBitmap(BitmapFactory.decodeResource(getResources(), photoResourceId));

        // The event calculation stores PPFD, consumption and moles in the Luminaria. It must
        // therefore run before those values are read below.
        if (iGrow.getModelo().equals("S104")|| iGrow.getModelo().equals("UVC106")){
            calculaEvents();
        }else{
            calculaEventsJanus();
        }

        textEspecie.setText(""+iGrow.getEspecieSeleccionada().getNombre());

        int altura;
        // S104 and UVC106 show the height 5 cm lower than the stored value, while other models
        // show it unchanged. updateFragmentView applies the same rule.
        if (iGrow.getModelo().equals("S104")|| iGrow.getModelo().equals("UVC106")){
            altura=iGrow.getAlturaInteger()-5;
        }else{
            altura=iGrow.getAlturaInteger();
        }

        //obtenemos el area cubierta por la luz según su altura redondeado
        double luzDiametro=(altura+5)*2*0.839;
        // The covered side in cm is (shown height + 5) * 2 * 0.839, truncated. A shown height of
        // 30 gives 35*2*0.839 = 58.73, printed as "30 / 58x58 cm".
        textAltura.setText(altura+" / "+Integer.toString((int)luzDiametro)+"x"+Integer.toString((int)luzDiametro)+" cm");
        int valor_obt = iGrow.getMoles_obt();
        int limite_superior=iGrow.getEspecieSeleccionada().getMoles_max()+1;
        int valor_alto=iGrow.getEspecieSeleccionada().getMoles_high();
        int valor_medio=iGrow.getEspecieSeleccionada().getMoles_med();
        int valor_bajo=iGrow.getEspecieSeleccionada().getMoles_low();
        SpannableString textoCalidad,textoMoles;
        // A value of -1 means no moles could be obtained, so the target for the selected quality
        // order is shown instead, uncoloured. An order outside 0–2 leaves the previous text.
        if (valor_obt==-1){//La planta no ha encontrado su habitat (no se han podido obtener los moles) ->tabla atras
            switch (iGrow.getCalidadOrder()){
                case 0:
                    textMoles.setText(getString(R.string.acept)+" ("+Integer.toString(iGrow.getEspecieSeleccionada().getMoles_low())+"mol)");
                    break;
                case 1:
                    textMoles.setText(getString(R.string.buena)+" ("+Integer.toString(iGrow.getEspecieSeleccionada().getMoles_med())+"mol)");
                    break;
                case 2:
                    textMoles.setText(getString(R.string.excelente)+" ("+Integer.toString(iGrow.getEspecieSeleccionada().getMoles_high())+"mol)");
                    break;
            }
        }else{//se han podido obtener los moles solicitados
            // The bands are checked from the top: above moles_max+1 is excessive, from moles_high
            // is excellent, from moles_med is good, from moles_low is acceptable, and anything
            // lower is poor. With a max of 40, 42 is excessive and 41 is not.
            if (valor_obt>limite_superior) {//El valor es superior al permitido->EXCESIVO
                textoCalidad = new SpannableString(getString(R.string.excesivo)+" ");
                textoMoles = new SpannableString(Integer.toString(iGrow.getMoles_obt())+" mol");
                textoMoles.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.miRojo)),0,textoMoles.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (valor_obt >= valor_alto) {//El valor es mayor que el high
                textoCalidad = new SpannableString(getString(R.string.excelente)+" ");
                textoMoles = new SpannableString(Integer.toString(iGrow.getMoles_obt())+" mol");
                textoMoles.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.blueEOS)),0,textoMoles.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (valor_obt >= valor_medio) {//El valor es mayor que el medio
                textoCalidad = new SpannableString(getString(R.string.buena)+" ");
                textoMoles = new SpannableString(Integer.toString(iGrow.getMoles_obt())+" mol");
                textoMoles.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.miVerde)),0,textoMoles.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (valor_obt >= valor_bajo) {//El valor es mayor que el bajo
                textoCalidad = new SpannableString(getString(R.string.acept)+" ");
                textoMoles = new SpannableString(Integer.toString(iGrow.getMoles_obt())+" mol");
                textoMoles.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.orangeSun)),0,textoMoles.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else { //El valor es inferior al bajo
                textoCalidad = new SpannableString(getString(R.string.mala)+" ");
                textoMoles = new SpannableString(Integer.toString(iGrow.getMoles_obt())+" mol");
                textoMoles.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.miRojo)),0,textoMoles.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textMoles.setText(textoCalidad);
            textMoles.append(textoMoles);
        }

        //Mostramos el ppfd, en winter mode se corrige el dato segun la temperatura ambiente estimada
        if (iGrow.getPpfd()==-1){
            textPPFD.setText("---- µmol/m²/s");
        }else{
            // Winter mode scales only the shown PPFD, by 1.09 in CPM1 and 1.07 in CPM2, truncated.
            // A PPFD of 200 is shown as 218 or 214, and the stored value is unchanged.
            if (Winter_mode && this.iGrow.getModo()==Luminaria.modo_func.CPM1){
                textPPFD.setText((int)(iGrow.getPpfd()*1.09)+" µmol/m²/s");
            }else if(Winter_mode && this.iGrow.getModo()==Luminaria.modo_func.CPM2){
                textPPFD.setText((int)(iGrow.getPpfd()*1.07)+" µmol/m²/s");
            }else {
                textPPFD.setText(iGrow.getPpfd()+" µmol/m²/s");
            }
        }
        //Mostramos el consumo, en winter mode se corrige el dato segun la temperatura ambiente estimada
        if (iGrow.getConsumo()==-1){
            textConsumo.setText("---- Wh/día");
        }else{
            // The same winter factors apply to the shown consumption, while iGrow keeps the
            // unscaled figure.
            if (Winter_mode && this.iGrow.getModo()==Luminaria.modo_func.CPM1){
                textConsumo.setText((int)(iGrow.getConsumo()*1.09)+" Wh/día");
            }else if(Winter_mode && this.iGrow.getModo()==Luminaria.modo_func.CPM2){
                textConsumo.setText((int)(iGrow.getConsumo()*1.07)+" Wh/día");
            }else {
                textConsumo.setText(iGrow.getConsumo()+" Wh/día");
            }
        }
    }

    /**
     * Se actualizan los valores mostrados en todas las vistas del layout del fragmento
     * @param iGrow objeto Luminaria
     */
    public void updateFragmentView(Luminaria iGrow){
        this.iGrow = iGrow;
        Log.d("updateFragmentView","Entra");
        Time t=iGrow.getHora_inicio();
        long millis = iGrow.getHora_inicio().getTime();

        Calendar calendar = Calendar.getInstance();
        // This is the inverse of the start-time slider listener. The zone's offset at that time
        // is added back, then milliseconds become half-hour steps. For example, 23,400,000 ms at
        // UTC gives 23,400,000*2/3,600,000 = 13, which is 06:30. The % 48 keeps positive values
        // within the 48 steps of one day.
        int progreso=(int) (((millis +calendar.getTimeZone().getOffset(millis))*2/(3600*1000))%48);

        barraHoraInicio.silentlySetProgress(progreso);
        textHoraInicio.setText(t.toString().substring(0,5));

        Log.i("Hora: ","HoraInicio: "+t);
        Log.i("Timezone: ","DST: "+calendar.getTimeZone().getDSTSavings()+" Offset: "+calendar.getTimeZone().getOffset(t.getTime()));

        int fotoperiodo_max;

        if (iGrow.getDuracionDia()<Luminaria.MAX_FOTOPERIODO){fotoperiodo_max=iGrow.getDuracionDia();}
        else{fotoperiodo_max=Luminaria.MAX_FOTOPERIODO;}

        // This is the inverse of the photoperiod slider mapping. The divisor fotoperiodo_max -
        // MIN_FOTOPERIODO must stay above zero, because a day length equal to MIN_FOTOPERIODO
        // makes this an integer division by zero.
        barraFotoperiodo.silentlySetProgress((iGrow.getFotoperiodo()-Luminaria.MIN_FOTOPERIODO)*100/(fotoperiodo_max-Luminaria.MIN_FOTOPERIODO));
        textFotoPeriodo.setText(this.iGrow.getFotoperiodo()+"/"+this.iGrow.getDuracionDia()+" h");

        barraAltura.silentlySetProgress(iGrow.getAltura()*100/17);

        if (iGrow.getModelo().equals("S104")|| iGrow.getModelo().equals("UVC106")){
            textAltura2.setText((iGrow.getAlturaInteger()-5)+" cm");
        }else{
            textAltura2.setText((iGrow.getAlturaInteger())+" cm");
        }

        // An experimental preset (getCultivoExp() >= 0) fixes the mode, so every treatment is
        // unchecked and disabled in the view.
        if (iGrow.getCultivoExp()>=0){//Cultivo experimental->Modos de funcionamiento fijados
            setValoresModoFuncionamiento(iGrow);
            //Defino el comportamiento de los checkbox
            textEON.setVisibility(View.INVISIBLE);
            buttonEON.setVisibility(View.INVISIBLE);
            textEOD.setVisibility(View.INVISIBLE);
            buttonEOD.setVisibility(View.INVISIBLE);
            textMNP.setVisibility(View.INVISIBLE);
            buttonMNP.setVisibility(View.INVISIBLE);
            hideUVCViews();
            ChBoxEOD.setChecked(false);
            ChBoxEON.setChecked(false);
            ChBoxMNP.setChecked(false);
            ChBoxUVC.setChecked(false);
            ChBoxEOD.setEnabled(false);
            ChBoxEON.setEnabled(false);
            ChBoxMNP.setEnabled(false);
            ChBoxUVC.setEnabled(false);
        }else{
            //Evaluamos el modo NO_PROGRAMADO y cambiamos el fondo del botón
            if (iGrow.getModo()==Luminaria.modo_func.NO_PROG){
                setValoresModoFuncionamiento(iGrow);
                //Defino el comportamiento de los checkbox
                textEON.setVisibility(View.INVISIBLE);
                buttonEON.setVisibility(View.INVISIBLE);
                textEOD.setVisibility(View.INVISIBLE);
                buttonEOD.setVisibility(View.INVISIBLE);
                textMNP.setVisibility(View.INVISIBLE);
                buttonMNP.setVisibility(View.INVISIBLE);
                hideUVCViews();
                ChBoxEOD.setChecked(false);
                ChBoxEON.setChecked(false);
                ChBoxMNP.setChecked(false);
                ChBoxUVC.setChecked(false);
                ChBoxEOD.setEnabled(false);
                ChBoxEON.setEnabled(false);
                ChBoxMNP.setEnabled(false);
                ChBoxUVC.setEnabled(false);
                // NO_PROG shows 00:00 and moves the slider to 0 without touching hora_inicio in
                // the Luminaria.
                textHoraInicio.setText("00:00");
                barraHoraInicio.silentlySetProgress(0);
            } else{
                //Si se han generado los datos reales del cultivo se muestra
                setValoresModoFuncionamiento(iGrow);
                //Si el cambio no viene del usuario, se sincroniza el selector crecimiento/floración con la luminaria
                if (!segmentedControlFloracion.getTag().equals("UI")){
                    // This mirrors the Luminaria's flowering flag into the selector unless the
                    // user has already used it.
                    if (iGrow.isFloracion()){segmentedControlFloracion.setSelectedSegment(1);}
                    else{segmentedControlFloracion.setSelectedSegment(0);}
                    segmentedControlFloracion.setTag("Code");
                }

                // Treatments need a night of more than 3 hours. With a 24-hour day, a photoperiod
                // of 21 or more hides them and sets EOD, EON and MNP to OFF in the Luminaria.
                if (iGrow.getFotoperiodo()>= iGrow.getDuracionDia()-3){//No hay noche, se ocultan las opciones
                    ocultarTratamientos();
                }
                else{// hay noche, se activan las opciones de land
                    ChBoxEOD.setEnabled(true);
                    ChBoxEON.setEnabled(true);
                    //Rellenamos los textos según el tratamiento seleccionado
                    switch (this.iGrow.getEOD()){
                        case OFF:
                            ChBoxEOD.setChecked(false);
                            textEOD.setVisibility(View.INVISIBLE);
                            buttonEOD.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            ChBoxEOD.setChecked(true);
                            textEOD.setVisibility(View.VISIBLE);
                            buttonEOD.setVisibility(View.VISIBLE);
                            // Ordinal 0 is OFF, so the string arrays hold only the non-OFF modes
                            // and are indexed by ordinal - 1.
                            textEOD.setText(getResources().getStringArray(R.array.valores_EOD)[(this.iGrow.getEOD().ordinal()-1)]);
                            break;
                    }
                    switch (this.iGrow.getEON()){
                        case OFF:
                            ChBoxEON.setChecked(false);
                            textEON.setVisibility(View.INVISIBLE);
                            buttonEON.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            ChBoxEON.setChecked(true);
                            textEON.setVisibility(View.VISIBLE);
                            buttonEON.setVisibility(View.VISIBLE);
                            textEON.setText(getResources().getStringArray(R.array.valores_EON)[(this.iGrow.getEON().ordinal()-1)]);
                            break;
                    }
                    if (iGrow.getModelo()!=null && (iGrow.getModelo().equals("S104") || iGrow.getModelo().equals("JANUS"))) {//Los modelos S104 y JANUS no tienen la opción UVC
                        ChBoxUVC.setChecked(false);
                        ChBoxUVC.setEnabled(false);
                        hideUVCViews();
                        if (iGrow.getFotoperiodo()<iGrow.getDuracionDia()-3) {
                            ChBoxMNP.setVisibility(View.VISIBLE);
                            textMNP.setVisibility(View.VISIBLE);
                            buttonMNP.setVisibility(View.VISIBLE);
                        }
                    }else {
                        ChBoxUVC.setEnabled(true);
                        // In this view a non-zero dose, not the UVC hour, is what marks UVC as on.
                        if (iGrow.getDosisUVC()!=0) {//si dosis UVC es cualquier valor diferente de 0
                            ChBoxUVC.setChecked(true);
                            showUVCViews();
                            maxDosisUVC = calcularMaxDosisUVC();
                            // The stored dose is clamped to the height-dependent maximum before it
                            // is shown, so the slider progress set below cannot exceed 100.
                            if (maxDosisUVC < iGrow.getDosisUVC()){iGrow.setDosisUVC(maxDosisUVC);}
                            textDosisUVC.setText(String.format("%.1f",iGrow.getDosisUVC())+" mJ/cm²");
                            barraDosisUVC.silentlySetProgress((int)(iGrow.getDosisUVC()*100/maxDosisUVC));
                            textUVC.setText(getResources().getStringArray(R.array.valores_UVCHora)[(this.iGrow.getUVCHora().ordinal()-1)]);

                            //Si el cambio no viene del usuario, se sincroniza el selector de frecuencia UVC con la luminaria
                            if (!segmentedControlUVCfrec.getTag().equals("UI")){
                                // This is the reverse of the listener's mapping: frequencies 1, 2
                                // and 3 select segments 0, 1 and 2.
                                if (iGrow.getUVCfrec()==1){segmentedControlUVCfrec.setSelectedSegment(0);}
                                else if (iGrow.getUVCfrec()==2){segmentedControlUVCfrec.setSelectedSegment(1);}
                                else if (iGrow.getUVCfrec()==3){segmentedControlUVCfrec.setSelectedSegment(2);}
                                segmentedControlUVCfrec.setTag("Code");
                            }
                        }else{
                            ChBoxUVC.setChecked(false);
                            hideUVCViews();
                            if (iGrow.getFotoperiodo()<iGrow.getDuracionDia()-3) {
                                ChBoxMNP.setVisibility(View.VISIBLE);
                                textMNP.setVisibility(View.VISIBLE);
                                buttonMNP.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // This block must stay after the UVC block, because it reads the ChBoxUVC
                    // checked state that block settles.
                    if (!iGrow.isFloracion() && !ChBoxUVC.isChecked()) {//MNP solo en crecimiento y sin UVC
                        ChBoxMNP.setEnabled(true);
                        switch (this.iGrow.getMNP()) {
                            case OFF:
                                ChBoxMNP.setChecked(false);
                                textMNP.setVisibility(View.INVISIBLE);
                                buttonMNP.setVisibility(View.INVISIBLE);
                                break;
                            default:
                                ChBoxMNP.setChecked(true);
                                textMNP.setVisibility(View.VISIBLE);
                                buttonMNP.setVisibility(View.VISIBLE);
                                textMNP.setText(getResources().getStringArray(R.array.valores_MNP)[(this.iGrow.getMNP().ordinal()-1)]);
                                break;
                        }
                    }else {
                        ChBoxMNP.setEnabled(false);
                        ChBoxMNP.setChecked(false);
                        textMNP.setVisibility(View.INVISIBLE);
                        buttonMNP.setVisibility(View.INVISIBLE);
                        //MNP no compatible con UVC y floracion
                    }
                }
            }
        }
        // This runs on every path and recomputes the events and the displayed figures.
        updateDatosCultivo(iGrow);
        // The experimental flag is cleared on the fragment's Luminaria after each refresh, so a
        // preset governs only the refresh in which it arrives. Later refreshes take the normal
        // branches.
        this.iGrow.setCultivoExp(-1);
    }

    /**
     * Actualiza la vista del modo de funcionamiento según el seleccionado por el usuario
     * @param iGrow objeto de tipo luminaria
     */
    public void setValoresModoFuncionamiento(Luminaria iGrow){
        if (iGrow.getCultivoExp()>=0) {
            buttonModo.setBackgroundResource(R.drawable.button_rounded_green);
            buttonModo.setText("EXP"+iGrow.getCultivoExp());
            // Every experimental preset runs at 0.1 Hz. Numbers outside 0–8 leave the previous
            // frequency and duty texts.
            switch (iGrow.getCultivoExp()) {
                case 0:
                case 2:
                case 4:
                case 7:
                    textFrec.setText("0.1Hz");
                    textDuty.setText("50%");
                    break;
                case 1:
                case 3:
                case 5:
                    textFrec.setText("0.1Hz");
                    textDuty.setText("63%");
                    break;
                case 6:
                    textFrec.setText("0.1Hz");
                    textDuty.setText("40%");
                    break;
                case 8:
                    textFrec.setText("0.1Hz");
                    textDuty.setText("60%");
                    break;
            }

        }
        else {
            // valoresModo indices 0–3 label FIJO, PULSANTE, CPM1 and CPM2.
            String[] valoresModo = getResources().getStringArray((R.array.modos));
            switch (iGrow.getModo()) {
                case NO_PROG:
                    buttonModo.setBackgroundResource(R.drawable.button_rounded_red);
                    buttonModo.setText("NP");
                    textFrec.setText("---");
                    textDuty.setText("---");
                    break;
                case FIJO:
                    buttonModo.setBackgroundResource(R.drawable.button_rounded);
                    buttonModo.setText(valoresModo[0]);
                    textFrec.setText(getString(R.string.continuo));
                    textDuty.setText("100%");
                    break;
                case PULSANTE:
                    buttonModo.setBackgroundResource(R.drawable.button_rounded);
                    buttonModo.setText(valoresModo[1]);
                    textFrec.setText(iGrow.getFrecuenciaValue() + "Hz");
                    // In flowering, the pulsed modes show the fixed 63% duty used by the events
                    // rather than the stored duty.
                    if (this.iGrow.isFloracion()) {
                        textDuty.setText("63%");
                    } else {
                        textDuty.setText(iGrow.getDutyNum() + "%");
                    }
                    break;
                case CPM1:
                    buttonModo.setBackgroundResource(R.drawable.button_rounded);
                    buttonModo.setText(valoresModo[2]);
                    textFrec.setText(iGrow.getFrecuenciaValue() + "Hz");
                    if (this.iGrow.isFloracion()) {
                        textDuty.setText("63%");
                    } else {
                        textDuty.setText(iGrow.getDutyNum() + "%");
                    }
                    break;
                case CPM2:
                    buttonModo.setBackgroundResource(R.drawable.button_rounded);
                    buttonModo.setText(valoresModo[3]);
                    textFrec.setText(iGrow.getFrecuenciaValue() + "Hz");
                    if (this.iGrow.isFloracion()) {
                        textDuty.setText("63%");
                    } else {
                        textDuty.setText(iGrow.getDutyNum() + "%");
                    }
                    break;
            }
        }
    }

    /**
     * Calcula los valores de los eventos que se producen en el cultivo, teniendo en cuenta los
     * tratamientos, definen segundo a segundo qué luces están encendidas/ apagadas,
     * intensidades... el calculo de los valores requiere de estos eventos
     * Se generan para cada tipo de lámpara por separado (JANUS - resto)
     */
    private void calculaEvents(){
        // This builds the day's events for S104 and UVC106: lights-on, lights-off, EON before
        // lights-on, EOD before lights-off and the MNP pair mid-night. Each event is an HHmm
        // integer, or -1 when unused. The resulting PPFD, consumption and moles are then stored in
        // the Luminaria.
        Integer hora_inicio,hora_apagado,hora_EOD,hora_EON,hora_MNP1, hora_MNP2;
        hora_inicio=-1;
        hora_apagado=-1;
        hora_EOD=-1;
        hora_EON=-1;
        hora_MNP1=-1;
        hora_MNP2=-1;
        int modeCode=0;


        //Generamos objetos calendario con la información de la fecha actual
        Calendar calendario_inicio= new GregorianCalendar();
        Calendar calendario_apagado= new GregorianCalendar();


        // With a 24-hour photoperiod there is no lights-off, so hora_apagado stays -1.
        // calendario_apagado keeps the current date and time, and the EOD and MNP calendars below
        // start from it.
        if (iGrow.getFotoperiodo()==24){//Caso especial 24h
            hora_inicio=0;
            hora_apagado=-1;
            calendario_inicio.set(Calendar.HOUR_OF_DAY,0);
            calendario_inicio.set(Calendar.MINUTE,0);
        }else{//Caso habitual->hay noche
            //obtenemos los 'Calendar' de inicio y apagado asociados a la luminaria
            calendario_inicio.setTime(iGrow.getHora_inicio());
            calendario_apagado.setTime(iGrow.getHora_inicio());
            calendario_apagado.add(Calendar.HOUR_OF_DAY,iGrow.getFotoperiodo());

            //Obtenemos en formato 24h la hora de encendido y apagado de esta luminaria
            hora_inicio = getHora(calendario_inicio);
            hora_apagado= getHora(calendario_apagado);
        }

        //Obtenemos los 'Calendar' de inicio y apagado asociados a los Land y los Dark
        Calendar calendario_EOD= new GregorianCalendar();
        // EOD counts back from lights-off. When EOD is OFF the calendar is left at lights-off, but
        // hora_EOD stays -1.
        calendario_EOD.setTime(calendario_apagado.getTime());
        if (iGrow.getEOD()!=Luminaria.EODmode.OFF){
            // The EOD lead time in minutes is read from the enum constant's name, whose characters
            // 2–3 must be two digits. FR05 gives "05", so EOD starts 5 minutes before lights-off.
            // OFF never reaches this parse because of the guard above, so renaming an EODmode
            // constant changes the schedule.
            calendario_EOD.add(Calendar.MINUTE,-Integer.parseInt(iGrow.getEOD().toString().substring(2,4)));//EOD->substring(2.4)
            hora_EOD=getHora(calendario_EOD);
        }

        Calendar calendario_EON= new GregorianCalendar();
        calendario_EON.setTime(calendario_inicio.getTime());
        if (iGrow.getEON()!= Luminaria.EONmode.OFF){
            // EON names carry their minutes at characters 1–2, so A05 gives "05" and EON starts 5
            // minutes before lights-on.
            calendario_EON.add(Calendar.MINUTE,-Integer.parseInt(iGrow.getEON().toString().substring(1,3)));//EON->substring(1.3)
            hora_EON=getHora(calendario_EON);
        }

        Calendar calendario_MNP1= new GregorianCalendar();
        Calendar calendario_MNP2= new GregorianCalendar();
        calendario_MNP2.setTime(calendario_apagado.getTime());
        if (iGrow.getMNP()!=Luminaria.MNPmode.OFF){
            // MNP2 falls in the middle of the night: lights-off plus half the dark hours, halved
            // with integer division. A 17-hour photoperiod gives (24-17)/2 = 3 hours after
            // lights-off.
            calendario_MNP2.add(Calendar.HOUR_OF_DAY,(24-iGrow.getFotoperiodo())/2); //->18h-> 6h day-> 9
            hora_MNP2=getHora(calendario_MNP2);

            calendario_MNP1.setTime(calendario_MNP2.getTime());
            // MNPmode names follow the same rule as EOD, with characters 2–3 giving the pulse
            // length in minutes (FR05 gives 5). MNP1 starts that many minutes before MNP2.
            calendario_MNP1.add(Calendar.MINUTE,-Integer.parseInt(iGrow.getMNP().toString().substring(2,4)));
            hora_MNP1=getHora(calendario_MNP1);

        }


        //Expandir en modos posteriores
        if(iGrow.isFloracion()){
            switch (iGrow.getModo()){
                case PULSANTE:
                    modeCode=113;//q
                    break;
                case CPM1:
                    modeCode=116;//t
                    break;
                case CPM2:
                    modeCode=119;//w
                    break;
                default:
                    modeCode=100;//d
                    break;
            }
        }else{
            switch (iGrow.getModo()){
                case PULSANTE:
                    modeCode=112;//p
                    break;
                case CPM1:
                    modeCode=115;//s
                    break;
                case CPM2:
                    modeCode=118;//v
                    break;
                default:
                    modeCode=99;//c
                    break;
            }
        }
        switch (iGrow.getFrecuencia()){
            default:
                String colorMNP;
                // FR05 and FR10 pulses use far red, and every other MNP mode uses red. This reads
                // selectedMNP, which holds the last chosen mode even while MNP is off.
                switch (selectedMNP){
                    case FR05:
                    case FR10:
                        colorMNP="aaf";
                        break;
                    default:
                        colorMNP="raa";
                        break;
                }
                //Generamos los objetos con los eventos obtenidos arriba
                Evento e_inicio=new Evento(Evento.tipo_evento.INICIO,hora_inicio);
                Evento e_apagado=new Evento(Evento.tipo_evento.APAGADO,hora_apagado);
                Evento e_EON=new Evento(Evento.tipo_evento.EON,hora_EON);
                Evento e_EOD=new Evento(Evento.tipo_evento.EOD,hora_EOD);
                Evento e_MNP1=new Evento(Evento.tipo_evento.MNP1,hora_MNP1);
                Evento e_MNP2=new Evento(Evento.tipo_evento.MNP2,hora_MNP2);

                List<Evento> lista_eventos = new ArrayList<>();
                // A NEWDAY event at 0 is added only when the light period crosses midnight (for
                // example inicio 2000 and apagado 0800) and no other event already sits at 0000.
                // It gets the mode code and all three channels on.
                if (hora_apagado!=-1 && hora_inicio>hora_apagado && hora_apagado!=0 &&
                        hora_EON!=0 && hora_EOD!=0 && hora_MNP1!=0 && hora_MNP2!=0){ //Evento _NewDay_ (>0h)
                    lista_eventos.add(new Evento(Evento.tipo_evento.NEWDAY,0));
                }
                lista_eventos.add(e_inicio);
                lista_eventos.add(e_apagado);
                lista_eventos.add(e_EON);
                lista_eventos.add(e_EOD);
                lista_eventos.add(e_MNP1);
                lista_eventos.add(e_MNP2);

                //Con esto se ordenan automaticamente...
                Collections.sort(lista_eventos);


                // Events with hora -1 stay in this list without duty, mode or colours. Only the
                // Janus variant filters them out before sorting.
                for (int i=0; i<lista_eventos.size(); i++){//Si el evento no es -1 (se ignora)
                    // Flowering always uses a duty of 63 regardless of the stored duty. Otherwise
                    // the duty is the ListaDutys entry at the duty's ordinal, parsed as an
                    // integer, so every ListaDutys entry must be numeric.
                    if (lista_eventos.get(i).getHora()!=-1) {
                        //Fijo el valor del duty según la floración o crecimiento
                        if(iGrow.isFloracion()){lista_eventos.get(i).setDuty(63);}
                        else{lista_eventos.get(i).setDuty(Integer.parseInt(Luminaria.ListaDutys[iGrow.getDuty().ordinal()]));}

                        //Dependiendo del tipo de evento reparto los colores
                        switch (lista_eventos.get(i).getTipo()){
                            // setAllColors takes red, blue and far red in that order, as the FIJO
                            // colour cases below show.
                            case NEWDAY:
                                lista_eventos.get(i).setModo((char) modeCode);
                                lista_eventos.get(i).setAllColors(true,true, true);
                                lista_eventos.get(i).setModoFuncionamiento((char) modeCode);
                                break;
                            case APAGADO:
                                lista_eventos.get(i).setModo('c');
                                lista_eventos.get(i).setAllColors(false,false,false);
                                lista_eventos.get(i).setModo_funcionamiento(Evento.modo_f.APAGADO);
                                break;
                            case MNP1:
                                lista_eventos.get(i).setModo('c');
                                // MNP1 lights red only for "raa" and far red only for "aaf". Any
                                // other string gives a dark pulse.
                                if (colorMNP.equalsIgnoreCase("raa")){
                                    lista_eventos.get(i).setAllColors(true,false,false);
                                }
                                else if (colorMNP.equalsIgnoreCase("aaf")){
                                    lista_eventos.get(i).setAllColors(false,false,true);
                                }
                                else{
                                    lista_eventos.get(i).setAllColors(false,false,false);
                                }
                                lista_eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                                break;
                            case MNP2:
                                lista_eventos.get(i).setModo('c');
                                lista_eventos.get(i).setAllColors(false,false,false);
                                lista_eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                                break;
                            case EOD:
                                lista_eventos.get(i).setModo('c');
                                lista_eventos.get(i).setAllColors(false,false,true);
                                lista_eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                                break;
                            case EON:
                                lista_eventos.get(i).setModo('c');
                                lista_eventos.get(i).setAllColors(false,true,false);
                                lista_eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                                break;
                            default:
                                lista_eventos.get(i).setModo((char) modeCode);
                                lista_eventos.get(i).setModoFuncionamiento((char) modeCode);
                                // In FIJO mode the lit channels follow getColoresFijo(), and a
                                // colour not listed leaves the event's colours as constructed.
                                // Every other mode lights all three channels.
                                if (iGrow.getModo()==Luminaria.modo_func.FIJO){
                                    switch (iGrow.getColoresFijo()){
                                        case ROJO:
                                            lista_eventos.get(i).setAllColors(true,false,false);
                                            break;
                                        case ROJOFR:
                                            lista_eventos.get(i).setAllColors(true,false,true);
                                            break;
                                        case FR:
                                            lista_eventos.get(i).setAllColors(false,false,true);
                                            break;
                                        case AZULFR:
                                            lista_eventos.get(i).setAllColors(false,true,true);
                                            break;
                                        case ALL:
                                            lista_eventos.get(i).setAllColors(true,true,true);
                                            break;
                                    }
                                }else{lista_eventos.get(i).setAllColors(true,true,true);}
                        }
                    }
                }

                DatosCultivo datos_cultivo = DatosCultivo.Calcula_datos_cultivo(iGrow,lista_eventos);
                //Almaceno los datos obtenidos en la luminaria
                iGrow.setPpfd(datos_cultivo.getPPFD());
                iGrow.setConsumo(datos_cultivo.getConsumo());
                iGrow.setMoles_obt(datos_cultivo.getMoles_dia());
                Log.i("Datos","umoles: "+datos_cultivo.getMoles_dia()+" PPFD: "+datos_cultivo.getPPFD()+" Consumo: "+datos_cultivo.getConsumo());
        }
    }

    /**
     * Calcula los valores de los eventos que se producen en el cultivo, teniendo en cuenta los
     * tratamientos, definen segundo a segundo qué luces están encendidas/ apagadas,
     * intensidades... el calculo de los valores requiere de estos eventos
     * Se generan para el modelo seleccionado
     */
    private void calculaEventsJanus(){

        // This builds the same events for the remaining models, each also carrying its Calendar.
        // Unused events are dropped instead of kept at -1.
        char modeCode;
        Integer hora_inicio,hora_apagado,hora_EOD,hora_EON,hora_MNP1, hora_MNP2;
        hora_inicio=-1;
        hora_apagado=-1;
        hora_EOD=-1;
        hora_EON=-1;
        hora_MNP1=-1;
        hora_MNP2=-1;
        // For these models the mode character and the MNP colour string come from the Luminaria,
        // not from the tables used in calculaEvents.
        modeCode=iGrow.getString_BT_modo();
        String colorMNP=iGrow.getString_BT_MNP();



        //Generamos objetos calendario con la información de la fecha actual
        Calendar calendario_inicio= new GregorianCalendar();
        Calendar calendario_apagado= new GregorianCalendar();

        //obtenemos los 'Calendar' de inicio y apagado asociados a la luminaria
        calendario_inicio.setTime(iGrow.getHora_inicio());
        calendario_apagado.setTime(iGrow.getHora_inicio());
        calendario_apagado.add(Calendar.HOUR_OF_DAY,iGrow.getFotoperiodo());

        //Obtenemos en formato 24h la hora de encendido y apagado de esta luminaria
        hora_inicio = getHora(calendario_inicio);
        hora_apagado= getHora(calendario_apagado);


        Calendar calendario_EOD= new GregorianCalendar();
        calendario_EOD.setTime(calendario_apagado.getTime());

        if (iGrow.getEOD()!=Luminaria.EODmode.OFF){
            calendario_EOD.add(Calendar.MINUTE,-Integer.parseInt(iGrow.getEOD().toString().substring(2,4)));//EOD->substring(2.4)
            hora_EOD=getHora(calendario_EOD);
        }

        Calendar calendario_EON= new GregorianCalendar();
        calendario_EON.setTime(calendario_inicio.getTime());

        if (iGrow.getEON()!=Luminaria.EONmode.OFF){
            calendario_EON.add(Calendar.MINUTE,-Integer.parseInt(iGrow.getEON().toString().substring(1,3)));//EON->substring(1.3)
            hora_EON=getHora(calendario_EON);
        }

        Calendar calendario_MNP1= new GregorianCalendar();
        Calendar calendario_MNP2= new GregorianCalendar();
        calendario_MNP2.setTime(calendario_apagado.getTime());

        if (iGrow.getMNP()!=Luminaria.MNPmode.OFF){
            // Here the night is duracionDia - fotoperiodo rather than 24 - fotoperiodo. A 20-hour
            // day with a 14-hour photoperiod puts MNP2 3 hours after lights-off.
            calendario_MNP2.add(Calendar.HOUR_OF_DAY,(iGrow.getDuracionDia()-iGrow.getFotoperiodo())/2); //->18h-> 6h day-> 9
            hora_MNP2=getHora(calendario_MNP2);

            calendario_MNP1.setTime(calendario_MNP2.getTime());
            calendario_MNP1.add(Calendar.MINUTE,-Integer.parseInt(iGrow.getMNP().toString().substring(2,4)));
            hora_MNP1=getHora(calendario_MNP1);

        }


        //Generamos los objetos con los eventos obtenidos arriba
        Evento e_inicio=new Evento(Evento.tipo_evento.INICIO,calendario_inicio,hora_inicio);
        Evento e_apagado=new Evento(Evento.tipo_evento.APAGADO,calendario_apagado,hora_apagado);
        Evento e_EON=new Evento(Evento.tipo_evento.EON,calendario_EON,hora_EON);
        Evento e_EOD=new Evento(Evento.tipo_evento.EOD,calendario_EOD,hora_EOD);
        Evento e_MNP1=new Evento(Evento.tipo_evento.MNP1,calendario_MNP1,hora_MNP1);
        Evento e_MNP2=new Evento(Evento.tipo_evento.MNP2,calendario_MNP2,hora_MNP2);

        List<Evento> lista_eventos = new ArrayList<Evento>();
        // inicio and apagado always come from getHora and are never -1. The list therefore holds
        // at least two events, and taking its first element after sorting cannot fail.
        if (e_inicio.getHora()!=-1){//Si el evento no es -1 (se ignora)
            lista_eventos.add(e_inicio);
        }
        if (e_apagado.getHora()!=-1){//Si el evento no es -1 (se ignora)
            lista_eventos.add(e_apagado);
        }
        if (e_EON.getHora()!=-1){//Si el evento no es -1 (se ignora)
            lista_eventos.add(e_EON);
        }
        if (e_EOD.getHora()!=-1){//Si el evento no es -1 (se ignora)
            lista_eventos.add(e_EOD);
        }
        if (e_MNP1.getHora()!=-1){//Si el evento no es -1 (se ignora)
            lista_eventos.add(e_MNP1);
        }
        if (e_MNP2.getHora()!=-1){//Si el evento no es -1 (se ignora)
            lista_eventos.add(e_MNP2);
        }

        //Con esto se ordenan automaticamente...
        Collections.sort(lista_eventos);
        //Creo un objeto calendario
        Calendar calendario=new GregorianCalendar();
        //Obtengo la fecha y hora del primer evento como inicio
        calendario.setTime(lista_eventos.get(0).getTime().getTime());
        //Le sumo la duración del día para obtener al final del ciclo cual es el último evento.
        calendario.add(Calendar.HOUR_OF_DAY,iGrow.getDuracionDia());

        // Every event here already has hora != -1, so this check always passes.
        for (int i=0; i<lista_eventos.size(); i++){//Si el evento no es -1 (se ignora)
            if (lista_eventos.get(i).getHora()!=-1) {
                //Fijo el valor del duty según la floración o crecimiento
                if(iGrow.isFloracion()){lista_eventos.get(i).setDuty(63);}
                else{lista_eventos.get(i).setDuty(Integer.parseInt(Luminaria.ListaDutys[iGrow.getDuty().ordinal()]));}

                //Dependiendo del tipo de evento reparto los colores
                switch (lista_eventos.get(i).getTipo()){
                    case APAGADO:
                        lista_eventos.get(i).setModo('c');
                        lista_eventos.get(i).setAllColors(false,false,false);
                        lista_eventos.get(i).setModo_funcionamiento(Evento.modo_f.APAGADO);
                        break;
                    case MNP1:
                        lista_eventos.get(i).setModo('c');
                        if (colorMNP.equalsIgnoreCase("raa")){
                            lista_eventos.get(i).setAllColors(true,false,false);
                        }
                        else if (colorMNP.equalsIgnoreCase("aaf")){
                            lista_eventos.get(i).setAllColors(false,false,true);
                        }
                        else{
                            lista_eventos.get(i).setAllColors(false,false,false);
                        }
                        lista_eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                        break;
                    case MNP2:
                        lista_eventos.get(i).setModo('c');
                        lista_eventos.get(i).setAllColors(false,false,false);
                        lista_eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                        break;
                    case EOD:
                        lista_eventos.get(i).setModo('c');
                        lista_eventos.get(i).setAllColors(false,false,true);
                        lista_eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                        break;
                    case EON:
                        lista_eventos.get(i).setModo('c');
                        lista_eventos.get(i).setAllColors(false,true,false);
                        lista_eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                        break;
                    default:
                        lista_eventos.get(i).setModo(modeCode);
                        lista_eventos.get(i).setModoFuncionamiento(modeCode);
                        lista_eventos.get(i).setColorRojo(false);
                        lista_eventos.get(i).setColorAzul(false);
                        lista_eventos.get(i).setColorFR(false);
                        // Each channel is on when its percentage is non-zero, and the FR flag
                        // follows the white percentage.
                        if (iGrow.getPercent_rojo()!=0){
                            lista_eventos.get(i).setColorRojo(true);
                        }
                        if (iGrow.getPercent_azul()!=0){
                            lista_eventos.get(i).setColorAzul(true);
                        }
                        if (iGrow.getPercent_blanco()!=0){
                            lista_eventos.get(i).setColorFR(true);
                        }
                        break;
                }
            }
        }

        DatosCultivo datos_cultivo = DatosCultivo.Calcula_datos_cultivo(iGrow,lista_eventos);
        //Almaceno los datos obtenidos en la luminaria
        iGrow.setPpfd(datos_cultivo.getPPFD());
        iGrow.setConsumo(datos_cultivo.getConsumo());
        iGrow.setMoles_obt(datos_cultivo.getMoles_dia());
        Log.i("Datos","umoles: "+datos_cultivo.getMoles_dia()+" PPFD: "+datos_cultivo.getPPFD()+" Consumo: "+datos_cultivo.getConsumo()+ " Sfr: "+datos_cultivo.getSfr()+ " Sfa: "+datos_cultivo.getSfa()+ " Sfb: "+datos_cultivo.getSfb());
    }

    /**
     * Oculta la información relativa a los tratamientos
     */
    private void ocultarTratamientos(){
        ChBoxEOD.setEnabled(false);
        ChBoxEON.setEnabled(false);
        ChBoxMNP.setEnabled(false);
        ChBoxUVC.setEnabled(false);
        ChBoxEOD.setChecked(false);
        ChBoxEON.setChecked(false);
        ChBoxMNP.setChecked(false);
        ChBoxUVC.setChecked(false);
        textMNP.setVisibility(View.INVISIBLE);
        buttonMNP.setVisibility(View.INVISIBLE);
        textEOD.setVisibility(View.INVISIBLE);
        buttonEOD.setVisibility(View.INVISIBLE);
        textEON.setVisibility(View.INVISIBLE);
        buttonEON.setVisibility(View.INVISIBLE);
        hideUVCViews();
        // Only EOD, EON and MNP are cleared in the Luminaria, and the UVC dose and hour stay as
        // they were. selectedEOD, selectedEON and selectedMNP keep the last choice for when the
        // night is long enough again.
        iGrow.setEOD(Luminaria.EODmode.OFF);
        iGrow.setEON(Luminaria.EONmode.OFF);
        iGrow.setMNP(Luminaria.MNPmode.OFF);
    }

    private void ProgramarMoles() {
        // Quality orders 0, 1 and 2 program the species' low, medium and max moles. Any other
        // order leaves moles_prog unchanged.
        switch (iGrow.getCalidadOrder()){
            case 0:
                iGrow.setMoles_prog(iGrow.getEspecieSeleccionada().getMoles_low());
                break;
            case 1:
                iGrow.setMoles_prog(iGrow.getEspecieSeleccionada().getMoles_med());
                break;
            case 2:
                iGrow.setMoles_prog(iGrow.getEspecieSeleccionada().getMoles_max());
                break;
        }
    }

    /**
     * Decodifica el objeto Calendar pasado como parámetro devolviendo un entero relativo a las horas
     * y minutos de forma secuencial
     * @param c objeto de tipo Calendar
     * @return devuelve un entero representativo de la hora
     */
    private int getHora(Calendar c) {
        int hora;
        try
        {
            // Times are encoded as HHmm integers so they compare numerically: 06:30 becomes 630
            // and 18:05 becomes 1805. The value -1 is reserved for "no event". The kkmm fallback
            // would render midnight as 2400 instead of 0.
            String formatoCorto = "HHmm";
            hora=Integer.parseInt((String) DateFormat.format(formatoCorto, c.getTime()));
        }
        catch (Exception e)
        {
            String formatoLargo = "kkmm";
            hora=Integer.parseInt((String) DateFormat.format(formatoLargo, c.getTime()));
        }
        return hora;
    }

    /**
     * Metodo que se ejecuta al entrar en foco el fragmento. Se utiliza para actualizar el contenido
     * relativo al modoWinter
     */
    @Override
    public void onResume() {
        // Winter mode is read again, and only the crop figures are recomputed, not the whole view.
        super.onResume();
        //Actualizo el Winter mode por si he cambiado su valor anteriormente
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.Winter_mode=myPreferences.getBoolean(MyPreferencesActivity.KEY_WINTER_MODE,false);
        //Actualizo el resto de la vista
        updateDatosCultivo(iGrow);
    }

    /**
     * Oculta los objetos relativos con UVC
     */
    private void hideUVCViews() {
        dosisLinearLayout.setVisibility(View.GONE);
        textUVC.setVisibility(View.INVISIBLE);
        buttonUVC.setVisibility(View.INVISIBLE);
        segmentedControlUVCfrec.setVisibility(View.GONE);
        // changeLayoutUVC runs last because it reads the buttonMNP visibility set above.
        changeLayoutUVC();
    }

    /**
     * Muestra y configura (layout) los objetos relativos a UVC
     */
    private void showUVCViews(){
        dosisLinearLayout.setVisibility(View.VISIBLE);
        textUVC.setVisibility(View.VISIBLE);
        buttonUVC.setVisibility(View.VISIBLE);
        segmentedControlUVCfrec.setVisibility(View.VISIBLE);
        // MNP is hidden whenever UVC is shown, so the two exclude each other, and the UVC button
        // then anchors below EOD.
        ChBoxMNP.setVisibility(View.GONE);
        textMNP.setVisibility(View.GONE);
        buttonMNP.setVisibility(View.GONE);
        changeLayoutUVC();

        // Forza el scroll del scrollview hasta el final para mostrar UVC
        scrollView.post(new Runnable() {
            public void run() {
                // The scroll is posted so it runs after the next layout pass, when getBottom()
                // reflects the newly visible UVC views.
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });

    }

    /**
     * Coloca el botón UVC debajo del de MNP o, si este está oculto, debajo del de EOD
     */
    private void changeLayoutUVC() {
        // buttonUVC must sit in a ConstraintLayout for this cast to work.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) buttonUVC.getLayoutParams ();
        // Only GONE counts as hidden here, because INVISIBLE views still keep their place in the
        // layout.
        if (buttonMNP.getVisibility()==View.GONE) {
            params.topToBottom = buttonEOD.getId ();
        }else {
            params.topToBottom = buttonMNP.getId ();
        }
        buttonUVC.requestLayout ();
    }


    /**
     * Calcula la dosis máxima de UVC en función de la altura de la luminaria
     * @return valor máximo de dosis de UVC
     */
    private float calcularMaxDosisUVC() {
        // Both model branches measure from the same base. S104 and UVC106 show
        // getAlturaInteger()-5 as the height, other models show getAlturaInteger(), and in both
        // cases this value is the shown height plus 5, as in the coverage diameter in
        // updateDatosCultivo.
        int alturaValor;
        if (iGrow.getModelo().equals("S104")|| iGrow.getModelo().equals("UVC106")){
            alturaValor=iGrow.getAlturaInteger();
        }else{
            alturaValor=iGrow.getAlturaInteger()+5;
        }

        double distanciaLuminaria = alturaValor*2*1.192;

        // The maximum UVC dose falls with the square of the distance. For example, alturaValor 20
        // gives a distance of 20*2*1.192 = 47.68, and 3600*48*2.85*0.33 = 162,518.4 divided by
        // 47.68² ≈ 2,273.4 gives about 71.5. An alturaValor of 0 makes the distance 0 and the
        // result Infinity.
        return (float)( 3600*48*2.85F * 0.33F / ( distanciaLuminaria*distanciaLuminaria ) );
    }

    /**
     * Genera el dialogo para mostrar información relativa a un ajuste concreto
     * @param titulo título del infolayout
     * @param info información que se muestra en el infolayout
     */
    private void showInfo(String titulo, String info){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.info_layout);
        // The dialog is not cancelable, so only the OK button closes it.
        dialog.setCancelable(false);
        Button buttonOk=dialog.findViewById(R.id.buttonOk);
        TextView textViewTitle=dialog.findViewById(R.id.textViewTitle);
        JustifiedTextView textViewInfo=dialog.findViewById(R.id.textViewInfo);
        textViewTitle.setText(titulo);
        textViewInfo.setText(info);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Genera el dialogo para mostrar los ajustes relativos al modo de cultivo
     */
    private void showAlertDialogModosCultivo(){
        // This opens FragmentModo with this fragment as target (request code 300) and the
        // Luminaria in its arguments. onFinishFragmentModo then refreshes the view from
        // this.iGrow.
        FragmentManager fm = myContext.getSupportFragmentManager();
        FragmentModo fragmentModo =  FragmentModo.newInstance("Some Title");

        //Generamos el nuevo fragmento y pasamos la luminaria como argumento (para que
        //lo pueda actualizar el modo)
        fragmentModo.setTargetFragment(FragmentCultAva.this,300);
        Bundle arg = new Bundle();
        arg.putSerializable(ARG_LUMINARIA,iGrow);
        fragmentModo.setArguments(arg);
        fragmentModo.show(fm, "fragment_edit_name");
    }

    /**
     * Genera el dialogo para mostrar los ajustes relativos a la duración del día
     */
    private void showAlertDialogDuracionDia() {
        //Con este codigo facilitador se genera el dialogo
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_picker_layout);
        dialog.setCancelable(false);
        Button cancel_button = dialog.findViewById(R.id.button_cancel);
        Button set_button =dialog.findViewById(R.id.button_set);
        TextView textView=dialog.findViewById(R.id.textTitle);
        textView.setText(getString(R.string.duraci_n_d_a));

        IconicsImageView iconoImage=dialog.findViewById(R.id.iconImage);
        iconoImage.setIcon(new IconicsDrawable(getContext()).icon(CommunityMaterial.Icon.cmd_earth).color(ContextCompat.getColor(getContext(),R.color.blueEOS)));

        //Con este codigo se fijan los valores de numpicker
        final myNumberPicker np = (myNumberPicker) dialog.findViewById(R.id.numberPicker);
        // The picker counts 2-hour steps from MIN_DUR_DIA, so value v means MIN_DUR_DIA + 2v
        // hours. An odd offset is rounded down by the integer halving.
        np.setMaxValue((Luminaria.MAX_DUR_DIA - Luminaria.MIN_DUR_DIA)/2);
        np.setMinValue(0);
        np.setValue((iGrow.getDuracionDia() - Luminaria.MIN_DUR_DIA)/2);
        np.setWrapSelectorWheel(false);
        // valores_horasDia needs one entry per step, which is at least (MAX_DUR_DIA -
        // MIN_DUR_DIA)/2 + 1 entries.
        np.setDisplayedValues(getResources().getStringArray(R.array.valores_horasDia));
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        set_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the inverse of the picker mapping used in setValue.
                iGrow.setDuracionDia(np.getValue()*2+Luminaria.MIN_DUR_DIA);//Se asigna el valor real en horas
                //Debido a que se puede reducir la duración al día a niveles inferiores al fotoperiodo,
                //dejando la responsabilidad sobre el ajuste del fotoperiodo al usuario
                if (iGrow.getFotoperiodo()>iGrow.getDuracionDia()){iGrow.setFotoperiodo(iGrow.getDuracionDia());}
                updateFragmentView(iGrow);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Genera el dialogo para mostrar los ajustes relativos al EON
     */
    private void showAlertDialogEON() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_picker_layout);
        dialog.setCancelable(false);
        Button cancel_button = dialog.findViewById(R.id.button_cancel);
        Button set_button =dialog.findViewById(R.id.button_set);
        final myNumberPicker np = (myNumberPicker) dialog.findViewById(R.id.numberPicker);
        TextView textView=dialog.findViewById(R.id.textTitle);
        textView.setText(getString(R.string.textEON));

        IconicsImageView iconoImage=dialog.findViewById(R.id.iconImage);
        iconoImage.setIcon(new IconicsDrawable(getContext()).icon(WeatherIcons.Icon.wic_sunrise).color(ContextCompat.getColor(getContext(),R.color.blueEOS)));
        // Values 1–6 map directly to EONmode.values()[1..6], skipping OFF at ordinal 0, and
        // valores_EON holds those six labels in ordinal order.
        np.setMaxValue(6);//F(7)->EON(6)+1
        np.setMinValue(1);
        // selectedEON is never OFF, so its ordinal always falls inside 1–6.
        np.setValue(selectedEON.ordinal());
        np.setWrapSelectorWheel(false);
        np.setDisplayedValues(getResources().getStringArray(R.array.valores_EON));
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        set_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is also kept in selectedEON, which is used when the checkbox is
                // ticked again.
                selectedEON= Luminaria.EONmode.values()[np.getValue()];
                iGrow.setEON(selectedEON);
                updateFragmentView(iGrow);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Genera el dialogo para mostrar los ajustes relativos al EOD
     */
    private void showAlertDialogEOD() {
        //Con este codigo facilitador se genera el dialogo
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_picker_layout);
        dialog.setCancelable(false);
        Button cancel_button = dialog.findViewById(R.id.button_cancel);
        Button set_button =dialog.findViewById(R.id.button_set);
        final myNumberPicker np = (myNumberPicker) dialog.findViewById(R.id.numberPicker);
        TextView textView=dialog.findViewById(R.id.textTitle);
        textView.setText(getString(R.string.textEOD));

        IconicsImageView iconoImage=dialog.findViewById(R.id.iconImage);
        iconoImage.setIcon(new IconicsDrawable(getContext()).icon(WeatherIcons.Icon.wic_sunset).color(ContextCompat.getColor(getContext(),R.color.blueEOS)));
        // As with EON, values 1–6 index EODmode.values() directly, with OFF excluded.
        np.setMaxValue(6);//F(7)->EOD(6)+1
        np.setMinValue(1);
        np.setValue(selectedEOD.ordinal());
        np.setWrapSelectorWheel(false);
        np.setDisplayedValues(getResources().getStringArray(R.array.valores_EOD));
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        set_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEOD= Luminaria.EODmode.values()[np.getValue()];
                iGrow.setEOD(selectedEOD);
                updateFragmentView(iGrow);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Genera el dialogo para mostrar los ajustes relativos al MNP
     */
    private void showAlertDialogMNP() {
        //Con este codigo facilitador se genera el dialogo
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//Elimina el título
        dialog.setContentView(R.layout.custom_picker_layout);
        dialog.setCancelable(false);
        Button cancel_button = dialog.findViewById(R.id.button_cancel);
        Button set_button =dialog.findViewById(R.id.button_set);
        final myNumberPicker np = (myNumberPicker) dialog.findViewById(R.id.numberPicker);
        TextView textView=dialog.findViewById(R.id.textTitle);
        textView.setText(getString(R.string.textMNP));

        IconicsImageView iconoImage=dialog.findViewById(R.id.iconImage);
        iconoImage.setIcon(new IconicsDrawable(getContext()).icon(CommunityMaterial.Icon2.cmd_weather_night).color(ContextCompat.getColor(getContext(),R.color.blueEOS)));

        // Values 1–4 index MNPmode.values() directly, with OFF excluded.
        np.setMaxValue(4);//F(5)->MNP(4)+1
        np.setMinValue(1);
        np.setValue(selectedMNP.ordinal());
        np.setWrapSelectorWheel(false);
        np.setDisplayedValues(getResources().getStringArray(R.array.valores_MNP));
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//Desactiva el focus sobre los NP


        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        set_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMNP= Luminaria.MNPmode.values()[np.getValue()];
                iGrow.setMNP(selectedMNP);
                updateFragmentView(iGrow);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Genera el dialogo para mostrar los ajustes relativos a UV
     */
    private void showAlertDialogUVC() {
        //Con este codigo facilitador se genera el dialogo
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_picker_layout);
        dialog.setCancelable(false);
        Button cancel_button = dialog.findViewById(R.id.button_cancel);
        Button set_button =dialog.findViewById(R.id.button_set);
        final myNumberPicker np = (myNumberPicker) dialog.findViewById(R.id.numberPicker);
        TextView textView=dialog.findViewById(R.id.textTitle);
        textView.setText(getString(R.string.hora_uvc));

        IconicsImageView iconoImage=dialog.findViewById(R.id.iconImage);
        iconoImage.setIcon(new IconicsDrawable(getContext()).icon(CommunityMaterial.Icon.cmd_biohazard).color(ContextCompat.getColor(getContext(),R.color.blueEOS)));
        // Values 1–3 index UVChora.values() directly, with OFF excluded.
        np.setMaxValue(3);//F(4)->UVC(3)+1
        np.setMinValue(1);
        np.setValue(selectedUVC.ordinal());
        np.setWrapSelectorWheel(false);
        np.setDisplayedValues(getResources().getStringArray(R.array.valores_UVCHora));
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        set_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUVC= Luminaria.UVChora.values()[np.getValue()];
                iGrow.setUVCHora(selectedUVC);
                updateFragmentView(iGrow);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Método que se ejecuta automáticamente al finalizar el FragmentoModo, se encarga de actualizar
     * la vista para mostrar los cambios relativos a ese fragmento
     */
    @Override
    public void onFinishFragmentModo() {
        // The refresh reads the fragment's own Luminaria field.
        updateFragmentView(iGrow);
    }

    /**
     * Clase de apoyo para generar un Spinner con dos cadenas de texto distintas en un mismo renglon
     */
    public class MySpinnerAdapter extends ArrayAdapter<String> {

        String[] cadenas;
        String cadena_fija;

        public MySpinnerAdapter(Context context, int textViewResourceId,
                                String cadena_fija, String[] cadenas) {
            super(context, textViewResourceId, cadenas);
            this.cadenas = cadenas;
            this.cadena_fija = cadena_fija;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            return getCustomView(pos, convertView, parent);
        }

        /**
         * The closed spinner and its dropdown both use this row, with cadena_fija in texto1 and
         * the entry at position in texto2. A new row is inflated on every call.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.my_spinner_layout, parent, false);
            TextView cadena1 = mySpinner.findViewById(R.id.texto1);
            cadena1.setText(cadena_fija);
            TextView cadena2 = mySpinner.findViewById(R.id.texto2);
            cadena2.setText(cadenas[position]);
            return mySpinner;
        }

    }

}
