// Stand-in for the climate box of ControlActivity (a BLE device with a temperature/humidity sensor and
// two relays), which these machines lack. Under Robolectric's Bluetooth shadows it shows up in the BLE
// scan, offers the characteristics of services.Constants to the app's own BluetoothLeService and answers
// from its own state: its clock (set by the BCD time write and running on SystemClock), the 20-byte relay
// configuration, the room's temperature and humidity, each relay's output as its mode gives it, the save
// acknowledgement and the half-hour samples it has recorded.
package alrevel.com.igrow.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import alrevel.com.igrow.services.Constants;

public class CajaClimaSimulada {

    public static final String DIRECCION = "C4:7C:8D:00:C1:1A";
    public static final String NOMBRE = "Caja clima";

    private static final String[] HISTORICOS = {Constants.HISTORICAL_DATA0_CHAR, Constants.HISTORICAL_DATA1_CHAR,
            Constants.HISTORICAL_DATA2_CHAR, Constants.HISTORICAL_DATA3_CHAR, Constants.HISTORICAL_DATA4_CHAR,
            Constants.HISTORICAL_DATA5_CHAR, Constants.HISTORICAL_DATA6_CHAR, Constants.HISTORICAL_DATA7_CHAR,
            Constants.HISTORICAL_DATA8_CHAR, Constants.HISTORICAL_DATA9_CHAR};

    // Factory settings: relay 1 cools above 26 ºC, relay 2 humidifies below 50 %, both 08:00 to 20:00
    private final byte[] configuracion = {4, 0, 0x00, 0x08, 18, 0x00, 0x20, 26, 50, 0,
            6, 0, 0x00, 0x08, 18, 0x00, 0x20, 22, 50, 0};
    // Start of each relay's repeat cycle, in seconds of its clock
    private final long[] inicioCiclo = new long[2];
    // Raw temperature and humidity of each half hour of the day (slots 48 and 49 stay empty)
    private final int[] historico = new int[100];
    private float temperatura = 23.5f, humedad = 55f;
    private long relojBase, marcaReloj, ultimaMuestra;
    private boolean acusarGrabado, fallarLecturas;
    private BluetoothGatt enlace;

    /** Switches the box on near the phone: the BLE scan finds it and connectGatt reaches it. */
    public CajaClimaSimulada() {
        Calendar c = Calendar.getInstance();
        ponerEnHora(c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice dispositivo = adaptador.getRemoteDevice(DIRECCION);
        ShadowBluetoothDevice sombra = Shadow.extract(dispositivo);
        sombra.setName(NOMBRE);
        sombra.setGattConnectionInterceptor(this::aceptarEnlace);
        ShadowBluetoothLeScanner escaner = Shadow.extract(adaptador.getBluetoothLeScanner());
        escaner.addScanResult(new ScanResult(dispositivo, null, -50, 0));
    }

    /** The room changes: what the sensor reads from now on. */
    public void setAmbiente(float temperatura, float humedad) {
        muestrear();
        this.temperatura = temperatura;
        this.humedad = humedad;
    }

    /** A sample the box recorded earlier in half hour franja (0..47). */
    public void registrarMuestra(int franja, float temperatura, float humedad) {
        historico[franja * 2] = crudo(temperatura, 46.85f, 175.72f);
        historico[franja * 2 + 1] = crudo(humedad, 6f, 125f);
    }

    /** The relay configuration the box works with now (byte 19 is not kept). */
    public byte[] getConfiguracion() {
        return configuracion.clone();
    }

    /** While on, the box answers every read with a GATT error. */
    public void setFallarLecturas(boolean fallar) {
        fallarLecturas = fallar;
    }

    /** The link drops from the box's side (out of range, power cut). */
    public void perderEnlace() {
        ShadowBluetoothGatt sombra = Shadow.extract(enlace);
        sombra.notifyDisconnection(DIRECCION);
    }

    private void aceptarEnlace(BluetoothGatt gatt) {
        enlace = gatt;
        BluetoothGattService servicio = new BluetoothGattService(
                UUID.fromString("7a1e0000-3c5d-4b8e-9f20-6d4c2b1a0e57"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        servicio.addCharacteristic(caracteristica(Constants.TIME_PROGRAMING_CHAR, BluetoothGattCharacteristic.PROPERTY_WRITE));
        servicio.addCharacteristic(caracteristica(Constants.RELAY_CONFIG_CHAR,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE));
        servicio.addCharacteristic(caracteristica(Constants.CURRENT_DATA_CHAR, BluetoothGattCharacteristic.PROPERTY_READ));
        for (String uuid : HISTORICOS) {
            servicio.addCharacteristic(caracteristica(uuid, BluetoothGattCharacteristic.PROPERTY_READ));
        }
        final ShadowBluetoothGatt sombra = Shadow.extract(gatt);
        sombra.addDiscoverableService(servicio);
        // The box sits between the shadow and the app's callback: it takes each write and puts its
        // answer into the characteristic before a read is reported
        final BluetoothGattCallback app = sombra.getGattCallback();
        sombra.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] valor, int status) {
                c.setValue(leer(c.getUuid().toString()));
                app.onCharacteristicRead(g, c, c.getValue(), fallarLecturas ? BluetoothGatt.GATT_FAILURE : status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                escribir(c.getUuid().toString(), c.getValue());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> sombra.notifyConnection(DIRECCION));
    }

    private static BluetoothGattCharacteristic caracteristica(String uuid, int propiedades) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), propiedades,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The shadow answers a read only when the characteristic holds a value
        c.setValue(new byte[0]);
        return c;
    }

    private void escribir(String uuid, byte[] v) {
        if (Constants.TIME_PROGRAMING_CHAR.equals(uuid)) {
            muestrear();
            ponerEnHora(bcd(v[2]) * 3600 + bcd(v[1]) * 60 + bcd(v[0]));
        } else if (Constants.RELAY_CONFIG_CHAR.equals(uuid)) {
            for (int r = 0; r < 2; r++) {
                // A relay whose settings change starts its cycle again
                if (!Arrays.equals(Arrays.copyOfRange(v, r * 10, r * 10 + 9), Arrays.copyOfRange(configuracion, r * 10, r * 10 + 9))) {
                    inicioCiclo[r] = ahora();
                }
            }
            System.arraycopy(v, 0, configuracion, 0, 19);
            // 0x88: keep the settings; the next current data read says so
            acusarGrabado |= v[19] == (byte) 0x88;
        }
    }

    private byte[] leer(String uuid) {
        muestrear();
        if (Constants.RELAY_CONFIG_CHAR.equals(uuid)) {
            return configuracion.clone();
        }
        if (Constants.CURRENT_DATA_CHAR.equals(uuid)) {
            int t = crudo(temperatura, 46.85f, 175.72f);
            int h = crudo(humedad, 6f, 125f);
            byte[] datos = {salida(0), salida(1), (byte) (t >> 8), (byte) t, (byte) (h >> 8), (byte) h, 0,
                    (byte) (acusarGrabado ? 0xDD : 0)};
            acusarGrabado = false;
            return datos;
        }
        // History block k: slots 5k to 5k+4, temperature then humidity, big-endian
        int k = Arrays.asList(HISTORICOS).indexOf(uuid);
        byte[] bloque = new byte[20];
        for (int i = 0; i < 10; i++) {
            bloque[2 * i] = (byte) (historico[k * 10 + i] >> 8);
            bloque[2 * i + 1] = (byte) historico[k * 10 + i];
        }
        return bloque;
    }

    // Output of relay r (0 or 1) as its mode gives it now
    private byte salida(int r) {
        int b = r * 10;
        long ahora = ahora();
        int segundos = (int) (ahora % 86400);
        int inicio = bcd(configuracion[b + 3]) * 3600 + bcd(configuracion[b + 2]) * 60;
        int fin = bcd(configuracion[b + 6]) * 3600 + bcd(configuracion[b + 5]) * 60;
        boolean dentro = inicio <= fin ? segundos >= inicio && segundos < fin : segundos >= inicio || segundos < fin;
        boolean encendido;
        switch (configuracion[b]) {
            case 1: encendido = true; break;
            case 2: encendido = dentro; break;
            case 3: encendido = inicio + fin > 0 && (ahora - inicioCiclo[r]) % (inicio + fin) < inicio; break;
            case 4: encendido = temperatura > configuracion[b + 7]; break;
            case 5: encendido = temperatura < configuracion[b + 7]; break;
            case 6: encendido = humedad < configuracion[b + 8]; break;
            case 7: encendido = humedad > configuracion[b + 8]; break;
            case 8: {
                // Day setpoint inside the window, night setpoint outside; relay 1 heats, relay 2 vents
                int consigna = dentro ? configuracion[b + 7] : configuracion[b + 4];
                encendido = r == 0 ? temperatura < consigna : temperatura > consigna;
                break;
            }
            default: encendido = false;
        }
        return (byte) (encendido ? 1 : 0);
    }

    // Stores the current reading in every half hour passed since the last sample, the current one included
    private void muestrear() {
        long ahora = ahora();
        for (long s = Math.min(Math.max(ultimaMuestra, ahora - 86399), ahora) / 1800; s <= ahora / 1800; s++) {
            registrarMuestra((int) (s % 48), temperatura, humedad);
        }
        ultimaMuestra = ahora;
    }

    private void ponerEnHora(int segundosDelDia) {
        relojBase = ahora() / 86400 * 86400 + segundosDelDia;
        marcaReloj = SystemClock.elapsedRealtime();
        ultimaMuestra = relojBase;
    }

    // Seconds of the box's clock; the time of day is ahora() % 86400
    private long ahora() {
        return relojBase + (SystemClock.elapsedRealtime() - marcaReloj) / 1000;
    }

    private static int bcd(byte b) {
        return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
    }

    // Raw SHT2x value: T = raw / 65536 * 175.72 - 46.85, RH = raw / 65536 * 125 - 6
    private static int crudo(float valor, float desplazamiento, float escala) {
        return Math.max(0, Math.min(0xFFFF, Math.round((valor + desplazamiento) * 65536 / escala)));
    }
}
