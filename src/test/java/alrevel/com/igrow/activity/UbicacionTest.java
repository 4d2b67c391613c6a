/*
 * Checks the location flow of MainActivity under Robolectric: the permission dialogs, what follows
 * a denial or a grant, and the reaction to the country found for the last known location.
 * GeocoderFijo replaces Geocoder, so the address FetchAddressIntentService sees is the one the
 * test stored beforehand in a static field. buscarDireccion uses reflection to set the last
 * location and start the service, runs the service by hand and waits for its line under the
 * "Answers" log tag, which ultimoEvento then returns for the assertions.
 */
package alrevel.com.igrow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import alrevel.com.igrow.R;
import alrevel.com.igrow.services.FetchAddressIntentService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es", shadows = UbicacionTest.GeocoderFijo.class)
public class UbicacionTest {

    /** Geocoder whose answer the test sets for every instance (ShadowGeocoder sets it per instance). */
    @Implements(Geocoder.class)
    public static class GeocoderFijo {
        /**
         * Shared by every Geocoder instance, so it must be set before the service runs;
         * buscarDireccion does this.
         */
        static Address direccion;

        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
            // Coordinates and maximo are ignored: every query gets this one address back.
            return Collections.singletonList(direccion);
        }
    }

    @Test
    public void sinPermisoPreguntaYSiSeDeniegaCierraLaApp() throws Exception {
        // Location permission is not granted here, so setup ends with the app asking for it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permiso_bt), shadowOf(pregunta).getTitle().toString());
        assertEquals(activity.getString(R.string.permiso_bt_3), shadowOf(pregunta).getMessage().toString());
        // Accepting the explanation leads to the system permission request, which Robolectric only
        // records.
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, pedido.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, pedido.requestedPermissions);

        // The result is delivered by hand with code 102, as the system would after a denial.
        activity.onRequestPermissionsResult(102, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog denegado = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permiso_bt_4), shadowOf(denegado).getTitle().toString());
        assertEquals(activity.getString(R.string.permiso_bt_5), shadowOf(denegado).getMessage().toString());
        // Denial alone does not close the app; only the button on the second dialog does.
        assertFalse(activity.isFinishing());
        denegado.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // Granted, the location client starts connecting (under Robolectric it never gets there)
        MainActivity concedido = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh activity is used because the first is already finishing; it reuses the recorded
        // permission list, and its client field is read by reflection.
        concedido.onRequestPermissionsResult(102, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((GoogleApiClient) campo("mGoogleApiClient").get(concedido)).isConnecting());
    }

    @Test
    public void fueraDeLaRegionPermitidaAvisaYCierraLaApp() throws Exception {
        // Granting the permission up front lets the activity start with no permission dialog, so
        // the only alert afterwards can be the region warning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        buscarDireccion(40.42, -3.70, "Madrid", "ES");
        assertEquals("Localización {País=ES, Comunidad=Comunidad de Madrid, SubÁrea=Madrid, Localidad=Madrid}", ultimoEvento());
        // An address in ES must raise no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity fuera = buscarDireccion(55.75, 37.62, "Moscú", "RU");
        // For a country outside the allowed region the event carries only the country code.
        assertEquals("Region not allowed {País=RU}", ultimoEvento());
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("REGION NOT ALLOWED", shadowOf(aviso).getTitle().toString());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(fuera.isFinishing());
    }

    // As onConnected does with the last location: keep it and start FetchAddressIntentService
    private MainActivity buscarDireccion(double latitud, double longitud, String localidad, String pais) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Location ultima = new Location("fused");
        ultima.setLatitude(latitud);
        ultima.setLongitude(longitud);
        // mLastLocation is written directly because the location client never connects under
        // Robolectric.
        campo("mLastLocation").set(activity, ultima);
        // Locale and country code both take pais, and the admin area becomes "Comunidad de " plus
        // localidad, which is where "Comunidad de Madrid" in the expected event comes from.
        GeocoderFijo.direccion = new Address(new Locale("es", pais));
        GeocoderFijo.direccion.setLocality(localidad);
        GeocoderFijo.direccion.setSubAdminArea(localidad);
        GeocoderFijo.direccion.setAdminArea("Comunidad de " + localidad);
        GeocoderFijo.direccion.setCountryCode(pais);
        Method iniciar = MainActivity.class.getDeclaredMethod("startIntentService");
        iniciar.setAccessible(true);
        iniciar.invoke(activity);

        // The started service is only recorded, so its intent is taken from that record and the
        // service is run by hand.
        Intent intent = shadowOf(activity).getNextStartedService();
        // Counting log lines first makes the loop wait for a new event rather than accept an older
        // one.
        int eventos = ShadowLog.getLogsForTag("Answers").size();
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().startCommand(0, 1);
        // Polls for up to 5 s, idling the main looper each turn so work posted to it can run; on
        // timeout it returns without failing and leaves the check to the caller.
        for (long fin = System.currentTimeMillis() + 5000; ShadowLog.getLogsForTag("Answers").size() == eventos
                && System.currentTimeMillis() < fin; ) {
            idle();
        }
        return activity;
    }

    /**
     * Reflection handle for a field declared by MainActivity, made accessible so it can be read
     * and written whatever its visibility.
     */
    private static Field campo(String nombre) throws NoSuchFieldException {
        Field campo = MainActivity.class.getDeclaredField(nombre);
        campo.setAccessible(true);
        return campo;
    }

    /**
     * Message of the newest "Answers" log line; throws IndexOutOfBoundsException if none was
     * logged.
     */
    private static String ultimoEvento() {
        List<ShadowLog.LogItem> eventos = ShadowLog.getLogsForTag("Answers");
        return eventos.get(eventos.size() - 1).msg;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
