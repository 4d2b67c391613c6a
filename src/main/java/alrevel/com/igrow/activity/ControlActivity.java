/*
 * Drives a screen for two relay outputs of a Bluetooth LE device: it shows each relay's mode,
 * schedule and setpoints, the live temperature and humidity, and two charts of the stored
 * readings. A single Control object holds all of this. Button, switch, picker and dialog handlers
 * change it and then call sendRelesConfigurationToDevice, which packs it into a 20-byte relay
 * configuration write. Incoming data arrives through mGattUpdateReceiver, which fills the same
 * object, redraws the views and issues the next GATT request, so requests run one after another. A
 * CountDownTimer restarts that read sequence after refreshBTTime, and the isBTSending and
 * sendRelesConf flags hold back a configuration write until the running sequence ends.
 */
package alrevel.com.igrow.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.navigation.NavigationView;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.mikepenz.weather_icons_typeface_library.WeatherIcons;

import alrevel.com.igrow.R;
import alrevel.com.igrow.auxiliar.myNumberPicker;
import alrevel.com.igrow.modelo.Control;
import alrevel.com.igrow.services.BluetoothLeService;
import alrevel.com.igrow.services.Constants;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Acts as its own navigation drawer listener: onNavigationItemSelected only records the chosen
 * item, and the drawer toggle set up in onCreate carries out the action once the drawer has
 * closed.
 */
public class ControlActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Copied from the "Hora_ini" and "Fotoperiodo" intent extras on every onResume; an absent
     * extra yields 0.
     */
    private int iGrow_h_ini = 0;
    private int iGrow_foto = 0;

    /**
     * Mode buttons for relay 1 and relay 2. After a mode change, every button of that relay is
     * tinted grey and the one matching the stored mode is tinted blue.
     */
    private IconicsImageView Bt_auto_R1,Bt_on_R1, Bt_repeat_R1, Bt_cool_R1, Bt_heat_R1, Bt_humid_R1, Bt_dehumid_R1, Bt_dualtemp_R1;
    private IconicsImageView Bt_auto_R2,Bt_on_R2, Bt_repeat_R2, Bt_cool_R2, Bt_heat_R2, Bt_humid_R2, Bt_dehumid_R2, Bt_dualtemp_R2;
    private IconicsImageView btGrabar;
    /**
     * Step the relay 1 and relay 2 setpoints up or down by one unit; each accepted step is sent to
     * the device at once.
     */
    private IconicsImageView btMas, btMenos, btMas2, btMenos2;

    private ImageView iconRele1;
    private ImageView iconRele2;

    private TextView textSalida1, textInicio1, textFin1, textHoraIni1, textHoraFin1;
    private TextView textSalida2, textInicio2, textFin2, textHoraIni2, textHoraFin2;
    private TextView textTemp, textTempDia1, textTempNoche1, textTempDia2, textTempNoche2;
    private TextView textHum;
    private TextView textTempHum, textModo;
    private TextView textTempHum2, textModo2;
    private IconicsImageView icon_temp1_R1, icon_temp2_R1, icon_temp1_R2, icon_temp2_R2;
    private IconicsImageView icon_hora1_R1, icon_hora2_R1, icon_hora1_R2, icon_hora2_R2;

    /**
     * Manual on/off control shown in modes 0x00 and 0x01; its listener stores 0x01 when checked
     * and 0x00 when unchecked.
     */
    private Switch switch1, switch2;
    private NavigationView navigationView;
    /**
     * Drawer item chosen in onNavigationItemSelected; it is acted on, and reset to 0, when the
     * drawer finishes closing.
     */
    private int selectedID;

    /**
     * Shared model of both relays and the latest readings. UI handlers write setpoints into it
     * before sending, and the GATT receiver overwrites it with what the device reports, so the
     * screen shows whichever of the two came last.
     */
    private Control iControl;
    private ImageButton icon_bt;
    /**
     * Delay in milliseconds before the timer starts the next read sequence: 2000 after onResume
     * and 30000 after onPause. It is read when a sequence ends, so a change applies from the next
     * timer on.
     */
    private int refreshBTTime = 2000;
    private LineChart chartTemp = null;
    private LineChart chartHum = null;
    /**
     * Screen density scale and width in pixels, read once in onCreate. Widths of 480 px or less
     * switch the charts to short labels, and the density places the chart descriptions.
     */
    private float displayDensity;
    private int pixels;

    /**
     * Each call to setTimerToEmuleNotification replaces this reference, so cancelling it stops
     * only the most recent pending poll.
     */
    private CountDownTimer myTimer;
    /**
     * MAC address returned by the device list; onServiceConnected connects to it, so it has to be
     * set before the service is bound.
     */
    private String mBLEAddress = null;
    private int contador=0;
    /**
     * True from the moment a GATT request sequence starts until the last history read, a read
     * failure or a write failure. While it is true, sendRelesConfigurationToDevice defers its
     * write instead of issuing a second request.
     */
    private boolean isBTSending = false;
    /**
     * Set when a configuration write was deferred; the handler for history register 9 sends the
     * configuration and clears it, and in that case starts no timer.
     */
    private boolean sendRelesConf = false;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Result of bindService; checked before each unbindService call and cleared afterwards so the
     * same binding is not released twice.
     */
    private boolean isBound = false;
    /**
     * Statistics of the plotted history: they set the legend labels and the right-axis range of
     * each chart and are recomputed by updateCharts.
     */
    private float TempMax,TempMin,TempMed,HumMax,HumMin,HumMed;

    /**
     * Request code that ties onActivityResult to the device list activity started from the
     * Bluetooth icon.
     */
    private static final int REQUEST_CONNECT_DEVICE_BLE = 1;

    /**
     * Builds the screen: it creates the model, wires the drawer, registers the Bluetooth and GATT
     * receivers, looks up every view, attaches the handlers and draws both charts without points
     * before showing the disconnected state. The two receivers registered here are released in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model must exist before any handler below can fire, because every handler reads or
        // writes it.
        iControl = new Control(false);
        setContentView(R.layout.activity_control_dr);

        Toolbar toolbar = findViewById(R.id.toolbar_up);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Navigation is carried out in onDrawerClosed rather than on the tap, so the next screen
        // opens only after the drawer has finished closing.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
                // The three cultivation entries all return to MainActivity;
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance forward instead of
                // stacking a new one.
                if(selectedID==R.id.nav_cultivo_simple) {
                    Intent returnIntent = new Intent(getApplicationContext(), MainActivity.class);
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(returnIntent);
                }
                else if(selectedID==R.id.nav_cultivo_avanzado) {
                    Intent returnIntent = new Intent(getApplicationContext(), MainActivity.class);
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(returnIntent);
                }
                else if(selectedID==R.id.nav_cultivo_experimental) {
                    Intent returnIntent = new Intent(getApplicationContext(), MainActivity.class);
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(returnIntent);
                }
                else if(selectedID==R.id.nav_control_reles) {
                   //Ya estamos en control reles
                }
                else if(selectedID==R.id.nav_help){
                    // The help entry opens IntroActivity on top of this screen.
                    Intent iTutorial = new Intent(getApplicationContext(), IntroActivity.class);
                    startActivity(iTutorial);
                }
                else if(selectedID==R.id.nav_info){
                    //aboutlibraries
                    new LibsBuilder()
                            .withFields(R.string.class.getFields())
                            .withAutoDetect(true)
                            .withExcludedLibraries("FastAdapter", "gson", "OkHttp", "okio", "Picasso", "Retrofit")
                            .withActivityTitle(getString(R.string.Sobre))
                            .withAboutDescription(getString(R.string.sobre_descripcion))
                            .withAboutIconShown(true)
                            .withAboutVersionShown(true)
                            .withVersionShown(true)
                            .withLicenseShown(true)
                            .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                            //start the activity
                            .start(getApplicationContext());
                }
                selectedID = 0; // hecha la acción, cerrar el menú sin elegir no la repite
            }
        };
        // syncState after attaching the toggle makes the drawer icon match the drawer's current
        // open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // REGISTER RECEIVER THAT HANDLES BLUETOOTH, ENABLING, AND CONNECTIONS
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Adapter state changes are watched so that switching Bluetooth off tears down the link.
        // Both receivers stay registered until onDestroy, including while the activity is paused.
        registerReceiver(mReceiver, filter);
        // GATT UPDATE RECEIVER
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // NAVIGATION DRAWER
        navigationView = findViewById(R.id.nav_view);
        // Item taps come back to onNavigationItemSelected of this activity.
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();
        // SET ICON ON NAVIGATION DRAWER ITEMS
        menu.findItem(R.id.nav_info).setIcon(new IconicsDrawable(this).icon(Ionicons.Icon.ion_information_circled));
        menu.findItem(R.id.nav_help).setIcon(new IconicsDrawable(this).icon(Ionicons.Icon.ion_help_circled));

        // REGISTER ICON FONTS
        Iconics.init(getApplicationContext());
        // Icon fonts are registered here; the mode, status and arrow icons below are drawn from
        // these libraries.
        Iconics.registerFont(new GoogleMaterial());
        Iconics.registerFont(new WeatherIcons());

        /* ASOCIATE VAR CONTROLS WITH COMPONETS ON THE VIEW*/
        textSalida1 = findViewById(R.id.textSalida1);
        textInicio1 = findViewById(R.id.textInicio1);
        textFin1 = findViewById(R.id.textFin1);
        textHoraIni1 = findViewById(R.id.textHoraIni1);
        textHoraFin1 = findViewById(R.id.textHoraFin1);
        textSalida2 = findViewById(R.id.textSalida2);
        textInicio2 = findViewById(R.id.textInicio2);
        textFin2 = findViewById(R.id.textFin2);
        textHoraIni2 = findViewById(R.id.textHoraIni2);
        textHoraFin2 = findViewById(R.id.textHoraFin2);
        textTemp = findViewById(R.id.textTemp);
        textTempDia1 = findViewById(R.id.textTempDia1);
        textTempNoche1 = findViewById(R.id.textTempNoche1);
        textTempDia2 = findViewById(R.id.textTempDia2);
        textTempNoche2 = findViewById(R.id.textTempNoche2);
        textHum = findViewById(R.id.textHum);
        textTempHum = findViewById(R.id.textTempHum);
        textModo = findViewById(R.id.textModo);
        textTempHum2 = findViewById(R.id.textTempHum2);
        textModo2 = findViewById(R.id.textModo2);
        switch1 = findViewById(R.id.switch1);
        switch2 = findViewById(R.id.switch2);
        iconRele1 = findViewById(R.id.iconRele1);
        iconRele2 = findViewById(R.id.iconRele2);
        Bt_auto_R1 = findViewById(R.id.Bt_auto_R1);
        Bt_auto_R1.setIcon(new IconicsDrawable( this).icon(GoogleMaterial.Icon.gmd_access_time));
        Bt_repeat_R1 = findViewById(R.id.Bt_repeat_R1);
        Bt_repeat_R1.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_repeat));
        Bt_on_R1 = findViewById(R.id.Bt_on_R1);
        Bt_on_R1.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_power_plug));
        Bt_dualtemp_R1 = findViewById(R.id.Bt_dualtemp_R1);
        Bt_dualtemp_R1.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_brightness_4));
        Bt_cool_R1 = findViewById(R.id.Bt_cool_R1);
        Bt_cool_R1.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_air_conditioner));
        Bt_heat_R1 = findViewById(R.id.Bt_heat_R1);
        Bt_heat_R1.setIcon(new IconicsDrawable(this).icon(WeatherIcons.Icon.wic_thermometer));
        Bt_humid_R1 = findViewById(R.id.Bt_humid_R1);
        Bt_humid_R1.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_water));
        Bt_dehumid_R1 = findViewById(R.id.Bt_dehumid_R1);
        Bt_dehumid_R1.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_water_off));
        Bt_auto_R2 = findViewById(R.id.Bt_auto_R2);
        Bt_auto_R2.setIcon(new IconicsDrawable( this).icon(GoogleMaterial.Icon.gmd_access_time));
        Bt_repeat_R2 = findViewById(R.id.Bt_repeat_R2);
        Bt_repeat_R2.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_repeat));
        Bt_on_R2 = findViewById(R.id.Bt_on_R2);
        Bt_on_R2.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_power_plug));
        Bt_dualtemp_R2 = findViewById(R.id.Bt_dualtemp_R2);
        Bt_dualtemp_R2.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_brightness_4));
        Bt_cool_R2 = findViewById(R.id.Bt_cool_R2);
        Bt_cool_R2.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_air_conditioner));
        Bt_heat_R2 = findViewById(R.id.Bt_heat_R2);
        Bt_heat_R2.setIcon(new IconicsDrawable(this).icon(WeatherIcons.Icon.wic_thermometer));
        Bt_humid_R2 = findViewById(R.id.Bt_humid_R2);
        Bt_humid_R2.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_water));
        Bt_dehumid_R2 = findViewById(R.id.Bt_dehumid_R2);
        Bt_dehumid_R2.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_water_off));
        icon_temp1_R1 = findViewById(R.id.icon_temp1_R1);
        icon_temp1_R1.setIcon(new IconicsDrawable(this).icon(WeatherIcons.Icon.wic_thermometer).color(ContextCompat.getColor(this, R.color.blueEOSDark)));
        icon_temp2_R1 = findViewById(R.id.icon_temp2_R1);
        icon_temp2_R1.setIcon(new IconicsDrawable(this).icon(WeatherIcons.Icon.wic_thermometer).color(ContextCompat.getColor(this, R.color.blueEOSDark)));
        icon_temp1_R2 = findViewById(R.id.icon_temp1_R2);
        icon_temp1_R2.setIcon(new IconicsDrawable(this).icon(WeatherIcons.Icon.wic_thermometer).color(ContextCompat.getColor(this, R.color.blueEOSDark)));
        icon_temp2_R2 = findViewById(R.id.icon_temp2_R2);
        icon_temp2_R2.setIcon(new IconicsDrawable(this).icon(WeatherIcons.Icon.wic_thermometer).color(ContextCompat.getColor(this, R.color.blueEOSDark)));
        icon_hora1_R1 = findViewById(R.id.icon_hora1_R1);
        icon_hora1_R1.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_clock_outline).color(ContextCompat.getColor(this, R.color.blueEOSDark)));
        icon_hora2_R1 = findViewById(R.id.icon_hora2_R1);
        icon_hora2_R1.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_clock_outline).color(ContextCompat.getColor(this, R.color.blueEOSDark)));
        icon_hora1_R2 = findViewById(R.id.icon_hora1_R2);
        icon_hora1_R2.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_clock_outline).color(ContextCompat.getColor(this, R.color.blueEOSDark)));
        icon_hora2_R2 = findViewById(R.id.icon_hora2_R2);
        icon_hora2_R2.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_clock_outline).color(ContextCompat.getColor(this, R.color.blueEOSDark)));
        btGrabar = findViewById(R.id.btGrabar);
        btGrabar.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_content_save).color(ContextCompat.getColor(this,R.color.blueEOSDark)));
        btMas = findViewById(R.id.btMas);
        btMas.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_arrow_up_bold_circle_outline).color(ContextCompat.getColor(this,R.color.blueEOS)));
        btMenos = findViewById(R.id.btMenos);
        btMenos.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_arrow_down_bold_circle_outline).color(ContextCompat.getColor(this,R.color.blueEOS)));
        btMas2 = findViewById(R.id.btMas2);
        btMas2.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_arrow_up_bold_circle_outline).color(ContextCompat.getColor(this,R.color.blueEOS)));
        btMenos2 = findViewById(R.id.btMenos2);
        btMenos2.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_arrow_down_bold_circle_outline).color(ContextCompat.getColor(this,R.color.blueEOS)));
        /*Fin asociar variables*/

        /*Inicio eventos*/
        DecolorAllButtons(1);
        DecolorAllButtons(2);
       // The day and night temperature labels of mode 0x08 open the picker; the first argument
       // picks the relay, the second picks day (1, stored as Temp) or night (2, stored as Temp2).
       textTempDia1.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               showAlertDialogPickerTemperaturas(1,1);
           }

       });
        textTempDia2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogPickerTemperaturas(2,1);
            }

        });
        textTempNoche1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogPickerTemperaturas(1,2);
            }

        });
        textTempNoche2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogPickerTemperaturas(2,2);
            }

        });

        // Asks the device to store the settings: 0x88 goes into byte 19 of the configuration. As a
        // Java byte it equals -120, the value the current-data handler checks before showing the
        // saved dialog and clearing the flag.
        btGrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setGrabar_datos((byte) 0x88);
                // The write goes out at once, or at the end of the running read sequence if one is
                // in progress.
                sendRelesConfigurationToDevice();
            }
        });
        // Raises relay 1's setpoint for its current mode, up to 35 ºC or 80 % humidity, updates
        // the label and sends. At the limit, or in modes 0x00 to 0x03, the click changes nothing
        // and nothing is sent.
        btMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            //Actualiza valores de temperatura deshumidificación o humidificación
                switch (iControl.getAccionRele1()){
                    case 0x04://Refrigeración
                    case 0x05://Calefacción
                    case 0x08://Control total de Ventilación
                        if(iControl.getRele1Temp()<35){
                            iControl.setRele1Temp(iControl.getRele1Temp()+1);
                            textTempHum.setText(iControl.getRele1Temp()+"ºC");
                            sendRelesConfigurationToDevice();
                        }
                        break;
                    case 0x06://Humidificación
                    case 0x07://Deshumidificación
                        if(iControl.getRele1Hum()<80){
                            iControl.setRele1Hum(iControl.getRele1Hum()+1);
                            textTempHum.setText(iControl.getRele1Hum() + "%");
                            sendRelesConfigurationToDevice();
                        }
                        break;
                }
            }
        });
        // Lowers relay 1's setpoint, not below 15 ºC or 20 %. In mode 0x08 relay 1 must also stay
        // above relay 2: with 22 and 21 ºC one click gives 21, and a second click is refused
        // because 21 is not greater than 21.
        btMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           //Actualiza valores de temperatura deshumidificación o humidificación
                switch (iControl.getAccionRele1()){
                    case 0x04://Refrigeración
                    case 0x05://Calefacción
                        if(iControl.getRele1Temp()>15){
                            iControl.setRele1Temp(iControl.getRele1Temp()-1);
                            textTempHum.setText(iControl.getRele1Temp()+"ºC");
                            sendRelesConfigurationToDevice();
                        }
                        break;
                    case 0x08://Control total de Ventilación
                        if(iControl.getRele1Temp()>15 && iControl.getRele1Temp()>iControl.getRele2Temp()){
                            iControl.setRele1Temp(iControl.getRele1Temp()-1);
                            textTempHum.setText(iControl.getRele1Temp()+"ºC");
                            sendRelesConfigurationToDevice();
                        }
                        break;
                    case 0x06://Humidificación
                    case 0x07://Deshumidificación
                        if(iControl.getRele1Hum()>20){
                            iControl.setRele1Hum(iControl.getRele1Hum()-1);
                            textTempHum.setText(iControl.getRele1Hum() + "%");
                            sendRelesConfigurationToDevice();
                        }
                        break;
                }
            }
        });
        // Relay 2 counterpart of btMas. In mode 0x08 relay 2 may rise only while it is below relay
        // 1: with 22 and 21 ºC one click gives 22 and the next is refused. Together with btMenos,
        // this stops the arrows from pushing relay 2 above relay 1.
        btMas2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Actualiza valores de temperatura deshumidificación o humidificación
                switch (iControl.getAccionRele2()){
                    case 0x04://Refrigeración
                    case 0x05://Calefacción
                        if(iControl.getRele2Temp()<35){
                            iControl.setRele2Temp(iControl.getRele2Temp()+1);
                            textTempHum2.setText(iControl.getRele2Temp()+"ºC");
                            sendRelesConfigurationToDevice();
                        }
                        break;
                    case 0x08://Control total de Ventilación
                        if(iControl.getRele2Temp()<35 && iControl.getRele1Temp()>iControl.getRele2Temp()){
                            iControl.setRele2Temp(iControl.getRele2Temp()+1);
                            textTempHum2.setText(iControl.getRele2Temp()+"ºC");
                            sendRelesConfigurationToDevice();
                        }
                        break;
                    case 0x06://Humidificación
                    case 0x07://Deshumidificación
                        if(iControl.getRele2Hum()<80){
                            iControl.setRele2Hum(iControl.getRele2Hum()+1);
                            textTempHum2.setText(iControl.getRele2Hum() + "%");
                            sendRelesConfigurationToDevice();
                        }
                        break;
                }
            }
        });
        // Lowers relay 2's setpoint to no less than 15 ºC or 20 %. Mode 0x08 needs no cross-check
        // here, because lowering relay 2 cannot lift it above relay 1.
        btMenos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Actualiza valores de temperatura deshumidificación o humidificación
                switch (iControl.getAccionRele2()){
                    case 0x04://Refrigeración
                    case 0x05://Calefacción
                    case 0x08://Control total de Ventilación
                        if(iControl.getRele2Temp()>15){
                            iControl.setRele2Temp(iControl.getRele2Temp()-1);
                            textTempHum2.setText(iControl.getRele2Temp()+"ºC");
                            sendRelesConfigurationToDevice();
                        }
                        break;
                    case 0x06://Humidificación
                    case 0x07://Deshumidificación
                        if(iControl.getRele2Hum()>20){
                            iControl.setRele2Hum(iControl.getRele2Hum()-1);
                            textTempHum2.setText(iControl.getRele2Hum() + "%");
                            sendRelesConfigurationToDevice();
                        }
                        break;
                }
            }
        });
        // Each mode button follows the same order: store the mode code, rebuild that relay's
        // widgets with setReleOptions, send the configuration, then move the blue highlight to the
        // pressed button.
        Bt_auto_R1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele1((byte) 0x02);
                setReleOptions(1);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(1);
                ChangeIconColor(Bt_auto_R1);
            }
        });
        // Manual mode starts switched off: storing 0x00 and unchecking the switch keep model and
        // switch in step. If the switch was checked, unchecking it also runs its listener, which
        // stores 0x00 and sends as well.
        Bt_on_R1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele1((byte) 0x00);
                switch1.setChecked(false);
                setReleOptions(1);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(1);
                ChangeIconColor(Bt_on_R1);
            }
        });
        // Any change of the check state, including one made from code, stores the matching code
        // and sends it; 0x01 means on and 0x00 off.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iControl.setAccionRele1((byte) 0x01);
                } else {
                    iControl.setAccionRele1((byte) 0x00);
                }
                setReleOptions(1);
                sendRelesConfigurationToDevice();
            }
        });
        Bt_repeat_R1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele1((byte) 0x03);
                setReleOptions(1);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(1);
                ChangeIconColor(Bt_repeat_R1);
            }
        });
        Bt_cool_R1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele1((byte) 0x04);
                setReleOptions(1);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(1);
                ChangeIconColor(Bt_cool_R1);
            }
        });
        Bt_heat_R1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele1((byte) 0x05);
                setReleOptions(1);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(1);
                ChangeIconColor(Bt_heat_R1);
            }
        });
        Bt_humid_R1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele1((byte) 0x06);
                setReleOptions(1);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(1);
                ChangeIconColor(Bt_humid_R1);
            }
        });
        Bt_dehumid_R1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele1((byte) 0x07);
                setReleOptions(1);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(1);
                ChangeIconColor(Bt_dehumid_R1);
            }
        });
        Bt_dualtemp_R1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele1((byte) 0x08);
                setReleOptions(1);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(1);
                ChangeIconColor(Bt_dualtemp_R1);
            }
        });

        // The relay 2 handlers below repeat the relay 1 pattern with AccionRele2, switch2 and the
        // _R2 buttons.
        Bt_auto_R2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele2((byte) 0x02);
                setReleOptions(2);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(2);
                ChangeIconColor(Bt_auto_R2);
            }
        });
        Bt_on_R2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele2((byte) 0x00);
                switch2.setChecked(false);
                setReleOptions(2);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(2);
                ChangeIconColor(Bt_on_R2);
            }
        });
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iControl.setAccionRele2((byte) 0x01);
                } else {
                    iControl.setAccionRele2((byte) 0x00);
                }
                setReleOptions(2);
                sendRelesConfigurationToDevice();
            }
        });
        Bt_repeat_R2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele2((byte) 0x03);
                setReleOptions(2);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(2);
                ChangeIconColor(Bt_repeat_R2);
            }
        });
        Bt_cool_R2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele2((byte) 0x04);
                setReleOptions(2);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(2);
                ChangeIconColor(Bt_cool_R2);
            }
        });
        Bt_heat_R2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele2((byte) 0x05);
                setReleOptions(2);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(2);
                ChangeIconColor(Bt_heat_R2);
            }
        });
        Bt_humid_R2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele2((byte) 0x06);
                setReleOptions(2);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(2);
                ChangeIconColor(Bt_humid_R2);
            }
        });
        Bt_dehumid_R2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele2((byte) 0x07);
                setReleOptions(2);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(2);
                ChangeIconColor(Bt_dehumid_R2);
            }
        });
        Bt_dualtemp_R2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iControl.setAccionRele2((byte) 0x08);
                setReleOptions(2);
                sendRelesConfigurationToDevice();
                DecolorAllButtons(2);
                ChangeIconColor(Bt_dualtemp_R2);
            }
        });

        // BLUETOOTH BUTTON
        icon_bt = findViewById(R.id.icon_bt);
        // The Bluetooth icon toggles the link. When connected it stops polling, disconnects,
        // unbinds and drops the service reference. With a service but no connection it only opens
        // the device list, since onActivityResult asks a bound service to connect. With no service
        // it first shows the disconnected state, then opens the list.
        icon_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBluetoothLeService != null) {
                    if (iControl.isConnected()) {
                        if (myTimer != null) {
                            myTimer.cancel();
                        }
                        mBluetoothLeService.disconnect();
                        if (isBound) {
                            getApplicationContext().unbindService(mServiceConnection);
                            isBound = false;
                        }
                        mBluetoothLeService = null;
                    } else {
                        Intent serverIntent = new Intent(ControlActivity.this, DeviceBLEListActivity.class);
                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_BLE);
                    }
                } else { // If is null, we set disconnected state and start intent again.
                    iControl.setConnected(false);
                    updateVistaControl();

                    Intent serverIntent = new Intent(ControlActivity.this, DeviceBLEListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_BLE);
                }
            }
        });
        // Each time label opens a 24-hour picker preset to the stored time. On confirm the label
        // gets a zero-padded value (9:05 shows as 09:05), the model is updated and the
        // configuration is sent; cancelling changes nothing.
        textHoraIni1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(ControlActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hora, int minuto) {
                        textHoraIni1.setText(String.format("%02d:%02d",hora,minuto));
                        iControl.setRele1InitHour(hora);
                        iControl.setRele1InitMinute(minuto);
                        sendRelesConfigurationToDevice();
                    }
                }, iControl.getRele1InitHour(),iControl.getRele1InitMinute(), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        textHoraFin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(ControlActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hora, int minuto) {
                        textHoraFin1.setText(String.format("%02d:%02d",hora,minuto));
                        iControl.setRele1EndHour(hora);
                        iControl.setRele1EndMinute(minuto);
                        sendRelesConfigurationToDevice();
                    }
                }, iControl.getRele1EndHour(),iControl.getRele1EndMinute(), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        textHoraIni2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(ControlActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hora, int minuto) {
                        textHoraIni2.setText(String.format("%02d:%02d",hora,minuto));
                        iControl.setRele2InitHour(hora);
                        iControl.setRele2InitMinute(minuto);
                        sendRelesConfigurationToDevice();
                    }
                }, iControl.getRele2InitHour(),iControl.getRele2InitMinute(), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
        textHoraFin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(ControlActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hora, int minuto) {
                        textHoraFin2.setText(String.format("%02d:%02d",hora,minuto));
                        iControl.setRele2EndHour(hora);
                        iControl.setRele2EndMinute(minuto);
                        sendRelesConfigurationToDevice();
                    }
                }, iControl.getRele2EndHour(),iControl.getRele2EndMinute(), true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });


        // Density and width are read once here and reused each time a chart is configured.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        displayDensity = dm.density;
        pixels = dm.widthPixels;

        // TEMPERATURE AND HUMIDITY CHARTS
        chartTemp = findViewById(R.id.chartTemp);
        chartHum = findViewById(R.id.chartHum);
        ArrayList<String> xValsTemp = new ArrayList<String>();
        ArrayList<Entry> yValsTemp = new ArrayList<Entry>();
        ArrayList<Entry> yValsHum = new ArrayList<Entry>();

        // These 49 sample readings feed only the statistics lines below; the entry lists handed to
        // the charts stay empty, so both charts open without points.
        ArrayList<Float> yValsTempVector = new ArrayList<Float>(
                Arrays.asList(
                        20.1f,20.2f,20.4f,20.6f,20.8f,21.1f,21.4f,21.7f,22.0f,22.2f, //10
                        22.4f,22.7f,22.9f,23.2f,23.4f,23.6f,23.8f,24.1f,24.4f,24.6f, //10
                        24.8f,24.9f,25.0f,24.9f,24.8f,24.6f,24.4f,24.2f,23.9f,22.6f, //10
                        22.4f,22.2f,22.0f,22.7f,22.5f,22.3f,22.0f,21.9f,21.8f,21.7f, //10
                        21.4f,21.2f,21.0f,20.8f,20.7f,20.6f,20.5f,20.4f              //8
                ));
        yValsTempVector.add(20.3f);

        ArrayList<Float> yValsHumVector = new ArrayList<Float>(
                Arrays.asList(
                        52f,53f,50f,48f,47f,46f,46f,45f,45f,44f,//10
                        44f,43f,43f,43f,42f,42f,42f,41f,41f,41f,//10
                        41f,40f,40f,39f,40f,40f,41f,43f,45f,46f,//10
                        47f,46f,45f,46f,46f,47f,47f,48f,48f,48f,//10
                        49f,49f,50f,50f,50f,50f,51f,51f         //8
                ));
        yValsHumVector.add(52f);

        // 49 x labels, "1" to "49".
        for (int i = 0; i < 49; i++) {
            xValsTemp.add("" + (i + 1));
        }

        // TEMPERATURE CHART
        TempMax = Collections.max(yValsTempVector);
        TempMin = Collections.min(yValsTempVector);
        TempMed = getMedia(yValsTempVector);
        TempMax = 0f;
        TempMin = 0f;
        TempMed = 0f;

        GenerateTempChart(xValsTemp, yValsTemp);

        // HUMIDITY CHART
        HumMax = Collections.max(yValsHumVector);
        HumMin = Collections.min(yValsHumVector);
        HumMed = getMedia(yValsHumVector);
        HumMax = 0f;
        HumMin = 0f;
        HumMed = 0f;

        GenerateHumChart(xValsTemp, yValsHum);

        // Shows the disconnected icons and the initial readings before any device has connected.
        updateVistaControl();

    }

    /**
     * Releases the connection in an order that keeps callbacks away from a cleared service: the
     * timer is cancelled before the service reference is set to null, because its onFinish reads
     * through that reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //program stop or shutdown

        Log.d("Destroy:" ,"Destroyed");
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
        if(isBound) {
            getApplicationContext().unbindService(mServiceConnection);
        }
        mBluetoothLeService = null;

        // These match the two registerReceiver calls in onCreate. Unregistering a receiver that is
        // not registered throws IllegalArgumentException, so the calls have to stay paired.
        unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(mReceiver);
    }

    /**
     * On return to the foreground the fourth drawer item is marked checked and the other three
     * cleared, the intent extras are reread, and a connected device is polled at once instead of
     * waiting for the timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationView.getMenu().getItem(0).setChecked(false);
        navigationView.getMenu().getItem(1).setChecked(false);
        navigationView.getMenu().getItem(2).setChecked(false);
        navigationView.getMenu().getItem(3).setChecked(true);

        // Reads the intent stored by onNewIntent, so a launch that brings this activity forward
        // delivers its new extras here.
        iGrow_h_ini=getIntent().getIntExtra("Hora_ini",0);
        iGrow_foto = getIntent().getIntExtra("Fotoperiodo",0);

        Log.d("Resume", "onResume executed");

        if(iControl.isConnected()) {
            if (myTimer != null) {
                myTimer.cancel();
            }
            // Marking a sequence as running before the read makes any configuration change made
            // meanwhile wait for the end of the chain.
            isBTSending = true;
            mBluetoothLeService.readCharacteristicWithUUID(Constants.CURRENT_DATA_CHAR);
        }

        // Set after the read is issued; the reply is handled later on the main thread, so the
        // timer at the end of that chain already uses the 2-second interval.
        refreshBTTime = 2000;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("Pause", "onPause executed");

        // Same immediate read as onResume; the interval then becomes 30 seconds, so polling
        // carries on at a slower rate while the receivers stay registered.
        if(iControl.isConnected()) {
            if (myTimer != null) {
                myTimer.cancel();
            }
            isBTSending = true;
            mBluetoothLeService.readCharacteristicWithUUID(Constants.CURRENT_DATA_CHAR);
        }
        refreshBTTime = 30000;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the first launch intent.
        setIntent(intent);
    }

    /* NAVIGATION DRAWER*/
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Only remembers the choice and closes the drawer; onDrawerClosed performs it. Returning
        // true shows the item as selected.
        selectedID = menuItem.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /* BLUETOOTH RECEIVER*/
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Only STATE_OFF changes anything: it runs the same teardown as the Bluetooth icon and
        // marks the model disconnected; the other states are just logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra gives BluetoothAdapter.ERROR, which matches no case and is
                // ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if (myTimer != null) {
                            myTimer.cancel();
                        }
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.disconnect();
                        }
                        if(isBound) {
                            getApplicationContext().unbindService(mServiceConnection);
                            isBound = false;
                        }
                        mBluetoothLeService = null;
                        // Marking the model disconnected and then calling updateVistaControl turns
                        // the Bluetooth and relay icons grey.
                        iControl.setConnected(false);
                        invalidateOptionsMenu();
                        updateVistaControl();
                        Log.d("BT", "Off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("BT", "Turning Off");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("BT", "On");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("BT", "Turning On");
                        break;
                }
            }
        }
    };

    /* SERVICE CONNECTION*/
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // The binding completes here: the service is taken from the local binder, initialised and
        // told to connect to mBLEAddress, which onActivityResult set before binding.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e("BLE", "Unable to initialize Bluetooth");
                finish();
            }
            // Automatically connects to the device upon successful start-up initialization.
            mBluetoothLeService.connect(mBLEAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Runs when the bound service is lost; the binding is dropped and the reference
            // cleared, so the next tap on the Bluetooth icon opens the device list and binds
            // again.
            if(isBound) {
                getApplicationContext().unbindService(mServiceConnection);
                isBound = false;
            }
            mBluetoothLeService = null;
            Log.d("BLE", "BLE disconnected, closing");
        }
    };

    /* GATT UPDATE RECEIVER*/
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Each result here starts the next GATT request, so only one request is ever outstanding.
        // The order is: time write, relay config read, current data read, then history registers 0
        // to 9. The last history read hands over to the poll timer or to a pending configuration
        // write; a failed read or write hands over to the poll timer.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // UUID of the characteristic the broadcast concerns; the DATA_AVAILABLE and WRITE_OK
            // branches dispatch on it.
            final String uuidCaracteristica = intent.getStringExtra("alrevel.com.igrow.CHARACTERISTIC");
            // temp and hum are filled only in the current-data branch.
            float temp=0,hum=0;

            // A connection alone starts no requests; the request sequence begins when
            // ACTION_GATT_SERVICES_DISCOVERED arrives and sendDateToDevice writes the time.
            if ("alrevel.com.igrow.ACTION_GATT_CONNECTED".equals(action)) {
                //Device connected
                iControl.setConnected(true);
                invalidateOptionsMenu();
                updateVistaControl();
            } else if ("alrevel.com.igrow.ACTION_GATT_DISCONNECTED".equals(action)) {
                //device disconnected
                Log.d("BLE", "Conexion perdida");
                iControl.setConnected(false);
                invalidateOptionsMenu();
                updateVistaControl();
            } else if ("alrevel.com.igrow.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                //device search complete
                sendDateToDevice();
            } else if ("alrevel.com.igrow.ACTION_DATA_AVAILABLE".equals(action)) {
                // Heart-rate readings come as a string extra and are only logged; every other
                // characteristic delivers its value as a byte array.
                byte[] retorno = null;

                // HEART RATE NOTIFICATIONS
                if (Constants.HEART_RATE_MEASUREMENT.equals(uuidCaracteristica)) {
                    Log.d("BLE", "HR " + intent.getStringExtra("alrevel.com.igrow.EXTRA_DATA"));
                }
                else {
                    retorno =  intent.getByteArrayExtra("alrevel.com.igrow.EXTRA_DATA");
                }

                // A read-back of the time characteristic is only logged; it is the write's
                // ACTION_WRITE_OK that moves the sequence on.
                if (Constants.TIME_PROGRAMING_CHAR.equals(uuidCaracteristica)) {
                    Log.d("BLE","TIME DATA "+ retorno.toString());
                }
                else if(Constants.RELAY_CONFIG_CHAR.equals(uuidCaracteristica)){

                    // Same layout as the one written by sendRelesConfigurationToDevice: relay 1 at
                    // bytes 0 to 8 and relay 2 at 10 to 18, times in BCD, temperatures and
                    // humidity as plain bytes. Example: byte 3 = 0x18 gives hour 18 and byte 2 =
                    // 0x30 minute 30. Bytes 1, 9, 11 and 19 are not read.
                    iControl.setAccionRele1(retorno[0]);
                    iControl.setRele1InitMinute(BCDToByte(retorno[2]));
                    iControl.setRele1InitHour(BCDToByte(retorno[3]));
                    iControl.setRele1Temp2(retorno[4]);
                    iControl.setRele1EndMinute(BCDToByte(retorno[5]));
                    iControl.setRele1EndHour(BCDToByte(retorno[6]));
                    iControl.setRele1Temp(retorno[7]);
                    iControl.setRele1Hum(retorno[8]);

                    iControl.setAccionRele2(retorno[10]);
                    iControl.setRele2InitMinute(BCDToByte(retorno[12]));
                    iControl.setRele2InitHour(BCDToByte(retorno[13]));
                    iControl.setRele2Temp2(retorno[14]);
                    iControl.setRele2EndMinute(BCDToByte(retorno[15]));
                    iControl.setRele2EndHour(BCDToByte(retorno[16]));
                    iControl.setRele2Temp(retorno[17]);
                    iControl.setRele2Hum(retorno[18]);

                    // Redraws highlights, switches and time labels. Checking a switch there for
                    // mode 0x01 can run its listener, which calls sendRelesConfigurationToDevice;
                    // as isBTSending is still true, that write is deferred to the end of the
                    // sequence.
                    updateReleConfiguration();

                    Log.d("BLE", "RELAY_CONFIG R1:" + iControl.getAccionRele1() + " R2:" + iControl.getAccionRele2());

                    // The relay configuration is read only near the start of a sequence;
                    // timer-driven polls begin at current data.
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.CURRENT_DATA_CHAR);
                }
                else if (Constants.CURRENT_DATA_CHAR.equals(uuidCaracteristica)) {
                    // Current data: bytes 0 and 1 are the relay states, bytes 2-3 and 4-5 the raw
                    // temperature and humidity as big-endian shorts (ByteBuffer's default order),
                    // byte 7 the save status. Example: bytes 0x60 0x00 give 24576, about 19.0 ºC.
                    short iRawTemp = ByteBuffer.wrap(retorno,2,2).getShort();
                    short iRawHum = ByteBuffer.wrap(retorno,4,2).getShort();
                    byte estadoGrabar = retorno[7];
                    temp = convertTemp(iRawTemp);
                    hum = convertHum(iRawHum);

                    iControl.setStatusRele1(retorno[0]);
                    iControl.setStatusRele2(retorno[1]);
                    iControl.setTemperatura(temp);
                    iControl.setHumedad(hum);

                    //Actualiza grabar
                    if(estadoGrabar==-35){
                        if(iControl.getGrabar_datos()==-120){ //Grabar pulsado para configuración temperaturas
                            createAlertDialog("Bluetooth", getString(R.string.savedCimateControl), R.drawable.ic_bt_on);
                        }

                        iControl.setGrabar_datos((byte)0);
                    }

                    Log.d("BLE", "CURRENT DATA " + retorno[0] + " " + retorno[1] + " T:" + iRawTemp + " H:" + iRawHum + " Grab:" + retorno[7]);

                    // Readings and relay icons are refreshed before the history reads begin.
                    updateVistaControl();
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.HISTORICAL_DATA0_CHAR);
                }
                else if( Constants.HISTORICAL_DATA0_CHAR.equals(uuidCaracteristica)) {
                    // HISTORICAL DATA CHARACTERISTIC 0
                    Log.d("BLE","HISTORICAL DATA 0 "+ retorno.toString());
                    // History registers 0 to 9 are read in order and each is handed to the model
                    // with its index; the charts are rebuilt only after register 9.
                    iControl.setHistoticoTempHum(retorno,0);
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.HISTORICAL_DATA1_CHAR);
                }
                else if(Constants.HISTORICAL_DATA1_CHAR.equals(uuidCaracteristica)) {
                    // HISTORICAL DATA CHARACTERISTIC 1
                    Log.d("BLE","HISTORICAL DATA 1 "+ retorno.toString());
                    iControl.setHistoticoTempHum(retorno, 1);
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.HISTORICAL_DATA2_CHAR);
                }
                else if( Constants.HISTORICAL_DATA2_CHAR.equals(uuidCaracteristica)) {
                    // HISTORICAL DATA CHARACTERISTIC 2
                    Log.d("BLE","HISTORICAL DATA 2 "+ retorno.toString());
                    iControl.setHistoticoTempHum(retorno,2);
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.HISTORICAL_DATA3_CHAR);
                }
                else if( Constants.HISTORICAL_DATA3_CHAR.equals(uuidCaracteristica)) {
                    // HISTORICAL DATA CHARACTERISTIC 3
                    Log.d("BLE", "HISTORICAL DATA 3 " + retorno.toString());
                    iControl.setHistoticoTempHum(retorno,3);
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.HISTORICAL_DATA4_CHAR);
                }
                else if( Constants.HISTORICAL_DATA4_CHAR.equals(uuidCaracteristica)) {
                    // HISTORICAL DATA CHARACTERISTIC 4
                    Log.d("BLE","HISTORICAL DATA 4 "+ retorno.toString());
                    iControl.setHistoticoTempHum(retorno,4);
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.HISTORICAL_DATA5_CHAR);
                }
                else if( Constants.HISTORICAL_DATA5_CHAR.equals(uuidCaracteristica)) {
                    // HISTORICAL DATA CHARACTERISTIC 5
                    Log.d("BLE","HISTORICAL DATA 5 "+ retorno.toString());
                    iControl.setHistoticoTempHum(retorno,5);
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.HISTORICAL_DATA6_CHAR);
                }
                else if( Constants.HISTORICAL_DATA6_CHAR.equals(uuidCaracteristica)) {
                    // HISTORICAL DATA CHARACTERISTIC 6
                    Log.d("BLE","HISTORICAL DATA 6 "+ retorno.toString());
                    iControl.setHistoticoTempHum(retorno,6);
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.HISTORICAL_DATA7_CHAR);
                }
                else if( Constants.HISTORICAL_DATA7_CHAR.equals(uuidCaracteristica)) {
                    // HISTORICAL DATA CHARACTERISTIC 7
                    Log.d("BLE","HISTORICAL DATA 7 "+ retorno.toString());
                    iControl.setHistoticoTempHum(retorno,7);
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.HISTORICAL_DATA8_CHAR);
                }
                else if( Constants.HISTORICAL_DATA8_CHAR.equals(uuidCaracteristica)) {
                    // HISTORICAL DATA CHARACTERISTIC 8
                    Log.d("BLE","HISTORICAL DATA 8 "+ retorno.toString());
                    iControl.setHistoticoTempHum(retorno,8);
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.HISTORICAL_DATA9_CHAR);
                }
                else if( Constants.HISTORICAL_DATA9_CHAR.equals(uuidCaracteristica)) {
                    // HISTORICAL DATA CHARACTERISTIC 9
                    iControl.setHistoticoTempHum(retorno,9);
                    // Register 9 closes the sequence: the charts are rebuilt, isBTSending is
                    // cleared, and then either the deferred configuration write opens a new
                    // sequence or the timer schedules the next poll.
                    updateCharts();
                    Log.d("BLE","HISTORICAL DATA 9 "+ retorno.toString());
                    isBTSending = false;
                    // isBTSending has to be false before this call, otherwise the write would be
                    // deferred again and no later step would send it.
                    if(sendRelesConf) {
                        sendRelesConfigurationToDevice();
                        sendRelesConf = false;
                    }
                    else {
                        setTimerToEmuleNotification(refreshBTTime);
                    }
                }
            }
            else if("alrevel.com.igrow.ACTION_READ_FAIL".equals(action)) {
                // Read error: the chain ends here, as after the last history read, and the next
                // one starts after refreshBTTime.
                isBTSending = false;
                setTimerToEmuleNotification(refreshBTTime);
            }
            else if("alrevel.com.igrow.ACTION_WRITE_OK".equals(action)) {
                // A confirmed time write leads to the relay configuration read; a confirmed
                // configuration write skips that read and goes straight to current data, which
                // carries the save status.
                if(Constants.TIME_PROGRAMING_CHAR.equals(uuidCaracteristica)){
                    mBluetoothLeService.readCharacteristicWithUUID(Constants.RELAY_CONFIG_CHAR);
                } else if (Constants.RELAY_CONFIG_CHAR.equals(uuidCaracteristica)) {
                        mBluetoothLeService.readCharacteristicWithUUID(Constants.CURRENT_DATA_CHAR);
                }
            }
            else if("alrevel.com.igrow.ACTION_WRITE_FAIL".equals(action)) {
                // Write error: as for a read error, polling starts again after refreshBTTime.
                isBTSending = false;
                setTimerToEmuleNotification(refreshBTTime);
            }
        }
    };

    /* ON ACTIVITY RESULT */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the device list is handled; a cancelled list leaves the
        // current state untouched.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_BLE:
                if (resultCode == RESULT_OK) {
                    // Get the device MAC address
                    mBLEAddress = data.getExtras().getString(DeviceListActivity.EXTRA_ADDRESS);
                    Log.d("Conexion BLE: ", "MAC:" + mBLEAddress);

                    // Bind the service, which starts the BLE connection. A service still bound
                    // gets no new onServiceConnected, so it is asked to connect here.
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.connect(mBLEAddress);
                    } else {
                        // BIND_AUTO_CREATE creates the service if needed; a false return leaves
                        // isBound false, so no unbind is attempted later.
                        isBound = getApplicationContext().bindService(new Intent(getApplicationContext(), BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
                    }
                }
                break;
        }
    }

    /**
     * Each action listed here has a branch in mGattUpdateReceiver; an action left out of this
     * filter never reaches the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("alrevel.com.igrow.ACTION_GATT_CONNECTED");
        intentFilter.addAction("alrevel.com.igrow.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("alrevel.com.igrow.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("alrevel.com.igrow.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("alrevel.com.igrow.ACTION_READ_FAIL");
        intentFilter.addAction("alrevel.com.igrow.ACTION_WRITE_OK");
        intentFilter.addAction("alrevel.com.igrow.ACTION_WRITE_FAIL");

        return intentFilter;
    }

    /* SERVICES NOTIFICATIONS */
    private void subscribeToNotification(String characteristic) {
        // Enables notifications for one characteristic, but only with a service reference and a
        // connected model; otherwise it does nothing.
        BluetoothGattCharacteristic gattCharacteristic;

        if (mBluetoothLeService != null) {
            if(iControl.isConnected()) {
                gattCharacteristic =
                        mBluetoothLeService.getGattCharacteristic(
                                characteristic);
                mBluetoothLeService.setCharacteristicNotification(
                        gattCharacteristic, true);
            }
        }
    }

    /**
     * Starts a one-shot countdown of iTime milliseconds; the one-second ticks do nothing and only
     * onFinish matters. When it fires, a new sequence starts at current data with isBTSending set,
     * so configuration changes made meanwhile are deferred.
     */
    private void setTimerToEmuleNotification(int iTime){

        myTimer = new CountDownTimer(iTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                return;
            }

            @Override
            public void onFinish() {
                // Poll the current data again
                isBTSending = true;
                // Teardown paths cancel this timer before clearing mBluetoothLeService, because
                // this call goes through that reference.
                mBluetoothLeService.readCharacteristicWithUUID(Constants.CURRENT_DATA_CHAR);
            }
        }.start();
    }

    /**
     * First request after service discovery: writes the phone's local time to the device. Without
     * a service, a connection or the characteristic it returns early, and then no sequence and no
     * timer are started.
     */
    private void sendDateToDevice(){
        BluetoothGattCharacteristic Char;

        if (mBluetoothLeService != null) {
            if(iControl.isConnected()) {
                Char = mBluetoothLeService.getGattCharacteristic(Constants.TIME_PROGRAMING_CHAR);
                if (Char == null){
                    return;
                }

                // Calendar months count from 0, hence the +1, and DAY_OF_WEEK runs from 1 (Sunday)
                // to 7. Each field is BCD-encoded, so 14:05:09 gives bytes 0x09, 0x05, 0x14.
                Date iFecha = new Date();
                Calendar iCal = new GregorianCalendar();
                iCal.setTime(iFecha);
               /*
                    Byte 0: segundos (0-59)
                    Byte 1: minutos (0-59)
                    Byte 2: hora (0-23)
                    Byte 3: día de la semana
                    Byte 4: día (1-31)
                    Byte 5: mes (1-12)
                    Byte 6: año (0-99)
                    Byte 7: siempre 0x01
                    Valores en BCD
                */
                byte[] Echo_Tiempo = { (byte)byteToBCD((byte) iCal.get(Calendar.SECOND)),
                        (byte)byteToBCD((byte) iCal.get(Calendar.MINUTE)),
                        (byte)byteToBCD((byte) iCal.get(Calendar.HOUR_OF_DAY)),
                        (byte)byteToBCD((byte) iCal.get(Calendar.DAY_OF_WEEK)),
                        (byte)byteToBCD((byte) iCal.get(Calendar.DAY_OF_MONTH)),
                        (byte)byteToBCD((byte) (iCal.get(Calendar.MONTH) + 1)),
                        (byte)byteToBCD((byte) (iCal.get(Calendar.YEAR) % 100)),
                        (byte)0x01};

                Char.setValue(Echo_Tiempo);
                // The write opens a sequence; its WRITE_OK leads on to the relay configuration
                // read.
                isBTSending = true;
                mBluetoothLeService.writeCharacteristic(Char);
                Log.d("BLE: ", "Time sent " + Echo_Tiempo );
            }
        }
    }

    /**
     * Packs the whole model into the 20-byte relay configuration and writes it, or, while a
     * sequence is running, only records that a write is pending. Without a service, a connection
     * or the characteristic it does nothing.
     */
    private void sendRelesConfigurationToDevice(){
        BluetoothGattCharacteristic Char;

        if (mBluetoothLeService != null) {
            if(iControl.isConnected()) {
                Char = mBluetoothLeService.getGattCharacteristic(Constants.RELAY_CONFIG_CHAR);
                if (Char == null){
                    return;
                }

                        /*  Byte 0: (Control Relé 1)
                            Byte 1: 0x00 * No usado
                            Byte 2: Minutos_on (BCD)
                            Byte 3: Horas_on (BCD)
                            Byte 4: Temperatura 2
                            Byte 5: Minutos_off (BCD)
                            Byte 6: Horas_off (BCD)
                            Byte 7: Temperatura
                            Byte 8: Humedad
                            Byte 9: 0x00

                            Byte 10: (Control Relé 2)
                            Byte 11: 0x00
                            Byte 12: Minutos_on (BCD)
                            Byte 13: Horas_on (BCD)
                            Byte 14: Temperatura 2
                            Byte 15: Minutos_off (BCD)
                            Byte 16: Horas_off (BCD)
                            Byte 17: Temperatura
                            Byte 18: Humedad
                            Byte 19: Grabar datos
                            */

                int iRHmin1 = byteToBCD((byte)iControl.getRele1InitMinute());
                // Hours and minutes go out in BCD, as in the time write: 45 minutes becomes 0x45.
                int iRHhour1 = byteToBCD((byte)iControl.getRele1InitHour());
                int iRHmin1off = byteToBCD((byte)iControl.getRele1EndMinute());
                int iRHhour1off = byteToBCD((byte)iControl.getRele1EndHour());

                int iRHmin2 = byteToBCD((byte)iControl.getRele2InitMinute());
                int iRHhour2 = byteToBCD((byte)iControl.getRele2InitHour());
                int iRHmin2off = byteToBCD((byte)iControl.getRele2EndMinute());
                int iRHhour2off = byteToBCD((byte)iControl.getRele2EndHour());

                byte[] Echo_Reles = {   (byte)iControl.getAccionRele1(),
                         (byte) 0x00,
                         (byte)iRHmin1,
                         (byte)iRHhour1,
                         (byte)iControl.getRele1Temp2(),
                         (byte)iRHmin1off,
                         (byte)iRHhour1off,
                         (byte)iControl.getRele1Temp(),
                         (byte)iControl.getRele1Hum(),
                         (byte)0x00,

                         (byte)iControl.getAccionRele2(),
                         (byte)0x00,
                         (byte)iRHmin2,
                         (byte)iRHhour2,
                         (byte)iControl.getRele2Temp2(),
                         (byte)iRHmin2off,
                         (byte)iRHhour2off,
                         (byte)iControl.getRele2Temp(),
                         (byte)iControl.getRele2Hum(),
                        iControl.getGrabar_datos()};

                Char.setValue(Echo_Reles);
                // The poll timer is cancelled in both branches, so it cannot start a read that
                // interleaves with this write or with the running sequence.
                if (myTimer != null) {
                    myTimer.cancel();
                }
                // A deferred write is not lost: at history register 9 this method runs again and
                // rebuilds the bytes from the model, so the latest settings are the ones sent.
                if(isBTSending) {
                    sendRelesConf = true;
                }
                else {
                    isBTSending = true;
                    mBluetoothLeService.writeCharacteristic(Char);
                }

                Log.d("BLE", "CRele config sent " + Echo_Reles + "G:" + iControl.getGrabar_datos() );
            }
        }
    }

    /* CONVERT BYTE TO BCD*/
    public static int byteToBCD (byte value) {
        // Tens go into the high nibble and units into the low one; division binds tighter than the
        // shift. Example: 59 gives 5 << 4 = 0x50 plus 9, so 0x59 (89 decimal). Values from 0 to 99
        // fit one byte, which covers hours, minutes, dates and two-digit years.
        int msb = value / 10 << 4;
        int lsb = value % 10;

        return msb | lsb;
    }

    /**
     * Shows the mode, switch state and times read back from the device. All buttons are greyed
     * first, so exactly one mode button ends up highlighted for modes 0x00 to 0x08.
     */
    private void updateReleConfiguration(){

        DecolorAllButtons(1);
        DecolorAllButtons(2);

        // Modes 0x00 and 0x01 both highlight the power button; the switch state tells them apart.
        switch ( iControl.getAccionRele1()){
            case 0x00:
                ChangeIconColor(Bt_on_R1);
                switch1.setChecked(false);
                setReleOptions(1);
                break;
            case 0x01:
                ChangeIconColor(Bt_on_R1);
                switch1.setChecked(true);
                setReleOptions(1);
                break;
            case 0x02:
                ChangeIconColor(Bt_auto_R1);
                setReleOptions(1);
                break;
            case 0x03:
                ChangeIconColor(Bt_repeat_R1);
                setReleOptions(1);
                break;
            case 0x04:
                ChangeIconColor(Bt_cool_R1);
                setReleOptions(1);
                break;
            case 0x05:
                ChangeIconColor(Bt_heat_R1);
                setReleOptions(1);
                break;
            case 0x06:
                ChangeIconColor(Bt_humid_R1);
                setReleOptions(1);
                break;
            case 0x07:
                ChangeIconColor(Bt_dehumid_R1);
                setReleOptions(1);
                break;
            case 0x08:
                ChangeIconColor(Bt_dualtemp_R1);
                setReleOptions(1);
                break;
        }

        switch ( iControl.getAccionRele2()){
            case 0x00:
                ChangeIconColor(Bt_on_R2);
                switch2.setChecked(false);
                setReleOptions(2);
                break;
            case 0x01:
                ChangeIconColor(Bt_on_R2);
                switch2.setChecked(true);
                setReleOptions(2);
                break;
            case 0x02:
                ChangeIconColor(Bt_auto_R2);
                setReleOptions(2);
                break;
            case 0x03:
                ChangeIconColor(Bt_repeat_R2);
                setReleOptions(2);
                break;
            case 0x04:
                ChangeIconColor(Bt_cool_R2);
                setReleOptions(2);
                break;
            case 0x05:
                ChangeIconColor(Bt_heat_R2);
                setReleOptions(2);
                break;
            case 0x06:
                ChangeIconColor(Bt_humid_R2);
                setReleOptions(2);
                break;
            case 0x07:
                ChangeIconColor(Bt_dehumid_R2);
                setReleOptions(2);
                break;
            case 0x08:
                ChangeIconColor(Bt_dualtemp_R2);
                setReleOptions(2);
                break;
        }

        // Time labels are written for both relays whatever the mode, so they are already current
        // if a timed mode is chosen later.
        textHoraIni1.setText(String.format("%02d:%02d",iControl.getRele1InitHour(),iControl.getRele1InitMinute()));
        textHoraFin1.setText(String.format("%02d:%02d",iControl.getRele1EndHour(),iControl.getRele1EndMinute()));
        textHoraIni2.setText(String.format("%02d:%02d",iControl.getRele2InitHour(),iControl.getRele2InitMinute()));
        textHoraFin2.setText(String.format("%02d:%02d",iControl.getRele2EndHour(),iControl.getRele2EndMinute()));
    }

    /**
     * Tints the given button's icon as the selected one: the blueEOS colour on API 23 and later,
     * plain blue before. It tints only this button, so DecolorAllButtons has to run first to grey
     * the others.
     */
    private void  ChangeIconColor(IconicsImageView bt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bt.getIcon().setTint(ContextCompat.getColor(this, R.color.blueEOS));

        } else{
            bt.getIcon().setTint(Color.BLUE);
        }
    }

    /**
     * Greys every mode button of relay 1 or relay 2; any other number does nothing.
     */
    private void DecolorAllButtons(int releNumber){
        if(releNumber==1) {
            Bt_auto_R1.getIcon().setTint(Color.GRAY);
            Bt_repeat_R1.getIcon().setTint(Color.GRAY);
            Bt_on_R1.getIcon().setTint(Color.GRAY);
            Bt_dualtemp_R1.getIcon().setTint(Color.GRAY);
            Bt_cool_R1.getIcon().setTint(Color.GRAY);
            Bt_heat_R1.getIcon().setTint(Color.GRAY);
            Bt_humid_R1.getIcon().setTint(Color.GRAY);
            Bt_dehumid_R1.getIcon().setTint(Color.GRAY);
        }else if(releNumber==2) {
            Bt_auto_R2.getIcon().setTint(Color.GRAY);
            Bt_repeat_R2.getIcon().setTint(Color.GRAY);
            Bt_on_R2.getIcon().setTint(Color.GRAY);
            Bt_dualtemp_R2.getIcon().setTint(Color.GRAY);
            Bt_cool_R2.getIcon().setTint(Color.GRAY);
            Bt_heat_R2.getIcon().setTint(Color.GRAY);
            Bt_humid_R2.getIcon().setTint(Color.GRAY);
            Bt_dehumid_R2.getIcon().setTint(Color.GRAY);
        }
    }

    /**
     * Redraws connection, readings and relay status from the model, then rebuilds both relays'
     * widgets. Temperatures below -40 ºC and humidity below 0 % show as dashes; otherwise 23.46
     * shows as 23.5ºC and 47.6 as 48%, with the default locale's decimal separator.
     */
    private void updateVistaControl(){

        if (iControl.isConnected()){
            icon_bt.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_bt_on));

        }
        else{
            icon_bt.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_bt_off));
            iconRele1.setImageResource(R.drawable.ic_power_gray);
            iconRele2.setImageResource(R.drawable.ic_power_gray);
        }

        if(iControl.getTemperatura()<-40){
            textTemp.setText("--ºC");
        }else{
            textTemp.setText(String.format("%.1f",iControl.getTemperatura())+"ºC");
        }

        if(iControl.getHumedad()<0){
            textHum.setText("--%");
        }else{
            textHum.setText(String.format("%.0f",iControl.getHumedad())+"%");
        }

        // While connected, any non-zero status byte shows the relay as on.
        if(iControl.getStatusRele1()==0 || !iControl.isConnected()){
            iconRele1.setImageResource(R.drawable.ic_power_gray);
        }
        else{
            iconRele1.setImageResource(R.drawable.ic_power_green);
        }

        if(iControl.getStatusRele2()==0 || !iControl.isConnected()){
            iconRele2.setImageResource(R.drawable.ic_power_gray);
        }
        else{
            iconRele2.setImageResource(R.drawable.ic_power_green);
        }

        setReleOptions(1);
        setReleOptions(2);
    }

    /**
     * Shows only the widgets of the relay's current mode: everything is hidden first, then
     * 0x00/0x01 show the switch, 0x02/0x03 the two times, 0x04 to 0x07 the setpoint with its
     * arrows, and 0x08 the day/night temperatures with their times. Any other code leaves the
     * relay's controls hidden.
     */
    private void setReleOptions(int relenumber){

        if(relenumber==1){
            hideRele1All();
            switch(iControl.getAccionRele1()) {
                case 0x00:
                case 0x01:
                    textSalida1.setText(R.string.rel_1);
                    textModo.setVisibility(View.VISIBLE);
                    switch1.setVisibility(View.VISIBLE);
                    textModo.setText(R.string.modoManual);
                    break;
                case 0x02: //AUTOMÁTICO
                case 0x03: //REPETIDOR
                    textSalida1.setText(R.string.rel_1);
                    textHoraIni1.setVisibility(View.VISIBLE);
                    textInicio1.setVisibility(View.VISIBLE);
                    textHoraFin1.setVisibility(View.VISIBLE);
                    textFin1.setVisibility(View.VISIBLE);
                    textHoraIni1.setText(String.format("%02d:%02d",iControl.getRele1InitHour(),iControl.getRele1InitMinute()));
                    textHoraFin1.setText(String.format("%02d:%02d",iControl.getRele1EndHour(),iControl.getRele1EndMinute()));
                    // Modes 0x02 and 0x03 share the two time fields; only their captions differ
                    // (start and end time versus on time and off time).
                    if(iControl.getAccionRele1()==0x02) {
                        textInicio1.setText(R.string.Hora_inicio);
                        textFin1.setText(R.string.Hora_fin);
                    }else if(iControl.getAccionRele1()==0x03){
                        textInicio1.setText(R.string.Tiempo_encendido);
                        textFin1.setText(R.string.Tiempo_apagado);
                    }
                    break;
                case 0x04://Refrigeración
                case 0x05://Calefacción
                case 0x06://Humidificación
                case 0x07://Deshumidificación
                    textSalida1.setText(R.string.rel_1);
                    textModo.setVisibility(View.VISIBLE);
                    textTempHum.setVisibility(View.VISIBLE);
                    btMas.setVisibility(View.VISIBLE);
                    btMenos.setVisibility(View.VISIBLE);
                    // Cooling and heating show the temperature setpoint; humidifying and
                    // dehumidifying show the humidity setpoint.
                    if(iControl.getAccionRele1()==0x04) {
                        textModo.setText(R.string.Modo_refrigeracion);
                        textTempHum.setText(iControl.getRele1Temp() + "ºC");
                    }else if(iControl.getAccionRele1()==0x05) {
                        textModo.setText(R.string.Modo_calefaccion);
                        textTempHum.setText(iControl.getRele1Temp() + "ºC");
                    }else if(iControl.getAccionRele1()==0x06){
                        textModo.setText(R.string.Modo_humidificacion);
                        textTempHum.setText(iControl.getRele1Hum() + "%");
                    }else if(iControl.getAccionRele1()==0x07) {
                        textModo.setText(R.string.Modo_dehumidificacion);
                        textTempHum.setText(iControl.getRele1Hum() + "%");
                    }
                    break;
                // Mode 0x08 uses its own relay caption and shows Temp as the day value and Temp2
                // as the night value, with clock and thermometer icons in place of the start and
                // end captions.
                case 0x08://control total Ventilación
                    textSalida1.setText(R.string.rel1_cal);
                    textHoraIni1.setText(String.format("%02d:%02d",iControl.getRele1InitHour(),iControl.getRele1InitMinute()));
                    textHoraFin1.setText(String.format("%02d:%02d",iControl.getRele1EndHour(),iControl.getRele1EndMinute()));
                    textTempDia1.setText(iControl.getRele1Temp()+"ºC");
                    textTempNoche1.setText(iControl.getRele1Temp2()+"ºC");
                    showRele1Mode8();
                    break;
            }
        }else if(relenumber==2){
            hideRele2All();
            switch(iControl.getAccionRele2()) {
                case 0x00:
                case 0x01:
                    textSalida2.setText(R.string.rel_2);
                    switch2.setVisibility(View.VISIBLE);
                    textModo2.setVisibility(View.VISIBLE);
                    textModo2.setText(R.string.modoManual);
                    break;
                case 0x02: //AUTOMÁTICO
                case 0x03: //REPETIDOR
                    textSalida2.setText(R.string.rel_2);
                    textHoraIni2.setVisibility(View.VISIBLE);
                    textHoraFin2.setVisibility(View.VISIBLE);
                    textInicio2.setVisibility(View.VISIBLE);
                    textFin2.setVisibility(View.VISIBLE);

                    textHoraIni2.setText(String.format("%02d:%02d",iControl.getRele2InitHour(),iControl.getRele2InitMinute()));
                    textHoraFin2.setText(String.format("%02d:%02d",iControl.getRele2EndHour(),iControl.getRele2EndMinute()));
                    if(iControl.getAccionRele2()==0x02){
                        textInicio2.setText(R.string.Hora_inicio);
                        textFin2.setText(R.string.Hora_fin);
                    }else if(iControl.getAccionRele2()==0x03){
                        textInicio2.setText(R.string.Tiempo_encendido);
                        textFin2.setText(R.string.Tiempo_apagado);
                    }
                    break;
                case 0x04://Refrigeración
                case 0x05://Calefacción
                case 0x06://Humidificación
                case 0x07://Deshumidificación
                    textSalida2.setText(R.string.rel_2);
                    textModo2.setVisibility(View.VISIBLE);
                    textTempHum2.setVisibility(View.VISIBLE);
                    btMas2.setVisibility(View.VISIBLE);
                    btMenos2.setVisibility(View.VISIBLE);
                    if(iControl.getAccionRele2()==0x04) {
                        textModo2.setText(R.string.Modo_refrigeracion);
                        textTempHum2.setText(iControl.getRele2Temp() + "ºC");
                    }else if(iControl.getAccionRele2()==0x05) {
                        textModo2.setText(R.string.Modo_calefaccion);
                        textTempHum2.setText(iControl.getRele2Temp() + "ºC");
                    }else if(iControl.getAccionRele2()==0x06){
                        textModo2.setText(R.string.Modo_humidificacion);
                        textTempHum2.setText(iControl.getRele2Hum() + "%");
                    }else if(iControl.getAccionRele2()==0x07) {
                        textModo2.setText(R.string.Modo_dehumidificacion);
                        textTempHum2.setText(iControl.getRele2Hum() + "%");
                    }
                    break;
                case 0x08://control total Ventilación
                    textSalida2.setText(R.string.rel2_vent);
                    textHoraIni2.setText(String.format("%02d:%02d",iControl.getRele2InitHour(),iControl.getRele2InitMinute()));
                    textHoraFin2.setText(String.format("%02d:%02d",iControl.getRele2EndHour(),iControl.getRele2EndMinute()));
                    textTempDia2.setText(iControl.getRele2Temp()+"ºC");
                    textTempNoche2.setText(iControl.getRele2Temp2()+"ºC");
                    showRele2Mode8();
                    break;
            }
        }
    }

    /**
     * Rebuilds both charts from the model's 48 history registers, ordered so the oldest reading
     * sits on the left and the current half-hour slot on the right. Temperatures of -40 ºC or less
     * and humidity of 0 or less are left out of both the curves and the statistics.
     */
    private void updateCharts() {

        Date now = new Date();// Make a Date object.
        Calendar calendario = new GregorianCalendar();
        calendario.setTime(now);
        int ihora,iminutos,inicio;
        iminutos = calendario.get(Calendar.MINUTE);
        ihora = calendario.get(Calendar.HOUR_OF_DAY);
        // Index of the current half-hour slot
        inicio = ihora*2;
        if( iminutos>=30){
            inicio++;
        }

        ArrayList<String> xValsTemp = new ArrayList<String>();
        ArrayList<Entry> yValsTemp = new ArrayList<Entry>();
        ArrayList<Entry> yValsHum = new ArrayList<Entry>();

        ArrayList<Float> yValsTempVector = new ArrayList<Float>();
        ArrayList<Float> yValsHumVector = new ArrayList<Float>();

        int x=0;


        //TENGO QUE CONTEMPLAR LOS -45º
        for (int i = 0; i < 48; i++) {
            // The statistics use every valid register regardless of its slot.
            if(iControl.getHistoticoTempRegister(i) > -40)
                yValsTempVector.add(iControl.getHistoticoTempRegister(i));
        }

        for (int i = 0; i < 48; i++) {
            if(iControl.getHistoticoHumRegister(i) > 0)
                yValsHumVector.add(iControl.getHistoticoHumRegister(i));
        }


        for (int i = 0; i < 48; i++) {
            xValsTemp.add("" + (i + 1));
        }

        // Before half past the curve shifts one place right, so its last point lands on x = 48
        // instead of 47.
        if(iminutos<30)
            x++;

        // Oldest registers first: from the slot after the current one to the end, then from the start up to now
        for (int i = inicio+1; i < 48 ; i++) {
            if(iControl.getHistoticoTempRegister(i) > -40) {
                yValsTemp.add(new Entry(iControl.getHistoticoTempRegister(i), x));
            }
            if(iControl.getHistoticoHumRegister(i) > 0) {
                yValsHum.add(new Entry(iControl.getHistoticoHumRegister(i), x));
            }
            x++;
        }
        for (int i = 0; i <= inicio; i++) {
            if(iControl.getHistoticoTempRegister(i) > -40) {
                yValsTemp.add(new Entry(iControl.getHistoticoTempRegister(i), x));
            }
            if(iControl.getHistoticoHumRegister(i) > 0) {
                yValsHum.add(new Entry(iControl.getHistoticoHumRegister(i), x));
            }
            x++;
        }
        // With this extra label the axis has 49 labels, indices 0 to 48, so the shifted curve's
        // last point still has one.
        xValsTemp.add(""+(48));

        // Collections.max and min throw on an empty list and the mean would be 0/0 = NaN, so with
        // no valid history the current reading is used as the single value.
        if( yValsTempVector.size() == 0 ){
            yValsTempVector.add(iControl.getTemperatura());

        }
        if( yValsHumVector.size() == 0 ){
            yValsHumVector.add(iControl.getHumedad());
        }

        // TEMPERATURE CHART
        TempMax = Collections.max(yValsTempVector);
        TempMin = Collections.min(yValsTempVector);
        TempMed = getMedia(yValsTempVector);

        GenerateTempChart(xValsTemp, yValsTemp);

        // HUMIDITY CHART
        HumMax = Collections.max(yValsHumVector);
        HumMin = Collections.min(yValsHumVector);
        HumMed = getMedia(yValsHumVector);

        GenerateHumChart(xValsTemp, yValsHum);
    }

    /**
     * Configures the temperature chart and replaces its data with one dataset built from the given
     * labels and entries. TempMax, TempMin and TempMed must be set before the call, because the
     * legend label, the axis range and the point formatter all read them.
     */
    private void GenerateTempChart(ArrayList<String> xValsTemp, ArrayList<Entry> yValsTemp ) {
        ValueFormatter Maxminformater = new MyMaxMinValueFormatter(TempMax, TempMin);

        XAxis xAxis = chartTemp.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelsToSkip(1);

        // Computed from the clock at draw time, so the labels follow the current hour. Only
        // indices with index % 4 == 2 get a label; index 48 is the current slot and each step back
        // is half an hour. Example at 13:40: index 46 gives (46-48)/2 + 13 + 1 = 13h, and index 2
        // gives -23 + 14 = -9, plus 24, so 15h.
        xAxis.setValueFormatter(new XAxisValueFormatter() {
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {

                int ihora,iminutos,valort;
                Date now = new Date();// Make a Date object.
                Calendar calendario = new GregorianCalendar();
                calendario.setTime(now);

                iminutos = calendario.get(Calendar.MINUTE);
                ihora = calendario.get(Calendar.HOUR_OF_DAY);

                // Label every second hour with the hour of that slot
                if(index%4==2) {
                    valort=((index-48)/2)+ihora;
                    if(iminutos>=30){
                        valort++;
                    }

                    if( valort < 0 ){
                        valort += 24 ;
                    }

                    return "" +  valort+"h";
                }else{
                    return "";
                }


            }
        });

        YAxis leftAxis = chartTemp.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawZeroLine(false);

        YAxis rightAxis = chartTemp.getAxisRight();
        rightAxis.setDrawGridLines(true);
        rightAxis.setDrawZeroLine(true);
        rightAxis.setZeroLineColor(ContextCompat.getColor(this, R.color.blueEOSDark));
        // The cast truncates before the margin is added: a maximum of 24.9 gives a top of 26, and
        // a minimum of 20.1 a bottom of 18.
        rightAxis.setAxisMaxValue((int)TempMax+2);
        rightAxis.setAxisMinValue((int)TempMin-2);

        chartTemp.getAxisLeft().setEnabled(false);


        // Screens 480 px wide or less get the shorter description and legend text.
        if(pixels<=480)
            chartTemp.setDescription("Temp.(ºC)");
        else
            chartTemp.setDescription(getString(R.string.temperatura_c));

        chartTemp.getPaint(LineChart.PAINT_DESCRIPTION).setTextAlign(Paint.Align.LEFT);
        // displayDensity is the density scale, so the offset is 10 dp. Example: 30 px at density 3.
        chartTemp.setDescriptionPosition(20f,10f*displayDensity);
        chartTemp.setDescriptionTextSize(12f);

        chartTemp.setBackgroundColor(Color.WHITE);
        chartTemp.setDrawGridBackground(false);

        // legend
        Legend l = chartTemp.getLegend();
        l.setFormSize(20f);
        l.setForm(Legend.LegendForm.LINE);
        l.setXEntrySpace(10f);
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yValsTemp, "DataSet 1");

        // The legend label carries the statistics with one decimal, for example "Temp (Max: 24.9
        // Min: 20.1 Med: 22.3)".
        if(pixels<=480)
            set1.setLabel("Temp (Max: " + String.format("%.1f",TempMax) + " Min: " +  String.format("%.1f",TempMin) + " Med: " + String.format("%.1f",TempMed) + ")" );
        else
            set1.setLabel("Temperatura (Max: " + String.format("%.1f",TempMax) + " Min: " +  String.format("%.1f",TempMin) + " Med: " + String.format("%.1f",TempMed) + ")" );
        set1.setColor(Color.rgb(253, 143, 158));
        set1.setCircleColor(Color.rgb(253, 143, 158));
        set1.setCircleRadius(1f);
        set1.setDrawCircles(true);
        set1.setDrawCubic(true);
        set1.setLineWidth(2f);
        set1.setDrawCircleHole(false);

        set1.setValueTextColor(Color.RED);
        set1.setValueTextSize(12f);
        // The dataset is tied to the right axis, the only one enabled, whose range was set above.
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.setValueFormatter(Maxminformater);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xValsTemp, dataSets);

        // set data
        chartTemp.setData(data);
        // Highlighting is turned off on the data object just set, since each call replaces the
        // data; invalidate then redraws the chart.
        chartTemp.getData().setHighlightEnabled(false);
        chartTemp.invalidate();

    }

    /**
     * Same setup as GenerateTempChart, for humidity: a blue curve, the Hum statistics and a right
     * axis from (int)HumMin-2 to (int)HumMax+2, so extremes of 39 and 53 give an axis from 37 to
     * 55.
     */
    private void GenerateHumChart(ArrayList<String> xValsTemp, ArrayList<Entry> yValsHum ) {
        ValueFormatter Maxminformater = new MyMaxMinHumValueFormatter(HumMax, HumMin);

        XAxis xAxis = chartHum.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelsToSkip(1);

        // Same clock-based hour labels as the temperature chart, so both x axes show the same
        // hours.
        xAxis.setValueFormatter(new XAxisValueFormatter() {
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {

                int ihora,iminutos,valort;
                Date now = new Date();// Make a Date object.
                Calendar calendario = new GregorianCalendar();
                calendario.setTime(now);

                iminutos = calendario.get(Calendar.MINUTE);
                ihora = calendario.get(Calendar.HOUR_OF_DAY);

                // Label every second hour with the hour of that slot
                if(index%4==2) {
                    valort=((index-48)/2)+ihora;
                    if(iminutos>=30){
                        valort++;
                    }

                    if( valort < 0 ){
                        valort += 24 ;
                    }

                    return "" +  valort+"h";
                }else{
                    return "";
                }


            }
        });

        YAxis leftAxis = chartHum.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawZeroLine(false);

        YAxis rightAxis = chartHum.getAxisRight();
        rightAxis.setDrawGridLines(true);
        rightAxis.setDrawZeroLine(true);
        rightAxis.setZeroLineColor(ContextCompat.getColor(this, R.color.blueEOSDark));
        rightAxis.setAxisMaxValue((int)HumMax+2);
        rightAxis.setAxisMinValue((int)HumMin-2);

        chartHum.getAxisLeft().setEnabled(false);


        if(pixels<=480)
            chartHum.setDescription("Hum.(%)");
        else
            chartHum.setDescription(getString(R.string.humedad_h));

        chartHum.getPaint(LineChart.PAINT_DESCRIPTION).setTextAlign(Paint.Align.LEFT);
        chartHum.setDescriptionPosition(20f,10f*displayDensity);
        chartHum.setDescriptionTextSize(12f);

        chartHum.setBackgroundColor(Color.WHITE);
        chartHum.setDrawGridBackground(false);

        // legend
        Legend l = chartHum.getLegend();
        l.setFormSize(20f);
        l.setForm(Legend.LegendForm.LINE);
        l.setXEntrySpace(10f);
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yValsHum, "DataSet 1");
        if(pixels<=480)
            set1.setLabel("Hum (Max: " + String.format("%.1f",HumMax) + " Min: " +  String.format("%.1f",HumMin) + " Med: " + String.format("%.1f",HumMed) + ")" );
        else
            set1.setLabel("Humedad (Max: " + String.format("%.1f",HumMax) + " Min: " +  String.format("%.1f",HumMin) + " Med: " + String.format("%.1f",HumMed) + ")" );
        set1.setColor(Color.rgb(0, 0, 158));
        set1.setCircleColor(Color.rgb(0, 0, 158));
        set1.setCircleRadius(1f);
        set1.setDrawCircles(true);
        set1.setDrawCubic(true);
        set1.setLineWidth(2f);
        set1.setDrawCircleHole(false);

        set1.setValueTextColor(Color.BLUE);
        set1.setValueTextSize(12f);
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.setValueFormatter(Maxminformater);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the data sets
        LineData data = new LineData(xValsTemp, dataSets);

        // set data
        chartHum.setData(data);
        chartHum.getData().setHighlightEnabled(false);
        chartHum.invalidate();

    }
    /* MEDIA ARRAYLIST FLOAT*/
    private float getMedia(ArrayList<Float> listado){
        // Float arithmetic mean: 20, 21 and 25 give 22. An empty list gives 0/0, which is NaN, so
        // updateCharts passes only non-empty lists.
        float sumatoria=0;
        float media;

        for(int i=0;i<listado.size();i++){
            sumatoria+=listado.get(i);
        }

        media= sumatoria/listado.size();
        return media;
    }
/*
* VALUE FORMATER*/
    public class MyYAxisValueFormatter implements YAxisValueFormatter {

        /**
         * Grouped pattern with no fraction digits: 1234.6 prints as 1,235, using the locale's
         * grouping separator and DecimalFormat's half-even rounding.
         */
        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("###,###,###,###");
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return mFormat.format(value);
        }

    }

    /**
     * Receives the temperature extremes when the chart is built; a new instance is made on every
     * rebuild, so it compares against the current TempMax and TempMin.
     */
    public class MyMaxMinValueFormatter implements ValueFormatter {

        private float mMax, mMin;
        private DecimalFormat mFormat;

        public MyMaxMinValueFormatter(float max, float min) {
            mFormat = new DecimalFormat("###,###,###,##0.0");
            mMax = max;
            mMin = min;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler){
            if (value == mMax || value == mMin) {
                return "";
            } else {
                return "";
            }
        }
    }

    /**
     * Humidity counterpart, built from HumMax and HumMin on each rebuild.
     */
    public class MyMaxMinHumValueFormatter implements ValueFormatter {

        private float mMax, mMin;
        private DecimalFormat mFormat;

        public MyMaxMinHumValueFormatter(float max, float min) {
            mFormat = new DecimalFormat("###,###,###,###");
            mMax = max;
            mMin = min;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler){
            if (value == mMax || value == mMin) {
                return "";
            } else {
                return "";
            }
        }
    }

    /**
     * High nibble times ten plus low nibble. Masking with 0xF0 first keeps sign extension out for
     * bytes above 0x7F: 0x59 gives 59, and 0x99, which is -103 as a Java byte, still gives 99.
     */
    public static int BCDToByte (byte value) {
        int msb = ((value & 0xF0) >> 4)*10;
        int lsb = value & 0x0F;

        return msb + lsb;
    }

    /**
     * Shows the mode 0x08 controls of relay 1; setReleOptions calls it after hideRele1All, so
     * everything not listed here stays hidden.
     */
    private void showRele1Mode8(){
        textTempDia1.setVisibility(View.VISIBLE);
        textTempNoche1.setVisibility(View.VISIBLE);
        textHoraIni1.setVisibility(View.VISIBLE);
        textHoraFin1.setVisibility(View.VISIBLE);
        icon_temp1_R1.setVisibility(View.VISIBLE);
        icon_temp2_R1.setVisibility(View.VISIBLE);
        icon_hora1_R1.setVisibility(View.VISIBLE);
        icon_hora2_R1.setVisibility(View.VISIBLE);
    }

    /**
     * Relay 2 counterpart of showRele1Mode8, called after hideRele2All.
     */
    private void showRele2Mode8(){
        textTempDia2.setVisibility(View.VISIBLE);
        textTempNoche2.setVisibility(View.VISIBLE);
        textHoraIni2.setVisibility(View.VISIBLE);
        textHoraFin2.setVisibility(View.VISIBLE);
        icon_temp1_R2.setVisibility(View.VISIBLE);
        icon_temp2_R2.setVisibility(View.VISIBLE);
        icon_hora1_R2.setVisibility(View.VISIBLE);
        icon_hora2_R2.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps each widget's space in the layout, so switching modes does not shift the
     * rest of the screen. textSalida1 is left visible because every mode sets that caption.
     */
    private void hideRele1All(){
        textTempDia1.setVisibility(View.INVISIBLE);
        textTempNoche1.setVisibility(View.INVISIBLE);
        textModo.setVisibility(View.INVISIBLE);
        textHoraIni1.setVisibility(View.INVISIBLE);
        textHoraFin1.setVisibility(View.INVISIBLE);
        textInicio1.setVisibility(View.INVISIBLE);
        textFin1.setVisibility(View.INVISIBLE);
        icon_temp1_R1.setVisibility(View.INVISIBLE);
        icon_temp2_R1.setVisibility(View.INVISIBLE);
        btMas.setVisibility(View.INVISIBLE);
        btMenos.setVisibility(View.INVISIBLE);
        switch1.setVisibility(View.INVISIBLE);
        textTempHum.setVisibility(View.INVISIBLE);
        icon_hora1_R1.setVisibility(View.INVISIBLE);
        icon_hora2_R1.setVisibility(View.INVISIBLE);
    }

    /**
     * Relay 2 counterpart of hideRele1All, with the same INVISIBLE choice.
     */
    private void hideRele2All(){
        textTempDia2.setVisibility(View.INVISIBLE);
        textTempNoche2.setVisibility(View.INVISIBLE);
        textModo2.setVisibility(View.INVISIBLE);
        textHoraIni2.setVisibility(View.INVISIBLE);
        textHoraFin2.setVisibility(View.INVISIBLE);
        textInicio2.setVisibility(View.INVISIBLE);
        textFin2.setVisibility(View.INVISIBLE);
        icon_temp1_R2.setVisibility(View.INVISIBLE);
        icon_temp2_R2.setVisibility(View.INVISIBLE);
        btMas2.setVisibility(View.INVISIBLE);
        btMenos2.setVisibility(View.INVISIBLE);
        switch2.setVisibility(View.INVISIBLE);
        textTempHum2.setVisibility(View.INVISIBLE);
        icon_hora1_R2.setVisibility(View.INVISIBLE);
        icon_hora2_R2.setVisibility(View.INVISIBLE);
    }

    /**
     * Non-cancelable dialog to choose 15 to 35 ºC for one relay (relenumber) and one period
     * (dianoche 1 stores Temp, 2 stores Temp2). Only the set button changes the model; it then
     * refreshes both relays' widgets and sends the configuration.
     */
    private void showAlertDialogPickerTemperaturas(final int relenumber, final int dianoche){
        //custom dialog
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.temperatura_picker_layout);
        d.setCancelable(false);
        Button cancelButton = d.findViewById(R.id.button_cancel);
        Button setButton = d.findViewById(R.id.button_set);
        final myNumberPicker np = d.findViewById(R.id.numberPicker);
        // sets the range of the number picker
        np.setMaxValue(35);
        np.setMinValue(15);

        if(relenumber==1 && dianoche==1) {
            np.setValue(iControl.getRele1Temp());
        }else if(relenumber==1 && dianoche==2) {
            np.setValue(iControl.getRele1Temp2());
        }else if(relenumber==2 && dianoche==1) {
            np.setValue(iControl.getRele2Temp());
        }else if(relenumber==2 && dianoche==2) {
            np.setValue(iControl.getRele2Temp2());
        }
        // Without wrapping, scrolling stops at 15 and 35 instead of jumping to the other end.
        np.setWrapSelectorWheel(false);
        // This does not allow the keyboard to activate to change values
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Labels for 15..35 ºC
        String[] nums = new String[21];
        // setDisplayedValues needs at least max - min + 1 = 21 entries; entry i labels the value
        // 15 + i, so 22 shows as "22 ºC".
        for(int i=0; i<nums.length; i++)
            nums[i] = Integer.toString(i+15)+" ºC";

        np.setDisplayedValues(nums);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(relenumber==1 && dianoche==1) {
                    iControl.setRele1Temp(np.getValue());
                }else if(relenumber==1 && dianoche==2) {
                    iControl.setRele1Temp2(np.getValue());
                }else if(relenumber==2 && dianoche==1) {
                    iControl.setRele2Temp(np.getValue());
                }else if(relenumber==2 && dianoche==2) {
                    iControl.setRele2Temp2(np.getValue());
                }
                setReleOptions(1);
                setReleOptions(2);

                sendRelesConfigurationToDevice();

                d.dismiss();
            }
        });
        d.show();

    }
    /**
     * Shows a message that only its OK button closes; the button's handler is empty because
     * AlertDialog buttons dismiss the dialog themselves.
     */
    private void createAlertDialog(String titulo, String info, int icono) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this, R.style.myDialogTheme);
        dialogo.setTitle(titulo)
                .setMessage(info)
                .setCancelable(false)
                .setIcon(icono)
                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialogo.create().show();
    }

    /* RAW SENSOR VALUE TO ºC */
    private float convertTemp(short iRaw){
        // Masking with 0xFFFF reads the short as unsigned, so 0 to 65535 map linearly onto -46.85
        // to about 128.87 ºC. Example: 24576 gives 0.375 × 175.72 - 46.85 ≈ 19.0 ºC.
        return (iRaw&0xFFFF) / 65536.0f * 175.72f + -46.85f;
    }

    /* RAW SENSOR VALUE TO % */
    private float convertHum(short iRaw){
        // Same unsigned scaling onto -6 to about 119 %: raw 32768 gives 0.5 × 125 - 6 = 56.5 %.
        // Results below 0 are shown as dashes by updateVistaControl.
        return (iRaw&0xFFFF) / 65536.0f * 125.0f + -6.0f;
    }

}
