package alrevel.com.igrow.activity;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Luminaria;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        FragmentCultAva.onFragmentCultAvaListener,
        FragmentCultExp.onFragmentCultExpListener,
        FragmentCultSim.onFragmentCultSimListener, GoogleApiClient.ConnectionCallbacks {
    private Luminaria iGrow;
    private Luminaria iGrowCopy;

    // Each event is a 24-character record: [3] mode, [5..9) time HHMM, [10..13) colour,
    // [14..17) frequency, [18..22) event type, [22..24) extra data.
    private void decodeEvents(String events) {

        ArrayList<String> event = new ArrayList<String>(); //ArrayList to store all the events
        int i1 = 0, i2;
        String evenTime, evenType;
        int events_size = events.length();

        for (i2 = 0; i2 < events_size; i2++) { // Extract the events from the string sent
            if ((events.charAt(i2) == ';') || (events.charAt(i2) == '\r')) {
                // Only pieces ending in ';' or '\r' are kept. Text after the last delimiter is
                // never added, so an empty or undelimited string yields no events.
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

        int UVCtemp = -1, UVCoff_temp = -1, programTime = 0, OnTime_temp = -1, OffTime_temp = -1, EOD_temp = -1, EON_temp = -1, MNP1_temp = -1, MNP2_temp = -1;
        int cult_exp_temp = 0;

        // When an event type repeats, the later record overwrites the earlier one, except that
        // every "on" variant adds to programTime.
        for (i2 = 0; i2 < event.size(); i2++) { //Search for different events
            evenType = event.get(i2).substring(18, 22); //Type of event ("on  ","off ",etc)
            cult_exp_temp = tryParseInt(event.get(i2).substring(22, 24)); //Type of cultivation for an experimental one.
            evenTime = event.get(i2).substring(5, 9); //Time of the event.


            switch (evenType) {
                case "on  ":
                case "on_a":
                    iGrow.setModo_cultivo(1); //Avanzado
                    // Integer.valueOf throws NumberFormatException if the time field is not
                    // digits.
                    OnTime_temp = Integer.valueOf(evenTime); //Time of the event.
                    modoCPM = event.get(i2).charAt(3); //Determines if the mode is CPM or fixed.
                    freqStr = event.get(i2).substring(14, 17); //Frequency code
                    eventColor = event.get(i2).substring(10, 13); //Colour code
                    iGrow.setCultivoExp(-1); //No experimental cultivation in this mode
                    programTime = programTime + 1; //Counts the "on" events
                    break;

                case "on_s":
                    iGrow.setModo_cultivo(0); //Sencillo
                    OnTime_temp = Integer.valueOf(evenTime); //Time of the event.
                    modoCPM = event.get(i2).charAt(3); //Determines if the mode is CPM or fixed.
                    freqStr = event.get(i2).substring(14, 17); //Frequency code
                    eventColor = event.get(i2).substring(10, 13); //Colour code
                    iGrow.setCultivoExp(-1); //No experimental cultivation in this mode
                    programTime = programTime + 1; //Counts the "on" events
                    break;

                case "on_e":
                    iGrow.setModo_cultivo(2); //Experimental
                    OnTime_temp = Integer.valueOf(evenTime); //Time of the event.
                    modoCPM = event.get(i2).charAt(3); //Determines if the mode is CPM or fixed.
                    freqStr = event.get(i2).substring(14, 17); //Frequency code
                    // Only the experimental mode takes its cultivation from the record's extra
                    // data.
                    iGrow.setCultivoExp(cult_exp_temp);
                    programTime = programTime + 1; //Counts the "on" events
                    break;

                case "nday":
                    // "nday" sets the start time and mode but leaves modo_cultivo, colour and the
                    // on-count unchanged.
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


        // With no events, modoCPM stays 'z' and freqStr stays " ", so the switches below set
        // NO_PROG and H01. Calendar months are zero-based, so 1 is February.
        if (event.size() == 0) {
            iGrow.setModo(Luminaria.modo_func.NO_PROG);
            iGrow.setCultivoExp(-1);
            iGrow.setFotoperiodo(0);
            Calendar c0 = Calendar.getInstance();
            c0.set(2016, 1, 1, 8, 0, 0);
            iGrow.setHora_inicio(c0.getTime());
            iGrow.setModo_cultivo(1);

        } else {
            Calendar c0 = Calendar.getInstance();
            Time temporal = new Time(0);
            // Converts the HHMM start time into milliseconds from the epoch origin, less the
            // zone's DST savings. For example, 0830 gives (8*60+30)*60*1000 = 30,600,000 ms before
            // the DST adjustment.
            temporal.setTime((((OnTime_temp / 100) * 60 + OnTime_temp % 100) * 60 * 1000) - c0.getTimeZone().getDSTSavings());
            iGrow.setHora_inicio(temporal);
            // The photoperiod is in whole hours, taken from the HHMM difference divided by 100, so
            // minutes are dropped: 0830 to 2000 gives 1170/100 = 11.
            if (OnTime_temp < OffTime_temp)
                iGrow.setFotoperiodo((OffTime_temp - OnTime_temp) / 100);
            else if (OffTime_temp == -1) {    //Doesn't have an "off" event, assume it stays on all day
                iGrow.setFotoperiodo(24);
            } else
                iGrow.setFotoperiodo(((OffTime_temp - OnTime_temp) / 100) + 24);

            // The count of "on" events is stored as the UVC frequency.
            iGrow.setUVCfrec(programTime);

        }


        // Each pair of letters selects the same mode, and the second letter of the pair also sets
        // flowering.
        switch (modoCPM) { //Program modes
            case 'C':
                iGrow.setModo(Luminaria.modo_func.FIJO);
                // Unknown colour codes fall back to full spectrum.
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

        switch (freqStr) { //Frequency
            case "001":
            // Unknown codes, including the blank default, map to H01.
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

        if (EOD_temp != -1) {
            if (OffTime_temp > EOD_temp) {
                int MinutesSinceOff = (OffTime_temp - EOD_temp); //Standard
                if (MinutesSinceOff > 30) {
                    // HHMM values are not minutes, so a difference that crosses an hour boundary
                    // has 40 removed. For example, off at 2000 and EOD at 1950 gives 50-40 = 10
                    // minutes, which is 2 five-minute steps.
                    MinutesSinceOff = MinutesSinceOff - 40;
                }
                if (MinutesSinceOff > 30) {
                    // This caps the value at 30 minutes, so at most 6 steps are passed to setEOD.
                    MinutesSinceOff = 30;
                }
                iGrow.setEOD(MinutesSinceOff / 5);
            } else { //Next Day
                // EOD falls before midnight and off falls after it. For example, off at 0005 and
                // EOD at 2355 gives 2405-2355 = 50, which becomes 10 minutes.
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

        if (EON_temp != -1) {
            if (OnTime_temp > EON_temp) {
                // The same arithmetic as EOD, measured back from the on time.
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


        // This stays OFF when the MNP colour is neither "AAF" nor "RAA".
        iGrow.setMNP(Luminaria.MNPmode.OFF);
        if (MNP2_temp < MNP1_temp) {
            // Handles a pulse that crosses midnight. When neither MNP event exists, both values
            // are -1 and no wrap happens.
            MNP2_temp = MNP2_temp + 2400;
        }
        int tiempo_Mnp = MNP2_temp - MNP1_temp; //if Mnp is either 5 or 10 minutes;
        if (tiempo_Mnp > 30) {
            tiempo_Mnp = tiempo_Mnp - 40;
        }

        if (MNP1_temp != -1) { //It has MNP
            if (Mnpclr.equals("AAF")) { //FR
                // Any duration other than 5 minutes is treated as the 10-minute mode.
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

        if ((UVCtemp != -1) && (UVCoff_temp != -1)) {
            if (UVCoff_temp < UVCtemp) {
                UVCoff_temp = UVCoff_temp + 2400;
            }
            // This is the UVC length in real minutes. For example, 2350 to 0010 becomes 2410, so
            // 1450 - 1430 = 20 minutes.
            int UVCTime = (UVCoff_temp / 100) * 60 + UVCoff_temp % 100 - ((UVCtemp / 100) * 60 + UVCtemp % 100);

            //Saved UVC height
            if ((iGrow.getModelo().equals("S104")) || (iGrow.getModelo().equals("UVC106"))) {
                // Only the first three characters of the height-table entry are parsed, so each
                // entry must start with three digits. The getAltura() index must lie within the
                // table.
                Dose = (Integer.valueOf(Luminaria.ListaAlturas2SendS104[iGrow.getAltura()].toString().substring(0, 3))) * 2 * 1.192;

            } else {
                // The non-S104/UVC106 tables add 5 to the parsed height before scaling.
                Dose = (Integer.valueOf(Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()].toString().substring(0, 3)) + 5) * 2 * 1.192;
            }

            // The dose grows with UVC minutes and falls with the square of the scaled height.
            Dose = ((UVCTime * 60 * 16 * 2.85F * 0.33F) / (Dose * Dose));

            iGrow.setDosisUVC((float) Dose);
            // The 2-character extra data of the "uvc1" event selects when the UVC runs. Any code
            // other than "am" or "at" means midnight.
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


        // The copy is built field by field from the decoded iGrow state.
        iGrowCopy = new Luminaria(iGrow.getNumEspecieSeleccionada(), iGrow.getEspecieSeleccionada(), iGrow.getAltura(),
                iGrow.getFotoperiodo(), iGrow.getHora_inicio(), iGrow.getDuty(), iGrow.getCultivoExp(),
                iGrow.getCalidad(), iGrow.getEstado(), iGrow.getFrecuencia(), iGrow.getModo(),
                iGrow.isFloracion(), iGrow.getEOD(), iGrow.getEON(), iGrow.getMNP(), iGrow.getUVCHora(), iGrow.getDosisUVC(), iGrow.getUVCfrec(), iGrow.getModo_cultivo(), iGrow.getColoresFijo(),
                iGrow.getDuracionDia(), iGrow.getPercent_rojo(), iGrow.getPercent_azul(), iGrow.getPercent_blanco());
    }

}
