/*
 * Shows Bluetooth devices in a list and returns the chosen one's address to the activity that
 * started it for a result. onCreate builds a SimpleAdapter over the dispositivos list and then
 * calls buscarDispositivos, which subclasses override to change where devices come from. Every
 * source adds its rows through anadirDispositivo. The adapter must exist before buscarDispositivos
 * runs, because anadirDispositivo notifies it.
 */
package alrevel.com.igrow.activity;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alrevel.com.igrow.R;

/**
 * Lists the paired Bluetooth devices, name and MAC address per row. Tapping one finishes with
 * RESULT_OK and its address under EXTRA_ADDRESS.
 */
public class DeviceListActivity extends ListActivity {

    // Extra del Intent de resultado: la dirección MAC elegida
    public static final String EXTRA_ADDRESS = "device_address";

    /**
     * One map per row, with the keys "nombre" and "direccion" that the adapter maps to the two
     * text lines; a row's position equals its index here.
     */
    private final List<Map<String, String>> dispositivos = new ArrayList<>();
    private SimpleAdapter adaptadorLista;
    /**
     * Protected so the scanning subclass can show its own state in the empty view.
     */
    protected TextView textoVacio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Shown by the list while it has no rows
        textoVacio = findViewById(android.R.id.empty);

        adaptadorLista = new SimpleAdapter(this, dispositivos, android.R.layout.simple_list_item_2,
                new String[]{"nombre", "direccion"}, new int[]{android.R.id.text1, android.R.id.text2});
        setListAdapter(adaptadorLista);

        buscarDispositivos(BluetoothAdapter.getDefaultAdapter());
    }

    /**
     * Fills the list: here with the paired devices.
     */
    protected void buscarDispositivos(BluetoothAdapter adaptador) {
        if (adaptador == null) {
            // No Bluetooth adapter: the list stays empty and the empty view shows.
            return;
        }
        for (BluetoothDevice device : adaptador.getBondedDevices()) {
            anadirDispositivo(device);
        }
    }

    /**
     * Adds a row for the device unless its address is already listed.
     */
    protected void anadirDispositivo(BluetoothDevice device) {
        // Linear search by address; for example, a second result with an address already listed
        // returns here and keeps the first row's name.
        for (Map<String, String> fila : dispositivos) {
            if (fila.get("direccion").equals(device.getAddress())) {
                return;
            }
        }
        Map<String, String> fila = new HashMap<>();
        // A device that reports no name gets the lista_sin_nombre string instead of a null label.
        fila.put("nombre", device.getName() != null ? device.getName() : getString(R.string.lista_sin_nombre));
        fila.put("direccion", device.getAddress());
        dispositivos.add(fila);
        // Without this call the ListView would not redraw to show the new row.
        adaptadorLista.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Devuelve la dirección MAC a la activity que pidió el dispositivo
        Intent datos = new Intent();
        // The adapter is backed by dispositivos itself, so the clicked position indexes it
        // directly.
        datos.putExtra(EXTRA_ADDRESS, dispositivos.get(position).get("direccion"));
        setResult(RESULT_OK, datos);
        finish();
    }
}
