/*
 * Runs a grow-light controller screen that talks to the lamp over a Bluetooth socket with text
 * commands ending in \r\n, sent one at a time. One of the FillList… methods or a short command
 * method fills the queue Mensajes. SendDatosDia writes the entry at next_mensaje and arms a
 * two-second timer. InputThread posts received bytes to the bluetoothIn handler on the main
 * thread, and processResponse decodes each complete line by the prefix of the command that caused
 * it, then advances and sends the next entry. Firmware upload shares the handler, timer and
 * progress dialog but switches to binary frames while actualizando_fw is set. Decoded lamp
 * settings live in iGrow, which the three mode fragments read and replace.
 */
package alrevel.com.igrow.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import alrevel.com.igrow.R;
import alrevel.com.igrow.auxiliar.myNumberPicker;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Botanico;
import alrevel.com.igrow.modelo.Control;
import alrevel.com.igrow.modelo.CultivoExperimental;
import alrevel.com.igrow.modelo.Cultivos;
import alrevel.com.igrow.modelo.Especie;
import alrevel.com.igrow.modelo.Evento;
import alrevel.com.igrow.modelo.Luminaria;
import alrevel.com.igrow.services.FetchAddressIntentService;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Actividad principal del programa.
 * <br>Se utilizan una serie de Fragments que interactuan con esta actividad
 * <ul>
 * <li>NavigationDrawer: menú de navegación para cambiar de función.
 * <li>FragmentCultExp: cultivo experto.
 * <li>FragmentCultAva: cultivo avanzado.
 * <li>FragmentCultSim: cultivo simple.
 * </ul>
 *
 * Holds the Bluetooth link and the decoded iGrow state. Message sending and firmware upload share
 * myTimer, next_mensaje and progressEnvio.
 *
 * Main screen. It handles navigation-drawer selections, callbacks from the FragmentCultAva,
 * FragmentCultExp and FragmentCultSim fragments, and GoogleApiClient connection events. It also
 * owns the in-memory species and cultivation-method catalogues built below.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
						FragmentCultAva.onFragmentCultAvaListener, FragmentCultExp.onFragmentCultExpListener,
						FragmentCultSim.onFragmentCultSimListener,GoogleApiClient.ConnectionCallbacks{

    /**
     * Menu item id picked in the drawer. onNavigationItemSelected stores it and the toggle's
     * onDrawerClosed acts on it, so an action runs only after the drawer has fully closed. It is
     * reset to 0 after handling, so closing the drawer again by hand repeats nothing.
     */
    private int selectedID;
    /**
     * Receives the reverse-geocoded address from FetchAddressIntentService. Its Handler is created
     * in onCreate on the main thread, so onReceiveResult runs there and may show dialogs.
     */
    private AddressResultReceiver mResultReceiver;
    /**
     * Last known position from the fused location API, set in onConnected. The region check in
     * AddressResultReceiver reads its latitude and longitude and is skipped when this is null.
     */
    private Location mLastLocation;
	/**
	 * Written by the UI thread on connect and disconnect, and by InputThread when a read fails.
	 * volatile makes the input thread's write visible to the UI thread without locking. Button
	 * handlers test it before queueing any command.
	 */
	private volatile boolean isBtConnected=false;
   	/**
   	 * Send time of the last command, set in SendDatosDia; processResponse only logs the difference
   	 * to now as a round-trip time.
   	 */
   	private long Tmili;
	Calendar c = Calendar.getInstance();

   	//Variables
	private List<String> Mensajes;
	/**
	 * Firmware image opened by updateFirmware and read 128 bytes per frame by sendFWpacket, which
	 * closes it after writing the end byte.
	 */
	private InputStream fwStream;
	/**
	 * Copy of the factory-reset preference, read in ConnectBT.onPostExecute. When true, the
	 * connection queue sends a reset instead of the usual reads, and the preference is cleared so
	 * the reset happens once.
	 */
	private boolean Factory_settings;
	/**
	 * Selects the alternative st code for each model: 3 or 4 instead of 1 or 2 for S104 and
	 * UVC106, and 8, 9 or A instead of 5, 6 or 7 for JANUS, PHOBOS and DEIMOS. Read from the
	 * default preferences in onCreate and again after the preferences screen.
	 */
	private boolean Async_mode;
	/**
	 * These three flags pick which of the eight a,<x>,<y> settings commands sendConfigAjuste2iGrow
	 * queues. onActivityResult compares their old and new values to decide whether to resend.
	 */
	private boolean Winter_mode;
    private boolean BT_protected;
    private boolean BT_lighthide;
	/**
	 * Index in Mensajes of the command whose reply is awaited. -1 is an error marker, set by the
	 * timeout, by an ERR reply to sv or by a parse exception. processResponse increments it, sees
	 * 0 and ends the send with an error message. Every fill method resets it to 0 before queueing.
	 */
	private int next_mensaje;
	/**
	 * Number of firmware frames already acknowledged. It is reset to 0 when the lamp sends "C",
	 * incremented on each acknowledgment byte, and sent as num_paquete+1 in the frame header, so
	 * frame numbers start at 1.
	 */
	private int num_paquete;
	private byte fwByteArray;

	//Objetos
	private EspecieListAdapter list_adapter;
	/**
	 * Adapter of the saved-crop dialog. It is kept as a field so the search box and the delete
	 * confirmation can still reach it after the dialog method returns.
	 */
	private FileListAdapter list_adapter_file;
    /**
     * Spinner dialog shown by ConnectBT while the socket connects; it is dismissed in
     * onPostExecute whether or not the connection succeeded.
     */
    private ProgressDialog progress;
    /**
     * Horizontal progress dialog for the current queue or firmware upload. Its maximum is the
     * queue length or frame count, and processResponse sets its progress to next_mensaje. The
     * timeout, error and completion paths dismiss it. Each fill method builds a new one rather
     * than reusing the old.
     */
    private ProgressDialog progressEnvio;
    /**
     * Decoded and edited lamp state. onCreate builds a default and processResponse overwrites
     * fields from replies. The play and save buttons replace it with the fragment's Luminaria, and
     * loading a crop file replaces it with the deserialized object.
     */
    private Luminaria iGrow;
    /**
     * Snapshot rebuilt from iGrow after decoding the lamp's events and after an AOK reply to e,d.
     * When iGrow.mismosParametros(iGrowCopy) matches, the send methods send only the clock and a
     * run command instead of reprogramming every event. Null until the first decode or run.
     */
    private Luminaria iGrowCopy;
    private Control iControl;
	private GoogleApiClient mGoogleApiClient;
    private NavigationView navigationView;
    private TextView textTemp;
    private ImageView imageEOS;
	private ScheduledExecutorService scheduler;
    /**
     * Created in onCreate on the main thread. InputThread calls obtainMessage on it, which moves
     * all reply handling onto the main thread.
     */
    Handler bluetoothIn;
    /**
     * Reply timeout started by setTimeoutTimer. It points to the most recently started timer, and
     * the handler cancels it whenever bytes arrive.
     */
    private CountDownTimer myTimer;
    private ImageButton botonPlay;
    private ImageButton botonStop;
    private ImageButton botonLuz;
    private ImageButton botonSave;
    private ImageButton botonTest;
    private ImageButton icon_bt;

    // SharedPreferences
    private SharedPreferences settings;
    /**
     * Name of the private preferences file that keeps Especie, Altura, Calidad and version between
     * runs; onStop writes it and onCreate reads it. The settings toggles use the default shared
     * preferences instead.
     */
    public static final String PREFERENCES = "MyPrefFile";

	/**************************************************************/

	final int handlerState = 0;
    /**
     * Set only by updateHora, so that the sf reply shows a success or error toast. sf replies
     * inside a programming queue find it false and stay silent.
     */
    private boolean updateHoraFlag = false;
    private boolean borraEventosFlag = false;
    /**
     * Set only by paraCultivo, so that the next k reply reports whether the crop stopped. k
     * commands in other queues are answered silently.
     */
    private boolean pararCultivoFlag = false;
    /**
     * Lets the cancel button of the firmware dialog start the full state read only once per
     * connection; ConnectBT resets it to true.
     */
    private boolean recibeDatos = true;
    /**
     * True once sendFWpacket has written the end byte. The acknowledgment branch of the handler
     * checks it right after calling sendFWpacket to finish the upload.
     */
    private boolean EOTsent = false;
    /**
     * Becomes true the first time settings are sent after the preferences screen and is never
     * reset. The first return from preferences while connected therefore sends the settings even
     * if nothing changed.
     */
    private boolean config_sent = false;
    /**
     * Set by the model dialog just before sending st, so that the st reply shows a toast, and
     * cleared after that reply. st replies inside other queues are ignored.
     */
    private boolean cambiando_modelo = false;
    /**
     * Collects text chunks from InputThread until a \r\n arrives; it is cleared after each
     * processed line.
     */
    private StringBuilder recDataString = new StringBuilder();
    /**
     * True while a command queue is in progress. The fill methods and ConnectBT set it; the
     * completion, error and timeout paths clear it. sendMasterChange skips its queue while it is
     * true.
     */
    private boolean enviando_datos = false;
    /**
     * While true, the handler treats incoming bytes as firmware-transfer control bytes instead of
     * text replies. updateFirmware sets it, and the completion or failure byte clears it.
     */
    private boolean actualizando_fw = false;
	private boolean allowFWupdate = true;  //Permitir o no la opción de updatear el FW
	/**
	 * Counts quick taps on the logo; the click listener resets it.
	 */
	private int tapsOnEOS = 0;
	/**
	 * Time of the previous logo tap in milliseconds. The initial 0 makes the first tap count as
	 * slow.
	 */
	private long timeInMillis = 0L;
    private boolean desconexion_comando_a = false; //Desconexión pedida desde ajustes
    private boolean desconexion_comando_r = false; //Desconexión pedida por reset de fábrica
    /**
     * File name picked in the saved-crop list. It is reset to null whenever the dialog opens and
     * after a delete, and load and delete both refuse to act while it is null.
     */
    private String fileSelected;
    /**
     * Set to true in onConnected just before the geocoding service starts.
     */
    private boolean mAddressRequested = false;
    /**
     * Address text returned by the geocoding service; AddressResultReceiver splits it on commas.
     */
    private String mAddressOutput = "";
    /**
     * Request code for the location permission; onRequestPermissionsResult matches on this value.
     */
    final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 102;

    /**
     * Both catalogues stay null until InicializarPlantas runs, so any code that reads them
     * earlier gets null.
     */
    private Botanico mBotanico = null;
    private Cultivos mCultivos = null;

    /**
     * The MODO_* values are the modo_cultivo values stored in Luminaria and the argument of
     * changeFragment. The REQUEST_* values route the results in onActivityResult.
     */
    private static final int CONTROL_RELES=3,REQUEST_ACTIVITY_PREFERENCES=2,REQUEST_CONNECT_DEVICE_SECURE=1, MODO_SIMPLE=0, MODO_AVANZADO=1, MODO_EXPERIMENTAL=2;

	//VARIABLES PARA COMUNICACIÓN BLUETOOTH
	BluetoothAdapter myBluetooth = null;
	BluetoothSocket btSocket = null;
    /**
     * Service UUID given to createRfcommSocketToServiceRecord in ConnectBT; the fallback path
     * connects to RFCOMM channel 1 without it.
     */
    static final UUID myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * calidadElegida keeps the choice of the quality dialog; it is set from getCalidadOrder when the
     * dialog opens.
     */
    private int calidadElegida=0;

    /**
     * MAC address chosen in DeviceListActivity. ConnectBT reads it on its background thread, so it
     * must be set before execute is called.
     */
    private String mBTAddress=null;

    public MainActivity(){
    }

    /**
     * Sends the task to the background instead of finishing, so the activity, its socket and its
     * input thread stay alive while the user is away.
     */
    @Override
    public void onBackPressed() {

        moveTaskToBack(true);   //Típica forma de dejar al usuario en HOME
    }

    /**
     * The filter matches on the action only, so an ACL disconnect from any remote device runs
     * this. The two desconexion_comando flags choose the message and are cleared here, so each one
     * explains a single disconnect. With neither set, the link is reported as lost.
     */
    private final BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The state changes to disconnected before the dialog opens, so the toolbar already
            // shows it.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                changeToDisconnectedState();
                Log.i("VCR:ACL_DISCONNECTED", "Desconexión real");
                if (desconexion_comando_a) {
                    desconexion_comando_a = false;
                    createAlertDialog("Bluetooth", getString(R.string.conexion_bt_terminada_por_ajustes), R.drawable.ic_bt_on);
                } else if (desconexion_comando_r) {
                    desconexion_comando_r = false;
                    createAlertDialog("Bluetooth", getString(R.string.conexion_bt_terminada_por_reset_fabrica), R.drawable.ic_bt_on);
                } else {
                    createAlertDialog("Bluetooth", getString(R.string.conexion_bt_perdida), R.drawable.ic_bt_on);
                }
                // Closes any progress dialog left by an interrupted queue, since no more replies
                // will arrive to finish it.
                if(progressEnvio != null)
                    progressEnvio.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Register Broadcast receiver in order to detect Bluetooth: disconnect
         **/
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The four setting flags are read from the default preferences here and again in
        // onActivityResult, so that changes can be detected.
        BT_protected = settings.getBoolean(MyPreferencesActivity.KEY_BLUETOOTH_PROTECTED, false);
        Winter_mode = settings.getBoolean(MyPreferencesActivity.KEY_WINTER_MODE, false);
        BT_lighthide = settings.getBoolean(MyPreferencesActivity.KEY_BLUETOOTH_LIGHTHIDE, false);
        Async_mode = settings.getBoolean(MyPreferencesActivity.KEY_ASYNC_MODE, false);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registered here and unregistered in onDestroy, so disconnects are seen even while the
        // activity is in the background.
        registerReceiver(mBroadCastReceiver, filter);


        // Download the firmware images and their version files from the server
        DownloadFilesFromServer fileDownLoadThread = new DownloadFilesFromServer();
        String[] params = {"http://firmware.example/eos/EOS_iGrow.bin", "http://firmware.example/eos/version.txt"};
        // Two independent downloads, each given the firmware image URL first and its version file
        // URL second. AsyncTask.execute uses the default serial executor, so the second task
        // starts after the first finishes.
        fileDownLoadThread.execute(params);
        String[] paramsJanus = {"http://firmware.example/eos/EOS_iGrow_Janus.bin", "http://firmware.example/eos/version_Janus.txt"};
        fileDownLoadThread = new DownloadFilesFromServer();
        fileDownLoadThread.execute(paramsJanus);

        // Must run before iGrow is built, because the constructor below reads species 72 from
        // mBotanico.
        InicializarPlantas();

        // set up the AddressResultReceiver for GeoCoding
        mResultReceiver = new MainActivity.AddressResultReceiver(new Handler());

        // Built once with this activity as its connection callback. onStart connects it only after
        // the location permission is granted, and onStop disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
        }


        //Incializar luminaria (datos de mascata)
        iGrow = new Luminaria(72, mBotanico.getEspecieByIndex(72), 4, 18, new Time(25200000L),
                Luminaria.dutys.D50, -50, 'h', 'X', Luminaria.frecuencias.H01, Luminaria.modo_func.CPM1, false,
                Luminaria.EODmode.OFF, Luminaria.EONmode.OFF, Luminaria.MNPmode.OFF, Luminaria.UVChora.OFF,
                0, 1, 0, Luminaria.colores.ALL, 24, 100, 100, 100);
        //Recoger datos de especie de cultivo de preferencias:
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // Saved species, height, quality order and firmware version now override the constructor's
        // defaults (species 72, start 25,200,000 ms, which is 7 h past the epoch origin in UTC).
        // The species must be set before ProgramarMoles reads its mole targets.
        establecerEspecie(prefs.getInt("Especie", 0));
        iGrow.setAltura(prefs.getInt("Altura", 0));
        iGrow.setCalidadOrder(prefs.getInt("Calidad", iGrow.getCalidadOrder()));
        iGrow.setFwVersion(prefs.getString("version", null));


        // -1 marks the measured values as unknown until a gq reply fills them. Changes of species,
        // height or quality reset them to -1 again.
        iGrow.setMoles_obt(-1);
        iGrow.setConsumo(-1);
        iGrow.setPpfd(-1);

        // SEt moles a mandar
        ProgramarMoles();

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main_dr);

        /**
         * Toolbars, nos proporcionan cambiar dinamicamente el contenido de las barras(top y bottom)
         */
        // Cargar toolbar superior (before or else couldn't hide title with setDisplayShowTitleEnabled)
        Toolbar toolbar_up = findViewById(R.id.toolbar_up);
        // getSupportActionBar returns the toolbar only after this call, so the title can then be
        // hidden.
        setSupportActionBar(toolbar_up);


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Cargar toobar inferior
        Toolbar toolbar_down = findViewById(R.id.toolbar_down);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Menu actions are deferred to onDrawerClosed and keyed by selectedID, so a dialog or
        // activity never opens behind a drawer that is still sliding.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar_up, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Triggers a call to onCreateOptionsMenu
                supportInvalidateOptionsMenu();
                // Each branch compares the stored id. An id of 0 (nothing chosen) matches none of
                // them.
                if (selectedID == (R.id.nav_cultivo_simple)) // ** MODO SIMPLE select **
                {
                    changeFragment(MODO_SIMPLE);
                } else if (selectedID == (R.id.nav_cultivo_avanzado)) // ** MODO AVANZADO select **
                {
                    // Advanced mode forces quality 'h' and recomputes the mole target before the
                    // fragment is created from iGrow.
                    iGrow.setCalidad('h');
                    ProgramarMoles();
                    changeFragment(MODO_AVANZADO);

                } else if (selectedID == (R.id.nav_cultivo_experimental)) // ** MODO EXPERIMENTAL select **
                {
                    changeFragment(MODO_EXPERIMENTAL);
                    //ahora muestrar picker
                    showAlertDialogPickerAlturas();
                } else if (selectedID == (R.id.nav_control_reles)) // ** CONTROL RELES select **
                {
                    Intent intent = new Intent(MainActivity.this, ControlActivity.class);
                    // Start time as an HHmm number; for example, 13:05 becomes 1305.
                    // ControlActivity receives it together with the photoperiod.
                    int hora_ini = Integer.parseInt(DateFormat.format("HHmm", iGrow.getHora_inicio()).toString());
                    intent.putExtra("Hora_ini", hora_ini); //mandar hora inicio en formato ej: 1300
                    intent.putExtra("Fotoperiodo", iGrow.getFotoperiodo());
                    // REORDER_TO_FRONT brings an existing ControlActivity forward instead of
                    // stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if (selectedID == (R.id.nav_almacen_cultivos)) // ** CULTIVO SELECCIONADO select **
                {
                    showAlertDialogAlmacenCultivos();
                } else if (selectedID == (R.id.nav_especie)) // ** ESPECIE select **
                {
                    showAlertDialogListaEspecies();

                } else if (selectedID == (R.id.nav_distancia)) // ** DISTANCIA select **
                {
                    showAlertDialogPickerAlturas();

                } else if (selectedID == (R.id.nav_preferences)) // ** PREFERENCIAS select **
                {
                    // The result comes back to onActivityResult with REQUEST_ACTIVITY_PREFERENCES,
                    // which decides whether to resend settings.
                    Intent intent = new Intent(getApplicationContext(), MyPreferencesActivity.class);
                    startActivityForResult(intent, REQUEST_ACTIVITY_PREFERENCES);
                } else if (selectedID == (R.id.nav_help)) // ** HELP select (iniciar la nueva activity "introduccion")
                {
                    Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                    startActivity(intent);
                } else if (selectedID == (R.id.nav_info)) // ** INFO select
                {

                    String iGrowInfo = "";
                    // Device details are shown only while connected, since the model, version and
                    // serial come from the h reply.
                    if (isBtConnected == true)
                        iGrowInfo = "iGrow " + iGrow.getModelo() + "   fw" + iGrow.getFwVersion() + " (SN:" + iGrow.getNumSerie() + ")";
                    /*****************************
                     * Library: AboutLibraries
                     *****************************/
                    new LibsBuilder()
                            .withFields(R.string.class.getFields())
                            .withAutoDetect(true)
                            .withExcludedLibraries("FastAdapter", "gson", "OkHttp", "okio", "Picasso", "Retrofit") //...pero mostrar el resto de librerias
                            .withActivityTitle(getString(R.string.Sobre))
                            .withAboutDescription(iGrowInfo + getString(R.string.sobre_descripcion))
                            .withAboutIconShown(true)
                            .withAboutVersionShown(true)
                            .withVersionShown(true)
                            .withLicenseShown(true)
                            .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                            .start(MainActivity.this);

                } // INFO selected
                selectedID = 0; // hecha la acción, cerrar el menú sin elegir no la repite
            }
        };
        // Set the drawer toggle as the DrawerListener
        drawer.setDrawerListener(toggle);
        // Aligns the drawer icon with the drawer's current state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.findItem(R.id.nav_info);
        // Icon-font drawables replace the three menu icons at run time.
        menuItem.setIcon(new IconicsDrawable(this).icon(Ionicons.Icon.ion_information_circled));
        menuItem = menu.findItem(R.id.nav_help);
        menuItem.setIcon(new IconicsDrawable(this).icon(Ionicons.Icon.ion_help_circled));
        menuItem = menu.findItem(R.id.nav_preferences);
        menuItem.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_settings));

        // Set Fragment  to CultSIm
        changeFragment(MODO_SIMPLE);

        /*****   ToolBars   ******/

        botonSave = findViewById(R.id.save_button);
        botonPlay = findViewById(R.id.play_button);
        botonLuz = findViewById(R.id.light_button);
        botonStop = findViewById(R.id.stop_button);
        icon_bt = findViewById(R.id.icon_bt);

        imageEOS = findViewById(R.id.imageEOS);

        imageEOS.setOnClickListener(new View.OnClickListener() {
            /**
             * Ten quick taps on the EOS logo open the model programming dialog
             **/
            @Override
            public void onClick(View view) {
                // A tap more than 1000 ms after the previous one sets the count to 0, and each
                // faster tap adds 1. The dialog opens when the count reaches 10, which is the
                // eleventh tap of a quick run, and only while connected. The count then restarts.
                long timeDiff = System.currentTimeMillis() - timeInMillis;
                if (timeDiff > 1000) {
                    tapsOnEOS = 0;
                    Log.i("VCR:TIMER", "" + tapsOnEOS);
                } else {
                    tapsOnEOS++;
                    Log.i("VCR:TIMER", "" + tapsOnEOS);

                    if (tapsOnEOS >= 10) {
                        tapsOnEOS = 0;
                        if (isBtConnected == true)
                            createAlertDialogProgramModel();
                    }
                }
                timeInMillis = System.currentTimeMillis();

            }
        });

        // When connected, the icon resends only the settings command; the false argument adds no
        // model code. Otherwise it opens the device picker, whose result starts ConnectBT.
        icon_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBtConnected == true) {
                    sendConfigAjuste2iGrow(false);

                } else {
                    Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
                    startActivityForResult(intent, REQUEST_CONNECT_DEVICE_SECURE);
                }
            }
        });

        // Each mode branch copies the fragment's Luminaria into iGrow, recomputes the mole target,
        // blocks firmware offers for the rest of the connection, fills Mensajes and sends the
        // first entry. The fill must come first, because SendDatosDia sends
        // Mensajes.get(next_mensaje) and relies on the fill having reset the index to 0.
        botonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isBtConnected == true) {

                    // Activar bloqueo posicion cult sim
                    if (iGrow.getModo_cultivo() == MODO_SIMPLE) {
                        // The fragment is looked up by the tag changeFragment gave it; if it is
                        // not attached, the tap does nothing.
                        FragmentCultSim fragmentSimple = (FragmentCultSim) getSupportFragmentManager().findFragmentByTag("FRAGMENT_SIMPLE");
                        if (fragmentSimple != null) {
                            // recuperar objeto luminaria del fragmente cult sim
                            iGrow = fragmentSimple.getLuminaria();
                            // iGrow now refers to the fragment's object, so replies decoded later
                            // write into that same object.
                            ProgramarMoles();
                            allowFWupdate = false; //no permitir actualización del fw durante un cultivo
                            FillList2SendDataCultSimAva(); // rellenar datos leidos en el fragment
                            SendDatosDia();

                            // Analytics log
                            Answers.getInstance().logCustom(new CustomEvent("Cultivo enviado")
                                    .putCustomAttribute("Tipo", "Simple")
                                    .putCustomAttribute("Especie", iGrow.getNameEspecie())
                                    .putCustomAttribute("Hora inicio", iGrow.getHora_inicio().toString())
                                    .putCustomAttribute("Fotoperiodo", iGrow.getFotoperiodo())
                                    .putCustomAttribute("PFFD", iGrow.getPpfd())
                                    .putCustomAttribute("Duty", iGrow.getDuty().toString())
                                    .putCustomAttribute("Altura", Luminaria.ListaAlturas[iGrow.getAltura()])
                                    .putCustomAttribute("Frecuencia", iGrow.getFrecuencia().toString())
                                    .putCustomAttribute("Modo", iGrow.getModo().toString())
                                    .putCustomAttribute("EOD", iGrow.getEOD().toString())
                                    .putCustomAttribute("EON", iGrow.getEON().toString())
                                    .putCustomAttribute("MNP", iGrow.getMNP().toString())
                                    .putCustomAttribute("UVCmode", iGrow.getDosisUVC())
                                    .putCustomAttribute("UVChora", iGrow.getUVCHora().toString())
                                    .putCustomAttribute("Modelo", iGrow.getModelo())
                                    .putCustomAttribute("Moles programados", iGrow.getMoles_prog())
                                    .putCustomAttribute("Moles obtenidos", iGrow.getMoles_obt())
                                    .putCustomAttribute("Version firmware", iGrow.getFwVersion()));

                        }
                    }
                    // Activar bloqueo posicion cult simple avanzado
                    else if (iGrow.getModo_cultivo() == MODO_AVANZADO) {
                        // Same sequence as the simple branch, reading from the advanced fragment
                        // instead.
                        FragmentCultAva fragmentAvanzado = (FragmentCultAva) getSupportFragmentManager().findFragmentByTag("FRAGMENT_AVANZADO");
                        if (fragmentAvanzado != null) {
                            // recuperar objeto iGrow del fragmente avanzado
                            iGrow = fragmentAvanzado.getLuminaria();
                            ProgramarMoles();
                            allowFWupdate = false; //no permitir actualización del fw durante un cultivo
                            FillList2SendDataCultSimAva(); // rellenar datos leidos en el fragment
                            SendDatosDia();

                            //Analytics log
                            Answers.getInstance().logCustom(new CustomEvent("Cultivo enviado")
                                    .putCustomAttribute("Tipo", "Avanzado")
                                    .putCustomAttribute("Especie", iGrow.getNameEspecie())
                                    .putCustomAttribute("Hora inicio", iGrow.getHora_inicio().toString())
                                    .putCustomAttribute("Fotoperiodo", iGrow.getFotoperiodo())
                                    .putCustomAttribute("PFFD", iGrow.getPpfd())
                                    .putCustomAttribute("Duty", iGrow.getDuty().toString())
                                    .putCustomAttribute("Altura", Luminaria.ListaAlturas[iGrow.getAltura()])
                                    .putCustomAttribute("Frecuencia", iGrow.getFrecuencia().toString())
                                    .putCustomAttribute("Modo", iGrow.getModo().toString())
                                    .putCustomAttribute("EOD", iGrow.getEOD().toString())
                                    .putCustomAttribute("EON", iGrow.getEON().toString())
                                    .putCustomAttribute("MNP", iGrow.getMNP().toString())
                                    .putCustomAttribute("UVCmode", iGrow.getDosisUVC())
                                    .putCustomAttribute("UVChora", iGrow.getUVCHora().toString())
                                    .putCustomAttribute("Modelo", iGrow.getModelo())
                                    .putCustomAttribute("Moles programados", iGrow.getMoles_prog())
                                    .putCustomAttribute("Moles obtenidos", iGrow.getMoles_obt())
                                    .putCustomAttribute("Version firmware", iGrow.getFwVersion()));

                        }
                    }
                    // Activar bloqueo posicion cult experimental
                    else if (iGrow.getModo_cultivo() == MODO_EXPERIMENTAL) {
                        FragmentCultExp fragmentExperimental = (FragmentCultExp) getSupportFragmentManager().findFragmentByTag("FRAGMENT_EXPERIMENTAL");
                        if (fragmentExperimental != null) {
                            // Experimental mode needs a method to be chosen: getCultivoExp() of -1
                            // means none, and then only a toast is shown.
                            if (iGrow.getCultivoExp() == -1)
                                msg(getString(R.string.cultivo_no_seleccionado), R.drawable.ic_lab);
                            else {
                                // Quality 'h' is set here as well, matching what changeFragment
                                // sets for experimental mode.
                                iGrow.setCalidad('h');
                                ProgramarMoles();
                                allowFWupdate = false; //no permitir actualización del fw durante un cultivo
                                FillList2SendDataCultExp(); // rellenar datos leidos en el fragment
                                SendDatosDia();

                                //Analytics log
                                Answers.getInstance().logCustom(new CustomEvent("Cultivo enviado")
                                        .putCustomAttribute("Tipo", "Experimental")
                                        .putCustomAttribute("Especie", iGrow.getNameEspecie())
                                        .putCustomAttribute("Hora inicio", iGrow.getHora_inicio().toString())
                                        .putCustomAttribute("Fotoperiodo", iGrow.getFotoperiodo())
                                        .putCustomAttribute("PFFD", iGrow.getPpfd())
                                        .putCustomAttribute("Duty", iGrow.getDuty().toString())
                                        .putCustomAttribute("Altura", Luminaria.ListaAlturas[iGrow.getAltura()])
                                        .putCustomAttribute("Frecuencia", iGrow.getFrecuencia().toString())
                                        .putCustomAttribute("Modo", iGrow.getModo().toString())
                                        .putCustomAttribute("EOD", iGrow.getEOD().toString())
                                        .putCustomAttribute("EON", iGrow.getEON().toString())
                                        .putCustomAttribute("MNP", iGrow.getMNP().toString())
                                        .putCustomAttribute("UVCmode", iGrow.getDosisUVC())
                                        .putCustomAttribute("UVChora", iGrow.getUVCHora().toString())
                                        .putCustomAttribute("Modelo", iGrow.getModelo())
                                        .putCustomAttribute("Moles programados", iGrow.getMoles_prog())
                                        .putCustomAttribute("Moles obtenidos", iGrow.getMoles_obt())
                                        .putCustomAttribute("Version firmware", iGrow.getFwVersion()));
                            }
                        }


                    }
                } else {
                    // Play without a connection only shows a toast; nothing is queued.
                    msg(getString(R.string.conexion_bt_no_estab), R.drawable.ic_bt_on);
                }
            }
        });


        botonStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isBtConnected == true) {
                    // Stop acts only in state 'S', set after a successful run command, or 'L', the
                    // light state from the h reply. Other states ignore the tap.
                    if ((iGrow.getEstado() == 'S') || (iGrow.getEstado() == 'L')) {
                        paraCultivo();
                    }
                } else {
                    msg(getString(R.string.conexion_bt_no_estab), R.drawable.ic_bt_off);
                }
            }
        });

        // tocar para encender la luz de la linterna
        botonLuz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isBtConnected == true) {
                    // This button only switches the light on. While iGrow reports the light on,
                    // the tap does nothing; the stop button queues l,n.
                    if (iGrow.isLinterna() == false) {
                        encenderLinterna();
                    }
                } else
                    msg(getString(R.string.conexion_bt_no_estab), R.drawable.ic_bt_off);
            }
        });

        // toco para guardar cultivo
        botonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Experimental crops cannot be saved. The other modes need mounted external
                // storage before the name dialog opens.
                if (iGrow.getModo_cultivo() == MODO_EXPERIMENTAL)
                    msg(getString(R.string.almacen_cult_exp), R.drawable.ic_sd_card);
                else {
                    if (isExternalStorageWritable()) {
                        showAlertDialogStoreCrop();
                    } else
                        msg(getString(R.string.almacenamiento_no_perm), R.drawable.ic_sd_card);
                }
            }
        });

        // Built on the main thread, so handleMessage runs there and may touch views and dialogs.
        bluetoothIn = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == handlerState) {
                    final String readMessageString = (String) msg.obj;
                    // Byte view of the chunk, used only in firmware mode, where the first byte is
                    // a single control byte.
                    final byte[] readMessage = (readMessageString).getBytes();
                    Log.i("VCR:RECIBIDO", readMessageString);

                    // Any incoming chunk, even part of a line, cancels the reply timeout; the next
                    // send starts a new one.
                    if(myTimer!=null)
                        myTimer.cancel();

                    //actulizar:
                    if ((actualizando_fw) ) {
                        // The string "C" starts the transfer: the packet count and end flag are
                        // reset before the first frame goes out.
                        if (readMessageString.equals("C")) {
                            num_paquete = 0;
                            EOTsent = false;
                            sendFWpacket();
                        }
                        else if (readMessage[0] == 6) {
                            // A first byte of 6 acknowledges the last frame and sends the next.
                            // When that call reaches end of file, it writes the end byte and sets
                            // EOTsent, so the check just below finishes the upload in the same
                            // pass and shows the completion dialog.
                            num_paquete++;
                            sendFWpacket();
                            if (EOTsent) {
                                actualizando_fw = false;
                                enviando_datos = false;
                                if (progressEnvio != null) {
                                    progressEnvio.dismiss();
                                    createAlertDialog(getString(R.string.act_fw_completada), getString(R.string.act_fw_completada_exito), android.R.drawable.ic_menu_upload);
                                }
                            }
                        } else if (readMessage[0] == 21) {
                            actualizando_fw = false;
                            enviando_datos = false;
                            if (progressEnvio != null) {
                                progressEnvio.dismiss();
                                createAlertDialogFWreint(getString(R.string.error_act_fw), getString(R.string.reintentar), android.R.drawable.ic_menu_upload);
                            }
                        }
                    } else {
                        // Chunks are joined until a line end appears. Only the text before the
                        // first \r\n is processed, and then the whole buffer is cleared, so
                        // anything after that line end in the same buffer is dropped. An index of
                        // 0, an empty line at the start, is not treated as a reply.
                        recDataString.append(readMessageString);
                        int endOfLineIndex = recDataString.indexOf("\r\n");           // determine the end-of-line
                        if (endOfLineIndex > 0) {                                            // if end-of-line,
                            String dataInPrint = recDataString.substring(0, endOfLineIndex);    // extract string
                            processResponse(dataInPrint);

                            //Borrar buffer
                            recDataString.delete(0, recDataString.length());                      //clear all string data
                        }
                    }

                }
            }
        };

    }

    @Override
    protected void onDestroy() {
        Log.i("VCR:onDestroy", "Destroying MainActivity");
        // Cancels a pending timeout so its onFinish cannot touch dialogs after the activity is
        // gone. The receiver registered in onCreate is released next.
        if (myTimer != null) myTimer.cancel();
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
            // user accepts it. Its request code must match the case in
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
                                            MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
                                }
                            }
                        });
                builder.create().show();
                break;
            // With permission already granted, location starts by connecting the API client;
            // onConnected then asks for the last location.
            case PackageManager.PERMISSION_GRANTED:
                // Conectar GoogleApi Client
                mGoogleApiClient.connect();
                break;
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnected here because onStart reconnects it.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        // Almacenamiento de variables
        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).edit();
        // Persists the species index, height index, quality order and firmware version under the
        // keys onCreate reads. commit writes synchronously before onStop returns.
        editor.putInt("Especie",
                iGrow.getEspecieSeleccionada().getIndice());
        editor.putInt("Altura",
                iGrow.getAltura());
        editor.putInt("Calidad",
                iGrow.getCalidadOrder());
        editor.putString("version",
                iGrow.getFwVersion());
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Permiso de localizacion
            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION: {
                // An empty result array, as when the request is interrupted, counts as a denial.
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
                                    // Denial ends the app: finishAffinity closes this activity and
                                    // those below it in the task.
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
            // May return null when no location is cached; no address lookup starts then.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);

            if (mLastLocation != null) {
                // Without a geocoder backend the service cannot resolve an address, so nothing is
                // requested.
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
        // requestCode routes the result. For the device picker, only RESULT_OK reads the chosen
        // address from the extras and starts ConnectBT; a cancelled picker does nothing.
        switch (requestCode) {
            // Seleccion de dispositivo
            case REQUEST_CONNECT_DEVICE_SECURE:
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
            case REQUEST_ACTIVITY_PREFERENCES:
                // The old values are kept so that only a real change, or the first return while
                // connected, sends the settings.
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
                    if ((BT_protected != aux_protected) || (Winter_mode != winter_mode) || (BT_lighthide != lighthide) || (Async_mode != async) || !config_sent) {
                        // Marks the coming disconnect as requested from settings, so the ACL
                        // receiver shows the settings message instead of a lost-link warning. The
                        // queue ends with the a, line, and a timer tick about 500 ms after it is
                        // sent closes the socket, unless a reply has already cancelled that timer.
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
        // Queues gh, then gf. The order matters because the gf reply appends the date to the time
        // stored from gh and then opens the time dialog. No progress dialog is built, so a timeout
        // dismisses whatever progressEnvio holds.
        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        Mensajes.add("gh\r\n");
        Mensajes.add("gf\r\n");
        SendDatosDia();
    }

    private void sendMasterChange() {
        // Skips the request while another queue is running; this is the only shown method that
        // checks enviando_datos first.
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
        // The flag is set first so that the sf reply at the end of this two-command queue shows
        // its toast.
        updateHoraFlag = true;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        // Sends the phone clock as sh,HHmm and the date as sf,ddMMyy; for example, 14:05 goes out
        // as sh,1405.
        Mensajes.add("sh," + getHoraString(calendar) + "\r\n");
        Mensajes.add("sf," + DateFormat.format("ddMMyy", calendar.getTime()) + "\r\n");
        SendDatosDia();
    }

    private void ejecutaCultivo() {
        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        // A single run command. When the reply starts with AOK, processResponse marks the crop as
        // running and rebuilds iGrowCopy.
        Mensajes.add("e,d\r\n");
        SendDatosDia();
        // Events
        Answers.getInstance().logCustom(new CustomEvent("Cultivo ejecutado"));
    }

    private void paraCultivo() {
        // Stop sequence: k, then l,n (the counterpart of the l,s that turns the light on), then h
        // to read the state back, and e,f only on firmware 1.2 or later.
        pararCultivoFlag = true;
        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        Mensajes.add("k\r\n");
        Mensajes.add("l,n\r\n");
        // The version check compares a float with the double 1.2. "1.2" parses to 1.2f, which
        // widens to about 1.2000000477 and passes; "1.1" fails.
        Mensajes.add("h\r\n");
        // Compatibilidad con version anterior
        if (Float.parseFloat(iGrow.getFwVersion()) >= 1.2)
            Mensajes.add("e,f\r\n");
        SendDatosDia();
    }

    private void encenderLinterna() {
        // The light flag and blue bulb icon are set before any reply arrives, so the UI shows the
        // light on even if the queue later fails.
        iGrow.setLinterna(true);
        botonLuz.setImageResource(R.drawable.ic_bulb_blue_24dp);

        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        // Same framing as paraCultivo, with l,s in place of l,n.
        Mensajes.add("k\r\n");
        Mensajes.add("l,s\r\n");
        Mensajes.add("h\r\n");
        // Compatibilidad con version anterior
        if (Float.parseFloat(iGrow.getFwVersion()) >= 1.2)
            Mensajes.add("e,f\r\n");
        SendDatosDia();
    }

    /**
     * Fills the full state read: resync lines, then h, gg, ga, gd, gu, gw, gq and gv, each decoded
     * by its case in processResponse. It only fills the queue and shows the dialog; the caller
     * must call SendDatosDia to start.
     */
    private void FillList2ReceiveData() {
        enviando_datos = true;
        if (Mensajes == null) Mensajes = new LinkedList<>();
        next_mensaje = 0;
        Mensajes.clear();
        // The xxx and two sn,m entries open every full queue. Their replies fall to
        // processResponse's default case and only advance the queue.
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
        // The progress maximum is the queue length, 11 here.
        progressEnvio.setMax(Mensajes.size());
        progressEnvio.setIcon(R.drawable.ic_bt_on);
        progressEnvio.show();
    }

    /**
     * Builds the programming queue for JANUS, PHOBOS and DEIMOS. Event times are computed as
     * Calendars, repeated getUVCfrec() times in steps of getDuracionDia() hours, sorted, closed by
     * an end event and written as numbered sv lines. When mismosParametros matches the last
     * snapshot, only the clock, mode and run command are sent.
     */
    private void FillList2SendDataJanusPhobosDeimos() {
		//Logica sincronizacion eventos
		enviando_datos=true;
		char st2send_modo;
		String st2send_Colores;
		String st2send_AllOFF;
		String st2send_EOD;
		String st2send_EON;
		String st2send_Uvc_now;
		String st2send_MNP;
		String st2send_frecuencia;
		// A time of -1 means the event is off; only events with a set time are added to the list.
		int timeIni = -1;
		int timeApa = -1;
		int timeEOD = -1;
		int timeEON = -1;
		int timeMNP1 = -1;
		int timeMNP2 = -1;
		int timeUVC1 = -1;
		int timeUVC2 = -1;
		int timeFin = -1;

		// Current phone time, sent as the lamp's clock.
		Calendar horaActual = new GregorianCalendar();
		horaActual.setTime(new Date());

		// Unchanged settings send a short queue and return before a progress dialog is built, so
		// progressEnvio still refers to an earlier one. Mensajes must already exist here;
		// ConnectBT creates it on connection.
		if (iGrow.mismosParametros(iGrowCopy)) {
			next_mensaje = 0;
			Mensajes.clear();
			Mensajes.add("xxx\r\n");
			Mensajes.add("sn,m\r\n");
			Mensajes.add("sn,m\r\n");
			Mensajes.add("k\r\n");
			// The st code depends on the model and Async_mode: JANUS 5 or 8, PHOBOS 6 or 9, DEIMOS
			// 7 or A. Any other model name adds no st line.
			if (iGrow.getModelo().equals("JANUS")){
				if (Async_mode){
					Mensajes.add("st,8\r\n");
				}else{
					Mensajes.add("st,5\r\n");
				}
			}else if(iGrow.getModelo().equals("PHOBOS")) {
				if (Async_mode) {
					Mensajes.add("st,9\r\n");
				} else {
					Mensajes.add("st,6\r\n");
				}
			}else if(iGrow.getModelo().equals("DEIMOS")) {
				if (Async_mode) {
					Mensajes.add("st,A\r\n");
				} else {
					Mensajes.add("st,7\r\n");
				}
			}
			// sh sets the lamp clock before e,d runs the program already stored on the lamp.
			Mensajes.add("sh," + getHoraString(horaActual) + "\r\n");
			Mensajes.add("e,d\r\n");
			return;

		}else{
			// The wire strings for mode, colours, all-off, frequency, MNP, EOD and EON come from
			// Luminaria getters and are pasted unchanged into the sv lines below.
			st2send_modo = iGrow.getString_BT_modo();
			st2send_Colores = iGrow.getString_BT_Colores();
			st2send_AllOFF = iGrow.getString_BT_AllOFF();
			st2send_frecuencia = iGrow.getString_BT_frecuencia();
			st2send_MNP = iGrow.getString_BT_MNP();
			st2send_EOD = iGrow.getString_BT_EOD();
			st2send_EON = iGrow.getString_BT_EON();


			Calendar horaIni = new GregorianCalendar();
			Calendar horaApa = new GregorianCalendar();
			horaIni.setTime(iGrow.getHora_inicio());
			horaApa.setTime(iGrow.getHora_inicio());
			// Off time is start plus the photoperiod in hours. Calendar rolls past midnight, so a
			// 07:00 start with 18 h gives 01:00 the next day, which getHoraInt turns into 100.
			horaApa.add(Calendar.HOUR_OF_DAY, iGrow.getFotoperiodo());
			timeIni = getHoraInt(horaIni);
			timeApa = getHoraInt(horaApa);

			Calendar horaEOD = new GregorianCalendar();
			horaEOD.setTime(horaApa.getTime());
			if (iGrow.getEOD() != Luminaria.EODmode.OFF) {
				// The minutes before off are read from the two characters at positions 2–3 of the
				// EOD mode's name; EOD starts that many minutes before the off time.
				horaEOD.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getEOD().toString().substring(2, 4)));
				timeEOD = getHoraInt(horaEOD);
			}
			Calendar horaEON = new GregorianCalendar();
			horaEON.setTime(horaIni.getTime());
			if (iGrow.getEON() != Luminaria.EONmode.OFF) {
				// EON reads the characters at positions 1–2 of its mode name and starts that many
				// minutes before the start time.
				horaEON.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getEON().toString().substring(1, 3)));
				timeEON = getHoraInt(horaEON);
			}

			Calendar horaMNP1 = new GregorianCalendar();
			Calendar horaMNP2 = new GregorianCalendar();
			horaMNP2.setTime(horaApa.getTime());
			if (iGrow.getMNP() != Luminaria.MNPmode.OFF) {
				// MNP ends (day length − photoperiod)/2 whole hours after off, using integer
				// division, so a 24 h day with 18 h of light puts it 3 h after off. MNP1 starts
				// earlier by the minutes taken from the mode's name.
				horaMNP2.add(Calendar.HOUR_OF_DAY, (iGrow.getDuracionDia() - iGrow.getFotoperiodo()) / 2);
				timeMNP2 = getHoraInt(horaMNP2);
				horaMNP1.setTime(horaMNP2.getTime());
				horaMNP1.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getMNP().toString().substring(2, 4)));
				timeMNP1 = getHoraInt(horaMNP1);
			}

			Calendar horaUVC1 = new GregorianCalendar();
			Calendar horaUVC2 = new GregorianCalendar();
			if (iGrow.getDosisUVC() != 0) {
				//calculamos el tiempo de UVC segun la dosis y la altura
				int alturaCultivo = (Integer.parseInt(Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()].substring(0, 3)) + 5) * 2;
				float dosisUVC = iGrow.getDosisUVC();
				float distanciaUVC = (int) (alturaCultivo * 1.192);
				int tiempoUVC1 = (int) (dosisUVC * distanciaUVC * distanciaUVC / 15.048F) / 60; //en minutos
				switch (iGrow.getUVCHora()) {
					// Dawn: UVC ends 5 minutes before EON, or before the start when EON is off,
					// and begins tiempoUVC1 minutes earlier.
					case Amanecer:
						if (timeEON != -1) {
							horaUVC2.setTime(horaEON.getTime());
						} else {
							horaUVC2.setTime(horaIni.getTime());
						}
						horaUVC2.add(Calendar.MINUTE, -5);  //Cinco minutos de margen
						horaUVC1.setTime(horaUVC2.getTime());
						horaUVC1.add(Calendar.MINUTE, -tiempoUVC1);
						timeUVC1 = getHoraInt(horaUVC1);
						timeUVC2 = getHoraInt(horaUVC2);
						st2send_Uvc_now = "am";
						break;
					case Atardecer:
						// Dusk: UVC begins 10 minutes after off and lasts tiempoUVC1 minutes.
						horaUVC1.setTime(horaApa.getTime());
						horaUVC1.add(Calendar.MINUTE, 10);
						timeUVC1 = getHoraInt(horaUVC1);
						horaUVC2.setTime(horaUVC1.getTime());
						horaUVC2.add(Calendar.MINUTE, tiempoUVC1);
						timeUVC2 = getHoraInt(horaUVC2);
						st2send_Uvc_now = "at";
						break;
					case Medianoche:
						//Al centro del periodo de oscuridad
						horaUVC2.setTime(horaApa.getTime());
						// Midnight: UVC2 lies half the UVC time plus half the dark period after
						// off, which centres the run in the dark period. With a 24 h day, 18 h of
						// light and 19 minutes of UVC, UVC2 is 9 + 180 = 189 minutes after off and
						// UVC1 is at 170. MNP then moves to end 5 minutes before UVC1.
						horaUVC2.add(Calendar.MINUTE, tiempoUVC1 / 2 + (iGrow.getDuracionDia() - iGrow.getFotoperiodo()) * 60 / 2);
						timeUVC2 = getHoraInt(horaUVC2);
						horaUVC1.setTime(horaUVC2.getTime());
						horaUVC1.add(Calendar.MINUTE, -tiempoUVC1);
						timeUVC1 = getHoraInt(horaUVC1);
						st2send_Uvc_now = "mn";
						//Cambiamos la hora del MNP
						if (iGrow.getMNP() != Luminaria.MNPmode.OFF) {
							horaMNP2.setTime(horaUVC1.getTime());
							horaMNP2.add(Calendar.MINUTE, -5);  //Cinco minutos de margen
							timeMNP2 = getHoraInt(horaMNP2);
							horaMNP1.setTime(horaMNP2.getTime());
							horaMNP1.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getMNP().toString().substring(2, 4)));
							timeMNP1 = getHoraInt(horaMNP1);
						}
						break;
					default:
						// Any other UVC hour sends the tag suffix xx and no UVC events.
						st2send_Uvc_now = "xx";
						break;
				}

			} else {
				st2send_Uvc_now = "xx";
			}


			// One pass per repetition (getUVCfrec()). Each event is cloned into the list, then its
			// Calendar moves on by one day length. UVC events are added only in the first pass.
			// With getUVCfrec() of 0 the list stays empty and listaEventos.get(0) below throws, so
			// at least 1 is required.
			List<Evento> listaEventos = new ArrayList<>();
			for (int i = 1; i <= iGrow.getUVCfrec(); i++) {
				// timeIni and timeApa are always set in this branch, so start and off events are
				// added in every pass.
				if (timeIni != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.INICIO, (Calendar) horaIni.clone(), timeIni));
					horaIni.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeIni = getHoraInt(horaIni);
				}
				if (timeApa != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.APAGADO, (Calendar) horaApa.clone(), timeApa));
					horaApa.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeApa = getHoraInt(horaApa);
				}
				if (timeEON != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.EON, (Calendar) horaEON.clone(), timeEON));
					horaEON.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeEON = getHoraInt(horaEON);
				}
				if (timeEOD != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.EOD, (Calendar) horaEOD.clone(), timeEOD));
					horaEOD.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeEOD = getHoraInt(horaEOD);
				}
				if (timeMNP1 != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.MNP1, (Calendar) horaMNP1.clone(), timeMNP1));
					horaMNP1.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeMNP1 = getHoraInt(horaMNP1);
				}
				if (timeMNP2 != -1) {
					listaEventos.add(new Evento(Evento.tipo_evento.MNP2, (Calendar) horaMNP2.clone(), timeMNP2));
					horaMNP2.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeMNP2 = getHoraInt(horaMNP2);
				}
				if (timeUVC1 != -1 && i == 1) {
					listaEventos.add(new Evento(Evento.tipo_evento.UVC1, (Calendar) horaUVC1.clone(), timeUVC1));
					horaUVC1.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeUVC1 = getHoraInt(horaUVC1);
				}
				if (timeUVC2 != -1 && i == 1) {
					listaEventos.add(new Evento(Evento.tipo_evento.UVC2, (Calendar) horaUVC2.clone(), timeUVC2));
					horaUVC2.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia());
					timeUVC2 = getHoraInt(horaUVC2);
				}
			}

			//ordenamos
			Collections.sort(listaEventos);
			//añadimos punto de cierre ciclo
			Calendar horafincalendar = new GregorianCalendar();
			// The events are sorted with Evento's natural ordering. The closing event lies day
			// length × repetitions hours after the first listed event; with a 24 h day and 2
			// repetitions it falls 48 h later at the same clock time.
			horafincalendar.setTime(listaEventos.get(0).getTime().getTime());
			horafincalendar.add(Calendar.HOUR_OF_DAY, iGrow.getDuracionDia() * iGrow.getUVCfrec());
			timeFin = getHoraInt(horafincalendar);
			listaEventos.add(new Evento(Evento.tipo_evento.ENDCICLE, (Calendar) horafincalendar.clone(), timeFin));


			if (Mensajes == null) Mensajes = new LinkedList<>();
			next_mensaje = 0;
			Mensajes.clear();
			// Full programming queue: resync lines, k, b,a and st, then clock, date, height, duty,
			// mole target and the numbered sv events. gq, k, h and e,d follow to read results,
			// refresh the state and run.
			Mensajes.add("xxx\r\n");
			Mensajes.add("sn,m\r\n");
			Mensajes.add("sn,m\r\n");
			Mensajes.add("k\r\n");
			Mensajes.add("b,a\r\n");
			if (iGrow.getModelo().equals("JANUS")){
				if (Async_mode){
					Mensajes.add("st,8\r\n");
				}else{
					Mensajes.add("st,5\r\n");
				}
			}else if(iGrow.getModelo().equals("PHOBOS")) {
				if (Async_mode) {
					Mensajes.add("st,9\r\n");
				} else {
					Mensajes.add("st,6\r\n");
				}
			}else if(iGrow.getModelo().equals("DEIMOS")) {
				if (Async_mode) {
					Mensajes.add("st,A\r\n");
				} else {
					Mensajes.add("st,7\r\n");
				}
			}
			Mensajes.add("sh," + getHoraString(horaActual) + "\r\n");
			Mensajes.add("sf," + DateFormat.format("ddMMyy", horaActual.getTime()) + "\r\n");
			// Height and duty use the JANUS wire tables, indexed by the stored height and duty
			// indices.
			Mensajes.add("sa," + Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()] + "\r\n");
			// Duty is followed by the red, blue and white percentages, each padded to three
			// digits, so 80 becomes 080.
			Mensajes.add("sd," + Luminaria.ListaDutys[iGrow.getDuty().ordinal()] + "," + String.format("%03d", iGrow.getPercent_rojo())+ "," + String.format("%03d", iGrow.getPercent_azul())+ "," + String.format("%03d", iGrow.getPercent_blanco()) + "\r\n");
			Mensajes.add("su," + iGrow.getStringMolesProg() + "," + iGrow.getStringEspecie() + "," + iGrow.getCalidad() + "\r\n");

			// Events are numbered from 0 in sorted order. ss increments after each line, so the
			// numbers are contiguous.
			int ss = 0;
			for (int i = 0; i < listaEventos.size(); i++) {
				Evento eventoActual = listaEventos.get(i);
				// Flowering forces duty 63 on every event object; otherwise the duty list entry is
				// parsed.
				if (iGrow.isFloracion()) {
					eventoActual.setDuty(63);
				} else {
					eventoActual.setDuty(Integer.parseInt(Luminaria.ListaDutys[iGrow.getDuty().ordinal()]));
				}

				// Each case records mode and colours on the Evento object and appends one line
				// sv,<n>,<mode>,<HHMM>,<colours>,<frequency>,<tag>, with the tag padded with
				// spaces to six characters. Only these strings are sent; the Evento objects are
				// dropped when the method returns.
				switch (eventoActual.getTipo()) {
					case APAGADO:
						eventoActual.setModo('c');
						eventoActual.setAllColors(false,false,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.APAGADO);
						// %04d restores the leading zeros that getHoraInt drops: 100 becomes 0100.
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_AllOFF + ",001,off   \r\n");
						break;
					case EON:
						eventoActual.setModo('c');
						eventoActual.setAllColors(false,true,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.FIJO);
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_EON +  "," + st2send_frecuencia + ",eon   \r\n");
						break;
					case EOD:
						eventoActual.setModo('c');
						eventoActual.setAllColors(false,false,true);
						eventoActual.setModo_funcionamiento(Evento.modo_f.FIJO);
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_EOD +  "," + st2send_frecuencia + ",eod   \r\n");
						break;
					case MNP1:
						eventoActual.setModo('c');
						if (st2send_MNP.equalsIgnoreCase("raa")) {
							eventoActual.setAllColors(true, false, false);
						} else if (st2send_MNP.equalsIgnoreCase("aaf")) {
							eventoActual.setAllColors(false, false, true);
						} else {
							eventoActual.setAllColors(false, false, false);
						}
						eventoActual.setModo_funcionamiento(Evento.modo_f.FIJO);
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_MNP +  "," + st2send_frecuencia + ",mnp1  \r\n");
						break;
					case MNP2:
						eventoActual.setModo('c');
						eventoActual.setAllColors(false,false,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.FIJO);
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_AllOFF +  ",001,mnp2  \r\n");
						break;
					case UVC1:
						eventoActual.setModo('p');
						eventoActual.setAllColors(false,false,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.PULSANTE);
						// UVC1 is a pulsed event. Its tag is uvc1 followed by the two-letter UVC
						// hour code: am, at, mn or xx.
						Mensajes.add("sv," + ss++ + ",p," + String.format("%04d", eventoActual.getHora()) + ",aac,mmm,uvc1" + st2send_Uvc_now + "\r\n");
						break;
					case UVC2:
						eventoActual.setModo('c');
						eventoActual.setAllColors(false,false,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.FIJO);
						Mensajes.add("sv," + ss++ + ",c," + String.format("%04d", eventoActual.getHora()) + "," + st2send_AllOFF + ",001,uvc2  \r\n");
						break;
					case ENDCICLE:
						eventoActual.setModo('m');
						eventoActual.setAllColors(false,false,false);
						eventoActual.setModo_funcionamiento(Evento.modo_f.APAGADO);
						// The end event uses mode m and closes the repeated cycle.
						Mensajes.add("sv," + ss++ + ",m," + String.format("%04d", eventoActual.getHora()) + "," + st2send_AllOFF + ",001,end   \r\n");
						break;
					default:
						// Start events fall to this default case and take their mode character
						// from the Luminaria. Only simple and advanced modes write an sv line,
						// tagged on_s or on_a; any other modo_cultivo adds none.
						eventoActual.setModo(st2send_modo);
						eventoActual.setAllColors(true,true,true);
						eventoActual.setModoFuncionamiento(st2send_modo);
						switch (iGrow.getModo_cultivo()) {
							case MODO_SIMPLE:
								//Modo Solo
								Mensajes.add("sv," + ss++ + "," + st2send_modo +  "," + String.format("%04d", eventoActual.getHora()) + "," + st2send_Colores + "," + st2send_frecuencia + ",on_s  \r\n");
								break;
							case MODO_AVANZADO:
								//Modo Avanzado
								Mensajes.add("sv," + ss++ + "," + st2send_modo +  "," + String.format("%04d", eventoActual.getHora()) + "," + st2send_Colores + "," + st2send_frecuencia + ",on_a  \r\n");
								break;
							default:
								break;
						}
						break;
				}
			}
			// Trailer: gq reads the results, k and h refresh the state, and e,d runs the new
			// program.
			Mensajes.add("gq\r\n");
			Mensajes.add("k\r\n");
			Mensajes.add("h\r\n");
			Mensajes.add("e,d\r\n");
		}
		//dialogo de progreso del envio
		progressEnvio = new ProgressDialog(this,R.style.myDialogTheme);
		progressEnvio.setTitle("Bluetooth");
		progressEnvio.setMessage(getString(R.string.enviando_datos));
		progressEnvio.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressEnvio.setCancelable(false);
		// Progress maximum equals the queue length; processResponse advances the bar with
		// next_mensaje.
		progressEnvio.setMax(Mensajes.size());
		progressEnvio.setIcon(R.drawable.ic_bt_on);
		progressEnvio.show();

	}

    /**
     * Builds the programming queue for S104, UVC106 and any other name outside the JANUS family.
     * Events are computed once for a 24-hour day, and a midnight event is added where needed to
     * cover the day change. Each sv time is taken from the event's own Calendar.
     */
    private void FillList2SendDataCultSimAvaOldModels() {
        enviando_datos = true;
        Calendar now = new GregorianCalendar();
        now.setTime(new Date());
        if (iGrow.mismosParametros(iGrowCopy)) { // Sin cambios en los parámetros no se reprograman los eventos, solo se envía la hora.
            next_mensaje = 0;
            Mensajes.clear();
            Mensajes.add("xxx\r\n");
            Mensajes.add("sn,m\r\n");
            Mensajes.add("sn,m\r\n");
            Mensajes.add("k\r\n");
            if(Float.parseFloat(iGrow.getFwVersion()) >= 1.2) // Solo desde la versión 1.2 se envía el modo de funcionamiento
            {
                // S104 gets st,1 or st,3 and UVC106 gets st,2 or st,4, depending on Async_mode;
                // other models get no st line.
                if(iGrow.getModelo().equals("S104"))
                {
                    if(Async_mode)
                        Mensajes.add("st,3\r\n");       //Modo A
                    else Mensajes.add("st,1\r\n");      //Modo P
                }else if(iGrow.getModelo().equals("UVC106"))
                {
                    if(Async_mode)
                        Mensajes.add("st,4\r\n");       //Modo A
                    else Mensajes.add("st,2\r\n");      //Modo P
                }
            }
            Mensajes.add("sh,"+ getHoraString(now) + "\r\n");
            Mensajes.add("e,d\r\n");
            return;
        }
        // Hours in HHMM form; -1 means the event is not used.
        int inicio_h = -1,apagado_h = -1, mnp1_h = -1, mnp2_h = -1, uvc1_h = -1, uvc2_h = -1, eod_h = -1, eon_h = -1;
        List<Evento> eventos;
        Evento apagar;
        Evento eod;
        Evento eon;
        Evento inicio;
        Evento mnp1;
        Evento mnp2;
        Evento uvc1;
        Evento uvc2;
        Calendar fecha_inicio = new GregorianCalendar();
        Calendar fecha_apagado = new GregorianCalendar();
        // Se calculan las horas de los eventos; el fotoperiodo de 24h no tiene apagado
        if (iGrow.getFotoperiodo() == 24) {
            // A 24 h photoperiod starts at 00:00 today with no off event. fecha_apagado then keeps
            // the current time, and the EOD and MNP offsets below are taken from it.
            inicio_h = 0;
            apagado_h = -1;
            fecha_inicio.set(Calendar.HOUR_OF_DAY, 0); //Inicio a las 00:00
            fecha_inicio.set(Calendar.MINUTE, 0);
        } else {
            fecha_inicio.setTime(iGrow.getHora_inicio());
            fecha_apagado.setTime(iGrow.getHora_inicio());
            fecha_apagado.add(Calendar.HOUR_OF_DAY, iGrow.getFotoperiodo());
            inicio_h = getHoraInt(fecha_inicio);
            apagado_h = getHoraInt(fecha_apagado);
        }
        Calendar fecha_eod = new GregorianCalendar();
        fecha_eod.setTime(fecha_apagado.getTime());
        if (iGrow.getEOD() != Luminaria.EODmode.OFF) {
            fecha_eod.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getEOD().toString().substring(2, 4))); // minutos tomados del nombre del modo
            eod_h = getHoraInt(fecha_eod);
        }
        Calendar fecha_eon = new GregorianCalendar();
        fecha_eon.setTime(fecha_inicio.getTime());
        if (iGrow.getEON() != Luminaria.EONmode.OFF) {
            fecha_eon.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getEON().toString().substring(1, 3))); // minutos tomados del nombre del modo
            eon_h = getHoraInt(fecha_eon);
        }
        // Colour code for the on events; only advanced mode with fixed colours changes it from
        // rbf.
        String duty_cycle = "rbf";
        if(iGrow.getModo_cultivo() == MODO_AVANZADO && iGrow.getModo() == Luminaria.modo_func.FIJO)
        {
            switch(iGrow.getColoresFijo())
            {
                case     ROJO:  duty_cycle= "raa"; break;
                case   ROJOFR:  duty_cycle= "raf"; break;
                case       FR:  duty_cycle= "aaf"; break;
                case    AZULFR:  duty_cycle= "abf"; break;
                case       ALL:  duty_cycle= "rbf"; break;
                default: duty_cycle= "rbf";break;
            }
        }

        Calendar fecha_mnp1 = new GregorianCalendar();
        Calendar fecha_mnp2 = new GregorianCalendar();
        fecha_mnp2.setTime(fecha_apagado.getTime());
        if (iGrow.getMNP() != Luminaria.MNPmode.OFF) {
            // MNP2 falls (24 − photoperiod)/2 whole hours after off; a 16 h photoperiod puts it 4
            // h after off.
            fecha_mnp2.add(Calendar.HOUR_OF_DAY, (24 - iGrow.getFotoperiodo()) / 2);
            mnp2_h = getHoraInt(fecha_mnp2);
            fecha_mnp1.setTime(fecha_mnp2.getTime());
            fecha_mnp1.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getMNP().toString().substring(2, 4))); // minutos tomados del nombre del modo
            mnp1_h = getHoraInt(fecha_mnp1);
        }
        Calendar fecha_uvc1 = new GregorianCalendar();
        Calendar fecha_uvc2 = new GregorianCalendar();
        String uvc_opt = "xx";
        if (iGrow.getDosisUVC() != 0) // Con la dosis UVC a 0 no se programan las UVC
        {
            double altura;
            int uvc_min;

            // Distance for these models is the three-character height value × 2 × 1.192, without
            // the +5 used by the JANUS builder. For "050" that is 119.2, truncated to 119. A dose
            // of 1.0 then gives 119×119/15.048 ≈ 941 s, which is 15 minutes.
            altura = Integer.valueOf(Luminaria.ListaAlturas2SendS104[iGrow.getAltura()].substring(0, 3)) * 2 * 1.192; // 1.192 factor de corrección
            uvc_min = (int) (iGrow.getDosisUVC() * (int) altura * (int) altura / 15.048f) / 60; // Tiempo de UVC en minutos
            // Same placement rules as the JANUS builder: dusk starts 10 minutes after off, dawn
            // ends 5 minutes before EON or start, and midnight centres the run and moves MNP to
            // end 5 minutes before UVC1. An OFF UVC hour matches no case and leaves both UVC hours
            // at -1.
            switch (iGrow.getUVCHora()) {
                case Atardecer:
                    fecha_uvc1.setTime(fecha_apagado.getTime());
                    fecha_uvc1.add(Calendar.MINUTE, 10); //Se le añaden 10 minutos tras el apagado
                    uvc1_h = getHoraInt(fecha_uvc1);
                    fecha_uvc2.setTime(fecha_uvc1.getTime());
                    fecha_uvc2.add(Calendar.MINUTE, uvc_min);
                    uvc2_h = getHoraInt(fecha_uvc2);
                    uvc_opt = "at";
                    break;
                case Amanecer:
                    if (eon_h != -1)
                        fecha_uvc2.setTime(fecha_eon.getTime());
                    else
                        fecha_uvc2.setTime(fecha_inicio.getTime());
                    fecha_uvc2.add(Calendar.MINUTE, -5);// Acaba 5 minutos antes del inicio del día o de la EON
                    fecha_uvc1.setTime(fecha_uvc2.getTime());
                    fecha_uvc1.add(Calendar.MINUTE, -uvc_min);
                    uvc1_h = getHoraInt(fecha_uvc1);
                    uvc2_h = getHoraInt(fecha_uvc2);
                    uvc_opt = "am";
                    break;
                case Medianoche:
                    fecha_uvc2.setTime(fecha_apagado.getTime());
                    fecha_uvc2.add(Calendar.MINUTE, (uvc_min / 2 + (24 - iGrow.getFotoperiodo()) * 60 / 2)); // se le añade la mitad de la dosis UVC y la mitad de tiempo en apagado
                    uvc2_h = getHoraInt(fecha_uvc2);
                    fecha_uvc1.setTime(fecha_uvc2.getTime());
                    fecha_uvc1.add(Calendar.MINUTE, -uvc_min);
                    uvc1_h = getHoraInt(fecha_uvc1);
                    if (iGrow.getMNP() != Luminaria.MNPmode.OFF) {
                        fecha_mnp2.setTime(fecha_uvc1.getTime());
                        fecha_mnp2.add(Calendar.MINUTE, -5); // el MNP2 acaba 5 minutos antes de la UVC1
                        mnp2_h = getHoraInt(fecha_mnp2);
                        fecha_mnp1.setTime(fecha_mnp2.getTime());
                        fecha_mnp1.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getMNP().toString().substring(2, 4)));    // se le añade la duración, negativa, del MNP1
                        mnp1_h = getHoraInt(fecha_mnp1);
                    }
                    uvc_opt = "mn";
                    break;
            }
        }
        // Mode letter for the on events. With flowering, CPM1, CPM2 and pulsed give t, w and q,
        // and any other mode d; without flowering they give s, v, p and c.
        String modo_sust = "xxx";
        if (iGrow.isFloracion()) {
            switch (iGrow.getModo()) {
                case CPM1:      modo_sust = "t"; break;
                case CPM2:      modo_sust = "w"; break;
                case PULSANTE:  modo_sust = "q"; break;
                default: modo_sust = "d";break;
            }
        } else {
            switch (iGrow.getModo()) {
                case CPM1:      modo_sust = "s"; break;
                case CPM2:      modo_sust = "v";  break;
                case PULSANTE:  modo_sust = "p";  break;
                default: modo_sust = "c";break;
            }
        }
        String Ciclo = "xxx";
        // Frequency code: H02 gives 002, H05 gives 005, H1 gives 010, and anything else 001.
        switch (iGrow.getFrecuencia()) {
            case H02: Ciclo = "002"; break;
            case H05: Ciclo = "005"; break;
            case H1:  Ciclo = "010"; break;
            default:  Ciclo = "001"; break;
        }
        String MNP = "xxx";
        // MNP colour: FR05 and FR10 use aaf; every other mode, OFF included, uses raa.
        switch (iGrow.getMNP()) {
            case OFF:
                MNP = "raa";
                break;
            case FR05:
            case FR10:
                MNP = "aaf";
                break;
            default:
                MNP = "raa";
                break;
        }
        // Every event object is built, but only those with an hour other than -1 join the list.
        inicio = new Evento(Evento.tipo_evento.INICIO, inicio_h);
        apagar = new Evento(Evento.tipo_evento.APAGADO, apagado_h);
        eon = new Evento(Evento.tipo_evento.EON, eon_h);
        eod = new Evento(Evento.tipo_evento.EOD, eod_h);
        mnp1 = new Evento(Evento.tipo_evento.MNP1, mnp1_h);
        mnp2 = new Evento(Evento.tipo_evento.MNP2, mnp2_h);
        uvc1 = new Evento(Evento.tipo_evento.UVC1, uvc1_h);
        uvc2 = new Evento(Evento.tipo_evento.UVC2, uvc2_h);

        // Solo se añaden a la lista los eventos con hora asignada
        eventos = new ArrayList<Evento>();
        if (inicio.getHora() != -1) {
            eventos.add(inicio);
        }
        if (apagar.getHora() != -1) {
            eventos.add(apagar);
        }

        if (eon.getHora() != -1) {
            eventos.add(eon);
        }
        if (eod.getHora() != -1) {
            eventos.add(eod);
        }

        if (mnp1.getHora() != -1) {
            eventos.add(mnp1);
        }
        if (mnp2.getHora() != -1) {
            eventos.add(mnp2);
        }

        if (uvc1.getHora() != -1) {
            eventos.add(uvc1);
        }
        if (uvc2.getHora() != -1) {
            eventos.add(uvc2);
        }
        if (iGrow.getUVCfrec() > 1) { // Con más de un ciclo UVC, si la uvc2 cae antes que la uvc1 se pasa al día siguiente para que se ordene como último evento
            if (uvc2_h < uvc1_h) {
                uvc2_h = uvc2_h + 2400;
                uvc2.setHora(uvc2_h);
            }
        }

        Collections.sort(eventos); // Ordena a los eventos en función de la hora
        // Se inserta un evento de cambio de día (00:00) según el primer evento y las horas calculadas
        if (eventos.get(0).getTipo() == Evento.tipo_evento.UVC2 && uvc2_h != 0) {
            // One midnight filler at most. If the earliest event is UVC2 and not at 0000, NEWUVC
            // is added at 0000. Otherwise, if the light period crosses midnight (start later than
            // off) and nothing sits at 0000, NEWDAY is added, for example with start 2000 and off
            // 1400. Otherwise, if the first event is not at 0000, NEWDAYOFF is added.
            eventos.add(new Evento(Evento.tipo_evento.NEWUVC, 0));
        } else if (apagado_h != -1 && inicio_h > apagado_h && apagado_h != 0 && eon_h != 0 && eod_h != 0 && mnp1_h != 0 && mnp2_h != 0 && uvc1_h != 0 && uvc2_h != 0) {
            eventos.add(new Evento(Evento.tipo_evento.NEWDAY, 0));
        } else if (eventos.get(0).getHora() != 0){
            eventos.add(new Evento(Evento.tipo_evento.NEWDAYOFF, 0)); // se crea un evento apagado a las 00:00
        }
        // se ordena todo de nuevo
        Collections.sort(eventos); // Ordena a los eventos en función de la hora
        if (Mensajes == null) {
            Mensajes = new LinkedList<String>();
        }
        next_mensaje = 0;
        Mensajes.clear();
        // Same header as the JANUS builder; the duty line below carries no colour percentages.
        Mensajes.add("xxx\r\n");
        Mensajes.add("sn,m\r\n");
        Mensajes.add("sn,m\r\n");
        Mensajes.add("k\r\n");
        Mensajes.add("b,a\r\n");
        if(Float.parseFloat(iGrow.getFwVersion()) >= 1.2) // Solo desde la versión 1.2 se envía el modo de funcionamiento
        {
            if(iGrow.getModelo().equals("S104"))
            {
                if(Async_mode)
                    Mensajes.add("st,3\r\n");       //Modo A
                else Mensajes.add("st,1\r\n");      //Modo P
            }else if(iGrow.getModelo().equals("UVC106"))
            {
                if(Async_mode)
                    Mensajes.add("st,4\r\n");       //Modo A
                else Mensajes.add("st,2\r\n");      //Modo P
            }
        }
        Mensajes.add("sh,"+ getHoraString(now) + "\r\n");
        Mensajes.add("sf,"+ DateFormat.format("ddMMyy",now.getTime()) + "\r\n");
        // Height uses the S104 wire table.
        Mensajes.add("sa," + Luminaria.ListaAlturas2SendS104[iGrow.getAltura()] + "\r\n");
        Mensajes.add("sd,"+Luminaria.ListaDutys[iGrow.getDuty().ordinal()]+"\r\n");
        Mensajes.add("su,"+ iGrow.getStringMolesProg() +","+ iGrow.getStringEspecie() +","+ iGrow.getCalidad() +"\r\n");
        int numero_evento=0;
        for (int i=0;i<eventos.size();i++) // Ir recorriendo eventos y establecer su type y hora
        {
            // Hours of -1 were filtered out earlier, so this test passes for every listed event.
            if (eventos.get(i).getHora()!=-1) // Aquellos que tienen hora de -1 no se envían
            {
                if(iGrow.isFloracion())
                    eventos.get(i).setDuty(63); // Por fuerza en foto el duty es de 63
                else eventos.get(i).setDuty(Integer.parseInt(Luminaria.ListaDutys[iGrow.getDuty().ordinal()]));
                switch (eventos.get(i).getTipo()) {
                    case INICIO:
                    default:
                        // Start events share this branch with the default case. The time comes
                        // from fecha_inicio, not from the event's stored hour, and every case uses
                        // its own Calendar the same way. The +2400 added to uvc2 earlier therefore
                        // changes only the sort order.
                        eventos.get(i).setModo(modo_sust.charAt(0));
                        eventos.get(i).setAllColors(true,true,true);
                        eventos.get(i).setModoFuncionamiento(modo_sust.charAt(0));
                        if (iGrow.getModo_cultivo() == MODO_SIMPLE) {
                            Mensajes.add("sv," + numero_evento + "," + modo_sust.charAt(0) + "," + getHoraString(fecha_inicio) + "," + duty_cycle + "," + Ciclo + ",on_s  \r\n");
                            numero_evento++;
                        } else if (iGrow.getModo_cultivo() == MODO_AVANZADO) {
                            Mensajes.add("sv," + numero_evento + "," + modo_sust.charAt(0) + "," + getHoraString(fecha_inicio) + "," + duty_cycle + "," + Ciclo + ",on_a  \r\n");
                            numero_evento++;
                        }
                        break;
                    case APAGADO:
                        eventos.get(i).setModo('c');
                        eventos.get(i).setAllColors(false,false,false);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.APAGADO);
                            // Off and the other fixed events use fixed colour codes: aaa for off,
                            // aaf for EOD and abf for EON.
                            Mensajes.add("sv," + numero_evento + ",c," + getHoraString(fecha_apagado) + ",aaa,001,off   \r\n");
                            numero_evento++;
                        break;
                    case EOD:
                        eventos.get(i).setModo('c');
                        eventos.get(i).setAllColors(false,false,true);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                            Mensajes.add("sv," + numero_evento + ",c," + getHoraString(fecha_eod) + ",aaf," + Ciclo + ",eod   \r\n");
                            numero_evento++;
                        break;
                    case EON:
                        eventos.get(i).setModo('c');
                        eventos.get(i).setAllColors(false,true,false);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                            Mensajes.add("sv," + numero_evento + ",c," + getHoraString(fecha_eon) + ",abf," + Ciclo + ",eon   \r\n");
                            numero_evento++;
                        break;
                    case MNP1:
                        eventos.get(i).setModo('c');
                        if(MNP.equalsIgnoreCase("raa"))
                            eventos.get(i).setAllColors(true,false,false);
                        else if(MNP.equalsIgnoreCase("aaf"))
                            eventos.get(i).setAllColors(false,false,true);
                        else eventos.get(i).setAllColors(false,false,false);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                            Mensajes.add("sv," + numero_evento + ",c," + getHoraString(fecha_mnp1) + "," + MNP + "," + Ciclo + ",mnp1  \r\n");
                            numero_evento++;
                        break;
                    case MNP2:
                        eventos.get(i).setModo('c');
                        eventos.get(i).setAllColors(false,false,false);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                            Mensajes.add("sv," + numero_evento + ",c," + getHoraString(fecha_mnp2) + ",aaa,001,mnp2  \r\n");
                            numero_evento++;
                        break;
                    case UVC1:
                        eventos.get(i).setModo('p');
                        eventos.get(i).setAllColors(false,false,false);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.PULSANTE);
                            // UVC1 is pulsed, tagged uvc1 plus the UVC hour code (at, am or mn).
                            Mensajes.add("sv," + numero_evento + ",p," + getHoraString(fecha_uvc1)+ ",aac,mmm,uvc1" + uvc_opt + "\r\n");
                            numero_evento++;
                        break;
                    case UVC2:
                        eventos.get(i).setModo('c');
                        eventos.get(i).setAllColors(false,false,false);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                            Mensajes.add("sv," + numero_evento + ",c," + getHoraString(fecha_uvc2) + ",aaa,001,uvc2  \r\n");
                            numero_evento++;
                        break;
                    case NEWDAY:
                        eventos.get(i).setModo('c');
                        eventos.get(i).setAllColors(false,false,false);
                        eventos.get(i).setModoFuncionamiento(modo_sust.charAt(0));
                            // NEWDAY turns the light on at 0000 with the same mode, colours and
                            // frequency as the start event.
                            Mensajes.add("sv," + numero_evento + "," + modo_sust.charAt(0) + ",0000," + duty_cycle + "," + Ciclo + ",nday  \r\n");
                             numero_evento++;
                        break;
                    case NEWUVC:
                        eventos.get(i).setModo(modo_sust.charAt(0));
                        eventos.get(i).setAllColors(true,true,true);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                        // NEWUVC writes a UVC-tagged event at 0000 for a run that crosses
                        // midnight.
                        Mensajes.add("sv," + numero_evento + ",c,0000,aac,mmm,uvc_nd\r\n");
                        numero_evento++;
                         break;
                    case NEWDAYOFF:
                        eventos.get(i).setModo('c');
                        eventos.get(i).setAllColors(false,false,false);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.APAGADO);
                            // NEWDAYOFF writes an all-off event at 0000.
                            Mensajes.add("sv," + numero_evento + ",c,0000,aaa,001,ndoff \r\n");
                            numero_evento++;
                        break;
                }
            }
        }
// si la UVC tiene que hacer más de una pasada al día, se añaden al final los eventos repetidos tantas veces como pasadas
        if (iGrow.getModelo().equals("UVC106") && iGrow.getUVCHora() != Luminaria.UVChora.OFF) {
            // For a UVC106 with a UVC hour set, the non-UVC sv lines are copied getUVCfrec()−1
            // more times and renumbered. tamLista is fixed before the loop, so copies are not
            // copied again. Lines are matched by characters 20–22: in "sv,3,c,1400,aaa,001,off   "
            // these are "off". Lines whose tag starts with uvc or nda, or is blank, are skipped.
            int tamLista = Mensajes.size();
            for (int i=1;i<iGrow.getUVCfrec();i++) {
                for (int j=0;j<tamLista;j++) {
                    if (Mensajes.get(j).substring(0, 2).equals("sv")) {
                        if (!Mensajes.get(j).substring(20, 23).equals("uvc") && !Mensajes.get(j).substring(20, 23).equals("   ") && !Mensajes.get(j).substring(20, 23).equals("nda")) {
                            // The copy keeps everything from the comma after the old number onward
                            // and inserts the next free number.
                            int punto = Mensajes.get(j).indexOf(',', 3);
                            Mensajes.add("sv," + numero_evento + Mensajes.get(j).substring(punto));
                            numero_evento++;
                        }
                    }
                }
            }
        }
        Mensajes.add("gq\r\n");
        Mensajes.add("k\r\n");
        Mensajes.add("h\r\n");
        Mensajes.add("e,d\r\n");

        progressEnvio = new ProgressDialog(MainActivity.this, R.style.myDialogTheme);
        progressEnvio.setTitle("Bluetooth");
        progressEnvio.setMessage(getString(R.string.enviando_datos));
        progressEnvio.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressEnvio.setCancelable(false);
        progressEnvio.setMax(Mensajes.size());
        progressEnvio.setIcon(R.drawable.ic_bt_on);
        progressEnvio.show();
    }

    //JANUS, PHOBOS, DEIMOS
    private void FillList2SendDataCultSimAva() {
        // JANUS, PHOBOS and DEIMOS use the repeating-cycle builder with colour percentages; every
        // other model name uses the older builder.
        if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") || iGrow.getModelo().equals("DEIMOS")) {
            FillList2SendDataJanusPhobosDeimos();
        } else {
            FillList2SendDataCultSimAvaOldModels();
        }
    }

    /**
     * Builds the queue for the experimental method selected by getCultivoExp(). Each method is a
     * fixed sv schedule with its own duty. The newer models get a duty line with three percentages
     * and a final m end event. The older ones get a plain duty and, in the literal schedules, a
     * final off event.
     */
    private void FillList2SendDataCultExp(){
        enviando_datos = true;
        Calendar init = new GregorianCalendar();
        Calendar instante = new GregorianCalendar();
        init.setTime(new Date());
        if (iGrow.mismosParametros(iGrowCopy)) { // Solo se manda la hora
            next_mensaje = 0; Mensajes.clear();
            Mensajes.add("xxx\r\n");
            Mensajes.add("sn,m\r\n");
            Mensajes.add("sn,m\r\n");
            Mensajes.add("k\r\n");

            // Unlike the other builders, this one sends st for all five model names when the
            // firmware is 1.2 or later.
            if (Float.parseFloat(iGrow.getFwVersion()) >= 1.2) {
                if (iGrow.getModelo().equals("S104")) {
                    if (Async_mode)
                        Mensajes.add("st,3\r\n");
                    else
                        Mensajes.add("st,1\r\n");
                }else if (iGrow.getModelo().equals("UVC106")) {
                    if (Async_mode)
                        Mensajes.add("st,4\r\n");
                    else
                        Mensajes.add("st,2\r\n");
                }else if (iGrow.getModelo().equals("JANUS")) {
                    if (Async_mode)
                        Mensajes.add("st,8\r\n");
                    else
                        Mensajes.add("st,5\r\n");
                }else if (iGrow.getModelo().equals("PHOBOS")) {
                    if (Async_mode)
                        Mensajes.add("st,9\r\n");
                    else
                        Mensajes.add("st,6\r\n");
                }else if (iGrow.getModelo().equals("DEIMOS")) {
                    if (Async_mode)
                        Mensajes.add("st,A\r\n");
                    else
                        Mensajes.add("st,7\r\n");
                }
            }

            Mensajes.add("sh," + getHoraString(init) + "\r\n");
            Mensajes.add("e,d\r\n");
            return;
        } else { // Se manda todos los datos
            next_mensaje = 0; Mensajes.clear();
            Mensajes.add("xxx\r\n");
            Mensajes.add("sn,m\r\n");
            Mensajes.add("sn,m\r\n");
            Mensajes.add("k\r\n");
            Mensajes.add("b,a\r\n");

            if (Float.parseFloat(iGrow.getFwVersion()) >= 1.2) {
                if (iGrow.getModelo().equals("S104")) {
                    if (Async_mode)
                        Mensajes.add("st,3\r\n");
                    else
                        Mensajes.add("st,1\r\n");
                }else if (iGrow.getModelo().equals("UVC106")) {
                    if (Async_mode)
                        Mensajes.add("st,4\r\n");
                    else
                        Mensajes.add("st,2\r\n");
                }else if (iGrow.getModelo().equals("JANUS")) {
                    if (Async_mode)
                        Mensajes.add("st,8\r\n");
                    else
                        Mensajes.add("st,5\r\n");
                }else if (iGrow.getModelo().equals("PHOBOS")) {
                    if (Async_mode)
                        Mensajes.add("st,9\r\n");
                    else
                        Mensajes.add("st,6\r\n");
                }else if (iGrow.getModelo().equals("DEIMOS")) {
                    if (Async_mode)
                        Mensajes.add("st,A\r\n");
                    else
                        Mensajes.add("st,7\r\n");
                }
            }

            Mensajes.add("sh," + getHoraString(init) + "\r\n");
            Mensajes.add("sf," + DateFormat.format("ddMMyy", init.getTime()) + "\r\n");
            // Height uses the S104 table for S104 and UVC106 and the JANUS table for any other
            // model.
            if (iGrow.getModelo().equals("S104") || iGrow.getModelo().equals("UVC106"))
                Mensajes.add("sa," + Luminaria.ListaAlturas2SendS104[iGrow.getAltura()] + "\r\n");
            else
                Mensajes.add("sa," + Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()] + "\r\n");
            Mensajes.add("su," + iGrow.getStringMolesProg() + ","
                    + iGrow.getStringEspecie() + "," + iGrow.getCalidad() + "\r\n");
            // Values outside 0–8 add no duty or sv lines, leaving only the header and trailer.
            switch (iGrow.getCultivoExp()) {
                case 0:
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sd,50,100,100,100\r\n");
                    else Mensajes.add("sd,50\r\n");
                    // Methods 0–3 start at 00:00 and repeat 20 cycles of 60 minutes on and 12 off,
                    // and 20 × 72 = 1440 minutes is one day. Offs fall at 01:00, 02:12 and so on,
                    // the last at 23:48, with no on after it. That makes 40 sv lines, numbered
                    // 0–39.
                    instante.set(Calendar.HOUR_OF_DAY, 0); instante.set(Calendar.MINUTE, 0);
                    Mensajes.add("sv,"+0+",s,"+ getHoraString(instante) + ",rbf,001,on_e" +
                            iGrow.getStringCultivoExp()+"\r\n");
                    int k = 1;
                    for (int j = 0; j < 20; j++) {
                        instante.add(Calendar.MINUTE, 60);
                        Mensajes.add("sv,"+ k + ",c,"+ getHoraString(instante) + ",aaa,001,off   \r\n");
                        k++;
                        instante.add(Calendar.MINUTE, 12);
                        if (j < 19) {
                            // A blank tag marks a repeated on; only the first on carries on_e and
                            // the method code.
                            Mensajes.add("sv," + k + ",s," + getHoraString(instante) + ",rbf,001,      \r\n");
                            k++;
                        }
                    }
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sv,"+ k + ",m,0000,aaa,001,end   \r\n");
                    break;
                case 1:
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sd,60,100,100,100\r\n");
                    else Mensajes.add("sd,60\r\n");
                    instante.set(Calendar.HOUR_OF_DAY, 0); instante.set(Calendar.MINUTE, 0);
                    Mensajes.add("sv,"+0+",s,"+ getHoraString(instante) + ",rbf,001,on_e" +
                            iGrow.getStringCultivoExp()+"\r\n");
                    k = 1;
                    for (int j = 0; j < 20; j++) {
                        instante.add(Calendar.MINUTE, 60);
                        Mensajes.add("sv,"+ k + ",c,"+ getHoraString(instante) + ",aaa,001,off   \r\n");
                        k++;
                        instante.add(Calendar.MINUTE, 12);
                        if (j < 19) {
                            // Method 1 is method 0 with duty 60 and mode t for the repeated ons,
                            // while the first on stays s.
                            Mensajes.add("sv," + k + ",t," + getHoraString(instante) + ",rbf,001,      \r\n");
                            k++;
                        }
                    }
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sv,"+ k + ",m,0000,aaa,001,end   \r\n");
                    break;
                case 2:
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sd,50,100,100,100\r\n");
                    else Mensajes.add("sd,50\r\n");
                    instante.set(Calendar.HOUR_OF_DAY, 0); instante.set(Calendar.MINUTE, 0);
                    Mensajes.add("sv,"+0+",s,"+ getHoraString(instante) + ",rbf,001,on_e" +
                            iGrow.getStringCultivoExp()+"\r\n");
                    k = 1;
                    for (int j = 0; j < 20; j++) {
                        instante.add(Calendar.MINUTE, 60);
                        // Method 2 replaces the off at every odd j with a pulsed UVC event at the
                        // same time.
                        if (j % 2 == 0) {
                            Mensajes.add("sv," + k + ",c," + getHoraString(instante)
                                    + ",aaa,001,off   \r\n");
                            k++;
                        } else {
                            Mensajes.add("sv," + k + ",p," + getHoraString(instante)
                                    + ",aac,mmm,uvc   \r\n");
                            k++;
                        }
                        instante.add(Calendar.MINUTE, 12);
                        if (j < 19) {
                            Mensajes.add("sv," + k + ",s," + getHoraString(instante)
                                    + ",rbf,001,      \r\n");
                            k++;
                        }
                    }
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sv,"+ k + ",m,0000,aaa,001,end   \r\n");
                    break;
                case 3:
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sd,60,100,100,100\r\n");
                    else Mensajes.add("sd,60\r\n");
                    instante.set(Calendar.HOUR_OF_DAY, 0); instante.set(Calendar.MINUTE, 0);
                    // Method 3 is method 2 with duty 60 and mode t for every on, the first
                    // included.
                    Mensajes.add("sv,"+0+",t,"+ getHoraString(instante) + ",rbf,001,on_e" +
                            iGrow.getStringCultivoExp()+"\r\n");
                    k = 1;
                    for (int j = 0; j < 20; j++) {
                        instante.add(Calendar.MINUTE, 60);
                        if (j % 2 == 0) {
                            Mensajes.add("sv," + k + ",c," + getHoraString(instante)
                                    + ",aaa,001,off   \r\n");
                            k++;
                        } else {
                            Mensajes.add("sv," + k + ",p," + getHoraString(instante)
                                    + ",aac,mmm,uvc   \r\n");
                            k++;
                        }
                        instante.add(Calendar.MINUTE, 12);
                        if (j < 19) {
                            Mensajes.add("sv," + k + ",t," + getHoraString(instante)
                                    + ",rbf,001,      \r\n");
                            k++;
                        }
                    }
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sv,"+ k + ",m,0000,aaa,001,end   \r\n");
                    break;
                case 4:
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sd,50,100,100,100\r\n");
                    else Mensajes.add("sd,50\r\n");
                    // Method 4 is a literal list. Each cycle's EON comes 18 h after the previous
                    // one (0000, 1800, 1200, 0600), so the four cycles span 72 h and the clock
                    // times wrap past 0000. The sequence is carried by the sv numbers, not by
                    // clock order.
                    k = 0;
                    Mensajes.add("sv,"+k+++",c,0000,abf,001,eon   \r\n");
                    Mensajes.add("sv,"+k+++",s,0010,rbf,001,on_e" +
                            iGrow.getStringCultivoExp()+"\r\n");
                    Mensajes.add("sv,"+k+++",c,1200,aaf,001,eod   \r\n");
                    Mensajes.add("sv,"+k+++",c,1230,aaa,001,off   \r\n");
                    Mensajes.add("sv,"+k+++",c,1800,abf,001,eon   \r\n");
                    Mensajes.add("sv,"+k+++",s,1810,rbf,001,      \r\n");
                    Mensajes.add("sv,"+k+++",c,0600,aaf,001,eod   \r\n");
                    Mensajes.add("sv,"+k+++",c,0630,aaa,001,off   \r\n");
                    Mensajes.add("sv,"+k+++",c,1200,abf,001,eon   \r\n");
                    Mensajes.add("sv,"+k+++",s,1210,rbf,001,      \r\n");
                    Mensajes.add("sv,"+k+++",c,0000,aaf,001,eod   \r\n");
                    Mensajes.add("sv,"+k+++",c,0030,aaa,001,off   \r\n");
                    Mensajes.add("sv,"+k+++",c,0600,abf,001,eon   \r\n");
                    Mensajes.add("sv,"+k+++",s,0610,rbf,001,      \r\n");
                    Mensajes.add("sv,"+k+++",c,1800,aaf,001,eod   \r\n");
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sv,"+k+++",m,1830,aaa,001,end   \r\n");
                    else Mensajes.add("sv,"+k+++",c,1830,aaa,001,off   \r\n");
                    break;
                case 5:
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sd,60,100,100,100\r\n");
                    else Mensajes.add("sd,60\r\n");
                    k = 0;
                    // Method 5 is a literal list with duty 60. Its t-mode ons at 0015, 1230, 1215
                    // and 0030 are separated by aaf and all-off entries, and only some entries
                    // carry tags.
                    Mensajes.add("sv,"+k+++",c,0000,abf,001,eon   \r\n");
                    Mensajes.add("sv,"+k+++",t,0015,rbf,001,on_e" +
                            iGrow.getStringCultivoExp()+"\r\n");
                    Mensajes.add("sv,"+k+++",c,1130,aaf,001,      \r\n");
                    Mensajes.add("sv,"+k+++",c,1200,aaa,001,      \r\n");
                    Mensajes.add("sv,"+k+++",t,1230,rbf,001,      \r\n");
                    Mensajes.add("sv,"+k+++",c,2330,aaf,001,eod   \r\n");
                    Mensajes.add("sv,"+k+++",c,0000,aaa,001,off   \r\n");
                    Mensajes.add("sv,"+k+++",c,1200,abf,001,eon   \r\n");
                    Mensajes.add("sv,"+k+++",t,1215,rbf,001,      \r\n");
                    Mensajes.add("sv,"+k+++",c,2330,aaf,001,      \r\n");
                    Mensajes.add("sv,"+k+++",c,0000,aaa,001,      \r\n");
                    Mensajes.add("sv,"+k+++",t,0030,rbf,001,      \r\n");
                    Mensajes.add("sv,"+k+++",c,1130,aaf,001,eod   \r\n");
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sv,"+k+++",m,1200,aaa,001,end   \r\n");
                    else Mensajes.add("sv,"+k+++",c,1200,aaa,001,off   \r\n");
                    break;
                case 6:
                case 7:
                case 8:
                    // Methods 6, 7 and 8 share one schedule and differ only in duty: 40, 50 and
                    // 60.
                    if (iGrow.getCultivoExp() == 6) {
                        if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                                iGrow.getModelo().equals("DEIMOS"))
                            Mensajes.add("sd,40,100,100,100\r\n");
                        else Mensajes.add("sd,40\r\n");
                    }else if (iGrow.getCultivoExp() == 7) {
                        if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                                iGrow.getModelo().equals("DEIMOS"))
                            Mensajes.add("sd,50,100,100,100\r\n");
                        else Mensajes.add("sd,50\r\n");
                    }else if (iGrow.getCultivoExp() == 8) {
                        if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                                iGrow.getModelo().equals("DEIMOS"))
                            Mensajes.add("sd,60,100,100,100\r\n");
                        else Mensajes.add("sd,60\r\n");
                    }
                    k = 0;
                    // Two lit periods a day: EON at 0000 and 1200, on 5 minutes later, EOD at 1100
                    // and 2300, and off 15 minutes after each EOD.
                    Mensajes.add("sv,"+k+++",c,0000,abf,001,eon   \r\n");
                    Mensajes.add("sv,"+k+++",s,0005,rbf,001,on_e" +
                            iGrow.getStringCultivoExp()+"\r\n");
                    Mensajes.add("sv,"+k+++",c,1100,aaf,001,eod   \r\n");
                    Mensajes.add("sv,"+k+++",c,1115,aaa,001,off   \r\n");
                    Mensajes.add("sv,"+k+++",c,1200,abf,001,eon   \r\n");
                    Mensajes.add("sv,"+k+++",s,1205,rbf,001,      \r\n");
                    Mensajes.add("sv,"+k+++",c,2300,aaf,001,eod   \r\n");
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sv,"+k+++",m,2315,aaa,001,end   \r\n");
                    else Mensajes.add("sv,"+k+++",c,2315,aaa,001,off   \r\n");
                    break;
            }
            Mensajes.add("gq\r\n");
            Mensajes.add("k\r\n");
            Mensajes.add("h\r\n");

        }

        // Only the full queue reaches this point; the unchanged branch added its own e,d before
        // returning.
        Mensajes.add("e,d\r\n");
        progressEnvio = new ProgressDialog(MainActivity.this, R.style.myDialogTheme);
        progressEnvio.setTitle("Bluetooth");
        progressEnvio.setMessage(getString(R.string.enviando_datos));
        progressEnvio.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressEnvio.setCancelable(false);
        progressEnvio.setMax(Mensajes.size());
        progressEnvio.setIcon(R.drawable.ic_bt_on);
        progressEnvio.show();
    }

    /**
     * Handles one complete reply line. Replies carry no command name, so each is read according to
     * the first two characters of the command at next_mensaje; three characters tell e,d from e,f
     * apart. After decoding, the method sends the next entry, reports an error when the index was
     * set to -1, or closes the dialog and refreshes the mode view when the queue is done.
     */
    private void processResponse(String response) {

        Log.i("VCR:TransRec", "string: " + response + "   T:" + Long.toString(System.currentTimeMillis() - Tmili));
        Log.i("VCR:R", "-----------------------------------------------------");


        // In firmware mode the handler's binary branch deals with replies, so nothing is decoded
        // or sent here.
        if (!actualizando_fw) {
            try {
                // A reply arriving when next_mensaje lies outside the queue, for example after the
                // queue has finished, throws here, and the catch below turns it into the error
                // path.
                String mensaje_comando2 = Mensajes.get(next_mensaje).substring(0,2);
                String mensaje_comando3 = Mensajes.get(next_mensaje).substring(0,3);
                switch (mensaje_comando2){
                    // A reply to r closes the socket. ConnectBT set desconexion_comando_r, so the
                    // ACL receiver shows the factory-reset message.
                    case "r\r":
                        Disconnect();
                        break;
                    case "h\r":
                        // The h reply is model,state,firmware with an optional serial. State L
                        // also sets the light flag; any other state clears it.
                        String array_mensaje[] = response.split(",");
                        iGrow.setModelo(array_mensaje[0]);
                        iGrow.setEstado(array_mensaje[1].charAt(0));
                        iGrow.setFwVersion(array_mensaje[2]);
                        if (array_mensaje.length>3) iGrow.setNumSerie(array_mensaje[3]);

                        if (iGrow.getEstado()=='L')
                            iGrow.setLinterna(true);
                        else
                            iGrow.setLinterna(false);


                        // The buttons are refreshed before the firmware check, which may open a
                        // dialog.
                        updateVistaEstadoCultivo();
                        File version_file;
                        File fichero_bin;
                        // Local firmware files are chosen by model: S104 and UVC106 have their own
                        // names, and every other model uses the JANUS files, the same mapping as
                        // updateFirmware.
                        if (iGrow.getModelo().equals("S104")) {
                            version_file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/version.txt");
                            fichero_bin = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/EOS_iGrow.bin");
                        }else if (iGrow.getModelo().equals("UVC106")){
                            version_file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/version_UVC106.txt");
                            fichero_bin = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/EOS_iGrow_UVC106.bin");
                        }else {
                            version_file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/version_Janus.txt");
                            fichero_bin = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/EOS_iGrow_Janus.bin");
                        }
                        byte buffer_version[] = new byte[24];
                        String versionactual = null;
                        // An update is offered only when both files exist, the first four
                        // characters of the version file differ from the lamp's version string,
                        // and allowFWupdate is still true.
                        if (fichero_bin.exists() && version_file.exists()) {
                            try (FileInputStream entrada = new FileInputStream(version_file)) {
                                entrada.read(buffer_version);
                                versionactual = new String(buffer_version);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (!versionactual.substring(0, 4).equals(iGrow.getFwVersion()) && allowFWupdate) {
                                //si no es la misma versión preguntar si actualizamos
                                next_mensaje = Mensajes.size() - 1;
                                // The index was just moved to the last entry, so the increment
                                // below lands on the queue size and the read sequence ends as if
                                // complete. The dialog's cancel button restarts it through
                                // FillList2ReceiveData.
                                createAlertDialogFWreint(getString(R.string.nueva_ver_fw) + " v" + versionactual.substring(0, 4), getString(R.string.nueva_ver_fw_msg), android.R.drawable.ic_menu_upload);
                            }
                        }
                        break;
                    case "ga":
                        // Height in centimetres, 50 when the reply is not a number; gg uses the
                        // same default for temperature.
                        iGrow.setAlturaCm(tryParseInt(response,50));
                        break;
                    case "gg":
                        iGrow.setTemperatura(tryParseInt(response,50));
                        break;
                    case "gh":
                        // gh gives HHMM, stored as HH:MM; 0915 becomes 09:15.
                        iGrow.setHora(response.substring(0, 2) + ":" + response.substring(2, 4));
                        break;
                    case "gf":
                        // gf gives DDMMYY and is appended to the time stored from gh, so gh must
                        // be answered first. The combined string then appears in the time dialog.
                        iGrow.setHora(iGrow.getHora() + " " + response.substring(0, 2) + "/" + response.substring(2, 4) + "/" + response.substring(4, 6));
                        showAlertDialogHora();
                        break;

                    case "gu":
                        // The gu reply is moles,species,quality. The species index is set first,
                        // then the mole target and the quality character as received.
                        String array_mensajeru[] = response.split(",");
                        establecerEspecie(tryParseInt(array_mensajeru[1],0));
                        iGrow.setMoles_prog(tryParseInt(array_mensajeru[0],0));
                        iGrow.setCalidad(array_mensajeru[2].charAt(0));

                        break;
                    case "gd":
                        String data[] = response.split(",");

                        if(iGrow.getModelo().equals("JANUS")||iGrow.getModelo().equals("PHOBOS")||iGrow.getModelo().equals("DEIMOS")){
                            // Duty index = (raw − MIN_DUTY)/5, so duty is kept in steps of 5 above
                            // the minimum, and an unparsable value gives index 0. The newer models
                            // also report red, blue and white percentages, defaulting to 100; the
                            // older ones get 100 for each.
                            iGrow.setDuty((tryParseInt(data[0],Luminaria.MIN_DUTY)-Luminaria.MIN_DUTY)/5);
                            iGrow.setPercent_rojo(tryParseInt(data[1],100));
                            iGrow.setPercent_azul(tryParseInt(data[2],100));
                            iGrow.setPercent_blanco(tryParseInt(data[3],100));
                            iGrow.percent_rojo_crec=iGrow.getPercent_rojo();
                        }else{
                            iGrow.setDuty((tryParseInt(data[0],Luminaria.MIN_DUTY)-Luminaria.MIN_DUTY)/5);
                            iGrow.setPercent_rojo(100);
                            iGrow.setPercent_azul(100);
                            iGrow.setPercent_blanco(100);
                            iGrow.percent_rojo_crec=100;
                        }


                        break;
                    case "gw":
                        String data_N[] = response.split(",");
                        // A first field of ? means no calibration values, and the matrix is left
                        // unchanged. Otherwise unparsable fields fall back to row 6 of the JANUS
                        // calibration table.
                        if(!data_N[0].equals("?")) {
                            int N1 = tryParseInt(data_N[0], Luminaria.matriz_calibracion_JANUS[6][0]);
                            int N2 = tryParseInt(data_N[1], Luminaria.matriz_calibracion_JANUS[6][1]);
                            int N3 = tryParseInt(data_N[2], Luminaria.matriz_calibracion_JANUS[6][2]);

                            iGrow.setMatrizCalibracion(N1, N2, N3);
                        }
                        break;
                    case "gq":
                        // The S104 reply is fixed-width: moles in characters 0–1, power in 9–12,
                        // then 4-digit PPFD values every 5 characters from index 14 when the reply
                        // is longer than 18. The highest of these becomes the PPFD. UVC106 uses
                        // the same layout with PPFD starting at 17.
                        if(iGrow.getModelo().equals("S104")) {
                            iGrow.setMoles_obt(tryParseInt(response.substring(0, 2),0));
                            // The one-argument tryParseInt stores -1 for an unparsable power
                            // value.
                            iGrow.setConsumo(tryParseInt(response.substring(9, 13)));
                            if (response.length() > 18) {
                                int ppfdaux = 0;
                                int maxppfd = 0;
                                for (int i = 14; i < response.length(); i += 5) {
                                    ppfdaux = tryParseInt(response.substring(i, i+4),0);
                                    if (ppfdaux > maxppfd)
                                        maxppfd = ppfdaux;
                                }
                                iGrow.setPpfd(maxppfd);
                            }

                        }else if (iGrow.getModelo().equals("UVC106")){
                            iGrow.setMoles_obt(tryParseInt(response.substring(0, 2),0));
                            iGrow.setConsumo(tryParseInt(response.substring(9, 13)));
                            if (response.length() > 21) {
                                int ppfdaux = 0;
                                int maxppfd = 0;
                                for (int i = 17; i < response.length(); i += 5) {
                                    ppfdaux = tryParseInt(response.substring(i, i+4),0);
                                    if (ppfdaux > maxppfd)
                                        maxppfd = ppfdaux;
                                }
                                iGrow.setPpfd(maxppfd);
                            }
                        }else {

                            // Newer models reply with comma-separated fields: moles in field 0,
                            // power in field 3. PPFD = moles × 1,000,000 / (field 2 × 60), so 12
                            // moles with 600 give 12,000,000 / 36,000 = 333. An unparsable field 2
                            // counts as 1, and a value of 0 stores PPFD 0.
                            String mensaje_r[] = response.split(",");
                            iGrow.setMoles_obt(tryParseInt(mensaje_r[0],0));
                            iGrow.setConsumo(tryParseInt(mensaje_r[3],0));

                            int i = tryParseInt(mensaje_r[0],0) * 1000000;
                            int t = (tryParseInt(mensaje_r[2],1)) * 60;
                            if (t != 0) {
                                i /= t;
                                iGrow.setPpfd(i);
                            } else
                                iGrow.setPpfd(0);
                        }


                        break;
                    case "st":

                        // Only the model dialog's st reply is reported; st replies inside
                        // programming queues pass silently.
                        if (cambiando_modelo) {
                            if(response.length()<3){
                                msg("Error", R.drawable.icon);
                            }else {
                                if (response.substring(0, 3).equalsIgnoreCase("AOK")) {
                                    msg(getString(R.string.config_changed), R.drawable.icon);
                                } else {
                                    msg("Error", R.drawable.icon);
                                }
                            }
                            cambiando_modelo = false;
                        }

                        break;
                    case "sf":
                        // Reported only after updateHora. A reply shorter than 3 characters throws
                        // and ends the queue through the catch below.
                        if(updateHoraFlag) {
                            updateHoraFlag = false;
                            if (response.substring(0, 3).equalsIgnoreCase("AOK")) {
                                msg(getString(R.string.hora_actualizada), R.drawable.ic_clock);
                            } else {
                                msg(getString(R.string.error_actualizando_hora), R.drawable.ic_clock);
                            }
                        }
                        break;

                    // An ERR reply to any sv line sets the index to -1, which the increment turns
                    // into 0, so the queue stops and a programming error is reported.
                    case "sv":
                        //en el caso de que envie un sv, si recibo ERR no sigo enviando datos
                        if(response.substring(0, 3).equalsIgnoreCase("ERR"))
                            next_mensaje=-1;

                        break;


                    case "e,":
                        // AOK to e,d means the program runs: state S, light flag off, and
                        // iGrowCopy is rebuilt from iGrow so the next unchanged send is short.
                        if (response.substring(0, 3).equalsIgnoreCase("AOK") && (mensaje_comando3.equals("e,d"))) {
                            msg(getString(R.string.ejecutando_cultivo), R.drawable.ic_play_white);
                            iGrow.setEstado('S');
                            iGrow.setLinterna(false);
                            updateVistaEstadoCultivo();
                            //guardamos una copia de la luminaria del cual se acaba de empezar a ejecutar
                            iGrowCopy = new Luminaria(iGrow.getNumEspecieSeleccionada(),
                                    iGrow.getEspecieSeleccionada(),iGrow.getAltura(),iGrow.getFotoperiodo(),
                                    iGrow.getHora_inicio(),iGrow.getDuty(),iGrow.getCultivoExp(),
                                    iGrow.getCalidad(),iGrow.getEstado(),iGrow.getFrecuencia(),
                                    iGrow.getModo(),iGrow.isFloracion(),iGrow.getEOD(),iGrow.getEON(),
                                    iGrow.getMNP(),iGrow.getUVCHora(),iGrow.getDosisUVC(),iGrow.getUVCfrec(),
                                    iGrow.getModo_cultivo(),iGrow.getColoresFijo(),iGrow.getDuracionDia(),
                                    iGrow.getPercent_rojo(),iGrow.getPercent_azul(),iGrow.getPercent_blanco());


                        } else if (response.substring(0, 3).equalsIgnoreCase("AOK") && (mensaje_comando3.equals("e,f"))) {

                        } else if (response.substring(0, 3).equalsIgnoreCase("NAK")) {
                            // NAK means the lamp has no program, and the state becomes N. Any
                            // other reply only shows an error.
                            msg(getString(R.string.no_hay_cult_prog), R.drawable.ic_play_white);
                            iGrow.setEstado('N');
                            updateVistaEstadoCultivo();
                        } else
                            msg(getString(R.string.error_ejecutando_cult), R.drawable.ic_play_white);
                        break;
                    case "k\r":
                        // Reported only when paraCultivo queued this k.
                        if(pararCultivoFlag) {
                            pararCultivoFlag = false;
                            if (response.substring(0, 3).equalsIgnoreCase("AOK")) {
                                msg(getString(R.string.cultivo_parado), R.drawable.ic_stop_white);
                                iGrow.setEstado('N');
                                updateVistaEstadoCultivo();
                            } else {
                                msg(getString(R.string.error_parando_cultivo), R.drawable.ic_play_white);
                            }
                        }
                        break;

                    case "gv":
                        // Event decoding depends on the model: S104 and UVC106 use decodeEvents,
                        // all others the JANUS decoder.
                        if(iGrow.getModelo().equals("S104")||iGrow.getModelo().equals("UVC106"))
                            decodeEvents(response);
                        else
                            decodeEventsJanusPhobosDeimos(response);
                        break;

                    // The reply to the settings command needs no decoding.
                    case "a,":
                        break;
                    default:

                }



            }catch (StringIndexOutOfBoundsException e){
                // StringIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException. Both
                // handlers turn a short or missing reply field into the -1 error marker.
                next_mensaje=-1;
            }catch (IndexOutOfBoundsException e){
                next_mensaje=-1;
            }

            // -1 becomes 0, the error case; any other value moves on to the next command.
            next_mensaje++;

            //Enviar el siguiente mensaje (Programación de cultivo)
            if(next_mensaje==0){
                // Error: the queue stops, its dialog closes and a programming-error toast is
                // shown.
                enviando_datos = false;
                progressEnvio.dismiss();
                msg(getString(R.string.error_programando_cultivo), R.drawable.ic_onoff_white);
            }else if (Mensajes.size() > next_mensaje) {

                if(progressEnvio!=null) progressEnvio.setProgress(next_mensaje);

                // More commands remain, so progress advances and the next one is sent.
                SendDatosDia();
            }else {

                // The queue has finished. If its last command starts with sn, the view refresh is
                // skipped. Otherwise the current mode's fragment is created, or updated in place
                // when it already exists.
                if(!Mensajes.get(next_mensaje-1).substring(0, 2).contentEquals("sn")){
                    if(progressEnvio!=null) progressEnvio.setProgress(next_mensaje);
                    //una vez terminado de enviar vuelvo al fragmento
                    if(iGrow.getModo_cultivo()==MODO_SIMPLE){
                        if(!changeFragment(MODO_SIMPLE))
                            updateVistaModoSimple();
                    }else if(iGrow.getModo_cultivo()==MODO_AVANZADO){
                        if(!changeFragment(MODO_AVANZADO))
                            updateVistaModoAvanzado();
                    }else if(iGrow.getModo_cultivo()==MODO_EXPERIMENTAL){
                        if(!changeFragment(MODO_EXPERIMENTAL))
                            updateVistaModoExperimental();
                    }
                }
                

                if(progressEnvio!=null) progressEnvio.dismiss();
                enviando_datos = false;
            }
        }

    }

    // Each event is a 24-character record: [3] mode, [5..9) time HHMM, [10..13) colour,
    // [14..17) frequency, [18..22) event type, [22..24) extra data.
    private void decodeEvents(String events) {

        // Records end at ; or \r, so a final piece with no separator after it is never extracted.
        ArrayList<String> event = new ArrayList<String>(); //ArrayList to store all the events
        int i1 = 0, i2;
        String evenTime, evenType;
        int events_size = events.length();

        for (i2 = 0; i2 < events_size; i2++) { // Extract the events from the string sent
            if ((events.charAt(i2) == ';') || (events.charAt(i2) == '\r')) {
                if ((events.substring(i1, i2).length()) == 24) //Only 24-character pieces are events.
                    event.add(events.substring(i1, i2));
                i1 = i2 + 1;
            }
        }

        char modoCPM = 'z';
        String eventColor = "RBF";
        String freqStr = " ";
        String Mnpclr = " ";
        String UVChora = " ";

        // Times start at -1, meaning absent. programTime counts the on-type records and becomes
        // the repetition count.
        int UVCtemp = -1, UVCoff_temp = -1, programTime = 0, OnTime_temp = -1, OffTime_temp = -1, EOD_temp = -1, EON_temp = -1, MNP1_temp = -1, MNP2_temp = -1;
        int cult_exp_temp = 0;

        for (i2 = 0; i2 < event.size(); i2++) { //Search for different events
            evenType = event.get(i2).substring(18, 22); //Type of event ("on  ","off ",etc)
            cult_exp_temp = tryParseInt(event.get(i2).substring(22, 24)); //Type of cultivation for an experimental one.
            evenTime = event.get(i2).substring(5, 9); //Time of the event.


            // When there are several on records, the last one read sets the mode, frequency,
            // colours and start time.
            switch (evenType) {
                case "on  ":
                case "on_a":
                    iGrow.setModo_cultivo(MODO_AVANZADO); //Avanzado
                    OnTime_temp = Integer.valueOf(evenTime); //Time of the event.
                    modoCPM = event.get(i2).charAt(3); //Determines if the mode is CPM or fixed.
                    freqStr = event.get(i2).substring(14, 17); //Frequency code
                    eventColor = event.get(i2).substring(10, 13); //Colour code
                    iGrow.setCultivoExp(-1); //No experimental cultivation in this mode
                    programTime = programTime + 1; //Counts the "on" events
                    break;

                case "on_s":
                    iGrow.setModo_cultivo(MODO_SIMPLE); //Sencillo
                    OnTime_temp = Integer.valueOf(evenTime); //Time of the event.
                    modoCPM = event.get(i2).charAt(3); //Determines if the mode is CPM or fixed.
                    freqStr = event.get(i2).substring(14, 17); //Frequency code
                    eventColor = event.get(i2).substring(10, 13); //Colour code
                    iGrow.setCultivoExp(-1); //No experimental cultivation in this mode
                    programTime = programTime + 1; //Counts the "on" events
                    break;

                case "on_e":
                    iGrow.setModo_cultivo(MODO_EXPERIMENTAL); //Experimental
                    OnTime_temp = Integer.valueOf(evenTime); //Time of the event.
                    modoCPM = event.get(i2).charAt(3); //Determines if the mode is CPM or fixed.
                    freqStr = event.get(i2).substring(14, 17); //Frequency code
                    iGrow.setCultivoExp(cult_exp_temp);
                    programTime = programTime + 1; //Counts the "on" events
                    break;

                // nday updates the start time, mode and frequency but is not counted as an on
                // event.
                case "nday":
                    OnTime_temp = Integer.valueOf(evenTime); //Time of the event.
                    modoCPM = event.get(i2).charAt(3); //Determines if the mode is CPM or fixed.
                    freqStr = event.get(i2).substring(14, 17); //Frequency code
                    break;

                case "off ":
                    OffTime_temp = Integer.valueOf(evenTime);
                    break;

                case "eod ":
                    EOD_temp = Integer.valueOf(evenTime);
                    break;

                case "mnp1":
                    MNP1_temp = Integer.valueOf(evenTime);
                    Mnpclr = event.get(i2).substring(10, 13);
                    break;

                case "mnp2":
                    MNP2_temp = Integer.valueOf(evenTime);
                    break;

                case "uvc1":
                    UVCtemp = Integer.valueOf(evenTime);
                    UVChora = event.get(i2).substring(22, 24);
                    break;

                case "uvc2":
                    UVCoff_temp = Integer.valueOf(evenTime);
                    break;

                case "eon ":
                    EON_temp = Integer.valueOf(evenTime);
                    break;
            }

        }


        // With no records the program is reported as not programmed: photoperiod 0 and a start
        // time taken from a calendar set to 08:00 on a fixed day.
        if (event.size() == 0) {
            iGrow.setModo(Luminaria.modo_func.NO_PROG);
            iGrow.setCultivoExp(-1);
            iGrow.setFotoperiodo(0);
            Calendar c0 = Calendar.getInstance();
            c0.set(2016, 1, 1, 8, 0, 0);
            iGrow.setHora_inicio(c0.getTime());
            iGrow.setModo_cultivo(MODO_AVANZADO);

        } else {
            Calendar c0 = Calendar.getInstance();
            Time temporal = new Time(0);
            // Converts the HHMM start time into milliseconds from the epoch origin, less the
            // zone's offset from UTC on that day, so it reads back in local time. For example,
            // 0830 gives (8*60+30)*60*1000 = 30,600,000 ms before the offset.
            temporal.setTime((((OnTime_temp / 100) * 60 + OnTime_temp % 100) * 60 * 1000) - c0.getTimeZone().getOffset(0));
            iGrow.setHora_inicio(temporal);
            // Photoperiod from HHMM values divided by 100, dropping minutes: on 0700 and off 2030
            // give 13. Off before on wraps, so on 0700 and off 0100 give (100+2400−700)/100 = 18.
            // With no off record it is 24.
            if (OnTime_temp < OffTime_temp)
                iGrow.setFotoperiodo((OffTime_temp - OnTime_temp) / 100);
            else if (OffTime_temp == -1) {    //Doesn't have an "off" event, assume it stays on all day
                iGrow.setFotoperiodo(24);
            } else
                iGrow.setFotoperiodo((OffTime_temp + 2400 - OnTime_temp) / 100);

            // The number of on records is stored as the UVC repetition count.
            iGrow.setUVCfrec(programTime);

        }


        // Mode letters are compared in upper case here, while the send methods write lower case. C
        // and D are fixed, P and Q pulsed, S and T CPM1, V and W CPM2, the second of each pair
        // with flowering on. Anything else counts as not programmed.
        switch (modoCPM) { //Program modes
            case 'C':
                iGrow.setModo(Luminaria.modo_func.FIJO);
                // Fixed-mode colour codes RAA, AAF, RAF and ABF map to their colour sets; anything
                // else is full spectrum.
                if (eventColor.equals("RAA"))
                    iGrow.setColoresFijo(Luminaria.colores.ROJO); //Red
                else if (eventColor.equals("AAF"))
                    iGrow.setColoresFijo(Luminaria.colores.FR); //FarRed
                else if (eventColor.equals("RAF"))
                    iGrow.setColoresFijo(Luminaria.colores.ROJOFR); //FarRed-Red
                else if (eventColor.equals("ABF"))
                    iGrow.setColoresFijo(Luminaria.colores.AZULFR); //FarRed-Blue
                else
                    iGrow.setColoresFijo(Luminaria.colores.ALL); //Full Spectrum
                iGrow.setFloracion(false);
                break;

            case 'D':    //Fixed colors, but flowering set to true
                iGrow.setModo(Luminaria.modo_func.FIJO);
                if (eventColor.equals("RAA"))
                    iGrow.setColoresFijo(Luminaria.colores.ROJO); //Red
                else if (eventColor.equals("AAF"))
                    iGrow.setColoresFijo(Luminaria.colores.FR); //FarRed
                else if (eventColor.equals("RAF"))
                    iGrow.setColoresFijo(Luminaria.colores.ROJOFR); //FarRed-Red
                else if (eventColor.equals("ABF"))
                    iGrow.setColoresFijo(Luminaria.colores.AZULFR); //FarRed-Blue
                else
                    iGrow.setColoresFijo(Luminaria.colores.ALL); //Full Spectrum
                iGrow.setFloracion(true);
                break;

            case 'P': //Pulsante
                iGrow.setModo(Luminaria.modo_func.PULSANTE);
                iGrow.setFloracion(false);
                break;

            case 'Q': //Pulsante
                iGrow.setModo(Luminaria.modo_func.PULSANTE);
                iGrow.setFloracion(true);
                break;

            case 'S': //CPM1
                iGrow.setModo(Luminaria.modo_func.CPM1);
                iGrow.setFloracion(false);
                break;

            case 'T': //CPM1 + Floracion
                iGrow.setModo(Luminaria.modo_func.CPM1);
                iGrow.setFloracion(true);
                break;

            case 'V': //CPM2
                iGrow.setModo(Luminaria.modo_func.CPM2);
                iGrow.setFloracion(false);
                break;

            case 'W': //CPM2 + Floracion
                iGrow.setModo(Luminaria.modo_func.CPM2);
                iGrow.setFloracion(true);
                break;

            default: //Cualquier otro caso
                iGrow.setModo(Luminaria.modo_func.NO_PROG);
                break;
        }

        // Unknown frequency codes fall back to H01 through the shared default label.
        switch (freqStr) { //Frequency
            case "001":
            default:
                iGrow.setFrecuencia(Luminaria.frecuencias.H01);
                break;
            case "002":
                iGrow.setFrecuencia(Luminaria.frecuencias.H02);
                break;
            case "005":
                iGrow.setFrecuencia(Luminaria.frecuencias.H05);
                break;
            case "010":
                iGrow.setFrecuencia(Luminaria.frecuencias.H1);
                break;

        }

        // EOD length comes from the HHMM gap to off. A gap over 30 contains an hour borrow, so 40
        // is subtracted to get minutes: off 2200 and EOD 2150 give 50, then 10 minutes, then index
        // 2. The result is capped at 30 minutes (index 6). Across midnight, off gains 2400: EOD
        // 2350 and off 0010 give 60, then 20, then index 4.
        if (EOD_temp != -1) {
            if (OffTime_temp > EOD_temp) {
                int MinutesSinceOff = (OffTime_temp - EOD_temp); //Standard
                if (MinutesSinceOff > 30) {
                    MinutesSinceOff = MinutesSinceOff - 40;
                }
                if (MinutesSinceOff > 30) {
                    MinutesSinceOff = 30;
                }
                iGrow.setEOD(MinutesSinceOff / 5);
            } else { //Next Day
                OffTime_temp = OffTime_temp + 2400;
                int MinutesSinceOff = (OffTime_temp - EOD_temp);
                if (MinutesSinceOff > 30) {
                    MinutesSinceOff = MinutesSinceOff - 40;
                }
                if (MinutesSinceOff > 30) {
                    MinutesSinceOff = 30;
                }
                iGrow.setEOD(MinutesSinceOff / 5);
            }
        } else {
            iGrow.setEOD(Luminaria.EODmode.OFF);
        }

        // EON uses the same conversion, measured against the start time.
        if (EON_temp != -1) {
            if (OnTime_temp > EON_temp) {
                int MinutesSinceOff = (OnTime_temp - EON_temp); //Standard
                if (MinutesSinceOff > 30) {
                    MinutesSinceOff = MinutesSinceOff - 40;
                }
                if (MinutesSinceOff > 30) {
                    MinutesSinceOff = 30;
                }
                iGrow.setEON(MinutesSinceOff / 5);
            } else { //Next Day
                OnTime_temp = OnTime_temp + 2400;
                int MinutesSinceOff = (OnTime_temp - EON_temp);
                if (MinutesSinceOff > 30) {
                    MinutesSinceOff = MinutesSinceOff - 40;
                }
                if (MinutesSinceOff > 30) {
                    MinutesSinceOff = 30;
                }
                iGrow.setEON(MinutesSinceOff / 5);
            }
        } else {
            iGrow.setEON(Luminaria.EONmode.OFF);
        }


        // MNP: a wrapped MNP2 gains 2400, and the gap is converted as for EOD. A 5-minute gap
        // gives the 05 variant and anything else the 10 variant. Colours other than AAF and RAA
        // leave MNP off.
        iGrow.setMNP(Luminaria.MNPmode.OFF);
        if (MNP2_temp < MNP1_temp) {
            MNP2_temp = MNP2_temp + 2400;
        }
        int tiempo_Mnp = MNP2_temp - MNP1_temp; //if Mnp is either 5 or 10 minutes;
        if (tiempo_Mnp > 30) {
            tiempo_Mnp = tiempo_Mnp - 40;
        }

        if (MNP1_temp != -1) { //It has MNP
            if (Mnpclr.equals("AAF")) { //FR
                if (tiempo_Mnp == 5) {
                    iGrow.setMNP(Luminaria.MNPmode.FR05);
                } else {
                    iGrow.setMNP(Luminaria.MNPmode.FR10);
                }
            } else if (Mnpclr.equals("RAA")) { //Red
                if (tiempo_Mnp == 5) {
                    iGrow.setMNP(Luminaria.MNPmode.RO05);
                } else {
                    iGrow.setMNP(Luminaria.MNPmode.RO10);
                }
            }
        } else {
            iGrow.setMNP(Luminaria.MNPmode.OFF);
        }

        double Dose;

        // The UVC dose is recovered from the run length, inverting the send methods' timing
        // formula up to their truncation. For the S104 table entry "050" the distance is
        // 50×2×1.192 = 119.2. Twenty minutes give 1200×15.048/119.2² = 18057.6/14208.64 ≈ 1.27.
        if ((UVCtemp != -1) && (UVCoff_temp != -1)) {
            if (UVCoff_temp < UVCtemp) {
                UVCoff_temp = UVCoff_temp + 2400;
            }
            // Minutes between the two HHMM times: 2350 to 0010 becomes 2410 after the wrap, so
            // 24×60+10 − (23×60+50) = 20.
            int UVCTime = (UVCoff_temp / 100) * 60 + UVCoff_temp % 100 - ((UVCtemp / 100) * 60 + UVCtemp % 100);

            //Saved UVC height
            if ((iGrow.getModelo().equals("S104")) || (iGrow.getModelo().equals("UVC106"))) {
                // S104 and UVC106 use height × 2 × 1.192; other models add 5 before doubling,
                // matching the send methods.
                Dose = (Integer.valueOf(Luminaria.ListaAlturas2SendS104[iGrow.getAltura()].substring(0, 3))) * 2 * 1.192;

            } else {
                Dose = (Integer.valueOf(Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()].substring(0, 3)) + 5) * 2 * 1.192;
            }

            Dose = ((UVCTime * 60 * 16 * 2.85F * 0.33F) / (Dose * Dose));

            iGrow.setDosisUVC((float) Dose);
            // am is dawn, at is dusk, and any other code means midnight.
            if (UVChora.equals("am")) {
                iGrow.setUVCHora(Luminaria.UVChora.Amanecer);
            } else if (UVChora.equals("at")) {
                iGrow.setUVCHora(Luminaria.UVChora.Atardecer);
            } else {
                iGrow.setUVCHora(Luminaria.UVChora.Medianoche);
            }
        } else {
            iGrow.setDosisUVC(0);
            iGrow.setUVCHora(Luminaria.UVChora.OFF);
        }


        // The decoded state becomes the baseline for the next unchanged-settings check.
        iGrowCopy = new Luminaria(iGrow.getNumEspecieSeleccionada(), iGrow.getEspecieSeleccionada(), iGrow.getAltura(),
                iGrow.getFotoperiodo(), iGrow.getHora_inicio(), iGrow.getDuty(), iGrow.getCultivoExp(),
                iGrow.getCalidad(), iGrow.getEstado(), iGrow.getFrecuencia(), iGrow.getModo(),
                iGrow.isFloracion(), iGrow.getEOD(), iGrow.getEON(), iGrow.getMNP(), iGrow.getUVCHora(), iGrow.getDosisUVC(), iGrow.getUVCfrec(), iGrow.getModo_cultivo(), iGrow.getColoresFijo(),
                iGrow.getDuracionDia(), iGrow.getPercent_rojo(), iGrow.getPercent_azul(), iGrow.getPercent_blanco());
    }

    



    /**
     * Decoder for the newer models' gv reply: ;-separated 24-character records with the same field
     * positions as in decodeEvents. Unlike that method, it keeps the first on time as the start,
     * uses the last on time for the photoperiod, and reads an end record to work out the day
     * length.
     */
    private void decodeEventsJanusPhobosDeimos(String programacionDia) {
        // String.split drops trailing empty strings, so a reply made only of separators gives an
        // empty list. Any record shorter than 24 characters throws, and processResponse catches
        // that as an error.
        List<String> ListaComandos = Arrays.asList(programacionDia.split(";"));

        int on_a, on, off, mnp1, eod, eon, uvc2, uvc1, end, mnp2;
        on = off = mnp1 = eod = eon = uvc2 = uvc1 = end = mnp2 = -1;
        on_a = 0;
        char modoFluor='z';
        String colores_on = "RBF";
        String frecPulso = " ";
        String colores_mnp = " ";
        String Uvc_hora = " ";
        int num_pulsos = 0;
        int primer_evento = 0;  //Hora del primer evento de la lista

        for (int i = 0; i < ListaComandos.size(); i++) {

            String tipoComando = ListaComandos.get(i).substring(18,22);
            int num_cult = tryParseInt(ListaComandos.get(i).substring(22,24));
            String colores = ListaComandos.get(i).substring(10,13);
            // The first record's time is compared with the end record to detect a 24-hour day.
            if (i==0) primer_evento = Integer.valueOf(ListaComandos.get(i).substring(5,9));

            switch (tipoComando) {

                // The untagged on form is treated as advanced mode.
                case "on  ":
                    iGrow.setModo_cultivo(MODO_AVANZADO);       //Avanzado
                    on = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    modoFluor = ListaComandos.get(i).charAt(3);
                    frecPulso = ListaComandos.get(i).substring(14,17);
                    colores_on = ListaComandos.get(i).substring(10,13);
                    iGrow.setCultivoExp(-1);
                    num_pulsos ++;
                    // on_a keeps the first on's time; later on records overwrite only on.
                    if(num_pulsos==1) on_a = on;
                    break;

                case "on_a":
                    iGrow.setModo_cultivo(MODO_AVANZADO);       //Avanzado
                    on = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    modoFluor = ListaComandos.get(i).charAt(3);
                    frecPulso = ListaComandos.get(i).substring(14,17);
                    colores_on = ListaComandos.get(i).substring(10,13);
                    iGrow.setCultivoExp(-1);
                    num_pulsos ++;
                    if(num_pulsos==1) on_a = on;
                    break;

                case "on_e":
                    iGrow.setModo_cultivo(MODO_EXPERIMENTAL);       //Experto
                    on = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    modoFluor = ListaComandos.get(i).charAt(3);
                    frecPulso = ListaComandos.get(i).substring(14,17);
                    iGrow.setCultivoExp(num_cult);
                    num_pulsos ++;
                    if(num_pulsos==1) on_a = on;
                    break;

                case "on_s":    //on simple

                    iGrow.setModo_cultivo(MODO_SIMPLE);       //Simple
                    on = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    modoFluor = ListaComandos.get(i).charAt(3);
                    frecPulso = ListaComandos.get(i).substring(14,17);
                    colores_on = ListaComandos.get(i).substring(10,13);
                    iGrow.setCultivoExp(-1);
                    num_pulsos ++;
                    if(num_pulsos==1) on_a = on;
                    break;


                case "mnp1": mnp1 = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    colores_mnp = colores;
                    break;

                case "mnp2":
                    mnp2 = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    break;

                case "uvc1":
                    uvc1 = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    Uvc_hora = ListaComandos.get(i).substring(22,24);
                    break;

                case "uvc2":
                    uvc2 = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    break;

                case "off ":
                    off = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    break;

                case "eod ":
                    eod = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    break;

                case "eon ":
                    eon = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    break;

                case "end ":
                    end = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    break;

                default:break;
            }
        }


        // An empty list gets the same not-programmed defaults as in decodeEvents.
        if(ListaComandos.size()==0){
            iGrow.setModo(Luminaria.modo_func.NO_PROG);
            iGrow.setCultivoExp(-1);
            iGrow.setFotoperiodo(0);
            Calendar cal = Calendar.getInstance();
            cal.set(2016,1,1,8,0,0);
            iGrow.setHora_inicio(cal.getTime());
            iGrow.setModo_cultivo(MODO_AVANZADO);

        }else {
            // Times are HHMM, so 0730 is 7*60+30 = 450 minutes, and the UTC offset of the default
            // time zone on that day is subtracted. Photoperiod and day length divide HHMM differences by 100,
            // dropping minutes: on 2200 and off 0600 wrap to (2400+600-2200)/100 = 8 h. Equal on
            // and off give 24 h.
            Calendar cal = Calendar.getInstance();
            long mSec;
            Time time = new Time(0);
            int mins = on_a% 100 + (on_a/100*60);        //Hora de inicio del primer on, en minutos
            mSec = (mins*60*1000) - cal.getTimeZone().getOffset(0);
            time.setTime(mSec);
            iGrow.setHora_inicio(time);
            //Fotoperiodo:
            if(on == off) iGrow.setFotoperiodo(24);
            else if(on > off) iGrow.setFotoperiodo((2400+off-on)/100);
            else iGrow.setFotoperiodo((off-on)/100);

            // Day length is 24 when the first record and the end record share a time. Otherwise it
            // is the photoperiod plus the off-to-end gap in whole hours, wrapping past midnight;
            // on 0700, off 0100 and end 0300 give 18 + 2 = 20.
            iGrow.setUVCfrec(num_pulsos);

            //Duración del día:
            if(primer_evento == end) iGrow.setDuracionDia(24);
            else if(end < off) iGrow.setDuracionDia(iGrow.getFotoperiodo() + ((end+2400)-off)/100);
            else iGrow.setDuracionDia(iGrow.getFotoperiodo() + (end-off)/100);
        }

        // Same mode letters as decodeEvents in a different order; colours are read only for the
        // fixed modes.
        switch(modoFluor){
            case 'Q':{iGrow.setModo(Luminaria.modo_func.PULSANTE); iGrow.setFloracion(true);} break;
            case 'P':{iGrow.setModo(Luminaria.modo_func.PULSANTE); iGrow.setFloracion(false);} break;
            case 'S':{iGrow.setModo(Luminaria.modo_func.CPM1); iGrow.setFloracion(false);} break;
            case 'V':{iGrow.setModo(Luminaria.modo_func.CPM2); iGrow.setFloracion(false);} break;
            case 'T':{iGrow.setModo(Luminaria.modo_func.CPM1); iGrow.setFloracion(true);} break;
            case 'W':{iGrow.setModo(Luminaria.modo_func.CPM2); iGrow.setFloracion(true);} break;
            case 'C':{iGrow.setModo(Luminaria.modo_func.FIJO); iGrow.setFloracion(false);
                if (colores_on.equals("RAA"))iGrow.setColoresFijo(Luminaria.colores.ROJO);
                else if (colores_on.equals("AAF"))iGrow.setColoresFijo(Luminaria.colores.FR);
                else if (colores_on.equals("ABF"))iGrow.setColoresFijo(Luminaria.colores.AZULFR);
                else if (colores_on.equals("RAF"))iGrow.setColoresFijo(Luminaria.colores.ROJOFR);
                else iGrow.setColoresFijo(Luminaria.colores.ALL);
            }
                break;
            case 'D':{iGrow.setModo(Luminaria.modo_func.FIJO); iGrow.setFloracion(true);
                if (colores_on.equals("RAA"))iGrow.setColoresFijo(Luminaria.colores.ROJO);
                else if (colores_on.equals("AAF"))iGrow.setColoresFijo(Luminaria.colores.FR);
                else if (colores_on.equals("ABF"))iGrow.setColoresFijo(Luminaria.colores.AZULFR);
                else if (colores_on.equals("RAF"))iGrow.setColoresFijo(Luminaria.colores.ROJOFR);
                else iGrow.setColoresFijo(Luminaria.colores.ALL);
            }
                break;
            default: iGrow.setModo(Luminaria.modo_func.NO_PROG);break;
        }

        // Frequency codes as in decodeEvents; unknown codes give H01.
        switch(frecPulso){
            case "001": iGrow.setFrecuencia(Luminaria.frecuencias.H01);break;
            case "002": iGrow.setFrecuencia(Luminaria.frecuencias.H02);break;
            case "005": iGrow.setFrecuencia(Luminaria.frecuencias.H05);break;
            case "010": iGrow.setFrecuencia(Luminaria.frecuencias.H1);break;
            default: iGrow.setFrecuencia(Luminaria.frecuencias.H01);break;
        }

        //EOD, EON y MNP---------------------------------------------------------
        //Las diferencias en formato HHMM se pasan a minutos (máximo 30)

        if(eod != -1) {
            // Math.min caps the converted gap at 30 minutes before it is divided into 5-minute
            // steps. Off 0100 and EOD 0040 give 60 − 40 = 20, which is index 4.
            if(off > eod) {
                if((off-eod) > 30)iGrow.setEOD(Math.min((off-eod)-40, 30)/5);
                else iGrow.setEOD((off-eod)/5);
            }
            else {
                if((2400+off-eod) > 30)iGrow.setEOD(Math.min((2400+off-eod) - 40, 30)/5);
                else iGrow.setEOD((2400+off-eod)/5);
            }
        }else{
            iGrow.setEOD(Luminaria.EODmode.OFF);
        }

        if(eon != -1) {
            // EON mirrors EOD, measured against the start time.
            if(on > eon) {
                if((on-eon)>30)iGrow.setEON(Math.min(on-eon-40, 30)/5);
                else iGrow.setEON((on - eon)/5);
            }
            else {
                if((2400+on-eon)>30)iGrow.setEON(Math.min(2400 + on - eon - 40, 30)/5);
                else iGrow.setEON((2400 + on - eon)/5);
            }
        }else{
            iGrow.setEON(Luminaria.EONmode.OFF);
        }

        iGrow.setMNP(Luminaria.MNPmode.OFF);
        int duracion_mnp;
        if(mnp2<mnp1)mnp2 += 2400;
        duracion_mnp = mnp2-mnp1;
        if(duracion_mnp > 30)duracion_mnp -= 40;
        // With AAF colours a 5-minute gap gives FR05 and any other gap FR10; RAA likewise gives
        // RO05 or RO10. Other colours leave MNP off.
        if(mnp1 != -1) {

            if(colores_mnp.equals("AAF")){
                if(duracion_mnp == 5)iGrow.setMNP(Luminaria.MNPmode.FR05);
                else iGrow.setMNP(Luminaria.MNPmode.FR10);
            }else{
                if(colores_mnp.equals("RAA")){
                    if(duracion_mnp == 5)iGrow.setMNP(Luminaria.MNPmode.RO05);
                    else iGrow.setMNP(Luminaria.MNPmode.RO10);
                }
            }
        }else{
            iGrow.setMNP(Luminaria.MNPmode.OFF);
        }

        // UVC needs both records; the later one gains 2400 when it wraps past midnight.
        if(uvc1 != -1 && uvc2 != -1){
            if(uvc2 < uvc1)uvc2+=2400;
            // Times in minutes since midnight; 2410 after the wrap becomes 24×60+10 = 1450.
            int uvc2min = uvc2 % 100 + (uvc2/100 * 60);
            int uvc1min = uvc1 % 100 + (uvc1/100 * 60);
            double distanciaUVC;
            // The distance formula depends on the model, as in the send methods.
            if(iGrow.getModelo().equals("S104") || iGrow.getModelo().equals("UVC106")){
                distanciaUVC = Integer.valueOf(Luminaria.ListaAlturas2SendS104[iGrow.getAltura()].substring(0,3));
                distanciaUVC *= 1.192;
                distanciaUVC *= 2;
            }else{
                distanciaUVC = Integer.valueOf(Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()].substring(0,3));
                distanciaUVC += 5;
                distanciaUVC *= 2;
                distanciaUVC *= 1.192;
            }
            // Dose = minutes*60*16*2.85*0.33/distanciaUVC². For example, 10 min on an S104 entry starting
            // "050" gives distanciaUVC = 119.2 and a dose of 9028.8/14208.64 ≈ 0.635.
            iGrow.setDosisUVC((float)((uvc2min-uvc1min)*60*16*2.85F*0.33F/(distanciaUVC*distanciaUVC)));
            if(Uvc_hora.equals("am"))iGrow.setUVCHora(Luminaria.UVChora.Amanecer);
            else if(Uvc_hora.equals("at")) iGrow.setUVCHora(Luminaria.UVChora.Atardecer);
            else iGrow.setUVCHora(Luminaria.UVChora.Medianoche);
        }else{
            iGrow.setDosisUVC(0);
            iGrow.setUVCHora(Luminaria.UVChora.OFF);
        }


        // Snapshot for the next unchanged-settings check.
        iGrowCopy = new Luminaria(iGrow.getNumEspecieSeleccionada(),iGrow.getEspecieSeleccionada(),iGrow.getAltura(),iGrow.getFotoperiodo(),iGrow.getHora_inicio(),iGrow.getDuty(),iGrow.getCultivoExp(),iGrow.getCalidad(),iGrow.getEstado(),iGrow.getFrecuencia(),iGrow.getModo(),iGrow.isFloracion(),iGrow.getEOD(),iGrow.getEON(),iGrow.getMNP(), iGrow.getUVCHora(), iGrow.getDosisUVC(), iGrow.getUVCfrec(), iGrow.getModo_cultivo(), iGrow.getColoresFijo(), iGrow.getDuracionDia(),iGrow.getPercent_rojo(),iGrow.getPercent_azul(),iGrow.getPercent_blanco());


    }

    /**
     * Starts a firmware upload: opens the image chosen by model, shows a progress dialog, sends u,
     * and only then sets actualizando_fw. The lamp's "C" arrives through the main-thread handler
     * after this method returns, so the flag is already set when the binary branch needs it.
     */
    public void updateFirmware(){
        File fichero_bin, firmwarefile;
        if(iGrow.getModelo().equals("S104")){
            fichero_bin = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/EOS_iGrow.bin");
        }else if(!iGrow.getModelo().equals("UVC106")){
            fichero_bin = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/EOS_iGrow_Janus.bin");
        }else{
            fichero_bin = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/EOS_iGrow_UVC106.bin");
        }
        // Without a local image only a toast is shown and nothing is sent.
        if(fichero_bin.exists()) {
            firmwarefile = fichero_bin;
        }else{
            msg(getString(R.string.firmware_no_encontrado),android.R.drawable.ic_menu_upload );
            firmwarefile =null;
        }
        if(firmwarefile != null) {
            try {fwStream = new FileInputStream(firmwarefile);} catch (FileNotFoundException e) {e.printStackTrace();}
            next_mensaje = 0;           //Primera posición del Array de mensajes.
            Mensajes.clear();
            Mensajes.add("u\r\n");      //U = update FW
            enviando_datos = true;      //Flag de envío no completado
            progressEnvio = new ProgressDialog(MainActivity.this,R.style.myDialogTheme);        //Progreso de envío de mensajes
            progressEnvio.setTitle(getString(R.string.actualizando_fw));
            progressEnvio.setMessage(getString(R.string.no_apague_igrow));
            progressEnvio.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressEnvio.setCancelable(false);
            // The maximum is the file length divided by 128, truncated. A 40,000-byte image gives
            // 312, although 313 frames are sent because the last one is padded.
            progressEnvio.setMax((int)(firmwarefile.length()/128));
            progressEnvio.setIcon(android.R.drawable.ic_menu_upload);
            progressEnvio.show();
            SendDatosDia();
            actualizando_fw = true;
        }
    }

    /**
     * Sends the next 133-byte frame, or a single end byte once the image is exhausted. A frame is
     * 0x01, the frame number low byte then high byte, 128 data bytes padded with zeros, and the
     * CRC of those 128 bytes with the high byte first. Frame 300 gives 0x2C then 0x01 as its
     * number bytes.
     */
    public void sendFWpacket(){
        byte[] readed_data = new byte[128];
        int readed_bytes = 0;
        try {
            // The empty command string makes the timer's tick do nothing, so only its two-second
            // expiry applies.
            setTimeoutTimer(2000, "");
            readed_bytes = fwStream.read(readed_data);       //readed_data es un Array de Bytes para enviar por el protocolo binario. readed_bytes es el nº de bytes leidos.

            if(readed_bytes != -1){     //Si no ha devuelto -1 es que seguía leyendo bytes del fichero

                if(readed_bytes < 128){         //Rellena hasta tamaño de paquete: 128
                    for(int i=readed_bytes; i<128; i++){
                        readed_data[i] = 0x00;
                    }}


                // Header, data and CRC are written in one call so the lamp receives a whole frame.
                byte[] txData = new byte[133];
                txData[0] = 0x01;
                txData[1] = (byte)((num_paquete+1)%256);
                txData[2] = (byte)((num_paquete+1)/256);
                for (int c=0;c<128;c++){
                    txData[c+3] = readed_data[c];
                }
                // The CRC covers only the 128 data bytes, padding included.
                short crc16 = crc16(readed_data);
                txData[131] = (byte)(crc16>>8);
                txData[132] = (byte)(crc16&0xFF);

                if(progressEnvio != null) progressEnvio.setProgress(num_paquete);
                // Written straight to the socket, bypassing Mensajes; the lamp answers with a
                // single control byte.
                btSocket.getOutputStream().write(txData);
            }else{      //Ha acabado el fichero, deja de leerlo
                byte[] txData = new byte[1];
                txData[0] = 0x04;   //EOT
                btSocket.getOutputStream().write(txData);
                EOTsent=true;
                // The progress dialog closes here, and the handler's EOTsent check then shows the
                // completion dialog.
                progressEnvio.dismiss();
                fwStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Bitwise CRC with polynomial 0x1021 and initial value 0, most significant bit first. sum is
     * an int: a negative byte sign-extends in b << 8, and left shifts carry bits past bit 15.
     * Those upper bits never flow back into the low 16, and the short cast keeps only the low 16.
     */
    public static short crc16(byte[] data)  {

        int sum = 0x0000;

        for(byte b : data) {
            sum ^= b << 8;
            for (int i = 0; i < 8; i++) {
                if((sum & 0x8000) == 0x8000) {
                    sum <<= 1;
                    sum ^= 0x1021;
                }
                else {
                    sum <<= 1;
                }
            }
        }

        return (short) sum;
    }

    ///METODO PARA ENVIAR EL SIGUIENTE MENSAJE DE LA LISTA
    public void SendDatosDia() {
        // Sends Mensajes.get(next_mensaje) and returns at once; processResponse handles the reply
        // later. Without a socket it does nothing. next_mensaje must be a valid index, because an
        // out-of-range index throws IndexOutOfBoundsException, which is not caught here.
        if (btSocket!=null) {
            try
            {
                if( Mensajes.get(next_mensaje)!=null) {
                    Tmili = System.currentTimeMillis();
                    // The log drops the trailing \r\n.
                    Log.i("VCR:TransEnv", "string: " + Mensajes.get(next_mensaje).substring(0, Mensajes.get(next_mensaje).length() - 2));

                    // The timeout starts before the write, so a failed write also ends the send.
                    setTimeoutTimer(2000, Mensajes.get(next_mensaje));
                    btSocket.getOutputStream().write(Mensajes.get(next_mensaje).getBytes());//Envia por Bluetooth el que sea el siguiente mensaje de la lista
                }
            }
            catch (IOException e)
            {
                // A failed write only shows a toast; the timer already started ends the queue
                // after two seconds.
                msg("Error",R.drawable.ic_bt_off);          //Si da algún error en el envío se indica.
            }
        }
    }

    /**
     * Starts a new CountDownTimer ticking every 500 ms and stores it in myTimer. On expiry the
     * queue is marked failed (-1), enviando_datos is cleared and progressEnvio is dismissed, so
     * progressEnvio must exist; then an error toast is shown.
     */
    private void setTimeoutTimer(int interval, final String cmd){
        myTimer = new CountDownTimer(interval, 500) {
            @Override
            public void onFinish() {
                next_mensaje = -1;              //Se resetea el indice de mensajes.
                enviando_datos = false;         //La variable indicando que se están enviando datos se resetea.
                progressEnvio.dismiss();        //Se borra el cuadro de diálogo de progreso.
                msg(getString(R.string.error_coms),R.drawable.ic_bt_off);
                 Log.i("VCR:Timer", "TimeoutFinished");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // CountDownTimer calls onTick right away with about the full interval left, so
                // this check passes on the next tick, about 500 ms after sending. An a, command
                // therefore closes the socket and stops this timer at that point, unless a reply
                // has already cancelled it.
                if(cmd.length()>1){
                if(cmd.substring(0,2).equals("a,") && millisUntilFinished <= interval-500){ //Si en el último mensaje mandado solo se le pedía el estado de la iGrow
                    Disconnect();                                                           //y ya ha pasado un tick, indica la desconexión.
                    myTimer.cancel();
                }
                }
            }
        }.start();
    }

    @Override
    public void onEspecieImageClick() {
        showAlertDialogListaEspecies();
    }

    /**
     * Steps to the previous species within its index block (0–299, 300–599, 600–899), wrapping
     * from the block's first index to its last; if getNum_flores() is 77, index 0 goes to 76.
     * Indices of 900 or more change nothing. It then resets the measured values, recomputes the
     * mole target and refreshes the simple or advanced view.
     */
    @Override
    public void onEspecieImageRightSwipe() {

        //Cambiar decreciendo
        //Decrecimiento por indice:
        if (iGrow.getEspecieSeleccionada().getIndice()<300){
            if (iGrow.getEspecieSeleccionada().getIndice() == 0) establecerEspecie(mBotanico.getNum_flores()-1);
            else establecerEspecie(iGrow.getEspecieSeleccionada().getIndice()-1);
        }
        else if (iGrow.getEspecieSeleccionada().getIndice()<600){
            if (iGrow.getEspecieSeleccionada().getIndice() == 300) establecerEspecie(mBotanico.getNum_vegs()+300-1);
            else establecerEspecie(iGrow.getEspecieSeleccionada().getIndice()-1);
        }
        else if (iGrow.getEspecieSeleccionada().getIndice()<900){
            if (iGrow.getEspecieSeleccionada().getIndice() == 600) establecerEspecie(mBotanico.getNum_especias()+600-1);
            else establecerEspecie(iGrow.getEspecieSeleccionada().getIndice()-1);
        }
        iGrow.setMoles_obt(-1);iGrow.setConsumo(-1);iGrow.setPpfd(-1);
        ProgramarMoles();

        if(iGrow.getModo_cultivo()==MODO_AVANZADO) {            //Avanzado
            updateDatosCultivoAva();
        }else if(iGrow.getModo_cultivo()==MODO_SIMPLE){       //Simple
            updateVistaModoSimple();
        }

    }

    @Override
    public void onEspecieImageLeftSwipe() {
        // Steps to the next species in the same block, wrapping from the block's last index back
        // to 0, 300 or 600.
        if (iGrow.getEspecieSeleccionada().getIndice() < 300) {
            if(iGrow.getEspecieSeleccionada().getIndice()<mBotanico.getNum_flores()-1)establecerEspecie(iGrow.getEspecieSeleccionada().getIndice()+1);
            else establecerEspecie(0);
        }else if (iGrow.getEspecieSeleccionada().getIndice() < 600) {
            if(iGrow.getEspecieSeleccionada().getIndice()<300+mBotanico.getNum_vegs()-1)establecerEspecie(iGrow.getEspecieSeleccionada().getIndice()+1);
            else establecerEspecie(300);
        } else if (iGrow.getEspecieSeleccionada().getIndice() < 900) {
            if(iGrow.getEspecieSeleccionada().getIndice()<600+mBotanico.getNum_especias()-1)establecerEspecie(iGrow.getEspecieSeleccionada().getIndice()+1);
            else establecerEspecie(600);
        }
        iGrow.setMoles_obt(-1);iGrow.setConsumo(-1);iGrow.setPpfd(-1);
        ProgramarMoles();
        // modo de cultivo: 1 avanzado, 0 simple
        if(iGrow.getModo_cultivo()==MODO_AVANZADO)
            updateDatosCultivoAva();
        else if(iGrow.getModo_cultivo()==MODO_SIMPLE)
            updateVistaModoSimple();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        selectedID = item.getItemId();
        // Only records the choice and closes the drawer; the drawer toggle performs the action
        // when the close finishes.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onCulivoSelected(int cultivo) {
        // Stores the method number picked in the experimental fragment; -1 means none has been
        // picked.
        iGrow.setCultivoExp(cultivo);
    }

    /**
     * Copies in 1 KiB chunks; used to move verified downloads from their .ig temporary names to
     * the final names. Both streams are closed in finally, even after a failure.
     */
    private static void copyFileUsingStream(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null) is.close();
            if (os != null) os.close();
        }
    }

    /**
     * Closing the socket makes InputThread's blocking read throw, which ends that thread and
     * clears isBtConnected. The ACL receiver, not this method, switches the UI to disconnected.
     */
    public void Disconnect() {
        if (btSocket != null) {
            try {
                btSocket.close();
                Log.i("VCR:Disconnect", "Cierro btSocket");
            } catch (IOException e) {
                msg("Error", R.drawable.ic_bt_off);
            }
        }
    }

    /**
     * Queues the settings command and sends it. With isModelo, k and the model's st code come
     * first, the st code only on firmware 1.2 or later. In the final a,<p>,<m> line, p is s when
     * BT_protected and n otherwise. m is f with neither winter nor lighthide, c for winter only, g
     * for lighthide only and h for both. The eight branches cover every combination, so exactly
     * one line is added.
     */
    private void sendConfigAjuste2iGrow(boolean isModelo){
        next_mensaje = 0;
        // No progress dialog is built and enviando_datos is not set; a timeout still dismisses
        // whatever progressEnvio holds.
        Mensajes.clear();

        if(isModelo) {
            Mensajes.add("k\r\n");
            if(Float.parseFloat(iGrow.getFwVersion())>=1.2) {
                if (iGrow.getModelo().equals("S104")) {
                    if(Async_mode)
                        Mensajes.add("st,3\r\n");
                    else
                        Mensajes.add("st,1\r\n");
                }

                else if (iGrow.getModelo().equals("UVC106")) {
                    if(Async_mode)
                        Mensajes.add("st,4\r\n");
                    else
                        Mensajes.add("st,2\r\n");
                }

                else if (iGrow.getModelo().equals("JANUS")) {
                    if (Async_mode)
                        Mensajes.add("st,8\r\n");
                    else
                        Mensajes.add("st,5\r\n");
                }

                else if (iGrow.getModelo().equals("PHOBOS")) {
                    if (Async_mode)
                        Mensajes.add("st,9\r\n");
                    else
                        Mensajes.add("st,6\r\n");
                }

                else if (iGrow.getModelo().equals("DEIMOS")) {
                    if (Async_mode)
                        Mensajes.add("st,A\r\n");
                    else
                        Mensajes.add("st,7\r\n");
                }

            }
        }

        if (!BT_protected && !Winter_mode && !BT_lighthide)
            Mensajes.add("a,n,f\r\n");
        else if(BT_protected && !Winter_mode && !BT_lighthide)
            Mensajes.add("a,s,f\r\n");
        else if(!BT_protected && Winter_mode && !BT_lighthide)
            Mensajes.add("a,n,c\r\n");
        else if(BT_protected && Winter_mode && !BT_lighthide)
            Mensajes.add("a,s,c\r\n");
        else if(!BT_protected && !Winter_mode && BT_lighthide)
            Mensajes.add("a,n,g\r\n");
        else if(BT_protected && !Winter_mode && BT_lighthide)
            Mensajes.add("a,s,g\r\n");
        else if(!BT_protected && Winter_mode && BT_lighthide)
            Mensajes.add("a,n,h\r\n");
        else if(BT_protected && Winter_mode && BT_lighthide)
            Mensajes.add("a,s,h\r\n");

        // Sends the first entry; processResponse works through the rest.
        SendDatosDia();
    }

    /**
     * Model-programming dialog opened by the logo taps. Position 0 is S104 and 1 is UVC106. The
     * code sent is position + 1, or position + 3 when Async_mode is on and the firmware is 1.2 or
     * later, matching the st codes the builders use for those models.
     */
    private void createAlertDialogProgramModel() {
        final CharSequence[] modelos = {" S104 "," UVC106"};
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Select model")
                .setCancelable(false)
                .setSingleChoiceItems(modelos, 0, null)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog;
                        // Item 0 is pre-checked, so a checked position is always available.
                        int selectedPosition = alert.getListView().getCheckedItemPosition();
                        Log.i("VCR:MODELO SEL",selectedPosition+"");
                       enviando_datos = true;
                        if(Mensajes==null)Mensajes = new LinkedList<>();
                        next_mensaje = 0;
                        Mensajes.clear();

                        Mensajes.add("k\r\n");
                        if (Async_mode && Float.parseFloat(iGrow.getFwVersion())>=1.2) Mensajes.add("st," + (selectedPosition + 3) + "\r\n");
                        else Mensajes.add("st," + (selectedPosition + 1) + "\r\n");
                        // Set before sending so that the st reply is reported.
                        cambiando_modelo=true;
                        SendDatosDia();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                    }
                })
                .create()
                .show();
    }

    /**
     * Non-cancelable information dialog with a single OK button.
     */
    private void createAlertDialog(String title, String msj,int icon) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.myDialogTheme);

        alertDialog.setTitle(title)
                .setMessage(msj)
                .setCancelable(false)
                .setIcon(icon)
                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Shared by the new-version offer and the failed-upload retry. OK dismisses progressEnvio and
     * starts updateFirmware. Cancel, once per connection, blocks further offers and runs the full
     * state read.
     */
    private void createAlertDialogFWreint(String title, String msj, int icon) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.myDialogTheme);

        alertDialog.setTitle(title)
                .setMessage(msj)
                .setCancelable(false)
                .setIcon(icon)
                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressEnvio.dismiss();
                        updateFirmware();
                    }
                }).setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (recibeDatos) {
                            allowFWupdate = false;

                            FillList2ReceiveData();
                            SendDatosDia();
                            recibeDatos = false;
                        }
                    }
                });
        alertDialog.create().show();
    }

    /**
     * The title shows the lamp time assembled from the gh and gf replies; yes sends the phone's
     * clock.
     */
    private void showAlertDialogHora() {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.myDialogTheme);
        alertDialog.setTitle(getString(R.string.hora_igrow) + iGrow.getHora())
                .setMessage(getString(R.string.desea_actualizar_hora))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateHora();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(R.drawable.ic_clock_blue);
        alertDialog.create().show();
    }

    /**
     * Quality picker: positions 0, 1 and 2 map to l, m and h. calidadElegida starts from the
     * current order, so OK without a change keeps the quality. ProgramarMoles runs after
     * setCalidad because it reads the order.
     */
    private void showAlertDialogCalidades() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.myDialogTheme);
        alertDialogBuilder.setTitle("Elija Calidad");
        calidadElegida = iGrow.getCalidadOrder();
        CharSequence[] charSequence = new CharSequence[]{
                getString(R.string.aceptable)
                ,getString(R.string.buena)
                ,getString(R.string.excelente)};

        alertDialogBuilder
                .setSingleChoiceItems(charSequence, iGrow.getCalidadOrder(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        calidadElegida = id;
                    }
                })
                .setCancelable(false)
                .setIcon(R.drawable.ic_calidad)
                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        switch (calidadElegida){
                            case 0:iGrow.setCalidad('l');break;
                            case 1:iGrow.setCalidad('m');break;
                            case 2:iGrow.setCalidad('h');break;
                        }
                        ProgramarMoles();
                        iGrow.setMoles_obt(-1);iGrow.setConsumo(-1);iGrow.setPpfd(-1);
                        if(iGrow.getModo_cultivo()==MODO_AVANZADO)
                            updateDatosCultivoAva();
                    }
                })
                .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        alertDialogBuilder.create().show();
    }

    /**
     * Height picker over the indices of Luminaria.ListaAlturas, showing its labels. The index it
     * stores is the one both send tables use for sa.
     */
    private void showAlertDialogPickerAlturas() {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.custom_picker_layout);
        d.setCancelable(false);
        Button cancelButton = d.findViewById(R.id.button_cancel);
        Button setButton = d.findViewById(R.id.button_set);
        TextView tvtitle = d.findViewById(R.id.textTitle);
        tvtitle.setText(getString(R.string.elije_altura));

        ((IconicsImageView) d.findViewById(R.id.iconImage)).setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_ruler).color(ContextCompat.getColor(this,R.color.blueEOS)));
        final myNumberPicker np = d.findViewById(R.id.numberPicker);
        np.setMaxValue(Luminaria.ListaAlturas.length-1);
        np.setMinValue(0);
        np.setValue(iGrow.getAltura());
        np.setWrapSelectorWheel(false);
        np.setDisplayedValues(Luminaria.ListaAlturas);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                d.dismiss();
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The mole target is not recomputed here, since ProgramarMoles reads only species
                // and quality. The experimental view gets no refresh.
                iGrow.setAltura(np.getValue());
                iGrow.setMoles_obt(-1);iGrow.setConsumo(-1);iGrow.setPpfd(-1);
                if(iGrow.getModo_cultivo()==MODO_AVANZADO)
                    updateVistaModoAvanzado();
                else if(iGrow.getModo_cultivo()==MODO_SIMPLE)
                    updateVistaModoSimple();
                d.dismiss();
            }
        });
        d.show();

    }

    private void showAlertDialogListaEspecies() {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog height is fixed at 90% of the screen height.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (getResources().getDisplayMetrics().heightPixels*0.90);
        d.setContentView(R.layout.especie_list_layout);
        d.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, height);
        d.setCancelable(false);

        Button cancelButton = d.findViewById(R.id.button_cancel);
        final EditText filtro = d.findViewById(R.id.editTextSearch);
        final ListView listView = d.findViewById(R.id.listView);

        List<Especie> list_flores = mBotanico.getEspeciesListFlores();
        List<Especie> list_verduras= mBotanico.getEspeciesListVeggies();
        List<Especie> list_especias = mBotanico.getEspeciesListEspecias();
        // Each group is sorted with Especie's natural ordering before the headers are inserted.
        Collections.sort(list_flores);
        Collections.sort(list_verduras);
        Collections.sort(list_especias);
        // Mixed list: a group title string precedes each sorted group of Especie objects, so list
        // positions differ from species indices.
        List<Object> list = new ArrayList<>();
        list.add(getString(R.string.flores));
        list.addAll(list_flores);
        list.add(getString(R.string.verduras));
        list.addAll(list_verduras);
        list.add(getString(R.string.especias));
        list.addAll(list_especias);
        list_adapter=new EspecieListAdapter(this, list);
        listView.setAdapter(list_adapter);
        // Pre-checks the current species by its list position, which includes the header rows.
        listView.setItemChecked(list.indexOf(iGrow.getEspecieSeleccionada()), true);
        listView.setFooterDividersEnabled(true);
        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Header rows are disabled in the adapter, so ListView delivers clicks only for
            // Especie rows.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // ListView Clicked item value
                Especie itemValue =(Especie) listView.getItemAtPosition(position);
                establecerEspecie(itemValue.getIndice());
                // Same refresh as the swipe handlers: measurements set to -1, a new mole target,
                // and a view update.
                iGrow.setMoles_obt(-1);iGrow.setConsumo(-1);iGrow.setPpfd(-1);
                ProgramarMoles();
                if(iGrow.getModo_cultivo()==MODO_AVANZADO)
                    updateDatosCultivoAva();
                else if(iGrow.getModo_cultivo()==MODO_SIMPLE)
                    updateVistaModoSimple();
                d.dismiss();

            }

        });
        // Click cancel to dismiss android custom dialog box
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();

        // ArrayAdapter's default filter matches on each item's toString(), headers included.
        // Positions then refer to the filtered list, which getItemAtPosition also reads.
        filtro.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                list_adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Saved-crop browser: lists the files in the app's external "cultivos" directory and lets the
     * user pick one, then load or delete it.
     */
    private void showAlertDialogAlmacenCultivos() {
        final Dialog d = new Dialog(MainActivity.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.almacen_cultivos2_layout);
        d.setCancelable(true);

        Button button_load_crop = d.findViewById(R.id.button_load_crop);
        Button button_delete_crop = d.findViewById(R.id.button_delete_crop);
        final EditText editTextSearch = d.findViewById(R.id.editTextSearch);

        final ListView list_view = d.findViewById(R.id.listViewCultivos);

        File directory = new File(getApplicationContext().getExternalFilesDir(null), "cultivos");
        // listFiles returns null when the directory does not exist yet, which leaves the list
        // empty.
        File[] list_file = directory.listFiles();
        List<String> list_data_file = new ArrayList<>();
        if ( list_file != null) {
            for (int x = 0; x < list_file.length; x++) {
                list_data_file.add(list_file[x].getName());
            }
        }
        // Creamos un adaptador para enlazar la lista de ficheros y la lista
        list_adapter_file = new FileListAdapter(this, list_data_file);

        list_view.setAdapter(list_adapter_file);

        list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list_view.setFooterDividersEnabled(true);// pone una linea como un divisor
        fileSelected = null;
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Retrieve selected Item
                list_view.setItemChecked(position, true);//marcamos el elemento marcado
                fileSelected = (String)list_view.getItemAtPosition(position);// almacenamos el elemento
            }
        });

        button_load_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileSelected != null){
                    File path_file = new File(getApplicationContext().getExternalFilesDir(null), "cultivos");
                    File file = new File(path_file, fileSelected);
                    try (FileInputStream fileIn = new  FileInputStream(file)) {
                        ObjectInputStream objectIn = new  ObjectInputStream(fileIn) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                if (!isClaseCultivo(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(), "Clase no permitida");
                                }
                                return super.resolveClass(desc);
                            }
                        };
                        iGrow = (Luminaria) objectIn.readObject();
                        establecerEspecie(iGrow.getNumEspecieSeleccionada());// para asociar la especie

                        if (iGrow.getModo_cultivo() == MODO_SIMPLE){// modo simple
                            if (!changeFragment(MODO_SIMPLE)){
                                updateVistaModoSimple();
                            }
                        }else if(iGrow.getModo_cultivo() == MODO_AVANZADO){//modo avanzado
                            if (!changeFragment(MODO_AVANZADO)){
                                updateVistaModoAvanzado();
                            }
                        }
                        d.dismiss();
                        msg(getString(R.string.cultivo_cargado), R.drawable.ic_sd_card);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (OptionalDataException e) {
                        e.printStackTrace();
                    } catch (StreamCorruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    msg(getString(R.string.ningun_cult_selec), R.drawable.ic_sd_card);
                }
            }
        });

        button_delete_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileSelected != null){
                    ConfirmarEliminarCultivo(list_view);
                }else {
                    msg(getString(R.string.ningun_cult_selec), R.drawable.ic_sd_card);
                }
            }
        });

        d.show();

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence filter, int start,int before, int count) {
                list_adapter_file.getFilter().filter(filter);
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
        });
    }

    /**
     * Allowlist check run by the load dialog's resolveClass for every class named in the stream.
     * Leading "[" array markers are stripped first, and an element descriptor of the form
     * "L<name>;" is unwrapped. For example, "[[Ljava.lang.String;" becomes "java.lang.String" and
     * passes, "[I" becomes "I" and passes as a primitive array, and any name outside the three
     * package prefixes and java.sql.Time (the start hour of a Luminaria) returns false.
     */
    private static boolean isClaseCultivo(String name) {
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.length() == 1) {// array de tipo primitivo
            return true;
        }
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("alrevel.com.igrow.")
                || n.startsWith("java.lang.")
                || n.startsWith("java.util.") || n.equals("java.sql.Time");
    }

    private void ConfirmarEliminarCultivo(final ListView list_view){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);

        builder.setTitle(getString(R.string.Eliminar_cultivo))
                .setMessage(getString(R.string.realmente_eliminar))
                .setIcon(R.drawable.ic_sd_card_blue)
                .setCancelable(false)
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (fileSelected != null){
                            File path_file = new File(getApplicationContext().getExternalFilesDir(null), "cultivos");
                            File file = new File(path_file, fileSelected);
                            if (file.exists()) {
                                file.delete();
                                list_adapter_file.remove(fileSelected);
                                fileSelected = null;
                                list_view.clearChoices();

                            }
                        }
                    }
                })
                .setNegativeButton(R.string.no, null);
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (Build.VERSION.SDK_INT >= 23) {
            negativeButton.setTextColor(getResources().getColor(R.color.blueEOS, null));
        } else {
            negativeButton.setTextColor(Color.BLUE);
        }
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (Build.VERSION.SDK_INT >= 23) {
            positiveButton.setTextColor(getResources().getColor(R.color.blueEOS, null));
        } else {
            positiveButton.setTextColor(Color.BLUE);
        }
    }

    private void showAlertDialogStoreCrop() {
        final Dialog d = new Dialog(MainActivity.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.almecen_cultivos1_layout);
        d.setCancelable(true);

        Button button_save_crop = d.findViewById(R.id.button_save_crop);
        final EditText editTextNombre = d.findViewById(R.id.editText);
        d.show();

        button_save_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Editable textoCultivo = editTextNombre.getEditableText();
                Log.i("VCR:Textos", textoCultivo.toString());

                if (iGrow.getModo_cultivo() == MODO_SIMPLE) {// modo simple
                    FragmentCultSim frag_Simple = (FragmentCultSim) getSupportFragmentManager().findFragmentByTag("FRAGMENT_SIMPLE");
                    if (frag_Simple != null){// nos traemos los datos de la luminaria
                        iGrow = frag_Simple.getLuminaria();
                        // guardar en almacenamiento externo
                        if (isExternalStorageWritable()){
                            // nombre del nuevo fichero a partir del texto introducido
                            String nameFile = "cul_sim "+textoCultivo.toString()+".igr";
                            try {
                                File file_external = new File(getApplicationContext().getExternalFilesDir(null), "cultivos");

                                if(file_external.mkdirs()) {
                                    Log.i("VCR:Ficheros", "Directorio creado");
                                } else {
                                    Log.i("VCR:Ficheros", "Directorio no creado");
                                }
                                File file = new File(file_external, nameFile);// directorio donde esta el fichero y nombre del fichero
                                if (!file.exists()){//no existe fichero
                                    file.createNewFile();
                                    //guardar
                                    try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                                         ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
                                        objectOutputStream.writeObject(iGrow);
                                    }
                                    Log.i("VCR:Ficheros", "El archivo no existia y se ha creado");
                                    msg(getString(R.string.cultivo_guardad), R.drawable.ic_sd_card);
                                    d.dismiss();
                                }else {
                                    Log.i("VCR:Ficheros", "El archivo ya existe");
                                    msg(getString(R.string.cultivo_existente), R.drawable.ic_sd_card);
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }else if (iGrow.getModo_cultivo() == MODO_AVANZADO){//modo avanzado
                    FragmentCultAva frag_Avanzado = (FragmentCultAva) getSupportFragmentManager().findFragmentByTag("FRAGMENT_AVANZADO");
                    if (frag_Avanzado != null){// nos traemos los datos de la luminaria
                        iGrow = frag_Avanzado.getLuminaria();
                        // guardar en almacenamiento externo
                        if (isExternalStorageWritable()){
                            // nombre del nuevo fichero a partir del texto introducido
                            String nameFile = "cul_ava "+textoCultivo.toString()+".igr";

                            try {
                                File file_external = new File(getApplicationContext().getExternalFilesDir(null), "cultivos");

                                if(file_external.mkdirs()) {
                                    Log.i("VCR:Ficheros", "Directorio creado");
                                } else {
                                    Log.i("VCR:Ficheros", "Directorio no creado");
                                }
                                File file = new File(file_external, nameFile);// directorio donde esta el fichero y nombre del fichero
                                if (!file.exists()){//no existe fichero
                                    file.createNewFile();
                                    //guardar
                                    try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                                         ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
                                        objectOutputStream.writeObject(iGrow);
                                    }
                                    Log.i("VCR:Ficheros", "El archivo no existia y se ha creado");
                                    msg(getString(R.string.cultivo_guardad), R.drawable.ic_sd_card);
                                    d.dismiss();
                                }else {
                                    Log.i("VCR:Ficheros", "El archivo ya existe");
                                    msg(getString(R.string.cultivo_existente), R.drawable.ic_sd_card);
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        });
    }

    private void updateVistaModoSimple() {// actualizar vista depende de la estrategia de cultivo
        updateVistaEstadoCultivo();

        FragmentCultSim frag_Simple = (FragmentCultSim) getSupportFragmentManager().findFragmentByTag("FRAGMENT_SIMPLE");
        if (frag_Simple != null){
            frag_Simple.segmentFloracion.setTag("Code");
            frag_Simple.segmentCalidad.setTag("Code");
            frag_Simple.updateFragmentView(iGrow);
        }

    }

    private void updateVistaModoAvanzado() {
        updateVistaEstadoCultivo();

        FragmentCultAva frag_Avanzado = (FragmentCultAva) getSupportFragmentManager().findFragmentByTag("FRAGMENT_AVANZADO");
        if (frag_Avanzado != null){

            frag_Avanzado.segmentedControlUVCfrec.setTag("Code");
            frag_Avanzado.segmentedControlFloracion.setTag("Code");
            // vamos a inicializar los campos de vista
            frag_Avanzado.updateFragmentView(iGrow);// update de la vista modo avanzado
        }

    }

    private void updateVistaModoExperimental() {
        updateVistaEstadoCultivo();

        FragmentCultExp frag_Experimental = (FragmentCultExp) getSupportFragmentManager().findFragmentByTag("FRAGMENT_EXPERIMENTAL");
        if (frag_Experimental != null){
            frag_Experimental.updateFragmentView(iGrow.getCultivoExp());
        }
    }

    private void updateDatosCultivoAva() {
        FragmentCultAva frag_Avanzado = (FragmentCultAva) getSupportFragmentManager().findFragmentByTag("FRAGMENT_AVANZADO");
        if (frag_Avanzado != null){
            frag_Avanzado.updateDatosCultivo(iGrow);// actualizamos los datos del cultivo
        }
    }

    private void changeToDisconnectedState() {
        isBtConnected = false;
        iGrow.setEstado('X');// desconectado
        updateVistaEstadoCultivo();

    }

    private void updateVistaEstadoCultivo() {
        if (iGrow.getEstado() == 'S'){//Cultivo Iniciado
            //-----------Activar/desactiva botones-----------
            botonLuz.setImageResource(R.drawable.ic_bulb_white_24dp);
            botonPlay.setImageResource(R.drawable.ic_play_green);
            botonStop.setImageResource(R.drawable.ic_stop_white);
            //------------------------------------------------
        }else if (iGrow.getEstado() == 'N'){// Cultivo finalizado
            //-----------Activar/desactiva botones-----------
            botonLuz.setImageResource(R.drawable.ic_bulb_white_24dp);
            botonPlay.setImageResource(R.drawable.ic_play_white);
            botonStop.setImageResource(R.drawable.ic_stop_red);
            //------------------------------------------------
        }else if (iGrow.getEstado() == 'L'){// Luz encendida

            //-----------Activar/desactiva botones-----------
            botonLuz.setImageResource(R.drawable.ic_bulb_blue_24dp);
            botonPlay.setImageResource(R.drawable.ic_play_white);
            botonStop.setImageResource(R.drawable.ic_stop_white);
            //------------------------------------------------
        }else {// desconectado
            //-----------Activar/desactiva botones-----------
            botonLuz.setImageResource(R.drawable.ic_bulb_white_24dp);
            botonPlay.setImageResource(R.drawable.ic_play_white);
            botonStop.setImageResource(R.drawable.ic_stop_white);
            icon_bt.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_bt_off));
            //------------------------------------------------
        }
    }

    private void establecerEspecie(int especie){
        iGrow.setEspecieSeleccionada(mBotanico.getEspecieByIndex(especie));
    }

    private void ProgramarMoles() {
        // acumulacion baja, media y alta
        switch (iGrow.getCalidadOrder()){
            case 0://baja
                iGrow.setMoles_prog(iGrow.getEspecieSeleccionada().getMoles_low());
                break;
            case 1://media
                iGrow.setMoles_prog(iGrow.getEspecieSeleccionada().getMoles_med());
                break;
            case 2://alta
                iGrow.setMoles_prog(iGrow.getEspecieSeleccionada().getMoles_max());
                break;
        }
    }

    /* cada vez que se cambia de fragment lo que hay dentro del conteneder se borra,
    el navigation view no se actualiza a no ser que se fuerce por código para mantener
    un check*/
    private boolean changeFragment(int numberfragment){// modo simple es el fragment 0, avanzado 1 y experimental 2
        if (numberfragment == MODO_SIMPLE){//modo simple (recetas)
            FragmentCultSim frag_Simple = (FragmentCultSim) getSupportFragmentManager().findFragmentByTag("FRAGMENT_SIMPLE");
            if (frag_Simple == null){// chequear si se esta iniciando el fragment
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                FragmentCultSim fragmentCultSim = new FragmentCultSim();
                //enviar datos al fragment FragmentCultSim--> iGrow
                Bundle args_fragment= new Bundle();// con esto creamos el paquete de datos para el fragment
                iGrow.setModo_cultivo(MODO_SIMPLE);// modo simple
                args_fragment.putSerializable("ARG_LUMINARIA", iGrow);// añadimos al paquete iGrow
                fragmentCultSim.setArguments(args_fragment);// le decimos a fragmentCultSim que recoja
                transaction.replace(R.id.fragment, fragmentCultSim, "FRAGMENT_SIMPLE");// coloca fragmente en container
                transaction.commit();
                navigationView.getMenu().getItem(0).setChecked(true);// escoge la posicion 0 del meñu y marcamos el elemento
                return true;
            }else {
                return false;
            }
        }else if (numberfragment == MODO_AVANZADO){// modo avanzado
            FragmentCultAva frag_Avanzado = (FragmentCultAva) getSupportFragmentManager().findFragmentByTag("FRAGMENT_AVANZADO");
            if (frag_Avanzado == null){// chequear si se esta iniciando el fragment
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                FragmentCultAva fragmentCultAva = new FragmentCultAva();
                //enviar datos al fragment FragmentCultAva--> iGrow
                Bundle args_fragment= new Bundle();// con esto creamos el paquete de datos para el fragment
                iGrow.setModo_cultivo(MODO_AVANZADO);// modo avanzado
                args_fragment.putSerializable("ARG_LUMINARIA", iGrow);// añadimos al paquete iGrow
                fragmentCultAva.setArguments(args_fragment);// le decimos a fragmentCultAva que recoja
                transaction.replace(R.id.fragment, fragmentCultAva, "FRAGMENT_AVANZADO");// coloca fragmente en container
                transaction.commit();
                navigationView.getMenu().getItem(1).setChecked(true);// escoge la posicion 1 del meñu y marcamos el elemento
                return true;
            }else {
                return false;
            }
        }else if (numberfragment == MODO_EXPERIMENTAL){// modo experimental
            FragmentCultExp frag_Experimental = (FragmentCultExp) getSupportFragmentManager().findFragmentByTag("FRAGMENT_EXPERIMENTAL");
            if (frag_Experimental == null){// chequear si se esta iniciando el fragment
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                FragmentCultExp fragmentCultExp = new FragmentCultExp();
                //enviar datos al fragment fragmentCultExp--> iGrow
                Bundle args_fragment= new Bundle();// con esto creamos el paquete de datos para el fragment

                iGrow.setModo_cultivo(MODO_EXPERIMENTAL);// modo experimental
                iGrow.setCalidad('h');

                args_fragment.putSerializable("ARG_LUMINARIA", iGrow);// añadimos al paquete iGrow
                args_fragment.putSerializable("ARG_CULTIVO", mCultivos);// enviamos el cultivo Exp mediante Bundle
                fragmentCultExp.setArguments(args_fragment);// le decimos a fragmentCultExp que recoja
                transaction.replace(R.id.fragment, fragmentCultExp, "FRAGMENT_EXPERIMENTAL");// coloca fragmente en container
                transaction.commit();
                navigationView.getMenu().getItem(2).setChecked(true);// escoge la posicion 2 del meñu y marcamos el elemento
                return true;
            }else {
                return false;
            }
        }
        return false;

    }

    private void msg(String text, int icon){
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView texttoast = layout.findViewById(R.id.text);
        texttoast.setText(text);

        ImageView imageToast = layout.findViewById(R.id.icono_toast);

        if ((icon == R.drawable.ic_sd_card) ||(icon == R.drawable.ic_play_white) || (icon == R.drawable.ic_stop_white)) {
            imageToast.setImageDrawable(ResourcesCompat.getDrawable(getResources(), icon, null));
        }else {
            imageToast.setImageBitmap(BitmapFactory.decodeResource(getResources(), icon));
        }

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    //--mensaje toast con drawable
    private void msg(String text, Drawable icon){
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView texttoast = layout.findViewById(R.id.text);
        texttoast.setText(text);

        ImageView imageToast = layout.findViewById(R.id.icono_toast);
        imageToast.setImageDrawable(icon);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    private void InicializarPlantas() {
        mBotanico= new Botanico();
        Especie especie;

        //  Plantas de interior *************************************************************************

        especie = new Especie(0,"Helecho","Fern","helecho", (float) 1,(float) 3,1,2,4,6,'c',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(1,"Maranta","Maranta","maranta", (float) 1,(float) 2,1,2,4,6,'c',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(2,"Orquidea","Orquid","orquidea", (float) 1,(float) 1,1,2,4,6,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(3,"Violeta","Violet","violeta", (float) 1,(float) 3,1,2,4,6,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(4,"Anturio","Anthurium","anturio", (float) 1,(float) 2,1,2,4,6,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(5,"Jacinto","Hyacint","jacinto", (float) 1,(float) 2,1,2,4,6,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(6,"Narciso","Daffodil","narciso", (float) 1,(float) 3,1,2,4,6,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(7,"Tulipan","Tulip","tulipan", (float) 1,(float) 2,1,2,4,6,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(8,"Aglaonema","Aglaonema","aglaonema", (float) 2,(float) 2,1,4,6,8,'l',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(9,"Bromelia","Bromeliad","bromelia", (float) 2,(float) 2,1,4,6,8,'n',15,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(10,"Caladium","Caladium","caladium", (float) 2,(float) 2,1,4,6,8,'l',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(11,"Dieffenbaquia","Dieffenbachia","dieffenbaquia", (float) 2,(float) 2,1,4,6,8,'l',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(12,"Dracaena","Dracaena","dracaena", (float) 2,(float) 2,1,4,6,8,'l',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(13,"Streptocarpus","Streptocarpus","streptocarpus", (float) 2,(float) 2,1,4,6,8,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(14,"Hosta","Hosta","hosta", (float) 2,(float) 2,1,4,6,8,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(15,"Hiedra","Ivy","hiedra", (float) 2,(float) 2,1,4,6,8,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(16,"Begonia (hei)","Begonia","begonia", (float) 2,(float) 2,1,4,6,10,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(17,"Sinningia","Gloxinia","sinningia", (float) 2,(float) 3,1,4,6,10,'l',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(18,"Schlumbergera","Christmas Cactus","schlumbergera", (float) 2,(float) 1,1,4,6,10,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(19,"Cyclamen","Cyclamen","cyclamen", (float) 2,(float) 2,1,4,6,10,'c',7,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(20,"Exacum","Exacum Affine","exacum", (float) 2,(float) 3,1,4,6,10,'n',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(21,"Heuchera","Heuchera","heuchera", (float) 2,(float) 2,2,4,6,10,'l',7,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(22,"Cóleo (sombra)","Coleus (shadow)","coleus", (float) 2,(float) 2,3,4,6,10,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(23,"Balsamina","Impatiens Balsamina","balsamina", (float) 2,(float) 3,1,4,6,10,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(24,"Lirio","Lily","lirio", (float) 2,(float) 2,1,4,6,10,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(25,"Kalanchoe","Kalanchoe","kalanchoe", (float) 2,(float) 2,1,4,6,10,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(26,"Lobelia","Lobelia","lobelia", (float) 3.5,(float) 2,1,6,10,16,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(27,"Primula","Primula","primula", (float) 2,(float) 2,1,4,6,10,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(28,"Impatiens","Impatiens","impatiens", (float) 2,(float) 3,1,4,6,10,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(29,"Geranio","Geranium","geranio", (float) 2.5,(float) 2,2,4,8,12,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(30,"Senecio","Senecio","senecia", (float) 2,(float) 2,1,4,6,10,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(31,"Fuchsia","Fuchsia","fuchsia", (float) 1.5,(float) 2,1,4,6,10,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(32,"Euphorbia","Euphorbia","euphorbia", (float) 2.5,(float) 2,1,6,8,12,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(33,"Hortensia","Hortensia","hortensia", (float) 2.5,(float) 3,2,6,8,12,'l',7,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(34,"Ageratum","Ageratum","ageratum", (float) 3.0,(float) 2,1,6,10,14,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(35,"Antirrhinum","Antirrhinum","antirrhinum", (float) 3.0,(float) 2,2,6,10,14,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(36,"Gazania","Gazania","gazania", (float) 4.0,(float) 3,1,10,14,18,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(37,"Gerbera","Gerbera","gerbera", (float) 3.0,(float) 2,1,6,10,14,'n',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(38,"Hibiscus","Hibiscus","hibiscus", (float) 3.0,(float) 2,1,6,10,14,'l',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(39,"Lobularia","Alyssum","lobularia", (float) 3.0,(float) 2,2,6,10,14,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(40,"Rosa mini","Mini Rose","rosamini", (float) 3.0,(float) 2,1,6,10,14,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(41,"Salvia","Salvia","salvia", (float) 3.0,(float) 2,2,6,10,14,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(42,"Schefflera","Schefflera","schefflera", (float) 2.5,(float) 2,1,6,10,14,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(43,"Angelonia","Gumbo","angelonia", (float) 3,(float) 2,1,8,12,18,'n',10,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(44,"Aster","Aster","aster", (float) 3,(float) 2,2,8,12,18,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(45,"Iberis","Iberis","iberis", (float) 3,(float) 2,2,8,12,18,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(46,"Vinca","Vinca","vinca", (float) 4,(float) 3,1,8,12,18,'l',18,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(47,"Celosía","Celosia","celosia", (float) 3,(float) 3,1,8,12,18,'n',18,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(48,"Crisantemo","Chrysanthemum","crisantemo", (float) 4,(float) 2,2,8,12,18,'c',7,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(49,"Cóleo (sol)","Coleus (sun)","coleussol", (float) 3,(float) 3,1,8,12,18,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(50,"Coreopsis","Coreopsis","coreopsis", (float) 3,(float) 2,2,8,12,18,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(51,"Cosmos","Cosmos","cosmos", (float) 4,(float) 2,1,8,12,18,'c',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(52,"Croton","Croton","croton", (float) 3,(float) 2,1,8,12,18,'l',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(53,"Dalia","Dahlia","dahlia", (float) 4,(float) 3,1,8,12,18,'n',15,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(54,"Echinacea","Echinacea","echinacea", (float) 3,(float) 2,1,8,12,18,'l',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(55,"Ficus","Ficus","ficus", (float) 3,(float) 2,1,8,12,18,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(56,"Gaura","Gaura","gaura", (float) 3,(float) 2,2,8,12,18,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(57,"Gomphrena","Gomphrena","gomphrena", (float) 3,(float) 2,3,8,12,18,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(58,"Hemerocallis","Hemerocallis","hemerocallis", (float) 3,(float) 2,1,8,12,18,'l',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(59,"Lantana","Lantana","lantana", (float) 4,(float) 2,1,8,12,18,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(60,"Tagetes","Tagetes","tagetes", (float) 4,(float) 2,1,8,12,18,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(61,"Petunia","Petunia","petunia", (float) 3,(float) 2,1,8,12,18,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(62,"Flox","Phlox","phlox", (float) 4,(float) 2,2,8,12,18,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(63,"Rudbeckia","Rudbeckia","rudbeckia", (float) 3,(float) 2,2,8,12,18,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(64,"Scaevola","Scaevola","scaevola", (float) 3,(float) 3,1,8,12,18,'n',10,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(65,"Sedum","Sedum","sedum", (float) 4,(float) 2,1,8,12,18,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(66,"Verbena","Verbena","verbena", (float) 4,(float) 2,1,8,12,18,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(67,"Viola (pansy)","Viola (pansy)","viola", (float) 4,(float) 2,1,8,12,18,'n',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(68,"Zinnia","Zinnia","zinnia", (float) 3.5,(float) 2,1,10,14,22,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(69,"Alstroemeria","Alstroemeria","alstroemeria", (float) 3.5,(float) 2,2,10,14,22,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(70,"Clavel","Carnation","clavel", (float) 3.5,(float) 2,2,10,14,22,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(71,"Gladiolo","Gladiolus","gladiolo", (float) 4,(float) 2,2,10,14,22,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(72,"Rosa","Rose","rosa", (float) 3.5,(float) 2,1,10,14,22,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(73,"Cannabis Sativa","Cannabis Sativa","cannabissat", (float) 4,(float) 2,1,10,18,25,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(74,"Cannabis Índica","Cannabis Indica","cannabisind", (float) 4,(float) 2,1,10,18,25,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(75,"Cannabis Auto","Cannabis Auto","cannabisrud", (float) 4,(float) 2,1,10,18,25,'a',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(76,"Bambú","Bamboo","bambu", (float) 3,(float) 3,1,-1,-1,-1,'b',7,30);
        mBotanico.addEspecie(especie);

// Plantas para ensalada *******************************************************************************************

        especie = new Especie(300,"Acedera","Sorrel","acedera", (float) 2,(float) 4,1,-1,-1,-1,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(301,"Acelga","Chard","acelga", (float) 2,(float) 4,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(302,"Achicoria","Chicory","achicoria", (float) 2,(float) 3,3,-1,-1,-1,'n',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(303,"Ajo","Garlic","ajo", (float) 2,(float) 4,1,-1,-1,-1,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(304,"Alcachofa, Alcaucil","Artichoke","alcachofa", (float) 2,(float) 4,1,-1,-1,-1,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(305,"Apio","Celery","apio", (float) 2,(float) 4,2,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(306,"Batata, Boniato","Sweet potato","batata", (float) 3,(float) 4,2,-1,-1,-1,'c',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(307,"Berenjena","Aurbergine","berenjena", (float) 4,(float) 4,3,-1,-1,-1,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(308,"Brócoli","Broccoli","brocoli", (float) 2,(float) 4,3,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(309,"Cacahuetes","Penauts","cacahuetes", (float) 3,(float) 3,1,-1,-1,-1,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(310,"Calabacín","Zucchino","calabacin", (float) 2,(float) 4,3,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(311,"Calabaza","Pumpkin","calabaza", (float) 2,(float) 4,3,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(312,"Canónigos","Canons","canonigos", (float) 2,(float) 4,3,-1,-1,-1,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(313,"Cardo, Cardillos","Thistle","cardo", (float) 2,(float) 4,1,-1,-1,-1,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(314,"Cebolla","onios","cebolla", (float) 2,(float) 4,1,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(315,"Cebolleta","Spring Onios","cebolleta", (float) 2,(float) 4,1,-1,-1,-1,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(316,"Cebollino","Scallions","cebollino", (float) 2,(float) 4,3,-1,-1,-1,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(317,"Chayote","Mirlinton","chayote", (float) 2,(float) 4,3,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(318,"Chile","Hot Pepper","chile", (float) 3,(float) 3,3,-1,-1,-1,'c',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(319,"Chirivía, Pastinaca","Parsnip","chirivia", (float) 3,(float) 4,1,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(320,"Col china","Chinese Cabbage","col_china", (float) 2,(float) 4,3,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(321,"Col común","Cabbage","col_comun", (float) 2,(float) 4,3,-1,-1,-1,'l',10,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(322,"Col de Bruselas","Brussel Sprouts","col_bruselas", (float) 2,(float) 4,3,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(323,"Col lombarda","Red Cabbage","col_lombarda", (float) 2,(float) 4,3,-1,-1,-1,'l',10,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(324,"Col rizada","Kale","col_rizada", (float) 2,(float) 4,3,-1,-1,-1,'l',10,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(325,"Coliflor","Cauliflower","coliflor", (float) 2,(float) 4,3,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(326,"Colirrábano","Kholrabi","colirrabano", (float) 2,(float) 4,3,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(327,"Endivia","Endive","endibia", (float) 2,(float) 4,3,-1,-1,-1,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(328,"Espárrago blanco y verde","White and green asparagus","esparrago", (float) 2,(float) 3,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(329,"Espinaca","Spinach","espinaca", (float) 3,(float) 4,2,-1,-1,-1,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(330,"Frambuesa","Raspberry","frambuesa", (float) 2,(float) 3,3,-1,-1,-1,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(331,"Fresa","Strawberry","fresa", (float) 2,(float) 4,3,-1,-1,-1,'n',7,35);
        mBotanico.addEspecie(especie);

        especie = new Especie(332,"Guisantes verdes, Arveja","Green pea, vetch","guisante", (float) 3,(float) 4,3,-1,-1,-1,'n',10,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(333,"Judías verdes","Green beans","judia_verde", (float) 3,(float) 4,3,-1,-1,-1,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(334,"Lechuga","Letucce","lechuga", (float) 3,(float) 3,2,-1,-1,-1,'l',7,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(335,"Maíz","Corn","maiz", (float) 2,(float) 4,3,-1,-1,-1,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(336,"Melón","Melon","melon", (float) 3,(float) 3,3,-1,-1,-1,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(337,"Nabo","Turnip","nabo", (float) 2,(float) 4,3,-1,-1,-1,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(338,"Okra, Quimbombó","Okra","okra", (float) 2,(float) 4,3,-1,-1,-1,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(339,"Patata","Potatoe","patata", (float) 3,(float) 4,1,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(340,"Pepino","Cucumber","pepino", (float) 3,(float) 3,3,-1,-1,-1,'n',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(341,"Pimiento","Pepper","pimiento", (float) 3,(float) 3,3,10,14,22,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(342,"Piña","Pineapple","pinya", (float) 2,(float) 1,3,-1,-1,-1,'l',18,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(343,"Puerro","Leek","puerro", (float) 2,(float) 4,1,-1,-1,-1,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(344,"Rábano","Radish","rabano", (float) 2,(float) 4,3,-1,-1,-1,'n',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(345,"Remolacha","Beetroot","remolacha", (float) 2,(float) 4,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(346,"Ruibarbo","Rhubard","ruibarbo", (float) 3,(float) 3,1,-1,-1,-1,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(347,"Sandía","Watermelon","sandia", (float) 3,(float) 4,3,-1,-1,-1,'c',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(348,"Soja","Soya","soja", (float) 2,(float) 4,2,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(349,"Tomate","Tomatoe","tomate", (float) 3,(float) 4,3,10,14,22,'n',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(350,"Vid","Grapevine","vid", (float) 2,(float) 4,3,-1,-1,-1,'c',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(351,"Zanahoria","Carrot","zanahoria", (float) 2,(float) 3,1,-1,-1,-1,'l',10,25);
        mBotanico.addEspecie(especie);

// Plantas para condimentos ******************************************************************************************

        especie = new Especie(600,"Achiote","Anato","achiote", (float) 2,(float) 4,2,-1,-1,-1,'c',15,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(601,"Ajedrea","Savory","ajedrea", (float) 2,(float) 4,1,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(602,"Albahaca","Basil","albahaca", (float) 2,(float) 2,1,-1,-1,-1,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(603,"Alcaravea","Caraway","alcaravea", (float) 2,(float) 4,1,-1,-1,-1,'l',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(604,"Alholva, Caroba","Fenugreek","alholva", (float) 2,(float) 4,1,-1,-1,-1,'l',7,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(605,"Anís","Anise","anis", (float) 2,(float) 4,1,-1,-1,-1,'l',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(606,"Azafrán","Saffron","azafran", (float) 2,(float) 4,1,-1,-1,-1,'c',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(607,"Borraja","Borage","borraja", (float) 2,(float) 4,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(608,"Canela","Cinnamon","canela", (float) 2,(float) 3,1,-1,-1,-1,'c',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(609,"Cardamomo","Cardamom","cardamomo", (float) 3,(float) 4,2,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(610,"Cilantro","Coriander","cilantro", (float) 2,(float) 2,1,-1,-1,-1,'c',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(611,"Clavo de especia","Clove","clavo", (float) 2,(float) 4,1,-1,-1,-1,'c',15,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(612,"Comino","Cumin","comino", (float) 2,(float) 4,1,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(613,"Cúrcuma","Turmeric","curcuma", (float) 2,(float) 3,1,-1,-1,-1,'c',10,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(614,"Eneldo","Dill","eneldo", (float) 2,(float) 4,1,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(615,"Estragón","Tarragon","estragon", (float) 2,(float) 4,1,-1,-1,-1,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(616,"Alpinia","Alpinia","alpinia", (float) 3,(float) 3,1,-1,-1,-1,'l',15,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(617,"Hierbabuena","Peppermint","hierbabuena", (float) 3,(float) 2,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(618,"Hinojo","Fennel","hinojo", (float) 2,(float) 4,3,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(619,"Hisopo","Hyssop","hisopo", (float) 2,(float) 4,2,-1,-1,-1,'c',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(620,"Jengibre","Ginger","jengibre", (float) 2,(float) 3,1,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(621,"Laurel","Laurel","laurel", (float) 2,(float) 3,1,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(622,"Lavanda","Lavender","lavanda", (float) 2,(float) 3,1,8,12,18,'l',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(623,"Melisa","Balm","melisa", (float) 2,(float) 4,3,-1,-1,-1,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(624,"Menta","Mint","menta", (float) 3,(float) 2,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(625,"Mostaza","Mustard","mostaza", (float) 2,(float) 4,3,-1,-1,-1,'c',10,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(626,"Orégano","Oregano","oregano", (float) 2,(float) 4,1,-1,-1,-1,'l',7,30);
        mBotanico.addEspecie(especie);

        especie = new Especie(627,"Perejil","Parsley","perejil", (float) 3,(float) 2,1,-1,-1,-1,'l',15,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(628,"Perifollo","Chervil","perifollo", (float) 2,(float) 4,1,-1,-1,-1,'l',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(629,"Pimienta","Pepper ","pimienta", (float) 2,(float) 2,3,-1,-1,-1,'l',15,25);
        mBotanico.addEspecie(especie);

        especie = new Especie(630,"Romero","Rosemary","romero", (float) 2,(float) 2,1,-1,-1,-1,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(631,"Ruda","Rue","ruda", (float) 2,(float) 3,1,-1,-1,-1,'l',7,36);
        mBotanico.addEspecie(especie);

        especie = new Especie(632,"Salvia","Salvia","salvia", (float) 2,(float) 3,1,-1,-1,-1,'n',10,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(633,"Tomillo","Thyme","tomillo", (float) 2,(float) 3,1,8,12,18,'l',7,40);
        mBotanico.addEspecie(especie);

        especie = new Especie(634,"Vainilla","Vanilla","vainilla", (float) 1,(float) 1,1,-1,-1,-1,'l',10,30);
        mBotanico.addEspecie(especie);

        // Preload the thumbnails in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop counter runs over positions 0 to getNum_especies()-1, that is 0–163.
                // These positions are not the ids 300 or 600 given to the constructor. mBotanico
                // is read from the field on every pass. If InicializarPlantas runs again while
                // this loop is running, later passes read from the new Botanico.
                for (int i=0;i< mBotanico.getNum_especies();i++)
                    mBotanico.getEspecie(i).getMiniatura(getApplicationContext());
            }
        }).start();

        mCultivos= new Cultivos();

        CultivoExperimental cultivo=new CultivoExperimental(0,getString(R.string.metodo_exp_1_titulo),getString(R.string.metodo_exp_1_desc_corta),getString(R.string.metodo_exp_1_desc_larga),getString(R.string.metodo_exp_1_fotoperiodo),getString(R.string.metodo_exp_1_modo),getString(R.string.metodo_exp_1_tratamientos));
        mCultivos.addCultivo(cultivo);
        cultivo=new CultivoExperimental(1,getString(R.string.metodo_exp_2_titulo),getString(R.string.metodo_exp_2_desc_corta),getString(R.string.metodo_exp_2_desc_larga),getString(R.string.metodo_exp_2_fotoperiodo),getString(R.string.metodo_exp_2_modo),getString(R.string.metodo_exp_2_tratamientos));
        mCultivos.addCultivo(cultivo);
        cultivo=new CultivoExperimental(2,getString(R.string.metodo_exp_3_titulo),getString(R.string.metodo_exp_3_desc_corta),getString(R.string.metodo_exp_3_desc_larga),getString(R.string.metodo_exp_3_fotoperiodo),getString(R.string.metodo_exp_3_modo),getString(R.string.metodo_exp_3_tratamientos));
        mCultivos.addCultivo(cultivo);
        cultivo=new CultivoExperimental(3,getString(R.string.metodo_exp_4_titulo),getString(R.string.metodo_exp_4_desc_corta),getString(R.string.metodo_exp_4_desc_larga),getString(R.string.metodo_exp_4_fotoperiodo),getString(R.string.metodo_exp_4_modo),getString(R.string.metodo_exp_4_tratamientos));
        mCultivos.addCultivo(cultivo);

    }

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
                TextView title = view.findViewById(R.id.veg_type);
                title.setText(data.toString());
            }
            else if (type == TYPE_ESPECIE) {
                view = inflater.inflate(R.layout.list_especies_row, parent, false);

                ImageView imageIcon = view.findViewById(R.id.listImageEspecie);
                TextView textName = view.findViewById(R.id.listTextName);
                TextView textTmax = view.findViewById(R.id.listTextTmax);
                TextView textTmin = view.findViewById(R.id.listTextTmin);
                RatingBar ratingBarLuz = view.findViewById(R.id.ratingBarLuz);
                RatingBar ratingBarRiego = view.findViewById(R.id.ratingBarRiego);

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


            view = inflater.inflate(R.layout.list_files_row, parent, false);

            ImageView imageIcon = view.findViewById(R.id.listImage);
            TextView textName = view.findViewById(R.id.listTextName);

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
                progressEnvio.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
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

                    bluetoothIn.obtainMessage(handlerState, bytes, -1, readMessage).sendToTarget();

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
                String nombre_fichero_bin;
                boolean error_comprobacion = false;
                String ver_act =null;

                nombre_fichero_config_act = f_url[1].substring(f_url[1].lastIndexOf('/'));
                nombre_fichero_bin = f_url[0].substring(f_url[0].lastIndexOf('/'));

                File fileVersionAct = new File(getApplicationContext().getFilesDir().getAbsolutePath()+ nombre_fichero_config_act);
                if(fileVersionAct.exists()) {
                    byte[] ver_fich = new byte[24];
                    try (FileInputStream inputFile = new FileInputStream(fileVersionAct)) {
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
                    File tempFileBin;
                    tempFileBin = new File(getApplicationContext().getFilesDir().getAbsolutePath() + nombre_fichero_bin + ".ig");
                    if (tempFileBin.exists()) {
                        tempFileBin.delete();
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
                        varsalida = new FileOutputStream(tempFileBin);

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
                    if (tempFile.exists() && tempFileBin.exists()) {
                        if (Integer.valueOf(t_size) == t_byte_entrada) {
                            // es válido, proceder a mover a destino
                            File fConfDestino = new File(getApplicationContext().getFilesDir().getAbsolutePath() + nombre_fichero_config_act);
                            File fbinDestino = new File(getApplicationContext().getFilesDir().getAbsolutePath() + nombre_fichero_bin);
                            copyFileUsingStream(tempFile, fConfDestino);
                            copyFileUsingStream(tempFileBin, fbinDestino);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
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
