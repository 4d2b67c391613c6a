/*
 * Exercises ControlActivity against CajaClimaSimulada by tapping views, answering its pickers and
 * advancing the main looper's clock. abrir fixes the zone, records the current hour and minute,
 * turns the adapter on and creates the box before the activity starts. conectar then goes through
 * the BLE list as a user would. Assertions read the box's configuration bytes, the last GATT
 * write, and the screen texts and icons. The clock-based cases are placed relative to the recorded
 * time, so they hold at any hour.
 */
package alrevel.com.igrow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import alrevel.com.igrow.R;
import alrevel.com.igrow.services.BluetoothLeService;
import alrevel.com.igrow.stubs.CajaClimaSimulada;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class ControlActivityTest {

    private CajaClimaSimulada caja;
    private ActivityController<ControlActivity> controlador;
    private ControlActivity activity;
    /**
     * Wall-clock time captured once in abrir. Tests build windows and history slots around it. The
     * clock check allows one minute, since the box is set a moment after this capture.
     */
    private int hora, minuto;

    @Before
    public void abrir() {
        // The default zone is process-wide, so hora and minuto are in the same zone as every
        // Calendar.getInstance() the activity makes.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        Calendar ahora = Calendar.getInstance();
        hora = ahora.get(Calendar.HOUR_OF_DAY);
        minuto = ahora.get(Calendar.MINUTE);
        BluetoothAdapter.getDefaultAdapter().enable();     // the phone's Bluetooth is on
        // Created before setup, so the BLE list that conectar opens can find the box.
        caja = new CajaClimaSimulada();
        controlador = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controlador.get();
    }

    @Test
    public void conectarPoneEnHoraLaCajaYMuestraSusSalidas() throws ReflectiveOperationException {
        conectar();
        assertTrue(conectado());
        ShadowBluetoothDevice dispositivo = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CajaClimaSimulada.DIRECCION));
        ShadowBluetoothGatt gatt = shadowOf(dispositivo.getBluetoothGatts().get(0));
        // After connecting, the last write is an 8-byte clock frame; byte 2 is read as the hour
        // and byte 1 as the minute, both in BCD.
        byte[] reloj = gatt.getLatestWrittenBytes();
        assertEquals(8, reloj.length);
        int minutos = ControlActivity.BCDToByte(reloj[2]) * 60 + ControlActivity.BCDToByte(reloj[1]);
        // floorMod keeps the difference in 0..1439, so a rollover still passes. Example: recorded
        // 23:59 and box 00:00 give 0 - 1439, which floorMod makes 1.
        assertTrue(Math.floorMod(minutos - hora * 60 - minuto, 1440) <= 1);
        assertEquals("Modo refrigeración", texto(R.id.textModo));
        assertEquals("26ºC", texto(R.id.textTempHum));
        assertEquals("08:00", texto(R.id.textHoraIni1));
        assertEquals("Modo humidificación", texto(R.id.textModo2));
        assertEquals("50%", texto(R.id.textTempHum2));
        assertEquals("20:00", texto(R.id.textHoraFin2));

        // Day/night mode is read back on the next connection
        pulsar(R.id.Bt_dualtemp_R1);
        pulsar(R.id.Bt_dualtemp_R2);
        pulsar(R.id.icon_bt);
        conectar();
        assertTrue(resaltado(R.id.Bt_dualtemp_R1));
        assertTrue(resaltado(R.id.Bt_dualtemp_R2));
        assertFalse(resaltado(R.id.Bt_cool_R1));
    }

    @Test
    public void lecturasYSalidasCada2sDelanteY30sDetras() {
        conectar();
        assertEquals("23,5ºC", texto(R.id.textTemp));
        assertEquals("55%", texto(R.id.textHum));
        assertFalse(encendido(R.id.iconRele1));
        assertFalse(encendido(R.id.iconRele2));
        caja.setAmbiente(30f, 40f);
        esperar(1);
        assertEquals("23,5ºC", texto(R.id.textTemp));
        // One second after the change no poll has come yet. Two more seconds cross the 2 s poll,
        // which brings 30,0 ºC and 40 %. That switches both outputs on: cooling aimed at 26 ºC and
        // humidifying aimed at 50 %.
        esperar(2);
        assertEquals("30,0ºC", texto(R.id.textTemp));
        assertEquals("40%", texto(R.id.textHum));
        assertTrue(encendido(R.id.iconRele1));
        assertTrue(encendido(R.id.iconRele2));

        controlador.pause();
        // esperar(0) runs whatever the pause queued, so the seconds below count at the slower 30 s
        // background rate.
        esperar(0);
        caja.setAmbiente(20f, 60f);
        // 28 seconds falls short of the 30 s background poll, so the old reading stays; 3 more
        // seconds cross it, and the new 20 ºC also turns cooling off.
        esperar(28);
        assertEquals("30,0ºC", texto(R.id.textTemp));
        esperar(3);
        assertEquals("20,0ºC", texto(R.id.textTemp));
        assertFalse(encendido(R.id.iconRele1));
    }

    @Test
    public void unaLecturaOEscrituraFallidaNoParaElSondeo() {
        conectar();
        // The box answers one poll with an error; the next poll still comes
        caja.setFallarLecturas(true);
        // Three seconds cover one failing poll; the next three cover a good one, whose reading
        // must reach the screen.
        esperar(3);
        caja.setFallarLecturas(false);
        caja.setAmbiente(30f, 40f);
        esperar(3);
        assertEquals("30,0ºC", texto(R.id.textTemp));

        // A configuration write that fails; tapping again sends it
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(CajaClimaSimulada.DIRECCION)).getBluetoothGatts().get(0));
        gatt.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        pulsar(R.id.Bt_heat_R1);
        gatt.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        pulsar(R.id.Bt_heat_R1);
        // The first tap's write fails. The second tap, with writes succeeding again, must still
        // deliver heating, which the box stores as 5 in byte 0.
        assertEquals(5, caja.getConfiguracion()[0]);
    }

    @Test
    public void graficasConLasMuestrasDelHistorico() {
        // Half-hour slot of the day, 0 to 47. Example: 10:15 gives 20, 10:45 gives 21.
        int actual = hora * 2 + (minuto >= 30 ? 1 : 0);
        // Adding 40 modulo 48 steps eight slots back without going negative. Example: slot 20 puts
        // the sample in slot 12, and slot 3 puts it in slot 43.
        caja.registrarMuestra((actual + 40) % 48, 20f, 70f);
        caja.setAmbiente(30f, 50f);
        conectar();
        LineDataSet temp = conjunto(R.id.chartTemp);
        // Two temperatures, 20 and 30, give max 30, min 20 and mean 25; the humidities 70 and 50
        // average 60. Labels use the Spanish decimal comma.
        assertEquals("Temp (Max: 30,0 Min: 20,0 Med: 25,0)", temp.etiqueta);
        LineDataSet hum = conjunto(R.id.chartHum);
        assertEquals("Hum (Max: 70,0 Min: 50,0 Med: 60,0)", hum.etiqueta);
        List<Entry> puntos = temp.entradas;
        assertEquals(2, puntos.size());
        assertEquals(20f, puntos.get(0).valor, 0.01f);
        assertEquals(30f, puntos.get(1).valor, 0.01f);
        // The sample of four hours ago, eight half hours left of the newest one at the right edge
        assertEquals(8, puntos.get(1).indiceX - puntos.get(0).indiceX);
        assertEquals(minuto < 30 ? 48 : 47, puntos.get(1).indiceX);
        assertEquals(70f, hum.entradas.get(0).valor, 0.01f);
    }

    @Test
    public void modoManualVentanaHorariaYCiclo() {
        conectar();
        pulsar(R.id.Bt_on_R1);
        // Byte 0 holds output 1's mode: 0 for manual off and 1 once switch1 turns it on. Later
        // cases see 3 for the on/off cycle, 4 for cooling and 5 for heating.
        assertEquals(0, caja.getConfiguracion()[0]);
        assertEquals("Modo manual", texto(R.id.textModo));
        pulsar(R.id.switch1);
        assertEquals(1, caja.getConfiguracion()[0]);
        assertTrue(encendido(R.id.iconRele1));
        pulsar(R.id.Bt_on_R1);
        assertEquals(0, caja.getConfiguracion()[0]);
        assertFalse(encendido(R.id.iconRele1));

        // Relay 2 by the clock: off from one to two hours ahead, on from one hour ago to two ahead
        pulsar(R.id.Bt_auto_R2);
        assertEquals("Hora inicio", texto(R.id.textInicio2));
        elegirHora(R.id.textHoraIni2, (hora + 1) % 24, minuto);
        elegirHora(R.id.textHoraFin2, (hora + 2) % 24, minuto);
        assertFalse(encendido(R.id.iconRele2));
        // (hora + 23) % 24 is one hour back without a negative hour; at 00:xx it gives 23. Now
        // falls inside the window, so output 2 turns on.
        elegirHora(R.id.textHoraIni2, (hora + 23) % 24, minuto);
        assertTrue(encendido(R.id.iconRele2));
        byte[] config = caja.getConfiguracion();
        // Byte 10 is output 2's mode, 2 for the clock window; bytes 13 and 12 hold its start hour
        // and minute in BCD.
        assertEquals(2, config[10]);
        assertEquals(String.format("%02d:%02d", (hora + 23) % 24, minuto), texto(R.id.textHoraIni2));
        assertEquals((hora + 23) % 24, ControlActivity.BCDToByte(config[13]));
        assertEquals(minuto, ControlActivity.BCDToByte(config[12]));

        // Relay 1 one minute on, five off
        pulsar(R.id.Bt_repeat_R1);
        assertEquals("Tiempo encendido", texto(R.id.textInicio1));
        // In cycle mode the same two pickers take durations, here 0:01 on and 0:05 off.
        elegirHora(R.id.textHoraIni1, 0, 1);
        elegirHora(R.id.textHoraFin1, 0, 5);
        assertEquals(3, caja.getConfiguracion()[0]);
        assertTrue(encendido(R.id.iconRele1));
        // 70 seconds runs past the one-minute on time, so the output is in its five-minute pause.
        esperar(70);
        assertFalse(encendido(R.id.iconRele1));
    }

    @Test
    public void termostatoHigrostatoDiaNocheYConsignas() {
        conectar();
        // A change made while the read chain runs is sent when it ends
        activity.findViewById(R.id.Bt_heat_R1).performClick();
        activity.findViewById(R.id.btMas).performClick();
        assertEquals(5, caja.getConfiguracion()[0]);
        assertEquals(26, caja.getConfiguracion()[7]);
        esperar(0);
        // Right after the taps the box already has heating in byte 0 but still 26 in byte 7. Once
        // the looper runs, the held change goes out and byte 7 becomes 27.
        assertEquals(27, caja.getConfiguracion()[7]);
        assertEquals("Modo calefacción", texto(R.id.textModo));
        // Heating to 27 with the room at 23,5 ºC turns output 1 on. Four taps down give 23, under
        // the reading, so it turns off.
        assertTrue(encendido(R.id.iconRele1));
        pulsar(R.id.btMenos, 4);
        assertEquals("23ºC", texto(R.id.textTempHum));
        assertFalse(encendido(R.id.iconRele1));
        pulsar(R.id.btMas, 13);
        // Byte 7 is clamped to 15..35. 23 + 13 would be 36 but stays 35, and 35 - 21 would be 14
        // but stays 15.
        assertEquals(35, caja.getConfiguracion()[7]);
        pulsar(R.id.btMenos, 21);
        assertEquals(15, caja.getConfiguracion()[7]);
        pulsar(R.id.Bt_cool_R1);
        assertEquals(4, caja.getConfiguracion()[0]);
        // Cooling to 15 with 23,5 ºC in the room turns output 1 on.
        assertTrue(encendido(R.id.iconRele1));

        pulsar(R.id.Bt_dehumid_R2);
        assertEquals("Modo deshumidificación", texto(R.id.textModo2));
        // Dehumidifying to the 50 % setpoint with 55 % in the room turns output 2 on.
        assertTrue(encendido(R.id.iconRele2));
        pulsar(R.id.btMas2, 31);
        assertEquals("80%", texto(R.id.textTempHum2));
        assertEquals(80, caja.getConfiguracion()[18]);
        assertFalse(encendido(R.id.iconRele2));
        pulsar(R.id.btMenos2, 61);
        // Byte 18 is the humidity setpoint, clamped to 20..80. 50 + 31 stops at 80, which turns
        // dehumidifying off, and 80 - 61 stops at 20.
        assertEquals(20, caja.getConfiguracion()[18]);
        pulsar(R.id.Bt_humid_R2);
        // Humidifying to 20 % with 55 % in the room keeps output 2 off; byte 10 holds 6 for this
        // mode.
        assertEquals(6, caja.getConfiguracion()[10]);
        assertFalse(encendido(R.id.iconRele2));

        // Day/night: heating to 30 ºC by day, 16 ºC by night
        pulsar(R.id.Bt_dualtemp_R1);
        assertEquals("Salida 1: calefacción", texto(R.id.textSalida1));
        elegirTemperatura(R.id.textTempDia1, 30);
        elegirTemperatura(R.id.textTempNoche1, 16);
        assertEquals("16ºC", texto(R.id.textTempNoche1));
        assertEquals(30, caja.getConfiguracion()[7]);
        // In day/night the day value goes to byte 7 and the night value to byte 4.
        assertEquals(16, caja.getConfiguracion()[4]);
        elegirHora(R.id.textHoraIni1, (hora + 1) % 24, minuto);
        elegirHora(R.id.textHoraFin1, (hora + 2) % 24, minuto);
        assertFalse(encendido(R.id.iconRele1));
        elegirHora(R.id.textHoraIni1, (hora + 23) % 24, minuto);
        // With the room at 23,5 ºC, off means the 16 ºC night target applies and on means the 30
        // ºC day target applies. So the chosen window is the day period.
        assertTrue(encendido(R.id.iconRele1));
    }

    @Test
    public void grabarMuestraElAvisoUnaVez() {
        conectar();
        esperar(2);
        // Two seconds of polling show that no dialog appears on its own.
        assertNull(ShadowDialog.getLatestDialog());
        pulsar(R.id.btGrabar);
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
        assertEquals("Configuración guardada en el dispositivo",
                ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(6);
        // Six more seconds span three polls. The count of all dialogs ever shown stays at one, so
        // polling never brings the notice back.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void desconectarApagarBluetoothYPerderEnlace() {
        conectar();
        caja.setAmbiente(30f, 40f);
        esperar(2);
        assertTrue(encendido(R.id.iconRele1));
        pulsar(R.id.icon_bt);
        assertFalse(conectado());
        // Tapping the icon while connected disconnects, and both output icons go back to off.
        assertFalse(encendido(R.id.iconRele1));
        assertFalse(encendido(R.id.iconRele2));

        conectar();
        assertTrue(conectado());
        // The broadcast carries STATE_OFF as when Bluetooth is switched off; after it the icon
        // must show disconnected.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        esperar(0);
        assertFalse(conectado());
        // With the adapter off the list says so and offers nothing to tap
        BluetoothAdapter.getDefaultAdapter().disable();
        pulsar(R.id.icon_bt);
        DeviceBLEListActivity lista = Robolectric.buildActivity(DeviceBLEListActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        esperar(0);
        assertEquals(activity.getString(R.string.lista_bt_apagado), ((TextView) lista.findViewById(android.R.id.empty)).getText().toString());
        assertEquals(0, lista.getListView().getCount());
        BluetoothAdapter.getDefaultAdapter().enable();

        conectar();
        assertTrue(conectado());
        caja.perderEnlace();
        // esperar(0) lets the callbacks from the lost link run before the icon is checked.
        esperar(0);
        assertFalse(conectado());

        // The service is still bound; a phone calls back only the first bind, Robolectric every one
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(activity, BluetoothLeService.class));
        conectar();
        assertTrue(conectado());
        caja.setAmbiente(30f, 40f);
        esperar(2);
        // A fresh reading after reconnecting shows that polling resumed on the new link.
        assertEquals("30,0ºC", texto(R.id.textTemp));
    }

    @Test
    public void menuLateral() {
        abreDesdeElMenu(R.id.nav_cultivo_simple, MainActivity.class);
        abreDesdeElMenu(R.id.nav_cultivo_avanzado, MainActivity.class);
        Intent main = abreDesdeElMenu(R.id.nav_cultivo_experimental, MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        abreDesdeElMenu(R.id.nav_help, IntroActivity.class);
        abreDesdeElMenu(R.id.nav_info, com.mikepenz.aboutlibraries.ui.LibsActivity.class);
    }

    /**
     * Picks a drawer item through Usuario.menu, then checks and returns the next activity intent
     * the application started.
     */
    private Intent abreDesdeElMenu(int item, Class<?> destino) {
        Usuario.menu(activity, item);
        esperar(0);
        Intent abierta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(destino.getName(), abierta.getComponent().getClassName());
        return abierta;
    }

    // BT icon, then the box picked in the BLE list, as a user does
    private void conectar() {
        // Relies on the box being the first row of the BLE list.
        pulsar(R.id.icon_bt);
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        DeviceBLEListActivity lista = Robolectric.buildActivity(DeviceBLEListActivity.class, pedido.intent).setup().get();
        shadowOf(lista.getListView()).performItemClick(0);
        // The list's result is handed back by hand, because in Robolectric a started activity's
        // result does not reach its caller on its own.
        shadowOf(activity).receiveResult(pedido.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        esperar(0);
    }

    private void elegirHora(int id, int h, int m) {
        pulsar(id);
        TimePickerDialog dialogo = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker as if scrolled; the positive button then delivers the time
        // through the dialog's listener.
        dialogo.updateTime(h, m);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(0);
    }

    private void elegirTemperatura(int id, int valor) {
        pulsar(id);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialogo.findViewById(R.id.numberPicker)).setValue(valor);
        // The NumberPicker is set directly, then button_set confirms the value.
        dialogo.findViewById(R.id.button_set).performClick();
        esperar(0);
    }

    private void pulsar(int id) {
        pulsar(id, 1);
    }

    /**
     * Each tap is followed by esperar(0), so its write and screen update finish before the next
     * tap.
     */
    private void pulsar(int id, int veces) {
        for (int i = 0; i < veces; i++) {
            activity.findViewById(id).performClick();
            esperar(0);
        }
    }

    private void esperar(int segundos) {
        // Advances the main looper's simulated clock, running every task due in that span; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean encendido(int id) {
        // Compares the resource the drawable was created from, so any icon other than
        // ic_power_green counts as off.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_power_green;
    }

    // The highlighted mode button carries the app's blue tint
    private boolean resaltado(int id) throws ReflectiveOperationException {
        // Reads IconicsDrawable's private mTint by reflection; getDeclaredField throws
        // NoSuchFieldException if the library has no such field.
        Field tinte = IconicsDrawable.class.getDeclaredField("mTint");
        tinte.setAccessible(true);
        ColorStateList color = (ColorStateList) tinte.get(((IconicsImageView) activity.findViewById(id)).getIcon());
        return color.getDefaultColor() == activity.getColor(R.color.blueEOS);
    }

    private boolean conectado() {
        BitmapDrawable icono = (BitmapDrawable) ((ImageButton) activity.findViewById(R.id.icon_bt)).getDrawable();
        // sameAs compares size and pixels, so the icon must be exactly the decoded ic_bt_on
        // bitmap.
        return icono.getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_bt_on));
    }

    private LineDataSet conjunto(int id) {
        // Only the chart's first data set is checked.
        return (LineDataSet) ((LineChart) activity.findViewById(id)).getData().conjuntos.get(0);
    }
}
