/*
 * Replaces the paired-device list with a Bluetooth LE scan. DeviceListActivity.onCreate calls
 * buscarDispositivos, which starts the scan and posts mFinBusqueda to end it after SCAN_PERIOD.
 * Every scan result passes through anadirDispositivo, which keeps one row per address. The scan
 * ends either through that timed runnable or through onDestroy, and detenerBusqueda clears
 * mScanner so whichever comes second does nothing.
 */
package alrevel.com.igrow.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import alrevel.com.igrow.R;

/**
 * Lists the BLE devices found by a scan of SCAN_PERIOD ms. Tapping one finishes with RESULT_OK
 * and its address under DeviceListActivity.EXTRA_ADDRESS, the key ControlActivity reads.
 */
public class DeviceBLEListActivity extends DeviceListActivity {

    private static final long SCAN_PERIOD = 10000;

    private BluetoothLeScanner mScanner;
    /**
     * Bound to the main looper, so mFinBusqueda runs on the UI thread, where textoVacio may be
     * changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The same device is reported again for each advertisement; anadirDispositivo drops
            // the repeats by address.
            anadirDispositivo(result.getDevice());
        }
    };

    private final Runnable mFinBusqueda = new Runnable() {
        @Override
        public void run() {
            detenerBusqueda();
            // Replaces the searching text, though the empty view only shows while no row was
            // found.
            textoVacio.setText(R.string.lista_ninguno);
        }
    };

    @Override
    protected void buscarDispositivos(BluetoothAdapter adaptador) {
        // Without Bluetooth on there is no scanner
        mScanner = adaptador != null && adaptador.isEnabled() ? adaptador.getBluetoothLeScanner() : null;
        if (mScanner == null) {
            textoVacio.setText(R.string.lista_bt_apagado);
            return;
        }
        textoVacio.setText(R.string.lista_buscando);
        mScanner.startScan(mScanCallback);
        // Without this timed stop the scan would go on until the activity is destroyed.
        mHandler.postDelayed(mFinBusqueda, SCAN_PERIOD);
    }

    private void detenerBusqueda() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Also after a tap: finish() ends the scan here
        mHandler.removeCallbacks(mFinBusqueda);
        detenerBusqueda();
        super.onDestroy();
    }
}
