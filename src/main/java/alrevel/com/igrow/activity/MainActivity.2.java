package alrevel.com.igrow.activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Botanico;
import alrevel.com.igrow.modelo.Luminaria;
import java.sql.Time;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        NavigationView.OnNavigationItemSelectedListener,
        FragmentCultSim.onFragmentCultSimListener,
        FragmentCultAva.onFragmentCultAvaListener,
        FragmentCultExp.onFragmentCultExpListener{

    private ProgressDialog progressEnvio;
    private long timeInMillis = 0;
    private ImageView imageEOS;
    private int tapsOnEOS = 0;
    private Luminaria iGrow;
    private boolean isBtConnected = false;
    private StringBuilder recDataString;
    private boolean enviando_datos = false;
    private boolean actualizando_fw = false;
    private int num_paquete;
    private boolean allowFWupdate = true;
    private boolean EOTsent = false;
    private CountDownTimer myTimer;
    private Botanico mBotanico = null;
    private NavigationView navigationView;
    private GoogleApiClient mGoogleApiClient;
    private AddressResultReceiver mResultReceiver;
    private int selectedID;


    private ImageButton botonPlay;
    private ImageButton botonSave;
    private ImageButton botonStop;
    private ImageButton botonLuz;
    private ImageButton icon_bt;

    Handler bluetoothIn;
    private SharedPreferences settings;


    private final BroadcastReceiver mBroadCastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Register Broadcast receiver in order to detect Bluetooth: disconnect
         **/
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mBroadCastReceiver, filter);


        // Download the firmware images and their version files from the server
        DownloadFilesFromServer fileDownLoadThread = new DownloadFilesFromServer();
        String[] params = {"http://firmware.example/eos/EOS_iGrow.bin", "http://firmware.example/eos/version.txt"};
        fileDownLoadThread.execute(params);
        String[] paramsJanus = {"http://firmware.example/eos/EOS_iGrow_Janus.bin", "http://firmware.example/eos/version_Janus.txt"};
        fileDownLoadThread = new DownloadFilesFromServer();
        fileDownLoadThread.execute(paramsJanus);

        IniciacializarPlantas();

        // set up the AddressResultReceiver for GeoCoding
        mResultReceiver = new MainActivity.AddressResultReceiver(new Handler());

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
        SharedPreferences prefs = getSharedPreferences("MyPrefFile", 0);
        establecerEspecie(prefs.getInt("Especie", 0));
        iGrow.setAltura(prefs.getInt("Altura", 0));
        iGrow.setFwVersion(prefs.getString("version", null));


        iGrow.setMoles_obt(-1);
        iGrow.setConsumo(-1);
        iGrow.setPpfd(-1);

        // SEt moles a mandar
        ProgramarMoles();

        setContentView(R.layout.activity_main_dr);

        /**
         * Toolbars, nos proporcionan cambiar dinamicamente el contenido de las barras(top y bottom)
         */
        // Cargar toolbar superior (before or else couldn't hide title with setDisplayShowTitleEnabled)
        Toolbar toolbar_up = (Toolbar) findViewById(R.id.toolbar_up);
        setSupportActionBar(toolbar_up);


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Cargar toobar inferior
        Toolbar toolbar_down = (Toolbar) findViewById(R.id.toolbar_down);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar_up, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Triggers a call to onCreateOptionsMenu
                supportInvalidateOptionsMenu();
                if (selectedID == (R.id.nav_cultivo_simple)) // ** MODO SIMPLE select **
                {
                    changeFragment(0);
                } else if (selectedID == (R.id.nav_cultivo_avanzado)) // ** MODO AVANZADO select **
                {
                    iGrow.setCalidad('h');
                    ProgramarMoles();
                    changeFragment(1);

                } else if (selectedID == (R.id.nav_cultivo_experimental)) // ** MODO EXPERIMENTAL select **
                {
                    changeFragment(2);
                    //ahora muestrar picker
                    showAlertDialogPickerAlturas();
                } else if (selectedID == (R.id.nav_control_reles)) // ** CONTROL RELES select **
                {
                    Intent intent = new Intent(MainActivity.this, ControlActivity.class);
                    int hora_ini = Integer.parseInt(DateFormat.format("HHmm", iGrow.getHora_inicio()).toString());
                    intent.putExtra("Hora_ini", hora_ini); //mandar hora inicio en formato ej: 1300
                    intent.putExtra("Fotoperiodo", iGrow.getFotoperiodo());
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
                    Intent intent = new Intent(getApplicationContext(), MyPreferencesActivity.class);
                    startActivityForResult(intent, 2);
                } else if (selectedID == (R.id.nav_help)) // ** HELP select (iniciar la nueva activity "introduccion")
                {
                    Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                    startActivity(intent);
                } else if (selectedID == (R.id.nav_info)) // ** INFO select
                {

                    String iGrowInfo = "";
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
            }
        };
        // Set the drawer toggle as the DrawerListener
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.findItem(R.id.nav_info);
        menuItem.setIcon(new IconicsDrawable(this).icon(Ionicons.Icon.ion_information_circled));
        menuItem = menu.findItem(R.id.nav_help);
        menuItem.setIcon(new IconicsDrawable(this).icon(Ionicons.Icon.ion_help_circled));
        menuItem = menu.findItem(R.id.nav_preferences);
        menuItem.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_settings));

        // Set Fragment  to CultSIm
        changeFragment(0);

        /*****   ToolBars   ******/

        botonSave = (ImageButton) findViewById(R.id.save_button);
        botonPlay = (ImageButton) findViewById(R.id.play_button);
        botonLuz = (ImageButton) findViewById(R.id.light_button);
        botonStop = (ImageButton) findViewById(R.id.stop_button);
        icon_bt = (ImageButton) findViewById(R.id.icon_bt);

        imageEOS = (ImageView) findViewById(R.id.imageEOS);

        imageEOS.setOnClickListener(new View.OnClickListener() {
            /**
             * Ten quick taps on the EOS logo open the model programming dialog
             **/
            @Override
            public void onClick(View view) {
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

        icon_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBtConnected == true) {
                    sendConfigAjuste2iGrow(false);

                } else {
                    Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        botonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isBtConnected == true) {

                    // Activar bloqueo posicion cult sim
                    if (iGrow.getModo_cultivo() == 0) {
                        FragmentCultSim fragmentSimple = (FragmentCultSim) getSupportFragmentManager().findFragmentByTag("FRAGMENT_SIMPLE");
                        if (fragmentSimple != null) {
                            // recuperar objeto luminaria del fragmente cult sim
                            iGrow = fragmentSimple.getLuminaria();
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
                    else if (iGrow.getModo_cultivo() == 1) {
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
                    else if (iGrow.getModo_cultivo() == 2) {
                        FragmentCultExp fragmentExperimental = (FragmentCultExp) getSupportFragmentManager().findFragmentByTag("FRAGMENT_EXPERIMENTAL");
                        if (fragmentExperimental != null) {
                            if (iGrow.getCultivoExp() == -1)
                                msg(getString(R.string.cultivo_no_seleccionado), R.drawable.ic_lab);
                            else {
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
                    msg(getString(R.string.conexion_bt_no_estab), R.drawable.ic_bt_on);
                }
            }
        });


        botonStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isBtConnected == true) {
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
                if (iGrow.getModo_cultivo() == 2)
                    msg(getString(R.string.almacen_cult_exp), R.drawable.ic_sd_card);
                else {
                    if (isExternalStorageWritable()) {
                        showAlertDialogStoreCrop();
                    } else
                        msg(getString(R.string.almacenamiento_no_perm), R.drawable.ic_sd_card);
                }
            }
        });

        bluetoothIn = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    final String readMessageString = (String) msg.obj;
                    final byte[] readMessage = (readMessageString).getBytes();
                    Log.i("VCR:RECIBIDO", readMessageString);

                    if(myTimer!=null)
                        myTimer.cancel();

                    //actulizar:
                    if ((actualizando_fw) ) {
                        if (readMessageString.equals("C")) {
                            num_paquete = 0;
                            EOTsent = false;
                            sendFWpacket();
                        }
                        else if (readMessage[0] == 6) {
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
                        recDataString.append(readMessageString);
                        int endOfLineIndex = recDataString.indexOf("\r\n");           // determine the end-of-line
                        if (endOfLineIndex > 0) {                                            // if end-of-line,
                            String dataInPrint = recDataString.substring(0, endOfLineIndex);    // extract string
                            int dataLength = dataInPrint.length();                          //get length of data received
                            processResponse(dataInPrint);

                            //Borrar buffer
                            recDataString.delete(0, recDataString.length());                      //clear all string data
                        }
                    }

                }
            }
        };

    }

}
