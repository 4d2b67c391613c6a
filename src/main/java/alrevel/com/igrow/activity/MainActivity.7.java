package alrevel.com.igrow.activity;

import android.app.ProgressDialog;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Luminaria;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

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
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentCultAva.onFragmentCultAvaListener,
        FragmentCultExp.onFragmentCultExpListener,
        FragmentCultSim.onFragmentCultSimListener,
        GoogleApiClient.ConnectionCallbacks {

    //Boolean indicando que se ha ordenado actualizar la hora en la luminaria
    private boolean updateHoraFlag = false;

    //Boolean indicando que se ha enviado el comando de parar el cultivo (k)
    private boolean pararCultivoFlag = false;
    //Boolean indicando que se están enviando comandos (datos) a la luminaria
    private boolean enviando_datos = false;

    //Lista de cadenas de texto conteniendo los comandos a enviar a la luminaria
    private List<String> Mensajes;
    //puntero al siguiente mensaje en la lista Mensajes
    private int next_mensaje;
    private ProgressDialog progressEnvio;

    //Luminaria seleccionada
    private Luminaria iGrow;
    //Copia de la luminaria con el cultivo que se acaba de ejecutar
    private Luminaria iGrowCopy;

    /**
     * While true, replies are not matched against the command queue.
     */
    private boolean actualizando_fw = false;

    private boolean allowFWupdate = true;  //Permitir o no la opción de updatear el FW
    /**
     * Set when a configuration change is sent, and consumed by the "st" reply.
     */
    private boolean cambiando_modelo = false;

    //Instante de referencia (ms) para medir el tiempo de respuesta
    private long Tmili;


    /**
     * Handles one reply from the lamp for the pending command at next_mensaje, then sends the next
     * queued command or ends the transfer.
     */
    private void processResponse(String response) {

        // Logs the elapsed time since Tmili.
        Log.i("VCR:TransRec", "string: " + response + "   T:" + Long.toString(System.currentTimeMillis() - Tmili));
        Log.i("VCR:R", "-----------------------------------------------------");


        // While a firmware update is running, replies are not handled here and the queue pointer
        // does not move.
        if (!actualizando_fw) {
            try {
                // Replies carry no command id, so each reply is matched to the command at
                // next_mensaje by its first 2 or 3 characters. The queue order must therefore
                // match the order of replies.
                String mensaje_comando2 = Mensajes.get(next_mensaje).substring(0,2);
                String mensaje_comando3 = Mensajes.get(next_mensaje).substring(0,3);
                switch (mensaje_comando2){
                    case "r\r":
                        Disconnect();
                        break;
                    case "h\r":
                        // The reply is "modelo,estado,fw" with an optional fourth field for the
                        // serial number. Fewer than three fields throws and aborts the queue.
                        String array_mensaje[] = response.split(",");
                        iGrow.setModelo(array_mensaje[0]);
                        iGrow.setEstado(array_mensaje[1].charAt(0));
                        iGrow.setFwVersion(array_mensaje[2]);
                        if (array_mensaje.length>3) iGrow.setNumSerie(array_mensaje[3]);

                        if (iGrow.getEstado()=='L')
                            iGrow.setLinterna(true);
                        else
                            iGrow.setLinterna(false);


                        updateVistaEstadoCultivo();
                        File version_file;
                        File fichero_bin;
                        // Each model has its own version file and firmware binary. Any model other
                        // than S104 or UVC106 uses the Janus files.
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
                        // Only the first 24 bytes of the version file are read, and only its first
                        // 4 characters are compared with the reported version.
                        byte buffer21[] = new byte[24];
                        String versionactual = null;
                        if (fichero_bin.exists() && version_file.exists()) {
                            try {
                                new FileInputStream(version_file).read(buffer21);
                                versionactual = new String(buffer21);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // On a version mismatch, jumping the pointer to the last index makes
                            // the increment reach the list size. The remaining queued commands are
                            // skipped and the queue finishes normally while the update dialog is
                            // shown.
                            if (!versionactual.substring(0, 4).equals(iGrow.getFwVersion()) && allowFWupdate) {
                                //si no es la misma versión preguntar si actualizamos
                                next_mensaje = Mensajes.size() - 1;
                                createAlertDialogFWreint(getString(R.string.nueva_ver_fw) + " v" + versionactual.substring(0, 4), getString(R.string.nueva_ver_fw_msg), android.R.drawable.ic_menu_upload);
                            }
                        }
                        break;
                    case "ga":
                        iGrow.setAlturaString(tryParseInt(response,50));
                        break;
                    case "gg":
                        iGrow.setTemperatura(tryParseInt(response,50));
                        break;
                    case "gh":
                        // "hhmm" becomes "hh:mm", for example "1430" gives "14:30".
                        iGrow.setHora(response.substring(0, 2) + ":" + response.substring(2, 4));
                        break;
                    case "gf":
                        // Appends to the time set by the "gh" reply, so "gh" must be queued before
                        // "gf". The dialog is shown only once both parts are in.
                        iGrow.setHora(iGrow.getHora() + " " + response.substring(0, 2) + "/" + response.substring(2, 4) + "/" + response.substring(4, 6));
                        showAlertDialogHora();
                        break;

                    case "gu":
                        // Field order is moles programmed, species number, then quality character.
                        String array_mensajeru[] = response.split(",");
                        establecerEspecie(tryParseInt(array_mensajeru[1],0));
                        iGrow.setMoles_prog(tryParseInt(array_mensajeru[0],0));
                        iGrow.setCalidad(array_mensajeru[2].charAt(0));

                        break;
                    case "gd":
                        String data[] = response.split(",");

                        if(iGrow.getModelo().equals("JANUS")||iGrow.getModelo().equals("PHOBOS")||iGrow.getModelo().equals("DEIMOS")){
                            // The raw duty is shifted by MIN_DUTY and scaled by 5 with integer
                            // division. For example, MIN_DUTY + 27 gives 5.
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
                        // A "?" in the first field leaves the current calibration untouched.
                        // Unreadable fields fall back to row 6 of the JANUS calibration matrix.
                        if(!data_N[0].equals("?")) {
                            int N1 = tryParseInt(data_N[0], Luminaria.matriz_calibracion_JANUS[6][0]);
                            int N2 = tryParseInt(data_N[1], Luminaria.matriz_calibracion_JANUS[6][1]);
                            int N3 = tryParseInt(data_N[2], Luminaria.matriz_calibracion_JANUS[6][2]);

                            iGrow.setMatrizCalibracion(N1, N2, N3);
                        }
                        break;
                    case "gq":
                        if(iGrow.getModelo().equals("S104")) {
                            // Fixed positions: moles obtained are in characters 0-1 and
                            // consumption in characters 9-12.
                            iGrow.setMoles_obt(tryParseInt(response.substring(0, 2),0));
                            iGrow.setConsumo(tryParseInt(response.substring(9, 13)));
                            // A length above 18 guarantees that at least the first value at 14-17
                            // is present.
                            if (response.length() > 18) {
                                int ppfdaux = 0;
                                int maxppfd = 0;
                                int c = 14;
                                // Values are 4 characters wide and start every 5 characters from
                                // index 14. For example, characters 14-17 and 19-22 are read, and
                                // only the largest is kept as PPFD.
                                for (int i = c; i < response.length(); i += 5) {
                                    ppfdaux = tryParseInt(response.substring(i, i+4),0);
                                    if (ppfdaux > maxppfd)
                                        maxppfd = ppfdaux;
                                }
                                iGrow.setPpfd(maxppfd);
                            }

                        }else if (iGrow.getModelo().equals("UVC106")){
                            iGrow.setMoles_obt(tryParseInt(response.substring(0, 2),0));
                            iGrow.setConsumo(tryParseInt(response.substring(9, 13)));
                            // Same layout as S104, except that the values start at index 17, so at
                            // least 22 characters are needed.
                            if (response.length() > 21) {
                                int ppfdaux = 0;
                                int maxppfd = 0;
                                int c = 17;
                                for (int i = c; i < response.length(); i += 5) {
                                    ppfdaux = tryParseInt(response.substring(i, i+4),0);
                                    if (ppfdaux > maxppfd)
                                        maxppfd = ppfdaux;
                                }
                                iGrow.setPpfd(maxppfd);
                            }
                        }else {

                            String mensaje_r[] = response.split(",");
                            iGrow.setMoles_obt(tryParseInt(mensaje_r[0],0));
                            iGrow.setConsumo(tryParseInt(mensaje_r[3],0));

                            // PPFD is moles times 1,000,000 divided by field 2 times 60. For
                            // example, 3 moles with field 2 equal to 600 gives 3,000,000 / 36,000
                            // = 83. An unreadable field 2 defaults to 1, giving a divisor of 60.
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

                        if (cambiando_modelo) {
                            // Length is checked before substring(0, 3), so a short reply is
                            // reported as an error instead of throwing.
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
                        // The flag is cleared before checking the reply, so only one answer per
                        // request is reported.
                        if(updateHoraFlag) {
                            updateHoraFlag = false;
                            if (response.substring(0, 3).equalsIgnoreCase("AOK")) {
                                msg(getString(R.string.hora_actualizada), R.drawable.ic_clock);
                            } else {
                                msg(getString(R.string.error_actualizando_hora), R.drawable.ic_clock);
                            }
                        }
                        break;

                    case "sv":
                        //en el caso de que envie un sv, si recibo ERR no sigo enviando datos
                        if(response.substring(0, 3).equalsIgnoreCase("ERR"))
                            next_mensaje=-1;

                        break;


                    case "e,":
                        // Only "e,d" with AOK marks the cultivation as running and snapshots the
                        // lamp. AOK to "e,f" is accepted without any change.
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
                            msg(getString(R.string.no_hay_cult_prog), R.drawable.ic_play_white);
                            iGrow.setEstado('N');
                            updateVistaEstadoCultivo();
                        } else
                            msg(getString(R.string.error_ejecutando_cult), R.drawable.ic_play_white);
                        break;
                    case "k\r":
                        // Stop replies are only acted on when a stop was requested, so a "k"
                        // queued for another purpose shows nothing.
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
                        if(iGrow.getModelo().equals("S104")||iGrow.getModelo().equals("UVC106"))
                            decodeEvents(response);
                        else
                            decodeEventsJanusPhobosDeimos(response);
                        break;

                    case "a,":
                        Mensajes.get(next_mensaje).substring(0, 2);
                        break;
                    default:

                }



            }catch (StringIndexOutOfBoundsException e){
                // Forcing -1 here makes the increment below yield 0, which the next branch treats
                // as an aborted transfer. Any index error while parsing a reply therefore stops
                // the queue and shows the programming error.
                next_mensaje=-1;
            }catch (IndexOutOfBoundsException e){
                next_mensaje=-1;
            }

            // Advances past the command whose reply was just handled. The value -1 becomes 0 and
            // marks an abort, size - 1 becomes size and ends the queue, and anything else sends
            // the next command.
            next_mensaje++;

            //Enviar el siguiente mensaje (Programación de cultivo)
            if(next_mensaje==0){
                enviando_datos = false;
                progressEnvio.dismiss();
                msg(getString(R.string.error_programando_cultivo), R.drawable.ic_onoff_white);
            }else if (Mensajes.size() > next_mensaje) {

                // Progress equals the number of replies handled so far.
                if(progressEnvio!=null) progressEnvio.setProgress(next_mensaje);

                SendDatosDia();
            }else {

                // When the last command starts with "sn", the view is left as it is. Otherwise it
                // returns to the fragment of the current cultivation mode: 0 simple, 1 advanced, 2
                // experimental. If no fragment change happens, that view is refreshed instead.
                if(!Mensajes.get(next_mensaje-1).substring(0, 2).contentEquals("sn")){
                    if(progressEnvio!=null) progressEnvio.setProgress(next_mensaje);
                    //una vez terminado de enviar vuelvo al fragmento
                    if(iGrow.getModo_cultivo()==0){
                        if(!changeFragment(0))
                            updateVistaModoSimple();
                    }else if(iGrow.getModo_cultivo()==1){
                        if(!changeFragment(1))
                            updateVistaModoAvanzado();
                    }else if(iGrow.getModo_cultivo()==2){
                        if(!changeFragment(2))
                            updateVistaModoExperimental();
                    }
                }
                

                if(progressEnvio!=null) progressEnvio.dismiss();
                enviando_datos = false;
            }
        }

    }
}
