/*
 * Robolectric tests that drive MainActivity against a LamparaSimulada and check the exact command
 * strings the simulated lamp receives after each user action, along with the notice, icons and
 * lamp state that follow. Each test builds its own lamp, opens the app with abrirApp and links it
 * with conectar before acting, so the fields activity and lampara are set per test. The helpers
 * compare only the commands added by an action by slicing recibidos() from the size taken
 * beforehand. When a setting must already apply at connection time, the test writes it to the
 * default SharedPreferences before abrirApp.
 */
package alrevel.com.igrow.activity;

import static alrevel.com.igrow.activity.Usuario.abrirApp;
import static alrevel.com.igrow.activity.Usuario.aviso;
import static alrevel.com.igrow.activity.Usuario.conectar;
import static alrevel.com.igrow.activity.Usuario.esperar;
import static alrevel.com.igrow.activity.Usuario.esperarCalma;
import static alrevel.com.igrow.activity.Usuario.icono;
import static alrevel.com.igrow.activity.Usuario.menu;
import static alrevel.com.igrow.activity.Usuario.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import alrevel.com.igrow.R;
import alrevel.com.igrow.stubs.LamparaSimulada;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class MandosTest {

    /**
     * Assigned inside each test before tocar runs, because tocar reads both fields and has nothing
     * to act on otherwise.
     */
    private MainActivity activity;
    private LamparaSimulada lampara;

    /**
     * Builds a lamp preloaded through cargar with four entries, so a test can see those entries
     * cleared (getNumEventos becomes 0) after a factory reset.
     */
    private LamparaSimulada janusEjecutando() {
        LamparaSimulada l = new LamparaSimulada("Lámpara JANUS", "00:11:22:33:44:55", "JANUS", "1.25", "J0042");
        l.cargar("sv,0,s,0600,rbf,002,on_a  ", "sv,1,c,1800,aaa,001,off   ", "sv,2,m,0600,aaa,001,end   ", "e,d");
        return l;
    }

    // Taps a control and returns the commands the lamp received for it
    private List<String> tocar(int id) {
        // The size before the tap marks where the returned view starts, which leaves out the
        // handshake commands sent by conectar; for example, with 5 commands already recorded and 4
        // added by the tap, the sublist covers indices 5 to 8.
        int antes = lampara.recibidos().size();
        pulsar(activity, id);
        // Runs before the list is read, so the slice also holds the commands the tap sets off.
        esperarCalma(lampara);
        List<String> todos = lampara.recibidos();
        return todos.subList(antes, todos.size());
    }

    /**
     * Tests store flags here under MyPreferencesActivity's key constants, before abrirApp, so the
     * app finds them on startup.
     */
    private static SharedPreferences ajustes() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // Waits for the app's dialog after the link drops, and returns its message
    private static String avisoDeDesconexion() {
        // Polls until the newest dialog is an AlertDialog, because the disconnection dialog
        // appears only after the link drops; reading at once could return an older dialog or none.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pararYEncenderLaLinterna() {
        lampara = janusEjecutando();
        activity = abrirApp();
        conectar(activity, lampara);

        // The stop tap must send exactly these four commands in this order, then show the stopped
        // notice and the red stop icon and leave the lamp in state 'N'.
        assertEquals(Arrays.asList("k", "l,n", "h", "e,f"), tocar(R.id.stop_button));
        assertEquals(activity.getString(R.string.cultivo_parado), aviso());
        assertEquals(R.drawable.ic_stop_red, icono(activity, R.id.stop_button));
        assertEquals('N', lampara.getEstado());

        // The light tap differs from stop only in its second command; it also turns the stop icon
        // back to white and puts the lamp in state 'L'.
        assertEquals(Arrays.asList("k", "l,s", "h", "e,f"), tocar(R.id.light_button));
        assertEquals(R.drawable.ic_bulb_blue_24dp, icono(activity, R.id.light_button));
        assertEquals(R.drawable.ic_stop_white, icono(activity, R.id.stop_button));
        assertEquals('L', lampara.getEstado());
    }

    @Test
    public void cambiarUnAjusteLoEnviaALaLampara() {
        lampara = new LamparaSimulada("Lámpara S104", "00:11:22:33:44:66", "S104", "1.25", "S0007");
        activity = abrirApp();
        conectar(activity, lampara);
        // Counted after conectar, so that only the commands caused by the settings change are
        // compared.
        int antes = lampara.recibidos().size();

        menu(activity, R.id.nav_preferences);
        // The menu item starts the preferences screen for a result, and Robolectric does not
        // launch it, so the screen is built by hand from the recorded intent.
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        MyPreferencesActivity pantalla = Robolectric.buildActivity(MyPreferencesActivity.class, pedido.intent).setup().get();
        ((CheckBoxPreference) pantalla.findPreference(MyPreferencesActivity.KEY_BLUETOOTH_PROTECTED)).setChecked(true);
        ((CheckBoxPreference) pantalla.findPreference(MyPreferencesActivity.KEY_ASYNC_MODE)).setChecked(true);
        pantalla.finish();
        // A RESULT_CANCELED return with no data still leads MainActivity to send the new settings,
        // as the expected list shows, so the app reacts to the return itself and not to the result
        // code.
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        esperarCalma(lampara);

        List<String> todos = lampara.recibidos();
        // Turning on the two checkboxes gives these three commands, after which the link ends with
        // the notice for settings changes.
        assertEquals(Arrays.asList("k", "st,3", "a,s,f"), todos.subList(antes, todos.size()));
        assertEquals(activity.getString(R.string.conexion_bt_terminada_por_ajustes), avisoDeDesconexion());
    }

    @Test
    public void losAjustesGuardadosSeAplicanDesdeElIconoBt() {
        // Both flags are stored before the app opens, so they already apply when the lamp is
        // connected.
        ajustes().edit().putBoolean(MyPreferencesActivity.KEY_BLUETOOTH_PROTECTED, true)
                .putBoolean(MyPreferencesActivity.KEY_WINTER_MODE, true).apply();
        lampara = new LamparaSimulada("Lámpara S104", "00:11:22:33:44:66", "S104", "1.25", "S0007");
        activity = abrirApp();
        conectar(activity, lampara);

        // With those saved flags, a tap on the Bluetooth icon sends a single command, the link is
        // reported lost and the play button shows its white icon.
        assertEquals(Arrays.asList("a,s,c"), tocar(R.id.icon_bt));
        assertEquals(activity.getString(R.string.conexion_bt_perdida), avisoDeDesconexion());
        assertEquals(R.drawable.ic_play_white, icono(activity, R.id.play_button));
    }

    @Test
    public void restaurarLaLamparaAValoresDeFabrica() {
        // The flag is read on connection, so conectar alone must trigger the reset and no tap
        // follows.
        ajustes().edit().putBoolean(MyPreferencesActivity.KEY_FACTORY_SETTINGS, true).apply();
        lampara = janusEjecutando();
        activity = abrirApp();

        conectar(activity, lampara);

        // Compared with the whole received list rather than a slice, because the reset takes place
        // inside conectar.
        assertEquals(Arrays.asList("xxx", "k", "r"), lampara.recibidos());
        assertEquals(activity.getString(R.string.conexion_bt_terminada_por_reset_fabrica), avisoDeDesconexion());
        // getBoolean defaults to true here, so the assert passes only if the app stored false and
        // so cleared the flag after using it.
        assertFalse(ajustes().getBoolean(MyPreferencesActivity.KEY_FACTORY_SETTINGS, true));
        assertEquals(0, lampara.getNumEventos());
        assertEquals('N', lampara.getEstado());
    }

    @Test
    public void elDialogoOcultoCambiaElModelo() {
        lampara = new LamparaSimulada("Lámpara S104", "00:11:22:33:44:66", "S104", "1.25", "S0007");
        activity = abrirApp();
        conectar(activity, lampara);
        int antes = lampara.recibidos().size();

        // The test relies on eleven taps on imageEOS opening the model list, which is then cast to
        // AlertDialog.
        for (int i = 0; i < 11; i++) pulsar(activity, R.id.imageEOS);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        AlertDialog modelos = (AlertDialog) dialogo;
        // Selecting row 1 and confirming with the positive button must send the two commands
        // checked below and show the config_changed notice.
        shadowOf(modelos.getListView()).performItemClick(1);
        modelos.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarCalma(lampara);

        List<String> todos = lampara.recibidos();
        assertEquals(Arrays.asList("k", "st,2"), todos.subList(antes, todos.size()));
        assertEquals(activity.getString(R.string.config_changed), aviso());
    }
}
