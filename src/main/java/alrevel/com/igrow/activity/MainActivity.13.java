package alrevel.com.igrow.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Especie;
import alrevel.com.igrow.modelo.Luminaria;
import alrevel.com.igrow.services.FetchAddressIntentService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, FragmentCultAva.onFragmentCultAvaListener,
		FragmentCultExp.onFragmentCultExpListener, FragmentCultSim.onFragmentCultSimListener, GoogleApiClient.ConnectionCallbacks {
    private ImageButton icon_bt;

    private Location mLastLocation;
    private AddressResultReceiver mResultReceiver;

    BluetoothAdapter myBluetooth = null;
    BluetoothSocket btSocket = null;
    static final UUID myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private boolean isBtConnected=false;
    private boolean enviando_datos=false;
    private boolean actualizando_fw =false;
    private boolean allowFWupdate =true;
    private boolean recibeDatos = true;
    private boolean desconexion_comando_r = false;
    private String mBTAddress;
    private String mAddressOutput;
    private ProgressDialog progress;
    private ProgressDialog progressEnvio;


    private SharedPreferences settings;
    private boolean Factory_settings;

    // iGrow
    private Luminaria iGrow;
    private List <String> Mensajes;
    private int next_mensaje;

    //______________________________________________________________________________________________
    //------------- GESTION DE FICHEROS (CONVERSION HORA,...)
    //______________________________________________________________________________________________
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    private String getHoraString(Calendar Date){
        // Rellena string con horas y minutos en el formato que toque (militar o AM/PM)
        String sDate;
        sDate = (String) DateFormat.format("HHmm", Date.getTime());
        try{
            Integer.parseInt(sDate);
        }
        catch (Exception e){
            sDate = (String) DateFormat.format("kkmm", Date.getTime());
            return sDate;
        }
        return (String) DateFormat.format("HHmm", Date.getTime());
    }
    private int getHoraInt(Calendar Date){
        // Devuelve entero con hora y minuto en el formato que toque (militar o AM/PM)
        try{
            return  Integer.parseInt((String) DateFormat.format("HHmm", Date.getTime()));
        }
        catch (Exception e){
            return  Integer.parseInt((String) DateFormat.format("kkmm", Date.getTime()));
        }
    }
    private static int tryParseInt(String value, int defaultVal) {
        // Intenta parsear y si no, devuelve default
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return defaultVal;
        }
    }
    private static int tryParseInt(String value) {
        // Intenta parsear y si no, devuelve -1
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    //______________________________________________________________________________________________
    //------------------GET ADDRESS
    //______________________________________________________________________________________________
    @Override
    public void onConnectionSuspended(int cause) {}
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");

            String[] partesAdress = mAddressOutput.split(",");

            if ( partesAdress.length > 1 ) {
                String country = partesAdress[partesAdress.length - 1];

                Answers.getInstance().logCustom(new CustomEvent("Localización")
                        .putCustomAttribute("País",partesAdress[3])
                        .putCustomAttribute("Comunidad",partesAdress[2])
                        .putCustomAttribute("SubÁrea",partesAdress[1])
                        .putCustomAttribute("Localidad",partesAdress[0]));

                boolean regionAllowed = true;
                String[] regionesNoPermitidas = {"RU", "EE", "LV", "LT", "BY", "UA", "MD", "TR", "MA", "DZ", "TN"};
                if( (mLastLocation != null) && !country.equals("ES")) {
                 if( (mLastLocation.getLongitude() > 30.0))
                     regionAllowed = false;
                 else if( (mLastLocation.getLongitude() < -169.0))
                    regionAllowed = false;
                 else if( (mLastLocation.getLatitude() < 34) && (mLastLocation.getLongitude() > -20))
                     regionAllowed = false;
                 else if (Arrays.asList(regionesNoPermitidas).contains(country)) {
                     regionAllowed = false;
                 }
                }

                if(!regionAllowed) {
                    Answers.getInstance().logCustom(new CustomEvent("Region not allowed")
                            .putCustomAttribute("País", country));
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(MainActivity.this, R.style.myDialogTheme);
                    builder.setTitle("REGION NOT ALLOWED")
                            .setMessage("You are running an iGrow from an unauthorized region. If you turn it on, it will blow up.")
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_bt_on)
                            .setPositiveButton("DISMISS", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finishAffinity();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }
    private void startIntentService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", mLastLocation);
        startService(intent);
    }

    //______________________________________________________________________________________________
    //-------EDIT TITLE SCREEN (Lista especies)
    //______________________________________________________________________________________________
    private class EspecieListAdapter extends ArrayAdapter<Object> {
        private static final int TYPE_DIVIDER = 1;
        private static final int TYPE_ESPECIE = 0;

        public EspecieListAdapter(Context context, List<Object> arrayList) {
            super(context, R.layout.list_especies_row, arrayList);
        }

        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof Especie) {
                return TYPE_ESPECIE;
            } else {
                return TYPE_DIVIDER;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == TYPE_ESPECIE;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int type = getItemViewType(position);
            Object data = getItem(position); // data is string in divider or Especie when is Especie

            if (type == TYPE_DIVIDER) {
                view = inflater.inflate(R.layout.list_especies_header, parent, false);
                TextView title = (TextView)view.findViewById(R.id.veg_type);
                title.setText(data.toString());
            }
            else if (type == TYPE_ESPECIE) {
                view = inflater.inflate(R.layout.list_especies_row, parent, false);

                ImageView imageIcon = (ImageView) view.findViewById(R.id.listImageEspecie);
                TextView textName = (TextView) view.findViewById(R.id.listTextName);
                TextView textTmax = (TextView) view.findViewById(R.id.listTextTmax);
                TextView textTmin = (TextView) view.findViewById(R.id.listTextTmin);
                RatingBar ratingBarLuz = (RatingBar) view.findViewById(R.id.ratingBarLuz);
                RatingBar ratingBarRiego = (RatingBar) view.findViewById(R.id.ratingBarRiego);

                // Recuperar datos y pintarlos
                Especie esp = (Especie) getItem(position);
                imageIcon.setImageBitmap(esp.getMiniatura(getApplicationContext()));
                textName.setText(esp.getNombre());
                textTmax.setText(Integer.toString(esp.getTempMax()) + "ºC");
                textTmin.setText(Integer.toString(esp.getTempMin()) + "ºC");
                ratingBarLuz.setRating(esp.getLuz());
                ratingBarRiego.setRating(esp.getRiego());
            }
            else {
                return null;
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

    private class FileListAdapter extends ArrayAdapter<String> {
        public FileListAdapter (Context context, List<String> arrayList) {
            super(context, R.layout.list_files_row, arrayList);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int type = getItemViewType(position);
            Object data = getItem(position);

            view = inflater.inflate(R.layout.list_files_row, parent, false);

            ImageView imageIcon = (ImageView) view.findViewById(R.id.listImage);
            TextView textName = (TextView) view.findViewById(R.id.listTextName);

            // Recuperar datos y pintarlos
            String s_file;
            s_file = getItem(position);
            if ( s_file.substring(0,7).equals("cul_sim") )
                imageIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_cult_sim));
            else
                imageIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_cult_ava));
            textName.setText(s_file.substring(8,s_file.length()-4));
            return view;
        }
    }


    //______________________________________________________________________________________________
    //---------Ejecucion bluetooth intercambias mensajes
    //______________________________________________________________________________________________

	Handler bluetoothIn;

	private class ConnectBT extends AsyncTask<Void, Void, Void> {
		private boolean ConnectSuccess = true;
        private InputThread mi_hilo;
        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(MainActivity.this, R.style.myDialogTheme);
            progress.setTitle(R.string.Conectando);
            progress.setMessage(MainActivity.this.getString(R.string.Espere));
            progress.setIcon(R.drawable.ic_bt_on);
            progress.show();

        }

        @Override
        protected Void doInBackground(Void... devices) {
            try {
                if (btSocket == null || !isBtConnected) {
                    myBluetooth = BluetoothAdapter.getDefaultAdapter();
                    myBluetooth.cancelDiscovery();

                    BluetoothDevice dispositivo = myBluetooth.getRemoteDevice(mBTAddress);//connect to the device's address and checks if it's available
                    btSocket = dispositivo.createRfcommSocketToServiceRecord(myUUID);//create a RFCOMM (SPP) connection
                    btSocket.connect();
                }
            } catch (IOException e) {
                // Alternativa: socket RFCOMM en el canal 1 obtenido por reflexión
                try{
                    BluetoothDevice device = myBluetooth.getRemoteDevice(mBTAddress);
                    btSocket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[] { int.class }).invoke(device,1);
                    btSocket.connect();
                }
                catch (Exception e2) {
                    ConnectSuccess = false;
                    try {
                        btSocket.close();
                    } catch (IOException e1) {
                    }
                }
            }
            return null;
        }

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			new Handler();
			if (!ConnectSuccess) {
				msg(getString(R.string.conexion_fallida),R.drawable.ic_bt_off);
                iGrow.setEstado('X');
                updateVistaEstadoCultivo();
			} else {
				isBtConnected = true;
                enviando_datos = true;
                actualizando_fw = false;
                allowFWupdate = true;
                recibeDatos = true;
                icon_bt.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_bt_on));
				Log.i("VCR:BT ConnectBT", "Connected" +isBtConnected);
                mi_hilo = new InputThread(btSocket);
                mi_hilo.start();

                if (Mensajes == null)
                    Mensajes = new LinkedList<String>();
                next_mensaje = 0;
                Mensajes.clear(); // Vaciar

                Factory_settings   = settings.getBoolean(MyPreferencesActivity.KEY_FACTORY_SETTINGS,false);
                if (Factory_settings) {
                    desconexion_comando_r = true;
                    settings.edit().putBoolean(MyPreferencesActivity.KEY_FACTORY_SETTINGS, false).apply();
                    Mensajes.add("xxx" + "\r\n");
                    Mensajes.add("k" + "\r\n");
                    Mensajes.add("r" + "\r\n");
                }
                else {
                    Mensajes.add("xxx" + "\r\n");
                    Mensajes.add("sn,m" + "\r\n"); // Poner SN para identificar iGrow
                    Mensajes.add("sn,m" + "\r\n"); // Poner SN para identificar iGrow
                    Mensajes.add("h" + "\r\n"); // mostrar HW, SN versión
                    Mensajes.add("gw" + "\r\n"); //Carga status condiciones ambiente
                    Mensajes.add("gg" + "\r\n"); //pide dia
                    Mensajes.add("ga" + "\r\n"); //pide hora
                    Mensajes.add("gd" + "\r\n"); //pide amanecer
                    Mensajes.add("gu" + "\r\n");
                    Mensajes.add("gq" + "\r\n"); //pide potencia
                    Mensajes.add("gv" + "\r\n"); //pide voltaje
                }


                progressEnvio = new ProgressDialog(MainActivity.this, R.style.myDialogTheme);
                progressEnvio.setTitle("Bluetooth");
                progressEnvio.setMessage(getString(R.string.conexion_establecida));
                progressEnvio.setProgressStyle(progressEnvio.STYLE_HORIZONTAL);
                progressEnvio.setCancelable(false);
                progressEnvio.setMax(Mensajes.size());
                progressEnvio.setIcon(R.drawable.ic_bt_on);
                progressEnvio.show();
                SendDatosDia();
			}
			progress.dismiss();
		}

	}
	private class InputThread extends Thread {

        private final InputStream mmInStream;

        public InputThread(BluetoothSocket socket) {
            Log.i("VCR:Thread"," creado");
            InputStream tmpIn = null;

            // Get the input stream, using a temp object because
            // the member stream is final
            try {
                tmpIn = socket.getInputStream();
            } catch (IOException e) { }

            mmInStream = tmpIn;
        }

        public void run() {
            byte[] buffer = new byte[256];  // buffer store for the stream
            int bytes; // bytes returned from read()

            // Keep listening to the InputStream until an exception occurs
            while (true) {
                try {
                    // Read from the InputStream
                    bytes = mmInStream.read(buffer);
                    // Send the obtained bytes to the UI activity
                    String readMessage = new String(buffer, 0, bytes);

                    bluetoothIn.obtainMessage(0, bytes, -1, readMessage).sendToTarget();

                } catch (IOException e) {
                    isBtConnected = false;
                    break;
                }
            }
        }
    }

    class DownloadFilesFromServer extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                String nombre_fichero_config_act;
                String nombre_fichero_bin_new_z;
                boolean error_comprobacion = false;
                String ver_act =null;

                nombre_fichero_config_act = f_url[1].substring(f_url[1].lastIndexOf('/'));
                nombre_fichero_bin_new_z = f_url[0].substring(f_url[0].lastIndexOf('/'));

                File fileVersionAct = new File(getApplicationContext().getFilesDir().getAbsolutePath()+ nombre_fichero_config_act);
                if(fileVersionAct.exists()) {
                    byte[] ver_fich = new byte[24];
                    FileInputStream inputFile;
                    try {
                        inputFile = new FileInputStream(fileVersionAct);
                        inputFile.read(ver_fich);
                        ver_act = new String(ver_fich).substring(0, 10);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                File tempFile = new File(getApplicationContext().getFilesDir().getAbsolutePath() + nombre_fichero_config_act + ".ig");
                if(tempFile.exists()) {
                    tempFile.delete();
                }

                System.out.println("Downloading");
                URL url = new URL(f_url[1]);
                URLConnection conection = url.openConnection();
                conection.connect();

                int lenghtOfFile = conection.getContentLength();

                if (lenghtOfFile != 10) { // Descargar configuracion
                    error_comprobacion = true;
                }

                if(!error_comprobacion){
                    InputStream varentrada = new BufferedInputStream(url.openStream(), 1024);
                    OutputStream varsalida = new FileOutputStream(tempFile);

                    byte data[] = new byte[1024];
                    long total = 0;

                    while ((count = varentrada.read(data)) != -1) {
                        total += count;
                        varsalida.write(data, 0, count);
                    }
                    // Comprobar version
                    varsalida.flush();
                    // closing streams
                    varsalida.close();
                    varentrada.close();
                    String tversion = new String(data).substring(0, 10);
                    String t_size = new String(data).substring(5, 10);

                    if ((ver_act != null) && tversion.equals(ver_act)) {
                        return null;
                    }
                    File fmyArchivo;
                    fmyArchivo = new File(getApplicationContext().getFilesDir().getAbsolutePath() + nombre_fichero_bin_new_z + ".ig");
                    if (fmyArchivo.exists()) {
                        fmyArchivo.delete();
                    }
                    long t_byte_entrada = 0;
                    boolean comprobado = true;
                    url = new URL(f_url[0]);
                    conection = url.openConnection();
                    conection.connect();
                    lenghtOfFile = conection.getContentLength();
                    if ((lenghtOfFile != Integer.valueOf(t_size)) && (lenghtOfFile != -1)) {// comprobar descarga
                        comprobado = false;
                    }
                    if (comprobado) { // Descargar bin

                        varentrada = new BufferedInputStream(url.openStream(), 64000);
                        varsalida = new FileOutputStream(fmyArchivo);

                        data = new byte[1024];
                        total = 0;

                        while ((count = varentrada.read(data)) != -1) {
                            total += count;

                            varsalida.write(data, 0, count);
                        }
                        t_byte_entrada = total;
                    }
                    //flushing output
                    varsalida.flush();

                    //closing streams
                    varsalida.close();
                    varentrada.close();

                    // validarlo
                    if (tempFile.exists() && fmyArchivo.exists()) {
                        if (Integer.valueOf(t_size) == t_byte_entrada) {
                            // es válido, proceder a mover a destino
                            File fConfDestino = new File(getApplicationContext().getFilesDir().getAbsolutePath() + nombre_fichero_config_act);
                            File fbinDestino = new File(getApplicationContext().getFilesDir().getAbsolutePath() + nombre_fichero_bin_new_z);
                            copyFileUsingStream(tempFile, fConfDestino);
                            copyFileUsingStream(fmyArchivo, fbinDestino);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            System.out.println("Downloaded");
        }
    }

    private void getTemperatura() {
    }

}
