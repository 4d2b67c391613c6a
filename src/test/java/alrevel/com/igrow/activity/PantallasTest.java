/*
 * Robolectric tests that drive MainActivity's crop screens with no lamp connected. They use only
 * taps, touch gestures, picker dialogs and menu entries, then read the shown text and the
 * Luminaria held by the simple or advanced fragment. Before each test, arranca fixes the time
 * zone, grants location permissions, marks external storage as mounted and opens a fresh activity.
 * After every action the helpers run the main looper for a second, so posted work, dialogs and
 * fragments settle before the asserts. Saved crops are files under cultivos in the app's external
 * files folder, named by mode prefix and crop name, and some tests read them back with Java
 * serialization.
 */
package alrevel.com.igrow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.TimeZone;

import alrevel.com.igrow.R;
import alrevel.com.igrow.auxiliar.fotoperiodView;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Luminaria;

/**
 * Las pantallas de cultivo sin lámpara, como las maneja un usuario desde el arranque: especie,
 * altura, modos simple, avanzado y experimental, y los cultivos guardados.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class PantallasTest {
    /**
     * Kept so a test can destroy the activity, change stored preferences and open a new one with
     * abre.
     */
    private ActivityController<MainActivity> control;
    private MainActivity act;

    @Before
    public void arranca() {
        // A fixed zone makes start-hour labels such as 06:00 repeatable; horaDeInicioEnTokio
        // replaces it within its own test.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        // Granted before abre, so the activity is created with location access already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // un móvil con almacenamiento
        abre();
    }

    private void abre() {
        // setup() runs create, start, resume and visible, so the fragments and views exist before
        // espera lets the posted work run.
        control = Robolectric.buildActivity(MainActivity.class).setup();
        act = control.get();
        espera();
    }

    private static void espera() {
        // idleFor moves the paused main looper's clock forward one second and runs everything due
        // by then, including delayed posts that a plain idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void menu(int id) {
        // Idles after the menu action, so any dialog or fragment it opens exists before the next
        // lookup.
        Usuario.menu(act, id);
        espera();
    }

    private String texto(int id) {
        return texto(act.getWindow().getDecorView(), id);
    }

    /**
     * Throws a NullPointerException if the id is not under raiz, and a ClassCastException if the
     * view is not a TextView.
     */
    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads R.id.text inside the latest toast's view, so it expects toasts built from a layout
        // holding that id, and it throws if no toast has been shown.
        return texto(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    private static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    private void pulsa(int id) {
        pulsa(act.getWindow().getDecorView(), id);
    }

    private static void pulsa(Dialog d, int id) {
        pulsa(d.getWindow().getDecorView(), id);
    }

    private static void pulsa(View raiz, int id) {
        // Clicks and then idles, so the result of the click is visible to the caller.
        raiz.findViewById(id).performClick();
        espera();
    }

    /** Pone el dedo en (x0, y), lo arrastra hasta x1 y lo levanta */
    private static void gesto(View v, float x0, float x1, float y) {
        // All three events share downTime t and step 20 ms apart, so they form one short drag;
        // with x0 = 20 and x1 = 300, the move event lands at x = 160.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y, 0));
        espera();
    }

    /** Toca una barra horizontal en el punto de ese progreso */
    private void desliza(int id, int progreso) {
        SeekBar b = act.findViewById(id);
        // Maps progress onto the track between the paddings as paddingLeft + trackWidth × progreso
        // / max; with padding 10 on each side, width 220 and max 100, progress 50 gives 10 + 200 ×
        // 50 / 100 = 110.
        float x = b.getPaddingLeft() + (b.getWidth() - b.getPaddingLeft() - b.getPaddingRight()) * progreso / (float) b.getMax();
        // Down and up at the same x make a tap at that point, at half the bar's height.
        gesto(b, x, x, b.getHeight() / 2f);
    }

    /** En el selector abierto elige ese valor y pulsa Aceptar */
    private static void elige(int valor) {
        ((NumberPicker) dialogo().findViewById(R.id.numberPicker)).setValue(valor);
        // dialogo() is fetched again here, which finds the same picker dialog because nothing
        // opened in between.
        pulsa(dialogo(), R.id.button_set);
    }

    private void segmento(int id, int posicion) {
        ((ViewGroup) ((ViewGroup) act.findViewById(id)).getChildAt(0)).getChildAt(posicion).performClick();
        espera();
    }

    /** Escribe en el buscador y espera a que la lista filtrada tenga n filas */
    private static void busca(Dialog d, String texto, ListView lista, int n) throws InterruptedException {
        ((EditText) d.findViewById(R.id.editTextSearch)).setText(texto);
        // The filtered count is not ready right after setText, so the loop sleeps 10 ms and drains
        // the main looper up to 200 times, about two seconds, then the assert reports the count
        // that was reached.
        for (int i = 0; i < 200 && lista.getCount() != n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, lista.getCount());
    }

    private void guarda(String nombre) {
        // The save button opens a name dialog; the name is typed and button_save_crop writes the
        // file.
        pulsa(R.id.save_button);
        ((EditText) dialogo().findViewById(R.id.editText)).setText(nombre);
        pulsa(dialogo(), R.id.button_save_crop);
    }

    private void cargaElPrimero() {
        menu(R.id.nav_almacen_cultivos);
        ((ListView) dialogo().findViewById(R.id.listViewCultivos)).performItemClick(null, 0, 0);
        pulsa(dialogo(), R.id.button_load_crop);
    }

    private File fichero(String nombre) {
        // Files live at cultivos/<name>.igr, and callers include the mode prefix in the name, as
        // in "cul_sim tomate" for a crop saved as tomate in simple mode.
        return new File(act.getExternalFilesDir(null), "cultivos/" + nombre + ".igr");
    }

    private FragmentCultSim sim() {
        // findFragmentByTag returns null when no fragment has this tag, which
        // cargarCultivoAvanzado relies on after the advanced screen replaces the simple one.
        return (FragmentCultSim) act.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SIMPLE");
    }

    private FragmentCultAva ava() {
        return (FragmentCultAva) act.getSupportFragmentManager().findFragmentByTag("FRAGMENT_AVANZADO");
    }

    private String cifras() {
        // Joins the moles, PPFD and consumption labels with "|", so that one string comparison
        // catches a change in any of the three.
        return texto(R.id.textMoles) + "|" + texto(R.id.textPPFD) + "|" + texto(R.id.textConsumo);
    }

    // ---------------------------------------------------------------- trabajos

    @Test
    public void especie_listaConBuscadorYGestosSobreLaFoto() throws InterruptedException {
        View foto = act.findViewById(R.id.imagenEspecie);
        gesto(foto, 20, 300, 50); // derecha: la anterior del grupo, da la vuelta
        assertEquals("Bambú", texto(R.id.textEspecieSim));
        // The moles target reached by the gesture is stored, so picking the same species from the
        // list can be shown to give the same target.
        int porGesto = sim().getLuminaria().getMoles_prog();
        menu(R.id.nav_especie);
        Dialog d = dialogo();
        ListView lista = d.findViewById(R.id.listView);
        // The query is typed in lower case and exactly one row must remain.
        busca(d, "bambú", lista, 1);
        lista.performItemClick(null, 0, 0);
        espera();
        assertEquals(porGesto, sim().getLuminaria().getMoles_prog()); // la meta de moles es la de la nueva especie
        gesto(foto, 300, 20, 50); // izquierda: la siguiente, da la vuelta
        assertEquals("Helecho", texto(R.id.textEspecieSim));
        gesto(foto, 300, 20, 50);
        assertEquals("Maranta", texto(R.id.textEspecieSim));

        menu(R.id.nav_especie);
        d = dialogo();
        lista = d.findViewById(R.id.listView);
        // Position 0 is the Flores header, 78 is the Verduras header and 131 the Especias header;
        // the loop checks that each neighbouring pair among rows 1 to 77 is in ascending compareTo
        // order.
        assertEquals("Flores", lista.getItemAtPosition(0));
        for (int i = 2; i < 78; i++)
            assertTrue(lista.getItemAtPosition(i - 1).toString().compareTo(lista.getItemAtPosition(i).toString()) <= 0);
        assertEquals("Ageratum", lista.getItemAtPosition(1).toString());
        assertEquals("Verduras", lista.getItemAtPosition(78));
        assertEquals("Especias", lista.getItemAtPosition(131));
        // The adapter builds row 79 directly, which is the first vegetable after its header, so
        // its name, temperatures, ratings and image can be checked without scrolling.
        View fila = lista.getAdapter().getView(79, null, lista);
        assertEquals("Acedera", texto(fila, R.id.listTextName));
        assertEquals("7ºC", texto(fila, R.id.listTextTmin));
        assertEquals("30ºC", texto(fila, R.id.listTextTmax));
        assertEquals(2f, ((RatingBar) fila.findViewById(R.id.ratingBarLuz)).getRating(), 0);
        assertEquals(4f, ((RatingBar) fila.findViewById(R.id.ratingBarRiego)).getRating(), 0);
        assertNotNull(((ImageView) fila.findViewById(R.id.listImageEspecie)).getDrawable());

        // "rosa" matches two rows and the second is Rosa mini, so row 0, picked next, is Rosa.
        busca(d, "rosa", lista, 2);
        assertEquals("Rosa mini", lista.getItemAtPosition(1).toString());
        lista.performItemClick(null, 0, 0);
        espera();
        // Picking a species closes the dialog and shows that species' name and light rating on the
        // main screen.
        assertFalse(d.isShowing());
        assertEquals("Rosa", texto(R.id.textEspecieSim));
        assertEquals(3.5f, ((RatingBar) act.findViewById(R.id.ratingBarLuz)).getRating(), 0);

        gesto(foto, 100, 100, 50); // un toque en la foto abre la lista
        // assertNotSame shows that a new dialog was created, not the one dismissed earlier.
        assertNotSame(d, dialogo());
        assertTrue(dialogo().isShowing());
        assertNotNull(dialogo().findViewById(R.id.listView));
    }

    @Test
    public void altura_elegidaEnElSelectorCambiaLasCifras() {
        // The moles obtained at the starting height, kept to compare after the height changes.
        int moles = sim().getLuminaria().getMoles_obt();
        menu(R.id.nav_distancia);
        assertEquals(act.getString(R.string.elije_altura), texto(dialogo().getWindow().getDecorView(), R.id.textTitle));
        // Picker value 4 gives 50 cm and a 92x92 cm area, and the obtained moles must change.
        elige(4);
        assertEquals("Altura: 50 cm ", texto(R.id.textAlturaSim));
        assertEquals("Área: 92x92 cm", texto(R.id.textAreaSim));
        assertNotEquals(moles, sim().getLuminaria().getMoles_obt());

        menu(R.id.nav_cultivo_experimental); // al elegir el modo experimental se pide la altura
        assertTrue(dialogo().isShowing());
        assertEquals(act.getString(R.string.elije_altura), texto(dialogo().getWindow().getDecorView(), R.id.textTitle));
    }

    @Test
    public void modoSimple_segmentosBarraDeAlturaYFotoperiodo() {
        // Helecho a 30 cm: mucha más luz de la pedida
        assertEquals(act.getString(R.string.igrow_demasiado_bajo), texto(R.id.textAvisoAltura));
        View barra = act.findViewById(R.id.seekBar);
        // Only the y position matters on this vertical bar; here it gives 90 cm, at which the fern
        // reaches 7 mol and gets the correct-height notice.
        gesto(barra, 10, 10, barra.getHeight() * 0.25f); // a tres cuartos de la barra vertical
        assertEquals("Altura: 90 cm ", texto(R.id.textAlturaSim));
        assertEquals(act.getString(R.string.textAlturaCorrecta), texto(R.id.textAvisoAltura));
        assertEquals(7, sim().getLuminaria().getMoles_obt());

        // The first quality segment sets quality 'm' and lowers both the target and the obtained
        // moles to 4.
        segmento(R.id.segmented_control_calidad, 0); // buena / bajo consumo
        assertEquals('m', sim().getLuminaria().getCalidad());
        assertEquals(4, sim().getLuminaria().getMoles_prog());
        assertEquals(4, sim().getLuminaria().getMoles_obt());

        fotoperiodView dia = act.findViewById(R.id.fotoperiodo);
        // The day bar starts 18 positions wide; after flowering it spans 6 to 18, which matches
        // the 12 h photoperiod held by the Luminaria.
        assertEquals(18, dia.getEndPosition() - dia.getInitPosition());
        segmento(R.id.segmented_control_floracion, 1); // floración: el helecho pasa a 12 h
        assertEquals(6, dia.getInitPosition());
        assertEquals(18, dia.getEndPosition());
        assertTrue(sim().getLuminaria().isFloracion());
        assertEquals(12, sim().getLuminaria().getFotoperiodo());
        assertEquals(act.getString(R.string.igrow_demasiado_alto), texto(R.id.textAvisoAltura));
    }

    @Test
    public void modoAvanzado_barrasYDuracionDelDia() {
        menu(R.id.nav_cultivo_avanzado);
        assertEquals("06:00", texto(R.id.textHoraIninio));
        assertEquals("18/24 h", texto(R.id.textFotoperiodo));
        assertEquals("30 cm", texto(R.id.textAltura2));
        String cifras = cifras();

        // The start-hour bar moves in half-hour steps from 00:00, so progress 17 is 17 × 30 min =
        // 08:30, and the initial 06:00 would be 12.
        desliza(R.id.barraHoraInicio, 17); // pasos de media hora
        assertEquals("08:30", texto(R.id.textHoraIninio));
        // Progress 50 gives 15 h; the assignment inside assertNotEquals runs after the old value
        // has been read as the first argument, so it stores the new figures for the next
        // comparison.
        desliza(R.id.barraFotoperiodo, 50);
        assertEquals("15/24 h", texto(R.id.textFotoperiodo));
        assertNotEquals(cifras, cifras = cifras());
        // Progress 23 gives 45 cm with an 83x83 cm area, and the start hour set earlier stays at
        // 08:30.
        desliza(R.id.barraAltura, 23);
        assertEquals("45 cm", texto(R.id.textAltura2));
        assertEquals("45 / 83x83 cm", texto(R.id.textAltura));
        assertNotEquals(cifras, cifras = cifras());
        assertEquals("08:30", texto(R.id.textHoraIninio));

        pulsa(R.id.textFotoperiodo); // duración del día (PHOBOS es de la familia Janus)
        assertEquals(act.getString(R.string.duraci_n_d_a), texto(dialogo().getWindow().getDecorView(), R.id.textTitle));
        elige(2); // 12 h: el fotoperiodo se recorta
        assertEquals("12/12 h", texto(R.id.textFotoperiodo));
        assertNotEquals(cifras, cifras());
    }

    @Test
    public void modoAvanzado_modoTratamientosEInformacion() {
        menu(R.id.nav_cultivo_avanzado);
        String cifras = cifras();
        pulsa(R.id.buttonModo);
        // The mode chooser is a DialogFragment found by its tag; spinner row 0 gives the Fijo mode
        // with a 100% duty.
        DialogFragment modo = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        ((Spinner) modo.getView().findViewById(R.id.spinnerModo)).setSelection(0);
        espera();
        pulsa(modo.getView(), R.id.buttonAceptarModo);
        assertEquals("Fijo", texto(R.id.buttonModo));
        assertEquals("100%", texto(R.id.textDuty));
        assertNotEquals(cifras, cifras = cifras());

        pulsa(R.id.ChBox_EOD); // el modo simple dejó EOD, EON y MNP puestos
        // Unchecking EOD hides its button and sets EOD to OFF, and checking it again shows the 10
        // min default.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.buttonEOD).getVisibility());
        assertEquals(Luminaria.EODmode.OFF, ava().getLuminaria().getEOD());
        pulsa(R.id.ChBox_EOD);
        assertEquals("10 min", texto(R.id.textEOD));
        pulsa(R.id.buttonEOD);
        // The picker values give 15 min for EOD (3) and 20 min for EON (4); MNP value 2 gives the
        // 5 min setting, and the enum checks below must agree with the labels.
        elige(3);
        assertEquals("15 min", texto(R.id.textEOD));
        pulsa(R.id.buttonEON);
        elige(4);
        assertEquals("20 min", texto(R.id.textEON));
        pulsa(R.id.buttonMNP);
        elige(2);
        assertEquals("Rojo lejano 5 min", texto(R.id.textMNP));
        assertNotEquals(cifras, cifras());
        Luminaria l = ava().getLuminaria();
        assertEquals(Luminaria.EODmode.FR15, l.getEOD());
        assertEquals(Luminaria.EONmode.A20, l.getEON());
        assertEquals(Luminaria.MNPmode.FR05, l.getMNP());

        pulsa(R.id.ChBox_UVC); // con UVC no hay pulso nocturno
        assertFalse(act.findViewById(R.id.ChBox_MNP).isEnabled());
        assertEquals("Atardecer", texto(R.id.textUVC)); // lo que se ve es lo que se guarda
        assertEquals(Luminaria.UVChora.Atardecer, ava().getLuminaria().getUVCHora());
        pulsa(R.id.buttonUVC);
        // Picker value 3 sets the UVC hour to Medianoche.
        elige(3);
        assertEquals("Medianoche", texto(R.id.textUVC));
        desliza(R.id.barraDosisUVC, 50);
        // The expected label is built from the dose held by the Luminaria, so this checks that the
        // label shows that same value with one decimal.
        assertEquals(String.format("%.1f mJ/cm²", ava().getLuminaria().getDosisUVC()), texto(R.id.textDosisUVC));
        // Turning on UVC left MNP OFF, and the stored UVC hour agrees with the label.
        assertEquals(Luminaria.MNPmode.OFF, ava().getLuminaria().getMNP());
        assertEquals(Luminaria.UVChora.Medianoche, ava().getLuminaria().getUVCHora());

        // Each pair holds an info button and the title its dialog must show, and buttonOk must
        // close that dialog.
        int[][] info = {{R.id.infoAjusteButton, R.string.info_ajustes_title}, {R.id.infoModoButton, R.string.info_modo_title}, {R.id.infoTratButton, R.string.info_trat_title}};
        for (int[] i : info) {
            pulsa(i[0]);
            assertEquals(act.getString(i[1]), texto(dialogo().getWindow().getDecorView(), R.id.textViewTitle));
            pulsa(dialogo(), R.id.buttonOk);
            assertFalse(dialogo().isShowing());
        }
    }

    @Test
    public void modoExperimental_fichaDelMetodoAceptarYCancelar() {
        menu(R.id.nav_cultivo_experimental);
        // Entering experimental mode asks for a height first; value 4 is 50 cm, which the method
        // card then shows with its 92x92 cm area.
        elige(4);
        ListView lista = act.findViewById(R.id.listView);
        assertEquals(4, lista.getCount());
        // Row 1 opens the card for method 2, and accepting it checks that row; cancelling the card
        // for row 2 leaves row 1 checked.
        lista.performItemClick(null, 1, 1);
        espera();
        assertEquals(act.getString(R.string.metodo_exp_2_titulo), texto(dialogo().getWindow().getDecorView(), R.id.textTitle));
        assertEquals("50 / 92x92 cm", texto(dialogo().getWindow().getDecorView(), R.id.textAlturaExp));
        pulsa(dialogo(), R.id.button_set);
        assertEquals(1, lista.getCheckedItemPosition());
        lista.performItemClick(null, 2, 2);
        espera();
        pulsa(dialogo(), R.id.button_cancel);
        assertEquals(1, lista.getCheckedItemPosition());

        menu(R.id.nav_cultivo_avanzado); // el método elegido es el del cultivo
        // Row 1 chosen above is shown as EXP1 on the advanced mode button.
        assertEquals("EXP1", texto(R.id.buttonModo));
    }

    @Test
    public void guardarCultivo_conNombreNuevoRepetidoYEnExperimental() {
        // The first save of tomate writes cul_sim tomate.igr and closes the dialog, while a second
        // save under the same name shows cultivo_existente.
        guarda("tomate");
        assertEquals(act.getString(R.string.cultivo_guardad), toast());
        assertTrue(fichero("cul_sim tomate").exists());
        assertFalse(dialogo().isShowing());
        guarda("tomate");
        assertEquals(act.getString(R.string.cultivo_existente), toast());

        menu(R.id.nav_cultivo_experimental);
        // In experimental mode the save button shows the almacen_cult_exp toast.
        elige(0);
        pulsa(R.id.save_button);
        assertEquals(act.getString(R.string.almacen_cult_exp), toast());
    }

    @Test
    public void cargarYEliminarCultivo() throws InterruptedException {
        guarda("tomate"); // a 30 cm
        menu(R.id.nav_distancia);
        // Picker value 8 gives 70 cm, so the two saved crops differ in height.
        elige(8);
        guarda("trigo"); // a 70 cm

        menu(R.id.nav_almacen_cultivos);
        Dialog d = dialogo();
        ListView lista = d.findViewById(R.id.listViewCultivos);
        assertEquals(2, lista.getCount());
        // Loading with no row selected shows ningun_cult_selec.
        pulsa(d, R.id.button_load_crop);
        assertEquals(act.getString(R.string.ningun_cult_selec), toast());
        busca(d, "tom", lista, 1);
        assertEquals("tomate", texto(lista.getAdapter().getView(0, null, lista), R.id.listTextName));
        lista.performItemClick(null, 0, 0);
        pulsa(d, R.id.button_load_crop);
        assertEquals(act.getString(R.string.cultivo_cargado), toast());
        assertFalse(d.isShowing());
        assertEquals("Altura: 30 cm ", texto(R.id.textAlturaSim));
        // getAltura holds the picker index, so 0 stands for the 30 cm shown in the label.
        assertEquals(0, sim().getLuminaria().getAltura()); // Play envía el cultivo cargado

        menu(R.id.nav_almacen_cultivos);
        d = dialogo();
        lista = d.findViewById(R.id.listViewCultivos);
        pulsa(d, R.id.button_delete_crop);
        assertEquals(act.getString(R.string.ningun_cult_selec), toast());
        // The list order is not assumed, so the trigo row is located by its text.
        int trigo = lista.getItemAtPosition(0).toString().contains("trigo") ? 0 : 1;
        lista.performItemClick(null, trigo, trigo);
        pulsa(d, R.id.button_delete_crop);
        androidx.appcompat.app.AlertDialog pregunta = (androidx.appcompat.app.AlertDialog) dialogo();
        // Confirming the question deletes only the trigo file, and the list shrinks to one row.
        pregunta.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        espera();
        assertFalse(fichero("cul_sim trigo").exists());
        assertTrue(fichero("cul_sim tomate").exists());
        assertEquals(1, lista.getCount());
    }

    // ---------------------------------------------------------------- reglas y fallos

    @Test
    public void cargarCultivoAvanzado_laPantallaAbiertaCalculaYDevuelveElCargado() throws Exception {
        menu(R.id.nav_cultivo_avanzado);
        guarda("ava"); // 18 h a 30 cm
        String cifras = cifras();
        // Photoperiod and height are changed before loading, so the load must bring back 18 h at
        // 30 cm and the original figures.
        desliza(R.id.barraFotoperiodo, 50);
        desliza(R.id.barraAltura, 23);
        cargaElPrimero();
        assertEquals("18/24 h", texto(R.id.textFotoperiodo));
        assertEquals("30 cm", texto(R.id.textAltura2));
        assertEquals(cifras, cifras());
        assertEquals(18, ava().getLuminaria().getFotoperiodo());
        assertEquals(0, ava().getLuminaria().getAltura());

        // Recalcular con otra Luminaria (como tras cambiar de especie) calcula con ella
        Luminaria otra;
        // The saved file is read with plain Java serialization as a Luminaria.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fichero("cul_ava ava")))) {
            otra = (Luminaria) in.readObject();
        }
        // Index 8 differs from the saved 0, so the figures must change if updateDatosCultivo
        // computes with otra.
        otra.setAltura(8);
        ava().updateDatosCultivo(otra);
        assertSame(otra, ava().getLuminaria());
        assertNotEquals(cifras, cifras());

        menu(R.id.nav_cultivo_simple); // cargado desde otro modo se abre la pantalla del suyo
        // Loading the advanced crop while simple mode is open replaces the simple fragment, so
        // sim() is null and the advanced photoperiod label shows.
        cargaElPrimero();
        assertNull(sim());
        assertEquals("18/24 h", texto(R.id.textFotoperiodo));
    }

    @Test
    public void cultivoGuardadoConservaSuEspecie() throws Exception {
        // The file saved next must still hold Helecho after the species on screen changes to
        // Bambú.
        assertNotNull(sim().getLuminaria().getEspecieSeleccionada().getMiniatura(act)); // la foto ya cargada
        guarda("helecho");
        gesto(act.findViewById(R.id.imagenEspecie), 20, 300, 50); // otra especie
        assertEquals("Bambú", sim().getLuminaria().getNameEspecie());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fichero("cul_sim helecho")))) {
            assertEquals("Helecho", ((Luminaria) in.readObject()).getNameEspecie());
        }
    }

    /** En una zona con otro desfase que su horario de verano la hora de inicio se lee igual */
    @Test
    public void horaDeInicioEnTokio() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // UTC+9, sin horario de verano
        // The first five characters of the start hour must read 06:00 in this zone as well.
        assertEquals("06:00", sim().getLuminaria().getHora_inicio().toString().substring(0, 5));
        menu(R.id.nav_cultivo_avanzado);
        assertEquals("06:00", texto(R.id.textHoraIninio));
        desliza(R.id.barraHoraInicio, 17);
        desliza(R.id.barraFotoperiodo, 50); // vuelve a pintar la pantalla
        assertEquals("08:30", texto(R.id.textHoraIninio));
        // Reading back progress 17 shows that 08:30 maps to the same bar step in this zone.
        assertEquals(17, ((SeekBar) act.findViewById(R.id.barraHoraInicio)).getProgress());
    }

    @Test
    public void unFicheroConOtraClaseNoSeCarga() throws Exception {
        File dir = new File(act.getExternalFilesDir(null), "cultivos");
        dir.mkdirs();
        // A valid serialized stream that holds a File instead of a Luminaria, named like a simple
        // crop so it is the only entry in the list.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "cul_sim malo.igr")))) {
            out.writeObject(new File("x"));
        }
        cargaElPrimero();
        // No toast at all and the species still Helecho: the load neither reports the file nor
        // changes the crop.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Helecho", texto(R.id.textEspecieSim));
    }

    @Test
    public void cerrarElMenuSinElegirNoRepiteLaUltimaAccion() {
        menu(R.id.nav_especie);
        Dialog d = dialogo();
        pulsa(d, R.id.button_cancel);
        // Calls menu with id 0, which matches no item; the latest dialog is still the cancelled,
        // hidden one, so the species action did not run again.
        menu(0);
        assertSame(d, dialogo());
        assertFalse(d.isShowing());

        menu(R.id.nav_control_reles);
        // The relay entry starts ControlActivity, which is built from that intent to check its own
        // menu: help starts IntroActivity and id 0 starts nothing.
        AppCompatActivity reles = Robolectric.buildActivity(ControlActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        Usuario.menu(reles, R.id.nav_help);
        assertEquals(IntroActivity.class.getName(), shadowOf(reles).getNextStartedActivity().getComponent().getClassName());
        Usuario.menu(reles, 0);
        assertNull(shadowOf(reles).getNextStartedActivity());
    }

    /** Rosa a 50 cm en una PHOBOS, recuperadas de la sesión anterior: 25 mol, 1188 µmol/m²/s y 1535 Wh/día */
    @Test
    public void rosaA50cm_cifrasDelModoSimpleYBandaDelAvanzadoConModoInvierno() {
        // The activity is destroyed before the edits, so anything it stores while closing is
        // written before these values and not over them.
        control.pause().stop().destroy();
        // Keys read on the next start; the asserts show Especie 72 giving Rosa, and Altura 4 is
        // the 50 cm that elige(4) gives in other tests.
        act.getSharedPreferences(MainActivity.PREFERENCES, AppCompatActivity.MODE_PRIVATE).edit().putInt("Especie", 72).putInt("Altura", 4).commit();
        PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean(MyPreferencesActivity.KEY_WINTER_MODE, true).commit();
        abre();
        assertEquals("Rosa", texto(R.id.textEspecieSim));
        Luminaria l = sim().getLuminaria();
        // A target of 26 against 25 obtained still counts as the correct height.
        assertEquals(26, l.getMoles_prog());
        assertEquals(25, l.getMoles_obt());
        assertEquals(1188, l.getPpfd());
        assertEquals(1535, l.getConsumo());
        assertEquals(act.getString(R.string.textAlturaCorrecta), texto(R.id.textAvisoAltura));

        menu(R.id.nav_cultivo_avanzado); // CPM1 en invierno: PPFD y consumo mostrados x1,09
        l = ava().getLuminaria();
        assertEquals("Excelente " + l.getMoles_obt() + " mol", texto(R.id.textMoles));
        // The expected values scale the Luminaria's figures by 1.09 and truncate with an int cast;
        // if it holds 1188, the PPFD shown is 1188 × 1.09 = 1294.92, so 1294.
        assertEquals((int) (l.getPpfd() * 1.09) + " µmol/m²/s", texto(R.id.textPPFD));
        assertEquals((int) (l.getConsumo() * 1.09) + " Wh/día", texto(R.id.textConsumo));
    }

    @Test
    public void sinNocheSeOcultanLosTratamientos() {
        menu(R.id.nav_cultivo_avanzado);
        // EOD starts checked, so the change below is caused by the full-day photoperiod.
        assertTrue(((CheckBox) act.findViewById(R.id.ChBox_EOD)).isChecked());
        desliza(R.id.barraFotoperiodo, 100); // 24 h de luz en un día de 24 h
        assertEquals("24/24 h", texto(R.id.textFotoperiodo));
        // At 24 of 24 hours the EOD box is disabled, its button hidden and EOD set to OFF.
        assertFalse(act.findViewById(R.id.ChBox_EOD).isEnabled());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.buttonEOD).getVisibility());
        assertEquals(Luminaria.EODmode.OFF, ava().getLuminaria().getEOD());
    }
}
