/*
 * Bound service that owns the single BluetoothGatt link. A client calls initialize, then connect
 * with a MAC address, and waits for the connected and services-discovered broadcasts before
 * looking up characteristics. peticionPendiente admits reads and writes one at a time, and every
 * GATT callback is turned into a broadcast that carries the characteristic UUID and, for data, its
 * bytes. A requested disconnect and a lost link both go through cerrarConexion, which resets the
 * shared state and sends one disconnected broadcast per link.
 */
package alrevel.com.igrow.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Bound service that holds the GATT link with the climate box of ControlActivity. It runs one
 * request at a time and reports every result as a broadcast with the actions the activity filters
 * on; the activity chains the next request from each result.
 */
public class BluetoothLeService extends Service {

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Volatile because GATT callbacks run on a different thread from the client's calls. Methods
     * copy it into a local once, so a concurrent close cannot null it in the middle of a call.
     */
    private volatile BluetoothGatt mBluetoothGatt;
    /**
     * Set by the connected callback and cleared by cerrarConexion. Reads and writes are refused
     * while it is false, even if a BluetoothGatt exists, for example between connect and the first
     * callback.
     */
    private volatile boolean conectado = false;
    /**
     * True from a read or write request until its callback arrives. GATT allows only one request
     * in flight, so a read asked for meanwhile is dropped.
     */
    private volatile boolean peticionPendiente = false;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * Gives clients in the same process this instance, and they then call its methods
         * directly.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /* GATT CALLBACK */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // connectGatt may report the link before it returns
                mBluetoothGatt = gatt;
                // Marked usable before the broadcast, so a client that reacts to it can already
                // read and write.
                conectado = true;
                broadcastUpdate("alrevel.com.igrow.ACTION_GATT_CONNECTED");
                // The activity never asks for the discovery: it starts here
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d("BLE", "Desconectado, estado " + status);
                // Passing the callback's gatt lets cerrarConexion ignore a link that was already
                // replaced or closed.
                cerrarConexion(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("alrevel.com.igrow.ACTION_GATT_SERVICES_DISCOVERED");
            } else {
                // On failure only a log line is written and no broadcast is sent.
                Log.w("BLE", "onServicesDiscovered: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Cleared before the broadcast, so the client may chain its next request from the
            // receiver.
            peticionPendiente = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("alrevel.com.igrow.ACTION_DATA_AVAILABLE", characteristic);
            } else {
                broadcastUpdate("alrevel.com.igrow.ACTION_READ_FAIL");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            peticionPendiente = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final Intent intent = new Intent("alrevel.com.igrow.ACTION_WRITE_OK");
                // The UUID tells the client which write completed; unlike a read result, no value
                // is attached.
                intent.putExtra("alrevel.com.igrow.CHARACTERISTIC", characteristic.getUuid().toString());
                sendBroadcast(intent);
            } else {
                broadcastUpdate("alrevel.com.igrow.ACTION_WRITE_FAIL");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are not requests, so peticionPendiente is left as it is; receivers get
            // them under the same action as read results.
            broadcastUpdate("alrevel.com.igrow.ACTION_DATA_AVAILABLE", characteristic);
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra("alrevel.com.igrow.CHARACTERISTIC", characteristic.getUuid().toString());
        // The bytes held by the characteristic object, as last read or notified.
        intent.putExtra("alrevel.com.igrow.EXTRA_DATA", characteristic.getValue());
        sendBroadcast(intent);
    }

    /**
     * Gets the BluetoothManager and its adapter.
     * @return false when the device has no Bluetooth
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            // The manager is fetched once and cached, while the adapter is fetched again on every
            // call.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Starts the link with the device of that MAC address. The result comes as
     * ACTION_GATT_CONNECTED and then ACTION_GATT_SERVICES_DISCOVERED, or ACTION_GATT_DISCONNECTED.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w("BLE", "Adaptador no iniciado o direccion vacia");
            return false;
        }
        // A link still open is closed first
        disconnect();
        // disconnect above has already sent ACTION_GATT_DISCONNECTED for any previous link, so a
        // client may see that broadcast just before the new attempt. autoConnect false asks for a
        // direct connection, and the outcome arrives in mGattCallback.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return true;
    }

    /**
     * Drops the link. Closing the GATT right away silences its own callback, so the
     * ACTION_GATT_DISCONNECTED broadcast is sent here.
     */
    public void disconnect() {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        // The disconnect is sent before close, and cerrarConexion then releases the GATT object.
        gatt.disconnect();
        cerrarConexion(gatt);
    }

    // Both a disconnect asked for and a lost link end here, once per link
    private synchronized void cerrarConexion(BluetoothGatt gatt) {
        // A second call for the same link, or a call for an older replaced link, finds a different
        // mBluetoothGatt and returns, so the broadcast goes out only once.
        if (gatt != mBluetoothGatt) {
            return;
        }
        mBluetoothGatt = null;
        conectado = false;
        peticionPendiente = false;
        gatt.close();
        // Sent after the state is reset, so a receiver that calls connect again starts with no
        // link, request or connected flag left over.
        broadcastUpdate("alrevel.com.igrow.ACTION_GATT_DISCONNECTED");
    }

    /**
     * Looks for the characteristic in every discovered service.
     * @return null when there is no link or no such characteristic
     */
    public BluetoothGattCharacteristic getGattCharacteristic(String uuid) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return null;
        }
        // Throws IllegalArgumentException for a string that is not in UUID form; letter case does
        // not matter for the parse.
        final UUID id = UUID.fromString(uuid);
        // The service list is empty until discovery completes, so lookups made earlier return
        // null.
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(id);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    /**
     * Asks for a read; the value comes as ACTION_DATA_AVAILABLE, a failure as ACTION_READ_FAIL.
     * Without a link, or while another request is in flight, the read is dropped.
     */
    public boolean readCharacteristicWithUUID(String uuid) {
        final BluetoothGatt gatt = mBluetoothGatt;
        // A read dropped here only returns false and sends no broadcast.
        if (gatt == null || !conectado || peticionPendiente) {
            Log.d("BLE", "Lectura descartada " + uuid);
            return false;
        }
        final BluetoothGattCharacteristic characteristic = getGattCharacteristic(uuid);
        // Set before the call: the callback may come before it returns
        peticionPendiente = true;
        // A missing characteristic or a refused start clears the flag and sends ACTION_READ_FAIL
        // at once, so a client waiting on broadcasts still gets an answer.
        if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
            peticionPendiente = false;
            broadcastUpdate("alrevel.com.igrow.ACTION_READ_FAIL");
            return false;
        }
        return true;
    }

    /**
     * Writes the value the caller set in the characteristic. ACTION_WRITE_OK (with its UUID) or
     * ACTION_WRITE_FAIL is sent when the device answers, or at once when the write cannot start.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || !conectado || peticionPendiente) {
            // Every refusal is reported as ACTION_WRITE_FAIL, so a client chaining on broadcasts
            // always gets one.
            broadcastUpdate("alrevel.com.igrow.ACTION_WRITE_FAIL");
            return false;
        }
        // Set before the call for the same reason as in readCharacteristicWithUUID.
        peticionPendiente = true;
        if (!gatt.writeCharacteristic(characteristic)) {
            peticionPendiente = false;
            broadcastUpdate("alrevel.com.igrow.ACTION_WRITE_FAIL");
            return false;
        }
        return true;
    }

    /**
     * Turns notifications of the characteristic on or off; each one comes as
     * ACTION_DATA_AVAILABLE.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null) {
            return;
        }
        // A local call on BluetoothGatt rather than a request in flight, so peticionPendiente is
        // neither checked nor set.
        gatt.setCharacteristicNotification(characteristic, enabled);
    }
}
