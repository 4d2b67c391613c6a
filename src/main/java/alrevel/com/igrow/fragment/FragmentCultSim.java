/*
 * Shows a simplified growing view for one Luminaria model and keeps that model and the screen in
 * step. The model arrives through the fragment arguments, and updateFragmentView is the refresh
 * path: it draws species, photoperiod, height and quality, then recomputes the day's light events
 * and stores PPFD, consumption and obtained moles back on the model. User input from the two
 * segmented controls and the height bar edits the same model and calls updateFragmentView again,
 * while the tag strings "Code" and "UI" tell selections made by code apart from the user's. Swipes
 * and taps on the species image go to the host activity through onFragmentCultSimListener, and
 * getLuminaria hands the adjusted model back.
 */
package alrevel.com.igrow.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import alrevel.com.igrow.R;
import alrevel.com.igrow.auxiliar.OnSwipeTouchListener;
import alrevel.com.igrow.auxiliar.VerticalSeekBar;
import alrevel.com.igrow.auxiliar.fotoperiodView;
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
 * Holds one model instance in iGrowSim; the view fields are bound in onCreateView, so
 * updateFragmentView and getLuminaria can only run after the view has been created.
 */
public class FragmentCultSim extends Fragment {
    /**
     * Bundle key under which the caller stores a Serializable Luminaria; onCreateView reads it
     * back.
     */
    public final static String ARG_LUMINARIA = "ARG_LUMINARIA";
    /**
     * Both segmented controls are public fields; each one's tag holds "", "Code" or "UI" to record
     * who made the last selection, and the listeners and updateFragmentView read it.
     */
    public SegmentedControl segmentCalidad;
    public SegmentedControl segmentFloracion;
    private TextView textEspecie;
    private TextView textAltura;
    private TextView textArea;
    private TextView textAviso;
    private RatingBar ratingLuz;
    private RatingBar ratingRiego;
    /**
     * Photoperiod widget whose init and end positions are hours of the day; end minus init is the
     * number of light hours written to the model.
     */
    private fotoperiodView fotoperiodo;
    private VerticalSeekBar alturaBar;
    /**
     * The model edited by every listener; updateFragmentView replaces it with its argument, and
     * both event calculators read and write it.
     */
    private Luminaria iGrowSim;
    private ImageView imagenEspecie;

    /**
     * Host activity, set in onAttach and cleared in onDetach; the image touch listener calls it
     * without a null check.
     */
    private onFragmentCultSimListener mCallback;

    /**
     * Casts the attaching context to the listener interface. A context that is not an Activity
     * leaves activity null, and casting null does not throw, so mCallback ends up null in that
     * case; an Activity that lacks the interface throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;

        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        try {
            mCallback = (onFragmentCultSimListener) activity;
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
     * Creates the fragment without arguments, so a Bundle holding ARG_LUMINARIA has to be set
     * before the view is created.
     */
    public static FragmentCultSim newInstance() {
        return new FragmentCultSim();
    }

    /**
     * Writes the current screen choices into the model and returns that same instance. Flowering
     * comes from the segment position, the start hour and light hours from the photoperiod widget,
     * and the rest are fixed values; it does not rerun the event calculation.
     */
    public Luminaria getLuminaria() {

        // Position 0 means vegetative and 1 flowering; any other position keeps the flag the model
        // already had.
        switch (segmentFloracion.getSelectedAbsolutePosition()) {
            case 0:
                iGrowSim.setFloracion(false);
                break;

            case 1:
                iGrowSim.setFloracion(true);
                break;
        }

        Calendar calendar = Calendar.getInstance();
        Time hora_inicio = new Time(0);
        // Start time in ms after the epoch, less the zone's offset from UTC on that day, so that
        // it reads back in local time as the init position. Example: init position 6 gives
        // 6*3,600,000 = 21,600,000 ms; at UTC+1 this becomes 18,000,000, which is 06:00 local.
        hora_inicio.setTime((fotoperiodo.getInitPosition() * 60 * 60 * 1000) -
                calendar.getTimeZone().getOffset(0));
        iGrowSim.setHora_inicio(hora_inicio);

        // Light hours are end minus init: a widget at 6 and 18 gives 12.
        iGrowSim.setFotoperiodo(fotoperiodo.getEndPosition() - fotoperiodo.getInitPosition());
        iGrowSim.setDuracionDia(24);

        // Flowering switches the MNP mode off, while vegetative growth uses RO05.
        iGrowSim.setEOD(Luminaria.EODmode.FR10);
        iGrowSim.setEON(Luminaria.EONmode.A10);
        if (iGrowSim.isFloracion()) {
            iGrowSim.setMNP(Luminaria.MNPmode.OFF);
        } else {
            iGrowSim.setMNP(Luminaria.MNPmode.RO05);
        }

        iGrowSim.setModo(Luminaria.modo_func.CPM1);
        iGrowSim.setFrecuencia(Luminaria.frecuencias.H02);
        iGrowSim.setDuty(Luminaria.dutys.D50);
        iGrowSim.setDosisUVC(0.0F);
        iGrowSim.setUVCHora(Luminaria.UVChora.OFF);
        iGrowSim.setUVCfrec(1);

        iGrowSim.setPercent_blanco(100);
        iGrowSim.setPercent_rojo(100);
        iGrowSim.setPercent_azul(100);
        iGrowSim.percent_rojo_crec = 100;

        return iGrowSim;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, binds widgets, reads the model from the arguments and draws it once with
     * updateFragmentView before any listener is attached, so that first draw cannot reach the
     * selection or seek bar listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cult_simple, container, false);
        // getArguments must not be null here and must hold a Luminaria under ARG_LUMINARIA; the
        // cast fails for any other Serializable.
        iGrowSim = (Luminaria) getArguments().getSerializable(ARG_LUMINARIA);

        textEspecie = rootView.findViewById(R.id.textEspecieSim);
        textAltura = rootView.findViewById(R.id.textAlturaSim);
        textArea = rootView.findViewById(R.id.textAreaSim);
        textAviso = rootView.findViewById(R.id.textAvisoAltura);
        ratingLuz = rootView.findViewById(R.id.ratingBarLuz);
        ratingRiego = rootView.findViewById(R.id.ratingBarRiego);

        fotoperiodo = (fotoperiodView) rootView.findViewById(R.id.fotoperiodo);
        alturaBar = rootView.findViewById(R.id.seekBar);


        imagenEspecie = rootView.findViewById(R.id.imagenEspecie);
        // Set the ImageView to be clickable.
        imagenEspecie.setClickable(true);

        segmentCalidad = rootView.findViewById(R.id.segmented_control_calidad);
        segmentCalidad.setSegmentVerticalMargin(15);
        segmentCalidad.setRadiusForEverySegment(true);
        segmentCalidad.notifyConfigIsChanged();
        // An empty tag means neither code nor user has selected yet, so the first
        // updateFragmentView is free to choose the segment.
        segmentCalidad.setTag("");

        segmentFloracion = rootView.findViewById(R.id.segmented_control_floracion);
        segmentFloracion.setSegmentHorizontalMargin(32);
        segmentFloracion.setRadiusForEverySegment(true);
        segmentFloracion.notifyConfigIsChanged();
        segmentFloracion.setTag("");

        // Because both tags start empty, this first draw selects both segments from the model and
        // leaves both tags at "Code".
        updateFragmentView(iGrowSim);


        // Right and left swipes and a tap are forwarded to the host; vertical swipes are ignored.
        imagenEspecie.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                mCallback.onEspecieImageRightSwipe();
            }

            @Override
            public void onSwipeLeft() {
                mCallback.onEspecieImageLeftSwipe();
            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }

            @Override
            public void onClick() {
                mCallback.onEspecieImageClick();
            }
        });

        // Keeps the flowering flag in step with the user's choice and redraws, which recomputes
        // photoperiod and events for the new phase.
        segmentFloracion.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SegmentViewHolder segmentViewHolder, boolean isSelected, boolean isReselected) {
                // A "Code" tag means the selection came from updateFragmentView; this callback
                // only clears the tag so the next one is treated as the user's, and the model is
                // left alone.
                if (segmentFloracion.getTag().equals("Code")) {
                    segmentFloracion.setTag("");
                } else {
                    // Only callbacks flagged isSelected and not reselected change the model.
                    // Setting the tag to "UI" stops updateFragmentView from overriding the user's
                    // choice. Nothing shown here resets "UI", so later updates leave this segment
                    // as the user chose.
                    if (isSelected && !isReselected) {
                        segmentFloracion.setTag("UI");
                        switch (segmentFloracion.getSelectedAbsolutePosition()) {
                            case 0:
                                iGrowSim.setFloracion(false);
                                break;

                            case 1:
                                iGrowSim.setFloracion(true);
                                break;
                        }

                        updateFragmentView(iGrowSim);

                    }


                }


            }

        });

        // Maps the quality segment onto the model's quality letter and mole target, then redraws
        // so the warning compares the new target with the recomputed moles.
        segmentCalidad.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(SegmentViewHolder segmentViewHolder, boolean isSelected, boolean isReselected) {

                // Same one-shot "Code" handling as the flowering control.
                if (segmentCalidad.getTag().equals("Code")) {
                    segmentCalidad.setTag("");
                    Log.i("VCR:CAL", "Fuera por Tag");
                } else {
                    if (isSelected && !isReselected) {
                        segmentCalidad.setTag("UI");
                        // Position 0 sets 'm' and position 1 sets 'h'; other positions keep the
                        // old letter.
                        switch (segmentCalidad.getSelectedAbsolutePosition()) {
                            case 0:
                                iGrowSim.setCalidad('m');
                                Log.i("VCR:CAL", "Buena - Bajo Consumo");
                                break;

                            case 1:
                                iGrowSim.setCalidad('h');
                                Log.i("VCR:CAL", "Excelente");
                                break;
                        }

                        // getCalidadOrder picks which species mole target becomes moles_prog: 0
                        // low, 1 med, 2 max; any other order leaves moles_prog as it was.
                        // updateTextAltura later compares moles_obt against this value.
                        switch (iGrowSim.getCalidadOrder()) {
                            case 0:
                                iGrowSim.setMoles_prog(iGrowSim.getEspecieSeleccionada().getMoles_low());
                                break;
                            case 1:
                                iGrowSim.setMoles_prog(iGrowSim.getEspecieSeleccionada().getMoles_med());
                                break;
                            case 2:
                                iGrowSim.setMoles_prog(iGrowSim.getEspecieSeleccionada().getMoles_max());
                                break;
                        }


                        updateFragmentView(iGrowSim);
                    }


                }

            }
        });

        // Each progress change becomes the model's height index and triggers a full redraw and
        // event recalculation, whatever fromUser says.
        alturaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                iGrowSim.setAltura(progress);
                updateFragmentView(iGrowSim);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return rootView;
    }


    /**
     * Redraws the whole screen from the given model and adopts it as iGrowSim. Steps run in a
     * fixed order: species visuals, flowering segment, photoperiod, event calculation, height and
     * area, quality segment, warning text, then the fixed lamp settings. The photoperiod has to be
     * written to the model before the calculators run, since they read hora_inicio and fotoperiodo
     * from it.
     */
    public void updateFragmentView(Luminaria luminaria) {
        iGrowSim = luminaria;

        //Actualizar imagen, nombre y rating de la especie
        String nombreFoto = luminaria.getEspecieSeleccionada().getPhotoName();
        String mPackageName = getActivity().getApplicationContext().getPackageName();
        // Looks the drawable up by name; getIdentifier returns 0 when no drawable has that name.
        int imageResource = getResources().getIdentifier(mPackageName + ":drawable/" + nombreFoto, null, null);

        // Recycles the bitmap currently shown, unless it is already recycled, before decoding the
        // next one, so repeated redraws release the previously decoded image.
        Drawable image = imagenEspecie.getDrawable();
        if (image instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) image);
            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }


        imagenEspecie.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageResource));
        ratingRiego.setRating(luminaria.getEspecieSeleccionada().getRiego());
        ratingLuz.setRating(luminaria.getEspecieSeleccionada().getLuz());
        textEspecie.setText(luminaria.getEspecieSeleccionada().getNombre());


        // While the tag is "UI" the user's choice wins and the segment is not moved; otherwise it
        // follows the model and the tag becomes "Code" so the listener treats the next callback as
        // coming from code.
        if (!segmentFloracion.getTag().equals("UI")) {
            // Segmento 0 = vegetación, segmento 1 = floración
            if (luminaria.isFloracion()) {
                segmentFloracion.setSelectedSegment(1);
            } else {
                segmentFloracion.setSelectedSegment(0);
            }

            segmentFloracion.setTag("Code");
        }


        //Actualizar fotoperiodo, altura y calidad de luz.
        char tiposDia = luminaria.getEspecieSeleccionada().getTipoDia();

        // The species day type fixes the light window: 'a' 04 to 24 (20 h), 'b' 06 to 24 (18 h),
        // 'c' 12 h when flowering and 18 h otherwise, 'l' the reverse, and anything else 06 to 18
        // (12 h). Each label's hour count is written by hand to match end minus init, so both must
        // change together.
        switch (tiposDia) {
            case 'a':
                fotoperiodo.setInitPosition(4);
                fotoperiodo.setEndPosition(24);
                fotoperiodo.setText("20 " + getString(R.string.horas_luz));
                break;
            case 'b':
                fotoperiodo.setInitPosition(6);
                fotoperiodo.setEndPosition(24);
                fotoperiodo.setText("18 " + getString(R.string.horas_luz));
                break;
            case 'c':
                if (iGrowSim.isFloracion()) {
                    fotoperiodo.setInitPosition(6);
                    fotoperiodo.setEndPosition(18);
                    fotoperiodo.setText("12 " + getString(R.string.horas_luz));
                } else {
                    fotoperiodo.setInitPosition(6);
                    fotoperiodo.setEndPosition(24);
                    fotoperiodo.setText("18 " + getString(R.string.horas_luz));
                }
                break;
            case 'l':
                if (iGrowSim.isFloracion()) {
                    fotoperiodo.setInitPosition(6);
                    fotoperiodo.setEndPosition(24);
                    fotoperiodo.setText("18 " + getString(R.string.horas_luz));
                } else {
                    fotoperiodo.setInitPosition(6);
                    fotoperiodo.setEndPosition(18);
                    fotoperiodo.setText("12 " + getString(R.string.horas_luz));
                }
                break;
            default:
                fotoperiodo.setInitPosition(6);
                fotoperiodo.setEndPosition(18);
                fotoperiodo.setText("12 " + getString(R.string.horas_luz));
                break;
        }
        //Actualización Fotoperiodo en Objeto luminaria
        Calendar calendar = Calendar.getInstance();
        // Same local-time start computation as in getLuminaria; with init 4 the start reads back
        // as 04:00 local.
        Time hora_inicio = new Time(0);
        hora_inicio.setTime((fotoperiodo.getInitPosition() * 60 * 60 * 1000) -
                calendar.getTimeZone().getOffset(0));
        luminaria.setHora_inicio(hora_inicio);

        // Example: day type 'b' gives 24 - 6 = 18 light hours.
        luminaria.setFotoperiodo(fotoperiodo.getEndPosition() -
                fotoperiodo.getInitPosition());

        // The event calculators read iGrowSim, which is now the argument. They must run before
        // updateTextAltura, which compares the moles_obt they store.
        if (luminaria.getModelo().equals("S104") || luminaria.getModelo().equals("UVC106")) {
            calculaEvents();
        } else {
            calculaEventsJanus();
        }

        // Displayed height in cm is read from the first three characters of the height table entry
        // at the model's height index, so each entry must start with three digits and the index
        // must lie inside the table. The S104 and UVC106 value is shifted down 5: an entry
        // starting "045" shows 40 cm there and 45 cm for other models.
        final int altura_act;
        if (luminaria.getModelo().equals("S104") || luminaria.getModelo().equals("UVC106")) {
            altura_act = Integer.valueOf(Luminaria.ListaAlturas2SendS104[luminaria.getAltura()].toString().substring(0, 3)) - 5;
        } else {
            altura_act = Integer.valueOf(Luminaria.ListaAlturas2SendJanus[luminaria.getAltura()].toString().substring(0, 3));
        }

        // The area side grows linearly with height: with 40 cm, (40 + 5) * 2 * 0.839 = 75.51,
        // shown as "75x75 cm" after truncation. For S104 and UVC106 the +5 cancels the -5 above,
        // so the side comes from the raw table value.
        double area = ((altura_act + 5) * 2) * 0.839;
        Spannable tAlturaText = new SpannableString(Integer.toString(altura_act) + " cm ");
        Spannable tAreaText = new SpannableString(Integer.toString((int) area) + "x" + Integer.toString((int) area) + " cm");
        // Only the numbers are bold; the plain labels are set first and the bold spans appended to
        // them.
        tAlturaText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tAlturaText.length(), 0);
        tAreaText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tAreaText.length(), 0);

        textAltura.setText(getString(R.string.altura) + " ");
        textAltura.append(tAlturaText);
        textArea.setText(getString(R.string.area) + " ");
        textArea.append(tAreaText);


        // The bar goes up to 16, so larger height indices show at the end of the bar while the
        // model keeps its own value.
        if (luminaria.getAltura() < 16) {
            alturaBar.silentlySetProgres(luminaria.getAltura());
        } else {
            alturaBar.silentlySetProgres(16);
        }


        // Quality orders 0 and 1 both select the first segment and any higher order the second.
        if (!segmentCalidad.getTag().equals("UI")) {
            if (luminaria.getCalidadOrder() <= 1) {
                segmentCalidad.setSelectedSegment(0);
            } else {
                segmentCalidad.setSelectedSegment(1);
            }

            segmentCalidad.setTag("Code");
        }


        // Actualizar texto altura
        updateTextAltura();
        // These settings are written after the event calculation and the warning, so this call
        // computed with the values the model held on entry and the new ones take effect in the
        // next redraw.
        luminaria.setEOD(Luminaria.EODmode.FR10);
        luminaria.setEON(Luminaria.EONmode.A10);
        if (luminaria.isFloracion()) {
            luminaria.setMNP(Luminaria.MNPmode.OFF);
        } else {
            luminaria.setMNP(Luminaria.MNPmode.RO05);
        }

        luminaria.setModo(Luminaria.modo_func.CPM1);
        luminaria.setFrecuencia(Luminaria.frecuencias.H02);
        luminaria.setDuty(Luminaria.dutys.D50);
        // Reset after updateTextAltura, so a model arriving with cultivoExp at 0 or above still
        // shows the red warning once.
        luminaria.setCultivoExp(-1);


    }

    /**
     * Chooses the warning text and colour from the model, first match wins: an active cultivoExp,
     * then NO_PROG mode, then moles_obt against the target moles_prog. It has to run after a
     * calculator has stored moles_obt, otherwise it compares a stale value.
     */
    private void updateTextAltura() {

        if (iGrowSim.getCultivoExp() >= 0) {
            textAviso.setText(R.string.textCultExpAct);
            textAviso.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.miRojo));
        } else if (iGrowSim.getModo() == Luminaria.modo_func.NO_PROG) {
            textAviso.setText(R.string.textCultNoProg);
            textAviso.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.miRojo));

        } else {

            // A moles_obt of -1 is treated as not yet computed and gets the initial orange text.
            if (iGrowSim.getMoles_obt() == -1) {
                textAviso.setText(R.string.textAvisoIni);
                textAviso.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.orangeSun));

            } else if (iGrowSim.getMoles_obt() < iGrowSim.getMoles_prog() * 0.90) {
                // The accepted band is 90 % to 105 % of moles_prog: with a target of 20, below 18
                // gives igrow_demasiado_alto in red, above 21 gives igrow_demasiado_bajo in
                // orange, and values between show textAlturaCorrecta in green.
                textAviso.setText(R.string.igrow_demasiado_alto);
                textAviso.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.miRojo));


            } else if (iGrowSim.getMoles_obt() > iGrowSim.getMoles_prog() * 1.05) {
                textAviso.setText(R.string.igrow_demasiado_bajo);
                textAviso.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.orangeSun));


            } else {
                textAviso.setText(R.string.textAlturaCorrecta);
                textAviso.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.miVerde));


            }


        }


    }

    /**
     * Shows a short custom toast centred vertically, with the message text and an icon decoded
     * from the given drawable resource id; toast_layout must contain the text and icono_toast
     * views.
     */
    private void msg(String mensaje, int icono) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.text);
        text.setText(mensaje);
        ImageView icono_toast = layout.findViewById(R.id.icono_toast);
        icono_toast.setImageBitmap(BitmapFactory.decodeResource(getResources(), icono));
        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();


    }


    /**
     * Callbacks the host activity has to implement; onAttach casts to it and the species image
     * listener calls them on right swipe, left swipe and tap.
     */
    public interface onFragmentCultSimListener {
        void onEspecieImageRightSwipe();

        void onEspecieImageLeftSwipe();

        void onEspecieImageClick();
    }

    /**
     * Builds the daily event list for S104 and UVC106 lamps from the model and stores the
     * resulting PPFD, consumption and daily moles on it. Times are HHmm integers from getHora,
     * with -1 meaning the event is absent. Events left at -1 are still added to the list but get
     * no mode, colour or duty here.
     */
    private void calculaEvents() {
        // Held as an int and cast to char when written into the events.
        int modoFuncionamiento = 0; //Queremos generar char.
        Integer hora_NEWDAY, hora_INICIO, hora_APAGADO, hora_EOD, hora_EON, hora_MNP1, hora_MNP2;
        hora_NEWDAY = hora_INICIO = hora_APAGADO = hora_EOD = hora_EON = hora_MNP1 = hora_MNP2 = -1;
        String colorMNP = "aaa";

        Calendar hora_tmp = new GregorianCalendar();
        Calendar hora_tmp_fin = new GregorianCalendar();

        // A 24 h photoperiod means lights on from midnight with no switch-off, so APAGADO stays
        // -1.
        if (iGrowSim.getFotoperiodo() == 24) {
            hora_NEWDAY = 0;
            hora_INICIO = 0;
            hora_APAGADO = -1;
            hora_tmp.set(Calendar.HOUR_OF_DAY, 0);
            hora_tmp.set(Calendar.MINUTE, 0);
        } else {
            // Otherwise on and off are the start time and start plus light hours: start 06:00 with
            // 12 h gives 600 and 1800; start 20:00 with 12 h gives 2000 and 800.
            hora_tmp.setTime(iGrowSim.getHora_inicio());
            hora_tmp_fin.setTime(iGrowSim.getHora_inicio());
            hora_tmp_fin.add(Calendar.HOUR_OF_DAY, iGrowSim.getFotoperiodo());

            hora_INICIO = getHora(hora_tmp);
            hora_APAGADO = getHora(hora_tmp_fin);
            hora_NEWDAY = 0;
        }

        // EOD starts before switch-off by the minutes in characters 2 and 3 of the mode name; FR10
        // gives 10, so with off at 18:00 EOD is 1750. Every non-OFF mode name must carry two
        // digits there or parseInt throws.
        Calendar hora_tmp_EOD = new GregorianCalendar();
        hora_tmp_EOD.setTime(hora_tmp_fin.getTime());
        if (iGrowSim.getEOD() != Luminaria.EODmode.OFF) {
            hora_tmp_EOD.add(
                    Calendar.MINUTE,
                    -Integer.parseInt(
                            iGrowSim.getEOD().toString()
                                    .substring(2, 4)
                    )
            );
            hora_EOD = getHora(hora_tmp_EOD);
        }

        // EON precedes switch-on by the digits at index 1 and 2 of its name: A10 gives 10, so on
        // at 06:00 yields 550.
        Calendar hora_tmp_EON = new GregorianCalendar();
        hora_tmp_EON.setTime(hora_tmp.getTime());
        if (iGrowSim.getEON() != Luminaria.EONmode.OFF) {
            hora_tmp_EON.add(
                    Calendar.MINUTE,
                    -Integer.parseInt(iGrowSim.getEON().toString().substring(1, 3))
            );
            hora_EON = getHora(hora_tmp_EON);
        }

        Calendar hora_tmp_mnp1 = new GregorianCalendar();
        Calendar hora_tmp_mnp2 = new GregorianCalendar();
        hora_tmp_mnp2.setTime(hora_tmp_fin.getTime());

        // MNP2 sits in the middle of the dark period, (24 - light hours) / 2 hours after
        // switch-off with integer division, and MNP1 precedes it by the name's minutes. With off
        // at 18:00 and 12 light hours, MNP2 is 00:00, stored as 0, and RO05 puts MNP1 at 2355.
        if (iGrowSim.getMNP() != Luminaria.MNPmode.OFF) {
            hora_tmp_mnp2.add(Calendar.HOUR_OF_DAY, (24 - iGrowSim.getFotoperiodo()) / 2);
            hora_MNP2 = getHora(hora_tmp_mnp2);
            hora_tmp_mnp1.setTime(hora_tmp_mnp2.getTime());
            hora_tmp_mnp1.add(Calendar.MINUTE, -Integer.parseInt(iGrowSim.getMNP().toString().substring(2, 4)));
            hora_MNP1 = getHora(hora_tmp_mnp1);
        }

        // Mode letter by phase and program: flowering uses q, t, w and d, vegetative growth p, s,
        // v and c, for PULSANTE, CPM1, CPM2 and any other mode in that order.
        if (iGrowSim.isFloracion()) {
            switch (iGrowSim.getModo()) {
                case PULSANTE:
                    modoFuncionamiento = 'q';
                    break;
                case CPM1:
                    modoFuncionamiento = 't';
                    break;
                case CPM2:
                    modoFuncionamiento = 'w';
                    break;
                default:
                    modoFuncionamiento = 'd';
                    break;
            }
        } else {
            switch (iGrowSim.getModo()) {
                case PULSANTE:
                    modoFuncionamiento = 'p';
                    break;
                case CPM1:
                    modoFuncionamiento = 's';
                    break;
                case CPM2:
                    modoFuncionamiento = 'v';
                    break;
                default:
                    modoFuncionamiento = 'c';
                    break;
            }
        }


        //Calculo de duty
        switch (iGrowSim.getFrecuencia()) {
            // The frequency switch has only a default branch, so this code runs for every
            // frequency.
            default:
                // FR05 and FR10 night interruptions use the "aaf" colour set, every other MNP mode
                // "raa".
                switch (iGrowSim.getMNP()) {
                    case FR05:
                    case FR10:
                        colorMNP = "aaf";
                        break;
                    default:
                        colorMNP = "raa";
                }

                Evento NEWDAY = new Evento(Evento.tipo_evento.NEWDAY, hora_NEWDAY);
                Evento INICIO = new Evento(Evento.tipo_evento.INICIO, hora_INICIO);
                Evento APAGADO = new Evento(Evento.tipo_evento.APAGADO, hora_APAGADO);
                Evento EON = new Evento(Evento.tipo_evento.EON, hora_EON);
                Evento EOD = new Evento(Evento.tipo_evento.EOD, hora_EOD);
                Evento MNP1 = new Evento(Evento.tipo_evento.MNP1, hora_MNP1);
                Evento MNP2 = new Evento(Evento.tipo_evento.MNP2, hora_MNP2);

                List<Evento> ListaEventos = new ArrayList<>();
                if (hora_APAGADO != -1) {
                    // INICIO greater than APAGADO means the light window wraps past midnight, as
                    // with 2000 and 800; only then can NEWDAY be added.
                    if (hora_INICIO > hora_APAGADO) {
                        if (hora_APAGADO != 0) {
                            if (hora_EON != 0) {
                                if (hora_EOD != 0) {
                                    if (hora_MNP1 != 0) {
                                        if (hora_MNP2 != 0) {
                                            //NEWDAY solo se pone si ningún evento cae a las 00:00.
                                            ListaEventos.add(NEWDAY);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The other six events are always added, including those still at -1, and are then
                // ordered by Evento's own comparison.
                ListaEventos.add(INICIO);
                ListaEventos.add(APAGADO);
                ListaEventos.add(EON);
                ListaEventos.add(EOD);
                ListaEventos.add(MNP1);
                ListaEventos.add(MNP2);

                Collections.sort(ListaEventos); // Now, they are sorted


                int d;
                // Only events with a real time get duty, mode and colours; flowering fixes the
                // duty at 63, while vegetative growth looks it up in ListaDutys by the duty
                // setting's position.
                for (d = 0; d < ListaEventos.size(); d++) {
                    if (ListaEventos.get(d).getHora() != -1) {
                        if (iGrowSim.isFloracion()) {
                            ListaEventos.get(d).setDuty(63);
                        } else {
                            ListaEventos.get(d).setDuty(Integer.parseInt(Luminaria.ListaDutys[iGrowSim.getDuty().ordinal()]));
                        }
                        // EON, EOD, MNP1 and MNP2 run in fixed mode 'c'; EON and EOD each enable a
                        // single channel, MNP2 enables none, and MNP1's channels follow colorMNP.
                        switch (ListaEventos.get(d).getTipo()) {
                            case EON:
                                ListaEventos.get(d).setModo('c');
                                ListaEventos.get(d).setAllColors(false, true, false);
                                ListaEventos.get(d).setModo_funcionamiento(Evento.modo_f.FIJO);
                                break;
                            case EOD:
                                ListaEventos.get(d).setModo('c');
                                ListaEventos.get(d).setAllColors(false, false, true);
                                ListaEventos.get(d).setModo_funcionamiento(Evento.modo_f.FIJO);
                                break;
                            case MNP1:
                                ListaEventos.get(d).setModo('c');
                                if (colorMNP.equalsIgnoreCase("raa")) {
                                    ListaEventos.get(d).setAllColors(true, false, false);
                                } else if (colorMNP.equalsIgnoreCase("aaf")) {
                                    ListaEventos.get(d).setAllColors(false, false, true);
                                } else {
                                    ListaEventos.get(d).setAllColors(false, false, false);
                                }
                                ListaEventos.get(d).setModo_funcionamiento(Evento.modo_f.FIJO);
                                break;
                            case MNP2:
                                ListaEventos.get(d).setModo('c');
                                ListaEventos.get(d).setAllColors(false, false, false);
                                ListaEventos.get(d).setModo_funcionamiento(Evento.modo_f.FIJO);
                                break;
                            // INICIO carries the program letter; only the FIJO program takes its
                            // channels from getColoresFijo, other programs switch all three on. A
                            // colours value outside the five cases leaves the flags as they were.
                            case INICIO:
                                ListaEventos.get(d).setModo((char) modoFuncionamiento);
                                ListaEventos.get(d).setModoFuncionamiento((char) modoFuncionamiento);

                                if (iGrowSim.getModo() == Luminaria.modo_func.FIJO) {
                                    switch (iGrowSim.getColoresFijo()) {

                                        case ALL:
                                            ListaEventos.get(d).setAllColors(true, true, true);
                                            break;

                                        case ROJO:
                                            ListaEventos.get(d).setAllColors(true, false, false);
                                            break;

                                        case ROJOFR:
                                            ListaEventos.get(d).setAllColors(true, false, true);
                                            break;

                                        case AZULFR:
                                            ListaEventos.get(d).setAllColors(false, true, true);
                                            break;

                                        case FR:
                                            ListaEventos.get(d).setAllColors(false, false, true);
                                            break;

                                    }

                                } else {
                                    ListaEventos.get(d).setAllColors(true, true, true);

                                }
                                break;
                            case NEWDAY:

                                ListaEventos.get(d).setModo((char) modoFuncionamiento);
                                ListaEventos.get(d).setAllColors(true, true, true);
                                ListaEventos.get(d).setModoFuncionamiento((char) modoFuncionamiento);
                                break;
                            // APAGADO switches every channel off and is marked with the APAGADO
                            // operating mode.
                            case APAGADO:
                                ListaEventos.get(d).setModo('c');
                                ListaEventos.get(d).setAllColors(false, false, false);
                                ListaEventos.get(d).setModo_funcionamiento(Evento.modo_f.APAGADO);
                                break;

                        }

                    }
                }

                //Cálculo de PPFD, consumo y moles
                DatosCultivo datos_cultivos = DatosCultivo.Calcula_datos_cultivo(iGrowSim, ListaEventos);
                // DatosCultivo turns the event list into PPFD, consumption and moles per day;
                // moles_obt is what updateTextAltura later checks.
                iGrowSim.setPpfd(datos_cultivos.getPPFD());
                iGrowSim.setConsumo(datos_cultivos.getConsumo());
                iGrowSim.setMoles_obt(datos_cultivos.getMoles_dia());
                Log.i("Datos", "umoles: " + datos_cultivos.getMoles_dia() +
                        " PPFD: " + datos_cultivos.getPPFD() +
                        " Consumo: " + datos_cultivos.getConsumo());
                break;
        }

    }

    /**
     * Event builder for other lamp models: the mode letter and MNP colour come from
     * getString_BT_modo and getString_BT_MNP, start and end are always computed with no 24 h
     * special case, and the night midpoint uses getDuracionDia instead of a fixed 24. Each Evento
     * also keeps its Calendar besides the HHmm value.
     */
    private void calculaEventsJanus() {
        Integer hora_INICIO, hora_APAGADO, hora_EOD, hora_EON, hora_MNP1, hora_MNP2;
        hora_INICIO = hora_APAGADO = hora_EOD = hora_EON = hora_MNP1 = hora_MNP2 = -1;
        char modoFuncionamiento = iGrowSim.getString_BT_modo();
        String colorMNP = iGrowSim.getString_BT_MNP();

        Calendar hora_tmp = new GregorianCalendar();
        Calendar hora_tmp_fin = new GregorianCalendar();

        hora_tmp.setTime(iGrowSim.getHora_inicio());
        hora_tmp_fin.setTime(iGrowSim.getHora_inicio());
        hora_tmp_fin.add(Calendar.HOUR_OF_DAY, iGrowSim.getFotoperiodo());

        hora_INICIO = getHora(hora_tmp);
        hora_APAGADO = getHora(hora_tmp_fin);

        Calendar hora_tmp_EOD = new GregorianCalendar();
        hora_tmp_EOD.setTime(hora_tmp_fin.getTime());
        if (iGrowSim.getEOD() != Luminaria.EODmode.OFF) {
            hora_tmp_EOD.add(
                    Calendar.MINUTE,
                    -Integer.parseInt(
                            iGrowSim.getEOD().toString()
                                    .substring(2, 4)
                    )
            );
            hora_EOD = getHora(hora_tmp_EOD);
        }

        Calendar hora_tmp_EON = new GregorianCalendar();
        hora_tmp_EON.setTime(hora_tmp.getTime());
        if (iGrowSim.getEON() != Luminaria.EONmode.OFF) {
            hora_tmp_EON.add(
                    Calendar.MINUTE,
                    -Integer.parseInt(iGrowSim.getEON().toString().substring(1, 3))
            );
            hora_EON = getHora(hora_tmp_EON);
        }

        Calendar hora_tmp_mnp1 = new GregorianCalendar();
        Calendar hora_tmp_mnp2 = new GregorianCalendar();
        hora_tmp_mnp2.setTime(hora_tmp_fin.getTime());

        if (iGrowSim.getMNP() != Luminaria.MNPmode.OFF) {
            // With a 24 h day and 12 light hours, MNP2 lands 6 hours after switch-off, the same as
            // the fixed-24 path; another day length moves it.
            hora_tmp_mnp2.add(Calendar.HOUR_OF_DAY, (iGrowSim.getDuracionDia() - iGrowSim.getFotoperiodo()) / 2);
            hora_MNP2 = getHora(hora_tmp_mnp2);
            hora_tmp_mnp1.setTime(hora_tmp_mnp2.getTime());
            hora_tmp_mnp1.add(Calendar.MINUTE, -Integer.parseInt(iGrowSim.getMNP().toString().substring(2, 4)));
            hora_MNP1 = getHora(hora_tmp_mnp1);
        }

        Evento INICIO = new Evento(Evento.tipo_evento.INICIO, hora_tmp, hora_INICIO);
        Evento APAGADO = new Evento(Evento.tipo_evento.APAGADO, hora_tmp_fin, hora_APAGADO);
        Evento EON = new Evento(Evento.tipo_evento.EON, hora_tmp_EON, hora_EON);
        Evento EOD = new Evento(Evento.tipo_evento.EOD, hora_tmp_EOD, hora_EOD);
        Evento MNP1 = new Evento(Evento.tipo_evento.MNP1, hora_tmp_mnp1, hora_MNP1);
        Evento MNP2 = new Evento(Evento.tipo_evento.MNP2, hora_tmp_mnp2, hora_MNP2);

        List<Evento> ListaEventos = new ArrayList<>();

        // Unlike calculaEvents, absent events are left out and no NEWDAY is created. INICIO and
        // APAGADO always come from getHora and are never -1, which keeps the list non-empty for
        // get(0) below.
        if (INICIO.getHora() != -1) {
            ListaEventos.add(INICIO);
        }
        if (APAGADO.getHora() != -1) {
            ListaEventos.add(APAGADO);
        }
        if (EON.getHora() != -1) {
            ListaEventos.add(EON);
        }
        if (EOD.getHora() != -1) {
            ListaEventos.add(EOD);
        }
        if (MNP1.getHora() != -1) {
            ListaEventos.add(MNP1);
        }
        if (MNP2.getHora() != -1) {
            ListaEventos.add(MNP2);
        }

        Collections.sort(ListaEventos); // Now, they are sorted

        Calendar fechaNewDay = new GregorianCalendar();
        fechaNewDay.setTime(ListaEventos.get(0).getTime().getTime());
        fechaNewDay.add(Calendar.HOUR_OF_DAY, iGrowSim.getDuracionDia());

        for (int d = 0; d < ListaEventos.size(); d++) {
            if (ListaEventos.get(d).getHora() != -1) {

                if (iGrowSim.isFloracion()) {
                    ListaEventos.get(d).setDuty(63);
                } else {
                    ListaEventos.get(d).setDuty(Integer.parseInt(Luminaria.ListaDutys[iGrowSim.getDuty().ordinal()]));
                }


                switch (ListaEventos.get(d).getTipo()) {
                    // Channel flags start cleared and each of percent_rojo, percent_azul and
                    // percent_blanco switches one on when non-zero; a model with all three at 0
                    // gets an INICIO with no channel on.
                    case INICIO:
                        ListaEventos.get(d).setModo(modoFuncionamiento);
                        ListaEventos.get(d).setModoFuncionamiento(modoFuncionamiento);
                        ListaEventos.get(d).setColorRojo(false);
                        ListaEventos.get(d).setColorAzul(false);
                        ListaEventos.get(d).setColorFR(false);
                        if (iGrowSim.getPercent_rojo() != 0) {
                            ListaEventos.get(d).setColorRojo(true);
                        }

                        if (iGrowSim.getPercent_azul() != 0) {
                            ListaEventos.get(d).setColorAzul(true);
                        }

                        if (iGrowSim.getPercent_blanco() != 0) {
                            ListaEventos.get(d).setColorFR(true);
                        }
                        break;
                    case NEWDAY:
                        ListaEventos.get(d).setModo(modoFuncionamiento);
                        ListaEventos.get(d).setModoFuncionamiento(modoFuncionamiento);
                        ListaEventos.get(d).setColorRojo(false);
                        ListaEventos.get(d).setColorAzul(false);
                        ListaEventos.get(d).setColorFR(false);
                        if (iGrowSim.getPercent_rojo() != 0) {
                            ListaEventos.get(d).setColorRojo(true);
                        }

                        if (iGrowSim.getPercent_azul() != 0) {
                            ListaEventos.get(d).setColorAzul(true);
                        }

                        if (iGrowSim.getPercent_blanco() != 0) {
                            ListaEventos.get(d).setColorFR(true);
                        }
                        break;
                    case EON:
                        ListaEventos.get(d).setModo('c');
                        ListaEventos.get(d).setAllColors(false, true, false);
                        ListaEventos.get(d).setModo_funcionamiento(Evento.modo_f.FIJO);
                        break;
                    case EOD:
                        ListaEventos.get(d).setModo('c');
                        ListaEventos.get(d).setAllColors(false, false, true);
                        ListaEventos.get(d).setModo_funcionamiento(Evento.modo_f.FIJO);
                        break;
                    case MNP1:
                        ListaEventos.get(d).setModo('c');
                        if (colorMNP.equalsIgnoreCase("raa")) {
                            ListaEventos.get(d).setAllColors(true, false, false);
                        } else if (colorMNP.equalsIgnoreCase("aaf")) {
                            ListaEventos.get(d).setAllColors(false, false, true);
                        } else {
                            ListaEventos.get(d).setAllColors(false, false, false);
                        }
                        ListaEventos.get(d).setModo_funcionamiento(Evento.modo_f.FIJO);
                        break;
                    case MNP2:
                        ListaEventos.get(d).setModo('c');
                        ListaEventos.get(d).setAllColors(false, false, false);
                        ListaEventos.get(d).setModo_funcionamiento(Evento.modo_f.FIJO);
                        break;
                    case APAGADO:
                        ListaEventos.get(d).setModo('c');
                        ListaEventos.get(d).setAllColors(false, false, false);
                        ListaEventos.get(d).setModo_funcionamiento(Evento.modo_f.APAGADO);
                        break;
                }
            }
        }


        // Same storage of PPFD, consumption and daily moles as the other builder; the log adds the
        // Sfr, Sfa and Sfb values.
        DatosCultivo datos_cultivos = DatosCultivo.Calcula_datos_cultivo(iGrowSim, ListaEventos);
        iGrowSim.setPpfd(datos_cultivos.getPPFD());
        iGrowSim.setConsumo(datos_cultivos.getConsumo());
        iGrowSim.setMoles_obt(datos_cultivos.getMoles_dia());


        Log.i("Datos", "umoles: " + datos_cultivos.getMoles_dia() +
                " PPFD: " + datos_cultivos.getPPFD() +
                " Consumo: " + datos_cultivos.getConsumo() +
                " Sfr: " + datos_cultivos.getSfr() +
                " Sfa: " + datos_cultivos.getSfa() +
                " Sfb: " + datos_cultivos.getSfb());
    }


    /**
     * Formats the calendar's local time as HHmm and parses it to an int: 07:05 becomes "0705" and
     * then 705, so values run from 0 to 2359 and order like the time of day. If the first attempt
     * throws, it retries with the kkmm pattern, and an exception there propagates.
     */
    private int getHora(Calendar calendar) {

        String hora_string = "";
        try {
            hora_string = (String) DateFormat.format("HHmm", calendar.getTime());
            return Integer.parseInt(hora_string);
        } catch (Exception e) {
            hora_string = (String) DateFormat.format("kkmm", calendar.getTime());
        }
        return Integer.parseInt(hora_string);
    }


}
