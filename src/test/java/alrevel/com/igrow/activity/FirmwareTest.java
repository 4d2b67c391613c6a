/*
 * Covers firmware handling with a local HTTP server and a simulated JANUS lamp. The first test
 * serves the files under stubs/firmware/eos and runs DownloadFilesFromServer twice: a good pair
 * must be stored, and a bad pair must leave the stored files untouched. The other tests share
 * conectarConImagenNueva, which seeds the app with the newer pair, connects the older lamp and
 * expects one update offer. Each then accepts, rejects a packet, loses the link or refuses. It
 * checks the dialogs shown, the lamp's stored image and its commands.
 */
package alrevel.com.igrow.activity;

import static alrevel.com.igrow.activity.Usuario.abrirApp;
import static alrevel.com.igrow.activity.Usuario.aviso;
import static alrevel.com.igrow.activity.Usuario.conectar;
import static alrevel.com.igrow.activity.Usuario.esperar;
import static alrevel.com.igrow.activity.Usuario.esperarCalma;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import alrevel.com.igrow.R;
import alrevel.com.igrow.stubs.LamparaSimulada;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class FirmwareTest {

    // The firmware server's stand-in
    private static final File SERVIDOR = new File("stubs/firmware/eos");

    private static byte[] leer(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /**
     * Counts every dialog ever shown whose message view holds the given string; dialogs without a
     * message view are skipped by the null check.
     */
    private static long mostrados(MainActivity activity, int mensaje) {
        String texto = activity.getString(mensaje);
        return ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(android.R.id.message))
                .filter(t -> t != null && t.getText().toString().equals(texto)).count();
    }

    private static void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void descargaElFirmwareDelServidor() throws Exception {
        // A concurrent map, because the server answers on its own thread while the test swaps
        // entries.
        Map<String, byte[]> ficheros = new ConcurrentHashMap<>();
        for (File f : SERVIDOR.listFiles()) ficheros.put("/eos/" + f.getName(), leer(f));
        // Port 0 lets the system pick a free loopback port; a backlog of 0 takes the default.
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", peticion -> {
            byte[] cuerpo = ficheros.get(peticion.getRequestURI().getPath());
            // A length of -1 sends no body, so unknown paths get a bare 404.
            peticion.sendResponseHeaders(cuerpo == null ? 404 : 200, cuerpo == null ? -1 : cuerpo.length);
            if (cuerpo != null) peticion.getResponseBody().write(cuerpo);
            peticion.close();
        });
        servidor.start();
        try {
            MainActivity activity = abrirApp();
            String base = "http://" + servidor.getAddress().getHostString() + ":" + servidor.getAddress().getPort() + "/eos/";
            File version = new File(activity.getFilesDir(), "version_Janus.txt");
            File imagen = new File(activity.getFilesDir(), "EOS_iGrow_Janus.bin");

            // The image URL goes first and the version URL second. get waits up to 10 seconds and
            // throws TimeoutException after that.
            activity.new DownloadFilesFromServer().execute(base + "EOS_iGrow_Janus.bin", base + "version_Janus.txt")
                    .get(10, TimeUnit.SECONDS);
            assertArrayEquals(leer(new File(SERVIDOR, "version_Janus.txt")), leer(version));
            assertArrayEquals(leer(new File(SERVIDOR, "EOS_iGrow_Janus.bin")), leer(imagen));

            // A version file that is not 10 bytes long: the stored pair stays as it was
            ficheros.put("/eos/version_Janus.txt", "1.31 000300".getBytes());
            ficheros.put("/eos/EOS_iGrow_Janus.bin", new byte[300]);
            activity.new DownloadFilesFromServer().execute(base + "EOS_iGrow_Janus.bin", base + "version_Janus.txt")
                    .get(10, TimeUnit.SECONDS);
            assertArrayEquals(leer(new File(SERVIDOR, "version_Janus.txt")), leer(version));
            // Both files were replaced on the server, so matching the originals shows that neither
            // stored file was overwritten.
            assertArrayEquals(leer(new File(SERVIDOR, "EOS_iGrow_Janus.bin")), leer(imagen));
        } finally {
            // stop(0) sits in finally, so the port is freed even when an assertion fails.
            servidor.stop(0);
        }
    }

    // A JANUS lamp with firmware 1.20, and the app holding the downloaded 1.30 pair
    private LamparaSimulada lampara;
    private MainActivity activity;
    private byte[] imagen;

    private void conectarConImagenNueva() throws Exception {
        lampara = new LamparaSimulada("Lámpara JANUS", "00:11:22:33:44:55", "JANUS", "1.20", "J0042");
        activity = abrirApp();
        for (String nombre : new String[]{"version_Janus.txt", "EOS_iGrow_Janus.bin"}) {
            // The server's pair is copied into the app's files before connecting, so the lamp's
            // 1.20 is compared against the stored newer version.
            Files.copy(new File(SERVIDOR, nombre).toPath(), new File(activity.getFilesDir(), nombre).toPath());
        }
        imagen = leer(new File(SERVIDOR, "EOS_iGrow_Janus.bin"));
        conectar(activity, lampara);
        // The chain stops after h: nothing more is read until the offer is answered.
        assertEquals(Arrays.asList("xxx", "sn,m", "sn,m", "h"), lampara.recibidos());
        assertEquals(1, mostrados(activity, R.string.nueva_ver_fw_msg));
    }

    @Test
    public void actualizaUnaLamparaConFirmwareAnterior() throws Exception {
        conectarConImagenNueva();

        aceptar();
        // esperar with a condition keeps running the looper until the success dialog has been
        // shown once.
        esperar(() -> mostrados(activity, R.string.act_fw_completada_exito) == 1);

        // The lamp holds the image padded to whole 128-byte packets, and runs it after restarting
        assertArrayEquals(Arrays.copyOf(imagen, (imagen.length + 127) / 128 * 128), lampara.getFirmware());
        // The lamp restarts after flashing, so the link drops and the loss dialog follows before
        // the new version is read.
        esperar(() -> mostrados(activity, R.string.conexion_bt_perdida) == 1);
        assertEquals("1.30", lampara.getVersion());
    }

    @Test
    public void unPaqueteRechazadoOfreceReintentar() throws Exception {
        conectarConImagenNueva();
        lampara.setRuido(true);

        aceptar();
        esperar(() -> mostrados(activity, R.string.reintentar) == 1);
        // A rejected packet leaves the lamp with no image at all, not a partial one.
        assertEquals(0, lampara.getFirmware().length);

        lampara.setRuido(false);
        aceptar();
        esperar(() -> mostrados(activity, R.string.act_fw_completada_exito) == 1);
        // Example: 300 bytes give 300 / 128 + 1 = 3 packets, matching 384 padded bytes divided by
        // 128.
        assertEquals(imagen.length / 128 + 1, lampara.getFirmware().length / 128);
    }

    @Test
    public void aceptarTrasPerderElEnlaceCierraElProgreso() throws Exception {
        conectarConImagenNueva();
        // The offer is kept before the link drops, so it can still be answered after the loss
        // dialog appears on top of it.
        AlertDialog oferta = (AlertDialog) ShadowDialog.getLatestDialog();
        lampara.apagar();
        esperar(() -> mostrados(activity, R.string.conexion_bt_perdida) == 1);

        oferta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 2.1 seconds of looper time run whatever the accept path schedules before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.error_coms), aviso());
    }

    @Test
    public void rechazarLaActualizacionSigueLeyendoLaLampara() throws Exception {
        conectarConImagenNueva();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperarCalma(lampara);

        // After the refusal the app reconnects from xxx and reads everything; in this order gw
        // comes after gu rather than right after h.
        assertEquals(Arrays.asList("xxx", "sn,m", "sn,m", "h", "xxx", "sn,m", "sn,m", "h", "gg", "ga", "gd", "gu", "gw", "gq", "gv"),
                lampara.recibidos());
        // The offer is not shown again on the second pass.
        assertEquals(1, mostrados(activity, R.string.nueva_ver_fw_msg));
        Dialog progreso = ShadowDialog.getLatestDialog();
        assertFalse(progreso.isShowing());
    }
}
