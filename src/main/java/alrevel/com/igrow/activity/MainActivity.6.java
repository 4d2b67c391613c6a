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
import alrevel.com.igrow.modelo.Luminaria;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        FragmentCultAva.onFragmentCultAvaListener, FragmentCultExp.onFragmentCultExpListener,
        FragmentCultSim.onFragmentCultSimListener, GoogleApiClient.ConnectionCallbacks{

    // Modelo de datos iGrow
    private Luminaria iGrow;
    /**
     * This is compared with iGrow through mismosParametros; when they match, only the clock is
     * resent.
     */
    private Luminaria iGrowCopy;
    /**
     * When true, each model's second st code is chosen (3 instead of 1 for S104, and so on).
     */
    private boolean Async_mode;

    // Lista de variables para mandar los Datos
    private List<String> Mensajes;
    /**
     * This index is reset to 0 whenever the list is rebuilt, so sending starts at the first
     * command.
     */
    private int next_mensaje;
    /**
     * Set to true as soon as building starts; this method never clears it.
     */
    private boolean enviando_datos = false;
    private ProgressDialog progressEnvio;

    /**
     * Rebuilds Mensajes from scratch; every command ends in \r\n.
     */
    private void FillList2SendDataCultExp(){
        enviando_datos = true;
        // init holds the current time for sh and sf. instante is overwritten to walk the schedule.
        Calendar init = new GregorianCalendar();
        Calendar instante = new GregorianCalendar();
        init.setTime(new Date());
        // When the parameters match, only the header, the model code, the time and e,d are queued.
        if (iGrow.mismosParametros(iGrowCopy)) { // Solo se manda la hora
            next_mensaje = 0; Mensajes.clear();
            Mensajes.add("xxx\r\n");
            Mensajes.add("sn,m\r\n");
            Mensajes.add("sn,m\r\n");
            Mensajes.add("k\r\n");

            // Float 1.2f widened to double is slightly above 1.2, so a version of "1.2" passes. A
            // null or non-numeric version throws. Firmware below 1.2, or a model not in this
            // chain, gets no st line.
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
            // This path returns before the progress dialog is built, so no dialog is shown here
            // and e,d is not queued a second time.
            return;
        } else { // Se manda todos los datos
            next_mensaje = 0; Mensajes.clear();
            Mensajes.add("xxx\r\n");
            Mensajes.add("sn,m\r\n");
            Mensajes.add("sn,m\r\n");
            Mensajes.add("k\r\n");
            // b,a is queued only for a full send, right after the common header.
            Mensajes.add("b,a\r\n");

            // This is the same model and mode table as in the time-only branch; keep the two in
            // step.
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
            // The date is sent as six digits: day, month, two-digit year.
            Mensajes.add("sf," + DateFormat.format("ddMMyy", init.getTime()) + "\r\n");
            // Only S104 and UVC106 use the S104 table. Every other model, including unknown ones,
            // indexes the Janus table. A getAltura() outside the table's bounds throws
            // ArrayIndexOutOfBoundsException.
            if (iGrow.getModelo().equals("S104") || iGrow.getModelo().equals("UVC106"))
                Mensajes.add("sa," + Luminaria.ListaAlturas2SendS104[iGrow.getAltura()] + "\r\n");
            else
                Mensajes.add("sa," + Luminaria.ListaAlturas2SendJanus[iGrow.getAltura()] + "\r\n");
            Mensajes.add("su," + iGrow.getStringMolesProg() + ","
                    + iGrow.getStringEspecie() + "," + iGrow.getCalidad() + "\r\n");
            // Only values 0 to 8 add sd and sv lines. Any other value goes straight to gq, k, h.
            switch (iGrow.getCultivoExp()) {
                case 0:
                    // JANUS, PHOBOS and DEIMOS take three extra fields after the sd value, while
                    // other models take one.
                    if (iGrow.getModelo().equals("JANUS") || iGrow.getModelo().equals("PHOBOS") ||
                            iGrow.getModelo().equals("DEIMOS"))
                        Mensajes.add("sd,50,100,100,100\r\n");
                    else Mensajes.add("sd,50\r\n");
                    // The schedule starts at 00:00; only hour and minute are reset.
                    instante.set(Calendar.HOUR_OF_DAY, 0); instante.set(Calendar.MINUTE, 0);
                    Mensajes.add("sv,"+0+",s,"+ getHoraString(instante) + ",rbf,001,on_e" +
                            iGrow.getStringCultivoExp()+"\r\n");
                    int k = 1;
                    // Each pass adds 60 minutes for a c entry and 12 more for the next entry. The
                    // c entries fall at 60+72j minutes: 01:00, 02:12 and so on, up to 23:48 for j
                    // = 19.
                    for (int j = 0; j < 20; j++) {
                        instante.add(Calendar.MINUTE, 60);
                        // Fixed last fields are padded with spaces to six characters (off, eod,
                        // end, blank). Keep that width when adding entries.
                        Mensajes.add("sv,"+ k + ",c,"+ getHoraString(instante) + ",aaa,001,off   \r\n");
                        k++;
                        instante.add(Calendar.MINUTE, 12);
                        // No entry follows the last c, which gives 40 entries numbered 0 to 39. k
                        // ends at 40, the index the end entry uses.
                        if (j < 19) {
                            Mensajes.add("sv," + k + ",s," + getHoraString(instante) + ",rbf,001,      \r\n");
                            k++;
                        }
                    }
                    // Only the JANUS family gets a closing m entry at index k. Other models stop
                    // at the last off entry.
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
                            // This matches case 0 except for t entries and sd 60.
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
                        // Even passes queue an off entry and odd passes queue a p uvc entry. Since
                        // c times are 60+72j minutes, p entries fall at 02:12, 04:36 and so on.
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
                    // Unlike case 2, the first entry is also t.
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
                    // Times are listed in sequence order, not clock order, so they wrap past
                    // midnight. Each eon comes 18 hours after the previous one (0000, 1800, 1200,
                    // 0600). The s entry follows 10 minutes later, eod comes 12 hours after eon,
                    // and off comes 30 minutes after eod. The post-increment numbers the entries 0
                    // to 15.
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
                    // Both model groups use index 15 here; only the kind and the last field
                    // differ.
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
                    // eon falls at 0000 and at 1200 of a later day, 36 hours apart. Each eod comes
                    // 23.5 hours after its eon, with aaf/aaa pairs and t entries in between.
                    // Entries are numbered 0 to 13.
                    k = 0;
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
                    // Cases 6, 7 and 8 share one schedule and differ only in the sd value: 40, 50
                    // or 60.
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
                    // This is two 12-hour cycles. eon is followed by s 5 minutes later, eod comes
                    // 11 hours after eon, and off or end comes 15 minutes after eod. Entries are
                    // numbered 0 to 7.
                    k = 0;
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
            // gq, k and h are queued only on a full send, after the schedule.
            Mensajes.add("gq\r\n");
            Mensajes.add("k\r\n");
            Mensajes.add("h\r\n");

        }

        Mensajes.add("e,d\r\n");
        progressEnvio = new ProgressDialog(MainActivity.this, R.style.myDialogTheme);
        progressEnvio.setTitle("Bluetooth");
        progressEnvio.setMessage(getString(R.string.enviando_datos));
        progressEnvio.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The user cannot dismiss this dialog; only code can close it.
        progressEnvio.setCancelable(false);
        // The maximum equals the number of queued commands, so it must be set after the last add.
        progressEnvio.setMax(Mensajes.size());
        progressEnvio.setIcon(R.drawable.ic_bt_on);
        progressEnvio.show();
    }
}
