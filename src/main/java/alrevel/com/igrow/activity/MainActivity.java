package alrevel.com.igrow.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Botanico;
import alrevel.com.igrow.modelo.Control;
import alrevel.com.igrow.modelo.Cultivos;
import alrevel.com.igrow.modelo.Luminaria;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
						FragmentCultAva.onFragmentCultAvaListener, FragmentCultExp.onFragmentCultExpListener,
						FragmentCultSim.onFragmentCultSimListener,GoogleApiClient.ConnectionCallbacks{

    private int selectedID;
    private AddressResultReceiver mResultReceiver;
    private Location mLastLocation;
	private boolean isBtConnected=false;
   	private long Tmili;
	Calendar c = Calendar.getInstance();

   	//Variables
	private List<String> Mensajes;
	private InputStream fwStream;
	private boolean Factory_settings;
	private boolean Async_mode;
	private boolean Winter_mode;
    private boolean BT_protected;
    private boolean BT_lighthide;
	private int next_mensaje;
	private int num_paquete;
	private byte fwByteArray;

	//Objetos
	private EspecieListAdapter list_adapter;
	private FileListAdapter list_adapter_file;
    private ProgressDialog progress;
    private ProgressDialog progressEnvio;
    private Luminaria iGrow;
    private Luminaria iGrowCopy;
    private Control iControl;
	private GoogleApiClient mGoogleApiClient;
    private NavigationView navigationView;
    private TextView textTemp;
    private ImageView imageEOS;
	private ScheduledExecutorService scheduler;
    Handler bluetoothIn;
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
     * Renaming this file name leaves settings already saved under the old name out of reach.
     */
    public static final String PREFERENCES = "MyPrefFile";

	/**************************************************************/

	final int handlerState = 0;
    private boolean updateHoraFlag = false;
    private boolean borraEventosFlag = false;
    private boolean pararCultivoFlag = false;
    private boolean recibeDatos = true;
    private boolean EOTsent = false;
    private boolean config_sent = false;
    private boolean cambiando_modelo = false;
    private StringBuilder recDataString = new StringBuilder();
    private boolean enviando_datos = false;
    private boolean actualizando_fw = false;
	private boolean allowFWupdate = true;
	private int tapsOnEOS = 0;
	private long timeInMillis = 0L;
    private boolean desconexion_comando_a = false; //Desconexión pedida desde ajustes
    private boolean desconexion_comando_r = false; //Desconexión pedida por reset de fábrica
    private String fileSelected;
    private boolean mAddressRequested = false;
    private String mAddressOutput = "";
    final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 102;

    private Botanico mBotanico = null;
    private Cultivos mCultivos = null;

    /**
     * Request codes and mode values share numbers (1 is both a secure-connect request and the
     * advanced mode), so compare each only against its own kind.
     */
    private static final int CONTROL_RELES=3,REQUEST_ACTIVITY_PREFERENCES=2,REQUEST_CONNECT_DEVICE_SECURE=1, MODO_SIMPLE=0, MODO_AVANZADO=1, MODO_EXPERIMENTAL=2;

	//VARIABLES PARA COMUNICACIÓN BLUETOOTH
	BluetoothAdapter myBluetooth = null;
	BluetoothSocket btSocket = null;
    /**
     * Standard Serial Port Profile UUID; the remote module must offer SPP for an RFCOMM socket
     * with this UUID to connect.
     */
    static final UUID myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private int buffKey=0;

    private String mBTAddress=null;

    public MainActivity(){
    }

    @Override
    public void onBackPressed() {

        // The task is moved to the background and the activity is not finished, so its fields,
        // including the Bluetooth socket, survive the back key.
        moveTaskToBack(true);   //Típica forma de dejar al usuario en HOME
    }

    private final BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // Runs for every ACL disconnect, before the message is chosen, so the UI shows
                // disconnected whatever the cause.
                changeToDisconnectedState();
                Log.i("VCR:ACL_DISCONNECTED", "Desconexión real");
                // Only one cause is reported per disconnect, with the settings flag checked first.
                // Each flag is cleared once shown so the next loss is not misreported. If both are
                // set, the reset flag stays set until a later disconnect.
                if (desconexion_comando_a) {
                    desconexion_comando_a = false;
                    createAlertDialog("Bluetooth", getString(R.string.conexion_bt_terminada_por_ajustes), R.drawable.ic_bt_on);
                } else if (desconexion_comando_r) {
                    desconexion_comando_r = false;
                    createAlertDialog("Bluetooth", getString(R.string.conexion_bt_terminada_por_reset_fabrica), R.drawable.ic_bt_on);
                } else {
                    createAlertDialog("Bluetooth", getString(R.string.conexion_bt_perdida), R.drawable.ic_bt_on);
                }
                // The send dialog exists only once a transfer has started. It is closed here so it
                // does not stay on screen after the link drops.
                if(progressEnvio != null)
                    progressEnvio.dismiss();
            }
        }
    };

}
