package alrevel.com.igrow.activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.os.CountDownTimer;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Botanico;
import alrevel.com.igrow.modelo.Luminaria;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Time;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the Bluetooth link and the decoded iGrow state. Message sending and firmware upload share
 * myTimer, next_mensaje and progressEnvio.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentCultAva.onFragmentCultAvaListener,FragmentCultExp.onFragmentCultExpListener, FragmentCultSim.onFragmentCultSimListener,
        GoogleApiClient.ConnectionCallbacks {

    BluetoothSocket btSocket = null;                                            // Es el socket que se utiliza para conectarse a la iGrow por BT

    private Botanico mBotanico = null;                                          //Estructura con los datos de todos los cultivos soportados por la app
    private Luminaria iGrow,iGrowCopy = null;                                                 //Información de la iGrow
    private boolean enviando_datos = false;                                     //Flag para indicar que se están enviando datos a la iGrow
    private boolean actualizando_fw = false;                                    //Flag para indicar que se está actualizando el firmware de la iGrow
    private boolean EOTsent = false;

    private List<String> Mensajes;
    private int next_mensaje;
    private CountDownTimer myTimer;
    private ProgressDialog progressEnvio;
    private long Tmili;
    private InputStream fwStream;
    private int num_paquete;
    



    private void decodeEventsJanusPhobosDeimos(String programacionDia) {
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

            // Each command is fixed width: char 3 is the mode letter, 5-8 the time as HHMM, 10-12
            // the colours, 14-16 the pulse frequency, 18-21 the type padded with spaces, and 22-23
            // the crop number or UVC tag. Shorter entries throw StringIndexOutOfBoundsException.
            String tipoComando = ListaComandos.get(i).substring(18,22);
            int num_cult = tryParseInt(ListaComandos.get(i).substring(22,24));
            String colores = ListaComandos.get(i).substring(10,13);
            if (i==0) primer_evento = Integer.valueOf(ListaComandos.get(i).substring(5,9));

            switch (tipoComando) {

                case "on  ":
                    iGrow.setModo_cultivo(1);       //Avanzado
                    on = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    modoFluor = ListaComandos.get(i).charAt(3);
                    frecPulso = ListaComandos.get(i).substring(14,17);
                    colores_on = ListaComandos.get(i).substring(10,13);
                    iGrow.setCultivoExp(-1);
                    num_pulsos ++;
                    // Only the first on-type command sets on_a. The on time, mode letter and
                    // frequency keep the values of the last one. Colours come from the last on,
                    // on_a or on_s.
                    if(num_pulsos==1) on_a = on;
                    break;

                case "on_a":
                    iGrow.setModo_cultivo(1);       //Avanzado
                    on = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    modoFluor = ListaComandos.get(i).charAt(3);
                    frecPulso = ListaComandos.get(i).substring(14,17);
                    colores_on = ListaComandos.get(i).substring(10,13);
                    iGrow.setCultivoExp(-1);
                    num_pulsos ++;
                    if(num_pulsos==1) on_a = on;
                    break;

                case "on_e":
                    iGrow.setModo_cultivo(2);       //Experto
                    on = Integer.valueOf(ListaComandos.get(i).substring(5,9));
                    modoFluor = ListaComandos.get(i).charAt(3);
                    frecPulso = ListaComandos.get(i).substring(14,17);
                    iGrow.setCultivoExp(num_cult);
                    num_pulsos ++;
                    if(num_pulsos==1) on_a = on;
                    break;

                case "on_s":    //on simple

                    iGrow.setModo_cultivo(0);       //Simple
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


        if(ListaComandos.size()==0){
            iGrow.setModo(Luminaria.modo_func.NO_PROG);
            iGrow.setCultivoExp(-1);
            iGrow.setFotoperiodo(0);
            Calendar cal = Calendar.getInstance();
            cal.set(2016,1,1,8,0,0);
            iGrow.setHora_inicio(cal.getTime());
            iGrow.setModo_cultivo(1);

        }else {
            // Times are HHMM, so 0730 is 7*60+30 = 450 minutes, and the DST offset of the default
            // time zone is subtracted. Photoperiod and day length divide HHMM differences by 100,
            // dropping minutes: on 2200 and off 0600 wrap to (2400+600-2200)/100 = 8 h. Equal on
            // and off give 24 h.
            Calendar cal = Calendar.getInstance();
            long mSec;
            Time time = new Time(0);
            int mins = on_a% 100 + (on_a/100*60);        //Hora de inicio del primer on, en minutos
            mSec = (mins*60*1000) - cal.getTimeZone().getDSTSavings();
            time.setTime(mSec);
            iGrow.setHora_inicio(time);
            //Fotoperiodo:
            if(on == off) iGrow.setFotoperiodo(24);
            else if(on > off) iGrow.setFotoperiodo((2400+off-on)/100);
            else iGrow.setFotoperiodo((off-on)/100);

            // This stores the count of on-type commands, not a frequency.
            iGrow.setUVCfrec(num_pulsos);

            //Duración del día:
            if(primer_evento == end) iGrow.setDuracionDia(24);
            else if(end < off) iGrow.setDuracionDia(iGrow.getFotoperiodo() + ((end+2400)-off)/100);
            else iGrow.setDuracionDia(iGrow.getFotoperiodo() + (end-off)/100);
        }

        // 'z' remains when no on-type command was seen, which gives NO_PROG. Q, T, W and D set
        // floracion, while P, S, V and C clear it.
        switch(modoFluor){
            case 'Q':{iGrow.setModo(Luminaria.modo_func.PULSANTE); iGrow.setFloracion(true);} break;
            case 'P':{iGrow.setModo(Luminaria.modo_func.PULSANTE); iGrow.setFloracion(false);} break;
            case 'S':{iGrow.setModo(Luminaria.modo_func.CPM1); iGrow.setFloracion(false);} break;
            case 'V':{iGrow.setModo(Luminaria.modo_func.CPM2); iGrow.setFloracion(false);} break;
            case 'T':{iGrow.setModo(Luminaria.modo_func.CPM1); iGrow.setFloracion(true);} break;
            case 'W':{iGrow.setModo(Luminaria.modo_func.CPM2); iGrow.setFloracion(true);} break;
            case 'C':{iGrow.setModo(Luminaria.modo_func.FIJO); iGrow.setFloracion(false);
                // Unlisted colour codes fall back to ALL, including the default "RBF".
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

        switch(frecPulso){
            case "001": iGrow.setFrecuencia(Luminaria.frecuencias.H01);break;
            case "002": iGrow.setFrecuencia(Luminaria.frecuencias.H02);break;
            case "005": iGrow.setFrecuencia(Luminaria.frecuencias.H05);break;
            case "010": iGrow.setFrecuencia(Luminaria.frecuencias.H1);break;
            // Unknown codes, and the " " left when there is no on command, default to H01.
            default: iGrow.setFrecuencia(Luminaria.frecuencias.H01);break;
        }

        //EOD, EON y MNP---------------------------------------------------------
        //Las diferencias en formato HHMM se pasan a minutos (máximo 30)

        if(eod != -1) {
            if(off > eod) {
                // An HHMM difference over 30 crosses an hour, so 40 is subtracted to get minutes.
                // For example, off 1800 and eod 1745 give 55-40 = 15 min, stored as 15/5 = 3. The
                // result is capped at 30 min (6).
                if((off-eod) > 30)iGrow.setEOD(Math.min((off-eod)-40, 30)/5);
                else iGrow.setEOD((off-eod)/5);
            }
            else {
                // This is the same conversion when the pair spans midnight, with 2400 added to
                // wrap.
                if((2400+off-eod) > 30)iGrow.setEOD(Math.min((2400+off-eod) - 40, 30)/5);
                else iGrow.setEOD((2400+off-eod)/5);
            }
        }else{
            iGrow.setEOD(Luminaria.EODmode.OFF);
        }

        if(eon != -1) {
            if(on > eon) {
                // EON uses the same conversion, measured against the last on time.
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
        // The duration is computed even when mnp1 is absent but is used only when it is present.
        // Exactly 5 min picks the 05 variant and anything else the 10 variant. Colours other than
        // AAF or RAA leave MNP off.
        if(mnp2<mnp1)mnp2 += 2400;
        duracion_mnp = mnp2-mnp1;
        if(duracion_mnp > 30)duracion_mnp -= 40;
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

        if(uvc1 != -1 && uvc2 != -1){
            // For example, uvc1 2355 and uvc2 0005 become 2405, giving 1445 - 1435 = 10 min.
            if(uvc2 < uvc1)uvc2+=2400;
            int uvc2min = uvc2 % 100 + (uvc2/100 * 60);
            int uvc1min = uvc1 % 100 + (uvc1/100 * 60);
            double r;
            if(iGrow.getModelo().equals("S104") || iGrow.getModelo().equals("UVC106")){
                // The first three characters of the height entry at index getAltura() are parsed
                // as an integer.
                r = Integer.valueOf(Luminaria.ListaAlturas2SendS104[iGrow.getAltura()].toString().substring(0,3));
                r *= 1.192;
                r *= 2;
            }else{
                r = Integer.valueOf(Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()].toString().substring(0,3));
                r += 5;
                r *= 2;
                r *= 1.192;
            }
            // Dose = minutes*60*16*2.85*0.33/r². For example, 10 min on an S104 entry starting
            // "050" gives r = 119.2 and a dose of 9028.8/14208.64 ≈ 0.635.
            iGrow.setDosisUVC((float)((uvc2min-uvc1min)*60*16*2.85F*0.33F/(r*r)));
            // The tag comes from chars 22-23 of uvc1. Anything but "am" or "at" means midnight.
            if(Uvc_hora.equals("am"))iGrow.setUVCHora(Luminaria.UVChora.Amanecer);
            else if(Uvc_hora.equals("at")) iGrow.setUVCHora(Luminaria.UVChora.Atardecer);
            else iGrow.setUVCHora(Luminaria.UVChora.Medianoche);
        }else{
            iGrow.setDosisUVC(0);
            iGrow.setUVCHora(Luminaria.UVChora.OFF);
        }


        // The copy is built from the final state, so it must stay after every setter above.
        iGrowCopy = new Luminaria(iGrow.getNumEspecieSeleccionada(),iGrow.getEspecieSeleccionada(),iGrow.getAltura(),iGrow.getFotoperiodo(),iGrow.getHora_inicio(),iGrow.getDuty(),iGrow.getCultivoExp(),iGrow.getCalidad(),iGrow.getEstado(),iGrow.getFrecuencia(),iGrow.getModo(),iGrow.isFloracion(),iGrow.getEOD(),iGrow.getEON(),iGrow.getMNP(), iGrow.getUVCHora(), iGrow.getDosisUVC(), iGrow.getUVCfrec(), iGrow.getModo_cultivo(), iGrow.getColoresFijo(), iGrow.getDuracionDia(),iGrow.getPercent_rojo(),iGrow.getPercent_azul(),iGrow.getPercent_blanco());


    }



    public void updateFirmware(){
        File dir, firmwarefile;
        if(iGrow.getModelo().equals("S104")){
            // Any model other than S104 and UVC106 gets the Janus image.
            dir = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/EOS_iGrow.bin");
        }else if(!iGrow.getModelo().equals("UVC106")){
            dir = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/EOS_iGrow_Janus.bin");
        }else{
            dir = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/EOS_iGrow_UVC106.bin");
        }
        if(dir.exists()) {
            firmwarefile = dir;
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
            // The maximum counts whole 128-byte packets with truncation, so 1000 bytes gives 7
            // while 8 packets are sent.
            progressEnvio.setMax((int)(firmwarefile.length()/128));
            progressEnvio.setIcon(android.R.drawable.ic_menu_upload);
            progressEnvio.show();
            // Only the "u" command is sent here, and actualizando_fw is set after the send.
            SendDatosDia();
            actualizando_fw = true;
        }
    }

    public void sendFWpacket(){
        byte[] readed_data = new byte[128];
        int readed_bytes = 0;
        try {
            // The timeout starts before the read. The empty command means the "a," check in onTick
            // never fires, so only the 2 s expiry can end it.
            setTimeoutTimer(2000, "");
            readed_bytes = fwStream.read(readed_data);       //readed_data es un Array de Bytes para enviar por el protocolo binario. readed_bytes es el nº de bytes leidos.

            if(readed_bytes != -1){     //Si no ha devuelto -1 es que seguía leyendo bytes del fichero

                // Any short read, not only the last one, is padded with zeros to 128 bytes, and
                // the CRC covers the padding.
                if(readed_bytes < 128){         //Rellena hasta tamaño de paquete: 128
                    for(int i=readed_bytes; i<128; i++){
                        readed_data[i] = 0x00;
                    }}


                // The frame is 133 bytes: 0x01, block number low byte then high byte, 128 data
                // bytes, then the CRC high byte and low byte. Block numbers are num_paquete+1,
                // e.g. num_paquete 300 gives 301, sent as 45 and 1.
                byte[] txData = new byte[133];
                txData[0] = 0x01;
                txData[1] = (byte)((num_paquete+1)%256);
                txData[2] = (byte)((num_paquete+1)/256);
                for (int c=0;c<128;c++){
                    txData[c+3] = readed_data[c];
                }
                short crc16 = crc16(readed_data);
                txData[131] = (byte)(crc16>>8);
                txData[132] = (byte)(crc16&0xFF);

                if(progressEnvio != null) progressEnvio.setProgress(num_paquete);
                btSocket.getOutputStream().write(txData);
            }else{      //Ha acabado el fichero, deja de leerlo
                byte[] txData = new byte[1];
                // 0x04 is sent once read returns -1, and EOTsent records that it went out.
                txData[0] = 0x04;   //EOT
                btSocket.getOutputStream().write(txData);
                EOTsent=true;
                progressEnvio.dismiss();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * CRC-16 with polynomial 0x1021, initial value 0, most significant bit first; sendFWpacket
     * stores it high byte first.
     */
    public static short crc16(byte[] data)  {

        int sum = 0x0000;

        for(byte b : data) {
            // Bits above 15 are never tested and the final cast drops them, so neither the sign
            // extension of negative bytes nor the missing 16-bit mask changes the result.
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
        // Without a socket nothing is sent and no timeout starts.
        if (btSocket!=null) {
            try
            {
                if( Mensajes.get(next_mensaje)!=null) {
                    Tmili = System.currentTimeMillis();
                    // The substring drops the trailing "\r\n", so every message must be at least 2
                    // characters long.
                    Log.i("VCR:TransEnv", "string: " + Mensajes.get(next_mensaje).toString().substring(0, Mensajes.get(next_mensaje).length() - 2));

                    btSocket.getOutputStream().write(Mensajes.get(next_mensaje).getBytes());//Envia por Bluetooth el que sea el siguiente mensaje de la lista
                    setTimeoutTimer(2000, Mensajes.get(next_mensaje));
                }
            }
            catch (IOException e)
            {
                msg("Error",R.drawable.ic_bt_off);          //Si da algún error en el envío se indica.
            }
        }
    }



    private void setTimeoutTimer(int interval, final String cmd){
        myTimer = new CountDownTimer(interval, 500) {
            @Override
            public void onFinish() {
                // Expiry leaves next_mensaje at -1, so it must be set to a valid index before
                // SendDatosDia runs again.
                next_mensaje = -1;              //Se resetea el indice de mensajes.
                enviando_datos = false;         //La variable indicando que se están enviando datos se resetea.
                progressEnvio.dismiss();        //Se borra el cuadro de diálogo de progreso.
                msg(getString(R.string.error_coms),R.drawable.ic_bt_off);
                 Log.i("VCR:Timer", "TimeoutFinished");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if(cmd.length()>1){
                // millisUntilFinished <= interval-500 holds from the first tick on, so a status
                // query ("a,") counts as a disconnect about half a second after sending if the
                // timer is still running then.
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

    @Override
    public void onEspecieImageRightSwipe() {

        //Cambiar decreciendo
        //Decrecimiento por indice:
        if (iGrow.getEspecieSeleccionada().getIndice()<300){
            // Indices 0-299 are flores, 300-599 vegs and 600-899 especias. Stepping below the
            // first index of a group wraps to its last, and indices of 900 and up are left
            // unchanged.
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

        // Mode 2 (expert) gets no refresh here.
        if(iGrow.getModo_cultivo()==1) {            //Avanzado
            updateDatosCultivoAva();
        }else if(iGrow.getModo_cultivo()==0){       //Simple
            updateVistaModoSimple();
        }

    }

}
