package alrevel.com.igrow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.ui.LibsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import alrevel.com.igrow.R;
import alrevel.com.igrow.modelo.Luminaria;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class MenuLateralTest {

    @Before
    public void permisoConcedido() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void acercaDeMuestraLaLamparaConectada() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The state a lamp's connection leaves, set by reflection (no lamp stand-in here yet)
        campo("isBtConnected").set(activity, true);
        Luminaria lampara = luminaria(activity);
        lampara.setModelo("S104");
        lampara.setFwVersion("1.3");
        lampara.setNumSerie("000123");
        elegir(activity, R.id.nav_info);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(((LibsBuilder) intent.getSerializableExtra("data")).aboutDescription.startsWith("iGrow S104   fw1.3 (SN:000123)"));
        LibsActivity sobre = Robolectric.buildActivity(LibsActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.Sobre), sobre.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void ayudaAbreLaIntroduccionDesdeAmbasPantallas() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        elegir(activity, R.id.nav_help);
        abreLaAyuda(activity);
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        elegir(control, R.id.nav_help);
        abreLaAyuda(control);
    }

    @Test
    public void laEspecieLaAlturaYLaVersionSeGuardanParaElSiguienteArranque() throws Exception {
        ActivityController<MainActivity> primero = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = primero.get();
        elegir(activity, R.id.nav_especie);
        ListView especies = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        especies.performItemClick(null, 1, 0);
        elegir(activity, R.id.nav_distancia);
        Dialog alturas = ShadowDialog.getLatestDialog();
        ((NumberPicker) alturas.findViewById(R.id.numberPicker)).setValue(7);
        alturas.findViewById(R.id.button_set).performClick();
        // The lamp reports its firmware version on connecting
        luminaria(activity).setFwVersion("1.3");
        primero.pause().stop().destroy();

        MainActivity siguiente = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(Duration.ZERO);
        assertEquals("Ageratum", texto(siguiente, R.id.textEspecieSim));
        assertEquals("Altura: 65 cm ", texto(siguiente, R.id.textAlturaSim));
        assertEquals("1.3", luminaria(siguiente).getFwVersion());
    }

    private static void abreLaAyuda(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        Activity ayuda = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        ArrayList<View> titulo = new ArrayList<>();
        ayuda.getWindow().getDecorView().findViewsWithText(titulo, ayuda.getString(R.string.ayuda_titulo), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(titulo.isEmpty());
    }

    // A drawer item as the user picks it: the drawer is open, the item closes it, and the choice
    // acts once it has closed
    private static void elegir(Activity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        asentar(drawer);
        NavigationView menu = activity.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(menu.getMenu().findItem(item));
        asentar(drawer);
    }

    // The drawer slides in computeScroll, which runs when it is drawn
    private static void asentar(DrawerLayout drawer) {
        idle(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle(Duration.ZERO);
    }

    private static Luminaria luminaria(MainActivity activity) throws Exception {
        return (Luminaria) campo("iGrow").get(activity);
    }

    private static Field campo(String nombre) throws NoSuchFieldException {
        Field campo = MainActivity.class.getDeclaredField(nombre);
        campo.setAccessible(true);
        return campo;
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(Duration tiempo) {
        shadowOf(Looper.getMainLooper()).idleFor(tiempo);
    }
}
