/*
 * Drives MainActivity through Usuario's helpers against simulated lamps. Each LamparaSimulada is
 * preloaded with cargar and connected as a user would. The test then checks the exact command
 * sequence the lamp received and what the advanced screen shows. The second test cuts the link,
 * checks the loss dialog and the refused play tap, tries a lamp that is off, and finally
 * reconnects to the revived lamp. For the time-of-day cases the default zone is switched to
 * Asia/Tokyo between abrirApp and conectar.
 */
package alrevel.com.igrow.activity;

import static alrevel.com.igrow.activity.Usuario.abrirApp;
import static alrevel.com.igrow.activity.Usuario.aviso;
import static alrevel.com.igrow.activity.Usuario.conectar;
import static alrevel.com.igrow.activity.Usuario.esperar;
import static alrevel.com.igrow.activity.Usuario.icono;
import static alrevel.com.igrow.activity.Usuario.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.TimeZone;

import alrevel.com.igrow.R;
import alrevel.com.igrow.stubs.LamparaSimulada;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class ConexionTest {

    /**
     * Reads a TextView's current text by id; an id not in the layout throws NullPointerException.
     */
    private static String texto(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void conectarLeeLaLamparaYMuestraSuPrograma() {
        LamparaSimulada lampara = new LamparaSimulada("Lámpara JANUS", "00:11:22:33:44:55", "JANUS", "1.25", "J0042");
        lampara.cargar("sa,060", "sd,40,080,090,100", "su,14,072,m", "sv,0,s,0600,rbf,002,on_a  ",
                "sv,1,c,1800,aaa,001,off   ", "sv,2,m,0600,aaa,001,end   ", "e,d");
        MainActivity activity = abrirApp();

        conectar(activity, lampara);

        // The whole list is compared, so an added, dropped or reordered command fails the test.
        assertEquals(Arrays.asList("xxx", "sn,m", "sn,m", "h", "gw", "gg", "ga", "gd", "gu", "gq", "gv"), lampara.recibidos());
        Dialog progreso = ShadowDialog.getLatestDialog();
        // The progress dialog ends at 11, one step per command in the list above, and is no longer
        // showing once the reading is done.
        assertEquals(11, ((ProgressDialog) progreso).getProgress());
        assertFalse(progreso.isShowing());
        assertEquals(R.drawable.ic_play_green, icono(activity, R.id.play_button));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_AVANZADO"));
        assertEquals("Rosa", texto(activity, R.id.textEspecie));
        assertEquals("60 cm", texto(activity, R.id.textAltura2));
        assertEquals("12/24 h", texto(activity, R.id.textFotoperiodo));
        assertEquals("06:00", texto(activity, R.id.textHoraIninio));
        assertNotEquals("---- µmol/m²/s", texto(activity, R.id.textPPFD));
        assertNotEquals("---- Wh/día", texto(activity, R.id.textConsumo));

        // A UVC106 gives its PPFD further along the gq reply
        LamparaSimulada uvc = new LamparaSimulada("Lámpara UVC106", "00:11:22:33:44:77", "UVC106", "1.25", "U0009");
        uvc.cargar("sa,040", "sd,60", "su,20,005,m", "sv,0,c,0800,rbf,002,on_a  ", "sv,1,c,2000,aaa,001,off   ", "e,d");
        activity = abrirApp();
        conectar(activity, uvc);
        // gv coming last shows the read chain reached its final command for this model too.
        assertEquals("gv", uvc.recibidos().get(uvc.recibidos().size() - 1));
        assertNotEquals(activity.getString(R.string.error_programando_cultivo), aviso());
        assertEquals(R.drawable.ic_play_green, icono(activity, R.id.play_button));
        assertEquals("35 cm", texto(activity, R.id.textAltura2));
        assertEquals("12/24 h", texto(activity, R.id.textFotoperiodo));
        assertEquals("08:00", texto(activity, R.id.textHoraIninio));
        assertNotEquals("---- µmol/m²/s", texto(activity, R.id.textPPFD));

        // In Tokyo (UTC+9, no DST): an S104 whose light crosses midnight, 20:00 to 08:30, is 12
        // whole hours; the JANUS program starts at 06:00 as in Madrid
        LamparaSimulada s104 = new LamparaSimulada("Lámpara S104", "00:11:22:33:44:66", "S104", "1.25", "S0007");
        s104.cargar("sv,0,c,2000,rbf,002,on_a  ", "sv,1,c,0830,aaa,001,off   ", "e,d");
        activity = abrirApp();
        // The zone is set after abrirApp and before conectar, so it is in force while the lamp's
        // program is read and turned into the displayed times.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        conectar(activity, s104);
        assertEquals("12/24 h", texto(activity, R.id.textFotoperiodo));
        assertEquals("20:00", texto(activity, R.id.textHoraIninio));
        LamparaSimulada janus = new LamparaSimulada("Lámpara JANUS 2", "00:11:22:33:44:88", "JANUS", "1.25", "J0043");
        janus.cargar("sv,0,s,0600,rbf,002,on_a  ", "sv,1,c,1800,aaa,001,off   ", "sv,2,m,0600,aaa,001,end   ", "e,d");
        activity = abrirApp();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        conectar(activity, janus);
        assertEquals("06:00", texto(activity, R.id.textHoraIninio));
    }

    @Test
    public void trasUnaCaidaDelEnlaceSeVuelveAConectar() {
        LamparaSimulada lampara = new LamparaSimulada("Lámpara S104", "00:11:22:33:44:66", "S104", "1.25", "S0007");
        lampara.cargar("sv,0,s,0600,rbf,002,on_s  ", "sv,1,c,1800,aaa,001,off   ", "e,d");
        MainActivity activity = abrirApp();
        conectar(activity, lampara);

        lampara.apagar();
        // The drop is reported asynchronously, so the test waits until the newest dialog is the
        // androidx AlertDialog carrying the loss message.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView mensaje = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.conexion_bt_perdida), mensaje.getText().toString());
        assertEquals(R.drawable.ic_play_white, icono(activity, R.id.play_button));
        pulsar(activity, R.id.play_button);
        // With no link, tapping play only brings the no-connection notice.
        assertEquals(activity.getString(R.string.conexion_bt_no_estab), aviso());

        conectar(activity, lampara);
        // The lamp is still off, so this attempt must end in conexion_fallida.
        assertEquals(activity.getString(R.string.conexion_fallida), aviso());

        lampara.encender();
        // Counting the commands received so far lets the check below see only what this
        // reconnection sent.
        int antes = lampara.recibidos().size();
        conectar(activity, lampara);
        assertEquals(Arrays.asList("xxx", "sn,m", "sn,m", "h", "gw", "gg", "ga", "gd", "gu", "gq", "gv"),
                lampara.recibidos().subList(antes, lampara.recibidos().size()));
        // Green play again means the revived lamp was read fully and the app is back to the
        // connected state.
        assertEquals(R.drawable.ic_play_green, icono(activity, R.id.play_button));
    }
}
