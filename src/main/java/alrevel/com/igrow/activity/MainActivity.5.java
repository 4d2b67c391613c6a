package alrevel.com.igrow.activity;
import android.app.ProgressDialog;
import android.text.format.DateFormat;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Evento;
import alrevel.com.igrow.modelo.Luminaria;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener, FragmentCultAva.onFragmentCultAvaListener, FragmentCultExp.onFragmentCultExpListener, FragmentCultSim.onFragmentCultSimListener, GoogleApiClient.ConnectionCallbacks  {
    private boolean enviando_datos = false;
    private boolean Async_mode;
    private List<String> Mensajes;
    private int next_mensaje;
    private Luminaria iGrow, iGrowCopy;
    private ProgressDialog progressEnvio;

    private void FillList2SendDataCultSimAvaOldModels() {
        // The flag is set even when the early return below sends only the clock.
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
            // The version string must parse as a number, or parseFloat throws. "1.10" parses as
            // 1.1, which is below 1.2.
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
            Mensajes.add("e,d\r\n");
            return;
        }
        Integer inicio_h = -1,apagado_h = -1, mnp1_h = -1, mnp2_h = -1, uvc1_h = -1, uvc2_h = -1, eod_h = -1, eon_h = -1;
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
            inicio_h = 0;
            apagado_h = -1;
            fecha_inicio.set(Calendar.HOUR_OF_DAY, 0); //Inicio a las 00:00
            fecha_inicio.set(Calendar.MINUTE, 0);
            Calendar cal = Calendar.getInstance();
            Time time = new Time(0L);
            time.setTime(0 - cal.getTimeZone().getDSTSavings());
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
            // EON reads its minutes from characters 1-3 of the name, not 2-4 as EOD and MNP do.
            fecha_eon.add(Calendar.MINUTE, -Integer.parseInt(iGrow.getEON().toString().substring(1, 3))); // minutos tomados del nombre del modo
            eon_h = getHoraInt(fecha_eon);
        }
        String duty_cycle = "rbf";
        // A per-colour duty string is chosen only for modo_cultivo 1 in FIJO mode. Every other
        // case keeps "rbf".
        if(iGrow.getModo_cultivo() == 1 && iGrow.getModo() == Luminaria.modo_func.FIJO)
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
            // Integer division rounds the half-night down: fotoperiodo 15 gives 9 / 2 = 4 hours
            // after apagado.
            fecha_mnp2.add(Calendar.HOUR_OF_DAY, (24 - iGrow.getFotoperiodo()) / 2);
            mnp2_h = getHoraInt(fecha_mnp2);
            fecha_mnp1.setTime(fecha_mnp2.getTime());
            // For mode FR05, substring(2, 4) is "05", which gives 5 minutes. Any renamed mode must
            // keep two digits at that position.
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

            // Only the first three characters of the height entry are parsed. For a field of 50:
            // 50 * 2 * 1.192 = 119.2.
            altura = Integer.valueOf((Luminaria.ListaAlturas2SendS104[iGrow.getAltura()]).toString().substring(0, 3)) * 2 * 1.192; // 1.192 factor de corrección
            // altura is truncated to int before squaring, and the final division by 60 is integer
            // division. For dose 1 and altura 119.2: 119 * 119 / 15.048 ≈ 941, and 941 / 60 = 15
            // minutes.
            uvc_min = (int) (iGrow.getDosisUVC() * (int) altura * (int) altura / 15.048f) / 60; // Tiempo de UVC en minutos
            switch (iGrow.getUVCHora()) {
                case Atardecer:
                    fecha_uvc1.setTime(fecha_apagado.getTime());
                    // Atardecer starts 10 minutes after apagado and lasts uvc_min minutes.
                    fecha_uvc1.add(Calendar.MINUTE, 10); //Se le añaden 10 minutos tras el apagado
                    uvc1_h = getHoraInt(fecha_uvc1);
                    fecha_uvc2.setTime(fecha_uvc1.getTime());
                    fecha_uvc2.add(Calendar.MINUTE, uvc_min);
                    uvc2_h = getHoraInt(fecha_uvc2);
                    uvc_opt = "at";
                    break;
                case Amanecer:
                    // Amanecer ends 5 minutes before EON when EON is active, and otherwise 5
                    // minutes before inicio.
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
                    // This centres the UVC window in the middle of the dark period. For
                    // fotoperiodo 18 and uvc_min 15: uvc2 = apagado + 7 + 180 minutes, and uvc1 =
                    // apagado + 172 minutes.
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
        // Ciclo is always three digits. Any unlisted frequency falls back to "001".
        switch (iGrow.getFrecuencia()) {
            case H02: Ciclo = "002"; break;
            case H05: Ciclo = "005"; break;
            case H1:  Ciclo = "010"; break;
            default:  Ciclo = "001"; break;
        }
        String MNP = "xxx";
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

        // Events are sorted by hour before the day-change check, because that check reads the
        // first event.
        Collections.sort(eventos); // Ordena a los eventos en función de la hora
        // Se inserta un evento de cambio de día (00:00) según el primer evento y las horas calculadas
        if (eventos.get(0).getTipo() == Evento.tipo_evento.UVC2 && uvc2_h != 0) {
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
        // Sending starts again from the first message of the new list.
        next_mensaje = 0;
        Mensajes.clear();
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
        Mensajes.add("sa," + Luminaria.ListaAlturas2SendS104[iGrow.getAltura()] + "\r\n");
        Mensajes.add("sd,"+Luminaria.ListaDutys[iGrow.getDuty().ordinal()]+"\r\n");
        Mensajes.add("su,"+ iGrow.getStringMolesProg() +","+ iGrow.getStringEspecie() +","+ iGrow.getCalidad() +"\r\n");
        int numero_evento=0;
        for (int i=0;i<eventos.size();i++) // Ir recorriendo eventos y establecer su type y hora
        {
            if (eventos.get(i).getHora()!=-1) // Aquellos que tienen hora de -1 no se envían
            {
                // In floracion every event gets duty 63 whatever the duty setting is. Otherwise
                // the duty is the numeric ListaDutys entry, which must parse as an int.
                if(iGrow.isFloracion())
                    eventos.get(i).setDuty(63); // Por fuerza en foto el duty es de 63
                else eventos.get(i).setDuty(Integer.parseInt(Luminaria.ListaDutys[iGrow.getDuty().ordinal()]));
                switch (eventos.get(i).getTipo()) {
                    case INICIO:
                    default:
                        eventos.get(i).setModo(modo_sust.charAt(0));
                        eventos.get(i).setAllColors(true,true,true);
                        eventos.get(i).setModoFuncionamiento(modo_sust.charAt(0));
                        if (iGrow.getModo_cultivo() == 0) {
                            // INICIO shares its branch with unlisted types. A modo_cultivo other
                            // than 0 or 1 adds no message and does not use up an event number.
                            Mensajes.add("sv," + numero_evento + "," + modo_sust.charAt(0) + "," + getHoraString(fecha_inicio) + "," + duty_cycle + "," + Ciclo + ",on_s  \r\n");
                            numero_evento++;
                        } else if (iGrow.getModo_cultivo() == 1) {
                            Mensajes.add("sv," + numero_evento + "," + modo_sust.charAt(0) + "," + getHoraString(fecha_inicio) + "," + duty_cycle + "," + Ciclo + ",on_a  \r\n");
                            numero_evento++;
                        }
                        break;
                    case APAGADO:
                        eventos.get(i).setModo('c');
                        eventos.get(i).setAllColors(false,false,false);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.APAGADO);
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
                            // UVC1 is the only event sent with mode 'p', and it uses "mmm" in the
                            // field where the others send Ciclo.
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
                            Mensajes.add("sv," + numero_evento + "," + modo_sust.charAt(0) + ",0000," + duty_cycle + "," + Ciclo + ",nday  \r\n");
                             numero_evento++;
                        break;
                    case NEWUVC:
                        eventos.get(i).setModo(modo_sust.charAt(0));
                        eventos.get(i).setAllColors(true,true,true);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.FIJO);
                        Mensajes.add("sv," + numero_evento + ",c,0000,aac,mmm,uvc_nd\r\n");
                        numero_evento++;
                         break;
                    case NEWDAYOFF:
                        eventos.get(i).setModo('c');
                        eventos.get(i).setAllColors(false,false,false);
                        eventos.get(i).setModo_funcionamiento(Evento.modo_f.APAGADO);
                            Mensajes.add("sv," + numero_evento + ",c,0000,aaa,001,ndoff \r\n");
                            numero_evento++;
                        break;
                }
            }
        }
// si la UVC tiene que hacer más de una pasada al día, se añaden al final los eventos repetidos tantas veces como pasadas
        if (iGrow.getModelo().equals("UVC106") && iGrow.getUVCHora() != Luminaria.UVChora.OFF) {
            int tamLista = Mensajes.size();
            // The loop runs getUVCfrec() - 1 times. tamLista is fixed before the loop, so copies
            // added here are never copied again.
            for (int i=1;i<iGrow.getUVCfrec();i++) {
                for (int j=0;j<tamLista;j++) {
                    if (Mensajes.get(j).substring(0, 2).equals("sv")) {
                        // Columns 20-22 hold the first three letters of the six-character tag only
                        // when the event number has one digit and the hour has four characters
                        // ("sv,N,m,HHMM,ddd,ccc," is 20 characters long). Copies are made for
                        // every tag except those starting with "uvc", "   " or "nda", so the UVC
                        // and nday events are sent only once.
                        if (!Mensajes.get(j).substring(20, 23).equals("uvc") && !Mensajes.get(j).substring(20, 23).equals("   ") && !Mensajes.get(j).substring(20, 23).equals("nda")) {
                            int punto = Mensajes.get(j).indexOf(',', 3);
                            // The copy keeps everything from the comma after the old event number
                            // and takes the next free number, so numbering stays consecutive.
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
        // The bar's maximum is the message count, so every message must be added before this line.
        progressEnvio.setMax(Mensajes.size());
        progressEnvio.setIcon(R.drawable.ic_bt_on);
        progressEnvio.show();
    }

    //JANUS, PHOBOS, DEIMOS
    private void FillList2SendDataCultSimAva() {
        // Only JANUS, PHOBOS and DEIMOS take the newer path. Any other model string, including an
        // unknown one, uses the old-model builder.
        if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") || iGrow.getModelo().equals("DEIMOS")) {
            FillList2SendDataJanusPhobosDeimos();
        } else {
            FillList2SendDataCultSimAvaOldModels();
        }
    }
}
