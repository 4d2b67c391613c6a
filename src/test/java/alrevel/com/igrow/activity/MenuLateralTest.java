/*
 * Robolectric tests for two entries of the side menu and for state that survives a relaunch. About
 * and Help are checked by taking the intent MainActivity started and building the target activity
 * from it by hand, because Robolectric does not launch it. The persistence test drives one
 * MainActivity through its lifecycle with an ActivityController and destroys it. It then opens a
 * fresh one and reads the restored values from its views and, through reflection, from the private
 * iGrow field.
 */
package alrevel.com.igrow.activity;

import static alrevel.com.igrow.activity.Usuario.abrirApp;
import static alrevel.com.igrow.activity.Usuario.conectar;
import static alrevel.com.igrow.activity.Usuario.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.ui.LibsActivity;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import alrevel.com.igrow.R;
import alrevel.com.igrow.modelo.Luminaria;
import alrevel.com.igrow.stubs.LamparaSimulada;

/** The drawer's About and Help, and what the app keeps from one start to the next. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class MenuLateralTest {

    @Test
    public void acercaDeMuestraLaLamparaConectada() {
        LamparaSimulada lampara = new LamparaSimulada("Lámpara S104", "00:11:22:33:44:56", "S104", "1.3", "000123");
        MainActivity activity = abrirApp();
        conectar(activity, lampara);
        menu(activity, R.id.nav_info);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibsActivity.class.getName(), intent.getComponent().getClassName());
        // The serialized LibsBuilder in the "data" extra carries the about text, and its start
        // must combine the model, firmware and serial reported by the lamp connected above.
        assertTrue(((LibsBuilder) intent.getSerializableExtra("data")).aboutDescription.startsWith("iGrow S104   fw1.3 (SN:000123)"));
        // Building LibsActivity from the same intent checks that its action bar title is the app's
        // Sobre string.
        LibsActivity sobre = Robolectric.buildActivity(LibsActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.Sobre), sobre.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void ayudaAbreLaIntroduccion() {
        MainActivity activity = abrirApp();
        menu(activity, R.id.nav_help);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        Activity ayuda = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        ArrayList<View> titulo = new ArrayList<>();
        // findViewsWithText adds every view that shows the help title to the list, so an empty
        // list means the intro did not show it.
        ayuda.getWindow().getDecorView().findViewsWithText(titulo, ayuda.getString(R.string.ayuda_titulo), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(titulo.isEmpty());
    }

    @Test
    public void especieAlturaCalidadYVersionSeGuardanParaElSiguienteArranque() throws Exception {
        // the lamp reports its firmware version on connecting
        LamparaSimulada lampara = new LamparaSimulada("Lámpara S104", "00:11:22:33:44:56", "S104", "1.3", "000123");
        // Built with a controller rather than abrirApp, so that this same instance can go through
        // pause, stop and destroy before the second launch.
        ActivityController<MainActivity> primera = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = primera.get();
        conectar(activity, lampara);
        // Simple mode is chosen first, and the species and height picked next are later read back
        // from the simple-mode views.
        menu(activity, R.id.nav_cultivo_simple);
        menu(activity, R.id.nav_especie);
        ListView especies = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Row 0 of the species list is a group header, so row 1 is the first species, Ageratum, as
        // the assert after the relaunch expects.
        especies.performItemClick(null, 1, 0);
        menu(activity, R.id.nav_distancia);
        Dialog alturas = ShadowDialog.getLatestDialog();
        ((NumberPicker) alturas.findViewById(R.id.numberPicker)).setValue(7);
        alturas.findViewById(R.id.button_set).performClick();
        // "Buena / bajo consumo"
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.segmented_control_calidad)).getChildAt(0)).getChildAt(0).performClick();
        primera.pause().stop().destroy();
        // The lamp is off before the second launch, so the firmware version checked below comes
        // from what the first run kept and not from a new connection.
        lampara.apagar();

        MainActivity siguiente = abrirApp();
        assertEquals("Ageratum", texto(siguiente, R.id.textEspecieSim));
        assertEquals("Altura: 65 cm ", texto(siguiente, R.id.textAlturaSim));
        SegmentedControl calidad = siguiente.findViewById(R.id.segmented_control_calidad);
        assertEquals(0, calidad.getSelectedAbsolutePosition());
        // iGrow is a private field of MainActivity, so the test reads the restored Luminaria
        // through reflection with setAccessible.
        Field iGrow = MainActivity.class.getDeclaredField("iGrow");
        iGrow.setAccessible(true);
        assertEquals("1.3", ((Luminaria) iGrow.get(siguiente)).getFwVersion());
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
