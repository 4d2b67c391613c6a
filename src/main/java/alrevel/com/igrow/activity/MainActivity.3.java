package alrevel.com.igrow.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ImageButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Luminaria;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentCultAva.onFragmentCultAvaListener,
        FragmentCultExp.onFragmentCultExpListener,
        FragmentCultSim.onFragmentCultSimListener,
        GoogleApiClient.ConnectionCallbacks {

    //UI
    private ProgressDialog progressEnvio;
    private String mBTAddress;
    private boolean updateHoraFlag = false;
    private boolean pararCultivoFlag = false;
    // SharedPreferences
    private SharedPreferences settings;
    //Timer Datos Dia
    private CountDownTimer myTimer;

    /**
     * These hold the last values read from preferences, so that on return from the settings screen
     * they can be compared with the new ones.
     */
    private boolean BT_protected, Winter_mode, BT_lighthide, Async_mode;
    private boolean isBtConnected = false;
    // Boton Luz
    private ImageButton botonLuz;
    // Variables Control Escritura
    private List<String> Mensajes;
    /**
     * Index into Mensajes of the next command to send; reset with every new batch.
     */
    private int next_mensaje;
    /**
     * True from the moment a batch is queued.
     */
    private boolean enviando_datos = false;
    private boolean config_sent = false;
    private boolean desconexion_comando_a = false;

    private Luminaria iGrow;

    // Location
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;

    //Variables
    private boolean mAddressRequested;
    private final BroadcastReceiver mBroadCastReceiver;

    @Override
    protected void onDestroy() {
        Log.i("VCR:onDestroy", "Destroying MainActivity");
        // The timer may never have been created.
        if (myTimer != null) myTimer.cancel();
        // The receiver must have been registered earlier, or unregisterReceiver throws
        // IllegalArgumentException.
        unregisterReceiver(mBroadCastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permiso geolocalizacion
        switch (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // On denial the rationale dialog comes first; the system prompt only appears after the
            // user accepts it. Its request code 102 must match the case in
            // onRequestPermissionsResult.
            case PackageManager.PERMISSION_DENIED:
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,
                        R.style.myDialogTheme);
                builder.setTitle(R.string.permiso_bt)
                        .setMessage(R.string.permiso_bt_3)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_bt_on)
                        .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (ContextCompat.checkSelfPermission(getBaseContext(),
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // Permission is not granted
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                            102);
                                }
                            }
                        });
                builder.create().show();
                break;
            case PackageManager.PERMISSION_GRANTED:
                // Conectar GoogleApi Client
                mGoogleApiClient.connect();
                break;
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // disconnect is only called on a connected client.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        // Almacenamiento de variables
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefFile",
                Context.MODE_PRIVATE).edit();
        editor.putInt("Especie",
                iGrow.getEspecieSeleccionada().getIndice());
        editor.putInt("Altura",
                iGrow.getAltura());
        editor.putInt("Calidad",
                iGrow.getCalidadOrder());
        editor.putString("version",
                iGrow.getFwVersion());
        // commit writes synchronously before onStop returns. iGrow must be non-null here.
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Permiso de localizacion
            case 102: {
                // An empty result array, as when the request is cancelled, counts as a denial.
                boolean permission_ok = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!permission_ok) {
                    // Si no se aceptan permisos se finaliza la aplicacion
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,
                            R.style.myDialogTheme);
                    builder.setTitle(R.string.permiso_bt_4)
                            .setMessage(R.string.permiso_bt_5)
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_bt_on)
                            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Closes every activity in this task, not only this one.
                                    finishAffinity();
                                }
                            });
                    builder.create().show();
                } else {
                    // Conectar GoogleApi Client
                    mGoogleApiClient.connect();
                }
                break;
            }

        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Si se obtienen permisos de GPS y ubicacion comienza busqueda de localizacion.
        if ((ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);

            if (mLastLocation != null) {
                if (!Geocoder.isPresent()) {
                    return;
                }
                // Comienza servicio de reverse Geocode
                mAddressRequested = true;
                if (mAddressRequested) {
                    startIntentService();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("VCR:ActivityResult ", "Request Code: " + requestCode + " Result Code: " + resultCode);
        switch (requestCode) {
            // Seleccion de dispositivo
            case 1:
                // Devuelve el Result code desde DeviceListActivity
                if (resultCode == Activity.RESULT_OK) {
                    // El usuario eligió el dispositivo el cual se conecta
                    // Se obtiene la direccion MAC
                    mBTAddress = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_ADDRESS);
                    // Se comienza BT socket.
                    new ConnectBT().execute();
                }
                break;
            // Preferencias
            case 2:
                // The old values are captured before the reload so the check below can tell
                // whether anything changed.
                boolean aux_protected = BT_protected;
                boolean winter_mode = Winter_mode;
                boolean lighthide = BT_lighthide;
                boolean async = Async_mode;
                BT_protected = settings.getBoolean(MyPreferencesActivity.KEY_BLUETOOTH_PROTECTED, false);
                Winter_mode = settings.getBoolean(MyPreferencesActivity.KEY_WINTER_MODE, false);
                BT_lighthide = settings.getBoolean(MyPreferencesActivity.KEY_BLUETOOTH_LIGHTHIDE, false);
                Async_mode = settings.getBoolean(MyPreferencesActivity.KEY_ASYNC_MODE, false);
                Log.i("VCR:Request_preferences", aux_protected + ":" + BT_protected);
                if (isBtConnected) {
                    // Config is resent only while connected, and only if one of the four settings
                    // changed or none has been sent yet in this connection; config_sent then
                    // blocks repeats until a setting changes again.
                    if ((BT_protected != aux_protected) || (Winter_mode != winter_mode) || (BT_lighthide != lighthide) || (Async_mode != async) || !config_sent) {
                        desconexion_comando_a = true;
                        sendConfigAjuste2iGrow(true);
                        config_sent = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    //region Mensajes Bluetooth

    private void getFechaHora() {
        // Every builder resets next_mensaje to 0 and clears the shared list before queuing, so a
        // new batch always starts from its first message.
        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        // Each command ends in CR LF.
        Mensajes.add("gh\r\n");
        Mensajes.add("gf\r\n");
        SendDatosDia();
    }

    /**
     * The only builder that checks enviando_datos: it does nothing while a batch is still going,
     * whereas the others restart the queue and drop any unsent messages.
     */
    private void sendMasterChange() {
        if (!enviando_datos) {
            enviando_datos = true;
            if (Mensajes == null) Mensajes = new LinkedList<>();
            next_mensaje = 0;
            Mensajes.clear();
            Mensajes.add("sn,m\r\n");
            SendDatosDia();
        }
    }

    private void updateHora() {
        // Set before queuing so the send path can tell that this batch is a time update.
        updateHoraFlag = true;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        Mensajes.add("sh," + getHoraString(calendar) + "\r\n");
        // The date is sent as two digits each for day, month and year, with no separators.
        Mensajes.add("sf," + DateFormat.format("ddMMyy", calendar.getTime()) + "\r\n");
        SendDatosDia();
    }

    private void ejecutaCultivo() {
        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        Mensajes.add("e,d\r\n");
        SendDatosDia();
        // Events
        Answers.getInstance().logCustom(new CustomEvent("Cultivo ejecutado"));
    }

    /**
     * The trailing "e,f" is only queued when the firmware version parses to 1.2 or more. The
     * version must be a numeric string or Float.parseFloat throws. The float 1.2f widens to about
     * 1.2000000477, which is above the double 1.2, so a version of exactly "1.2" passes.
     */
    private void paraCultivo() {
        pararCultivoFlag = true;
        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        Mensajes.add("k\r\n");
        Mensajes.add("l,n\r\n");
        Mensajes.add("h\r\n");
        // Compatibilidad con version anterior
        if (Float.parseFloat(iGrow.getFwVersion()) >= 1.2)
            Mensajes.add("e,f\r\n");
        SendDatosDia();
    }

    /**
     * Sends the same sequence as paraCultivo except "l,s" in place of "l,n", with the same
     * firmware condition on "e,f".
     */
    private void encenderLinterna() {
        iGrow.setLinterna(true);
        botonLuz.setImageResource(R.drawable.ic_bulb_blue_24dp);

        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        Mensajes.add("k\r\n");
        Mensajes.add("l,s\r\n");
        Mensajes.add("h\r\n");
        // Compatibilidad con version anterior
        if (Float.parseFloat(iGrow.getFwVersion()) >= 1.2)
            Mensajes.add("e,f\r\n");
        SendDatosDia();
    }

    /**
     * Only fills the queue and shows the dialog; SendDatosDia is not called here. The bar's
     * maximum is the queue size, 11, one step per message.
     */
    private void FillList2ReceiveData() {
        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        Mensajes.add("xxx\r\n");
        Mensajes.add("sn,m\r\n");
        Mensajes.add("sn,m\r\n");
        Mensajes.add("h\r\n");
        Mensajes.add("gg\r\n");
        Mensajes.add("ga\r\n");
        Mensajes.add("gd\r\n");
        Mensajes.add("gu\r\n");
        Mensajes.add("gw\r\n");
        Mensajes.add("gq\r\n");
        Mensajes.add("gv\r\n");
        // Se muestra alerta de recepcion de datos
        progressEnvio = new ProgressDialog(MainActivity.this,
                R.style.myDialogTheme);
        progressEnvio.setTitle("Bluetooth");
        progressEnvio.setMessage(getString(R.string.recibiendo_datos));
        progressEnvio.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressEnvio.setCancelable(false);
        progressEnvio.setMax(Mensajes.size());
        progressEnvio.setIcon(R.drawable.ic_bt_on);
        progressEnvio.show();
    }

    //endregion
}
