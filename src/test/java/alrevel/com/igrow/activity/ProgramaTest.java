/*
 * Drives the app through Robolectric against a simulated lamp and checks the exact command stream
 * the play button sends. Each test builds a LamparaSimulada, opens the app, connects through the
 * Usuario helpers, picks a cultivation mode in the drawer and presses play. reproducir slices off
 * only the commands that this press produced, and comprobarEnvio checks their order, the lamp's
 * final state and the toast and icon shown. The two fields are set per test and must be assigned
 * before any helper reads them.
 */
package alrevel.com.igrow.activity;

import static alrevel.com.igrow.activity.Usuario.abrirApp;
import static alrevel.com.igrow.activity.Usuario.aviso;
import static alrevel.com.igrow.activity.Usuario.conectar;
import static alrevel.com.igrow.activity.Usuario.esperarCalma;
import static alrevel.com.igrow.activity.Usuario.icono;
import static alrevel.com.igrow.activity.Usuario.idle;
import static alrevel.com.igrow.activity.Usuario.menu;
import static alrevel.com.igrow.activity.Usuario.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import alrevel.com.igrow.R;
import alrevel.com.igrow.stubs.LamparaSimulada;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class ProgramaTest {

    /**
     * Set by abrirApp in each test, then used by every helper.
     */
    private MainActivity activity;
    /**
     * Created by each test before the app opens; the helpers read its received-command log and its
     * event count.
     */
    private LamparaSimulada lampara;

    // Play, and the commands the lamp received for it
    private List<String> reproducir() {
        // Counting first lets the returned slice skip commands from earlier presses, so one lamp
        // can serve several sends in a test.
        int antes = lampara.recibidos().size();
        // Clearing toasts makes aviso() afterwards report only what this press produced, not a
        // toast left from connecting or from a previous send.
        ShadowToast.reset();
        pulsar(activity, R.id.play_button);
        esperarCalma(lampara);
        List<String> todos = lampara.recibidos();
        return todos.subList(antes, todos.size());
    }

    // A full send: header, model code, clock, program, then gq, k, h and e,d; the lamp runs it
    private void comprobarEnvio(List<String> enviados, String st, String etiqueta) {
        // The first six commands must match exactly; st is the only one that differs by model,
        // "st,1" in the S104 test and "st,5" in the JANUS one.
        assertEquals(Arrays.asList("xxx", "sn,m", "sn,m", "k", "b,a", st), enviados.subList(0, 6));
        assertTrue(enviados.get(6).matches("sh,\\d{4}"));
        assertTrue(enviados.get(7).matches("sf,\\d{6}"));
        // At least one sv line must end with the mode's label, padded to six characters, such as
        // "on_s  " for simple mode.
        assertTrue(enviados.stream().anyMatch(c -> c.startsWith("sv,") && c.endsWith(etiqueta)));
        assertEquals(Arrays.asList("gq", "k", "h", "e,d"), enviados.subList(enviados.size() - 4, enviados.size()));
        // Every sv line sent must have been stored by the lamp as an event, so a rejected or
        // repeated sv line breaks this count.
        assertEquals(enviados.stream().filter(c -> c.startsWith("sv,")).count(), lampara.getNumEventos());
        assertEquals('S', lampara.getEstado());
        assertEquals(activity.getString(R.string.ejecutando_cultivo), aviso());
        assertEquals(R.drawable.ic_play_green, icono(activity, R.id.play_button));
    }

    /**
     * Experimental mode shows two dialogs: the first confirms the height, then a method is picked
     * from the list and the second dialog confirms it.
     */
    private void elegirMetodoExperimental() {
        menu(activity, R.id.nav_cultivo_experimental);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_set).performClick();   // altura
        ListView metodos = activity.findViewById(R.id.listView);
        // populateItems makes the ListView create its rows, so performItemClick finds a row at
        // position 0.
        shadowOf(metodos).populateItems();
        shadowOf(metodos).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_set).performClick();
        idle();
    }

    /**
     * Runs simple, advanced and experimental mode in that order on one connection; st and fin are
     * the only values that change between lamp models.
     */
    private void enviarEnCadaModo(String st, String fin) {
        activity = abrirApp();
        conectar(activity, lampara);

        menu(activity, R.id.nav_cultivo_simple);
        comprobarEnvio(reproducir(), st, "on_s  ");
        // A second press in the same mode sends a shorter run, with no "b,a", no sf line and no sv
        // lines, only "e,d" after the sh line, yet the same running toast appears.
        List<String> otraVez = reproducir();
        assertEquals(Arrays.asList("xxx", "sn,m", "sn,m", "k", st), otraVez.subList(0, 5));
        assertTrue(otraVez.get(5).matches("sh,\\d{4}"));
        assertEquals(Arrays.asList("e,d"), otraVez.subList(6, otraVez.size()));
        assertEquals(activity.getString(R.string.ejecutando_cultivo), aviso());

        menu(activity, R.id.nav_cultivo_avanzado);
        comprobarEnvio(reproducir(), st, "on_a  ");

        elegirMetodoExperimental();
        List<String> experimental = reproducir();
        comprobarEnvio(experimental, st, "on_e00");
        // size - 5 is the last command before the fixed tail gq, k, h, e,d; it must end with fin,
        // "off   " for the S104 and "end   " for the JANUS.
        assertTrue(experimental.get(experimental.size() - 5).endsWith(fin));
    }

    @Test
    public void playEnviaElProgramaAUnaS104() {
        lampara = new LamparaSimulada("Lámpara S104", "00:11:22:33:44:66", "S104", "1.25", "S0007");
        enviarEnCadaModo("st,1", "off   ");
    }

    @Test
    public void playEnviaElProgramaAUnaJanus() {
        lampara = new LamparaSimulada("Lámpara JANUS", "00:11:22:33:44:55", "JANUS", "1.25", "J0042");
        enviarEnCadaModo("st,5", "end   ");
    }

    /**
     * Walks the error paths in order on one activity: play before connecting, play in experimental
     * mode with no method chosen, a lamp out of event slots, and a lamp that never answers.
     */
    @Test
    public void erroresAlEnviarUnPrograma() {
        lampara = new LamparaSimulada("Lámpara JANUS", "00:11:22:33:44:55", "JANUS", "1.25", "J0042");
        activity = abrirApp();
        pulsar(activity, R.id.play_button);
        assertEquals(activity.getString(R.string.conexion_bt_no_estab), aviso());

        conectar(activity, lampara);
        menu(activity, R.id.nav_cultivo_experimental);
        // Only the height dialog is confirmed, so no method is selected.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_set).performClick();
        pulsar(activity, R.id.play_button);
        assertEquals(activity.getString(R.string.cultivo_no_seleccionado), aviso());

        // Room for two events only: the third sv line gets ERR and ends the send
        menu(activity, R.id.nav_cultivo_simple);
        lampara.setPlazasEventos(2);
        List<String> enviados = reproducir();
        // The send stops at the failing sv line, so it is the last command the lamp received.
        assertEquals("sv,2", enviados.get(enviados.size() - 1).substring(0, 4));
        assertEquals(activity.getString(R.string.error_programando_cultivo), aviso());

        // A lamp that stays silent: after 2 s the send ends in error_coms
        lampara.setMuda(true);
        reproducir();
        // reproducir returns once the link is quiet; advancing the main looper clock by 2.1 s then
        // passes the 2 s limit so the timeout fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(activity.getString(R.string.error_coms), aviso());
    }
}
