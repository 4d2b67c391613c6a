/*
 * Runs on the IntentService worker thread. It reads a ResultReceiver and a Location from the
 * intent and asks Geocoder for a single address. It then sends back either four comma-joined
 * fields with code 0 or a fallback word with code 1. Each request that gets past the receiver
 * check ends in one send, so the caller hears back once per request that reaches it.
 */
package alrevel.com.igrow.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Turns the location MainActivity sends into an address and hands it back to its ResultReceiver
 * as "locality,subAdminArea,adminArea,countryCode". When there is no address the answer is a single
 * word without a comma, never null.
 */
public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // These extra keys must match the sender's keys character for character; if a key is
        // absent, getParcelableExtra returns null.
        ResultReceiver receiver = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER");
        Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA");
        // Without a receiver there is nobody to answer, so the request is dropped before any
        // geocoding.
        if (receiver == null) {
            return;
        }

        // 0 = address found, 1 = none (MainActivity only reads the text)
        int codigo = 1;
        String resultado = "sin_direccion";
        if (location != null) {
            try {
                // Asks for at most one match. This is a blocking lookup, which is acceptable
                // because onHandleIntent runs off the main thread.
                List<Address> direcciones = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // Without a country code the last field would be empty and split(",") would
                // drop it
                if (direcciones != null && !direcciones.isEmpty() && !campo(direcciones.get(0).getCountryCode()).isEmpty()) {
                    Address direccion = direcciones.get(0);
                    // Example: locality Madrid, no sub-admin area, admin area Comunidad de Madrid
                    // and code ES give Madrid,,Comunidad de Madrid,ES. The empty middle field
                    // survives split because a non-empty field follows it.
                    resultado = campo(direccion.getLocality()) + "," + campo(direccion.getSubAdminArea()) + ","
                            + campo(direccion.getAdminArea()) + "," + campo(direccion.getCountryCode());
                    codigo = 0;
                }
            } catch (IOException e) {
                // Sin red o sin servicio de geocodificación
                resultado = "sin_servicio";
                // A lookup failure leaves code 1 with sin_servicio, while a bad coordinate keeps
                // sin_direccion, so the caller can tell the two apart by the text alone.
                Log.w("Direccion", e);
            } catch (IllegalArgumentException e) {
                // Latitud o longitud fuera de rango
                Log.w("Direccion", e);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY", resultado);
        receiver.send(codigo, bundle);
    }

    // One field of the answer: never null, and without commas that would split it
    private static String campo(String texto) {
        // Example: " Santa Cruz, Tenerife " becomes "Santa Cruz  Tenerife".
        return texto == null ? "" : texto.replace(",", " ").trim();
    }
}
