package alrevel.com.igrow.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.auxiliar.myNumberPicker;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Botanico;
import alrevel.com.igrow.modelo.Especie;
import alrevel.com.igrow.modelo.Luminaria;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,FragmentCultAva.onFragmentCultAvaListener,
                    FragmentCultExp.onFragmentCultExpListener,FragmentCultSim.onFragmentCultSimListener,GoogleApiClient.ConnectionCallbacks{


    private int selectedID;
    private boolean Async_mode;
    private List<String> Mensajes;
    private Luminaria iGrow;
    private int next_mensaje;
    private ProgressDialog progressEnvio;
    BluetoothSocket btSocket = null;
    private boolean enviando_datos = false;
    private boolean allowFWupdate = true;
    private boolean recibeDatos = true;
    private boolean cambiando_modelo = false;

    @Override
    public void onEspecieImageLeftSwipe() {
        // Species indices are grouped in blocks of 300: below 300 are flowers, 300 to 599
        // vegetables, 600 to 899 spices. A swipe moves to the next species and wraps to the first
        // of the same group. With 12 flowers, index 11 goes back to 0. An index of 900 or more
        // keeps the species but still refreshes the view.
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
        // modo de cultivo: 1 avanzado, 0 simple
        if(iGrow.getModo_cultivo()==1)
            updateDatosCultivoAva();
        else if(iGrow.getModo_cultivo()==0)
            updateVistaModoSimple();
    }

    private boolean Winter_mode;
    private boolean BT_protected;
    private boolean BT_lighthide;

    private Botanico mBotanico=null;

    private EspecieListAdapter list_adapter;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        selectedID = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes on every selection, and returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onCulivoSelected(int cultivo) {
        iGrow.setCultivoExp(cultivo);
    }

    /**
     * The destination is created or overwritten. The loop copies in 1024-byte chunks until read
     * returns -1 at end of stream.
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
            // Both streams are closed even when the copy throws, input first.
            if (is != null) is.close();
            if (os != null) os.close();
        }
    }

    public void Disconnect() {
        // Without an open socket nothing happens. After closing, the btSocket field still holds
        // the closed socket.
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
     * Expects Mensajes to already exist. It is cleared and next_mensaje reset before queuing, so
     * SendDatosDia starts from the first command of this batch rather than leftovers.
     */
    private void sendConfigAjuste2iGrow(boolean isModelo){
        next_mensaje = 0;
        Mensajes.clear();

        if(isModelo) {
            Mensajes.add("k\r\n");
            // The "st" command is only queued for firmware version 1.2 or later, and a version
            // string that is not a number throws NumberFormatException here. A model outside the
            // five listed gets "k" with no "st" command.
            if(Float.parseFloat(iGrow.getFwVersion())>=1.2) {
                if (iGrow.getModelo().equals("S104")) {
                    // Each model has a pair of st codes, async first and sync second: S104 3/1,
                    // UVC106 4/2, JANUS 8/5, PHOBOS 9/6, DEIMOS A/7.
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

        // Exactly one of the eight combinations matches, so one "a" command is always queued. The
        // second field is s when BT_protected is set, otherwise n. The third is f for neither
        // Winter_mode nor BT_lighthide, c for winter only, g for lighthide only and h for both.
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

        SendDatosDia();
    }

    private void createAlertDialogProgramModel() {
        // The item order fixes the position arithmetic below, so adding or reordering models
        // changes the codes sent.
        final CharSequence[] people = {" S104 "," UVC106"};
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Select model")
                .setCancelable(false)
                .setSingleChoiceItems(people, 0, null)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog;
                        int selectedPosition = alert.getListView().getCheckedItemPosition();
                        Log.i("VCR:MODELO SEL",selectedPosition+"");
                       // Both flags are set before SendDatosDia runs, so the sending logic can see
                       // a model change is in progress.
                       enviando_datos = true;
                        // Unlike sendConfigAjuste2iGrow, this path creates the queue when it does
                        // not exist yet.
                        if(Mensajes==null)Mensajes = new LinkedList<>();
                        next_mensaje = 0;
                        Mensajes.clear();

                        Mensajes.add("k\r\n");
                        // Position 0 is S104 and 1 is UVC106. Async adds 3, giving 3 or 4;
                        // otherwise 1 is added, giving 1 or 2, the same codes
                        // sendConfigAjuste2iGrow uses. The firmware version is only parsed when
                        // Async_mode is on, because of the short-circuit &&.
                        if (Async_mode && Float.parseFloat(iGrow.getFwVersion())>=1.2) Mensajes.add("st," + (selectedPosition + 3) + "\r\n");
                        else Mensajes.add("st," + (selectedPosition + 1) + "\r\n");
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

    private void createAlertDialogFWreint(String title, String msj, int icon) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.myDialogTheme);

        alertDialog.setTitle(title)
                .setMessage(msj)
                .setCancelable(false)
                .setIcon(icon)
                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // progressEnvio must already exist when this dialog is shown, or accepting
                        // fails.
                        progressEnvio.dismiss();
                        updateFirmware();
                    }
                }).setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // recibeDatos makes the cancel path run only once. Later cancels neither
                        // refill the list nor resend.
                        if (recibeDatos) {
                            // Declining the update stops further firmware prompts, then the
                            // receive commands are queued and sent.
                            allowFWupdate = false;

                            FillList2ReceiveData();
                            SendDatosDia();
                            recibeDatos = false;
                        }
                    }
                });
        alertDialog.create().show();
    }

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
     * buffKey keeps the last choice tapped in any opening of the quality dialog; it is not set
     * from getCalidadOrder when the dialog opens.
     */
    private int buffKey=0;
    private void showAlertDialogCalidades() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.myDialogTheme);
        alertDialogBuilder.setTitle("Elija Calidad");
        CharSequence[] charSequence = new CharSequence[]{
                getString(R.string.aceptable)
                ,getString(R.string.buena)
                ,getString(R.string.excelente)};

        alertDialogBuilder
                .setSingleChoiceItems(charSequence, iGrow.getCalidadOrder(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        buffKey = id;
                    }
                })
                .setCancelable(false)
                .setIcon(R.drawable.ic_calidad)
                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Choice positions map in display order: 0 to 'l', 1 to 'm', 2 to 'h'. Any
                        // other value leaves the quality unchanged.
                        switch (buffKey){
                            case 0:iGrow.setCalidad('l');break;
                            case 1:iGrow.setCalidad('m');break;
                            case 2:iGrow.setCalidad('h');break;
                        }
                        ProgramarMoles();
                        // Moles, consumption and PPFD are set to -1 whenever quality, height or
                        // species changes.
                        iGrow.setMoles_obt(-1);iGrow.setConsumo(-1);iGrow.setPpfd(-1);
                        if(iGrow.getModo_cultivo()==1)
                            updateDatosCultivoAva();
                    }
                })
                .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        alertDialogBuilder.create().show();
    }

    private void showAlertDialogPickerAlturas() {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.custom_picker_layout);
        d.setCancelable(false);
        Button cancelButton = d.findViewById(R.id.button_cancel);
        Button setButton = d.findViewById(R.id.button_set);
        TextView tvtitle = d.findViewById(R.id.textTitle);
        tvtitle.setText((getString(R.string.elije_altura) ));

        ((IconicsImageView) d.findViewById(R.id.iconImage)).setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_ruler).color(ContextCompat.getColor(this,R.color.blueEOS)));
        final myNumberPicker np = d.findViewById(R.id.numberPicker);
        // The picker works on indices 0 to length-1 into ListaAlturas. The height stored through
        // setAltura is that index, not the displayed text.
        np.setMaxValue(Luminaria.ListaAlturas.length-1);
        np.setMinValue(0);
        np.setValue(iGrow.getAltura());
        np.setWrapSelectorWheel(false);
        // NumberPicker needs the displayed values array to cover the whole range max - min + 1,
        // which holds because the range comes from the same array.
        np.setDisplayedValues(Luminaria.ListaAlturas);
        // Blocking descendant focus keeps the keyboard from opening, so the height can only be
        // chosen by scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                d.dismiss();
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                iGrow.setAltura(np.getValue());
                iGrow.setMoles_obt(-1);iGrow.setConsumo(-1);iGrow.setPpfd(-1);
                if(iGrow.getModo_cultivo()==1)
                    updateVistaModoAvanzado();
                else if(iGrow.getModo_cultivo()==0)
                    updateVistaModoSimple();
                d.dismiss();
            }
        });
        d.show();

    }

    private void showAlertDialogListaEspecies() {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The dialog takes 90% of the screen height, e.g. 1920 px gives 1728 px.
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
        Collections.sort(list_flores);
        Collections.sort(list_verduras);
        Collections.sort(list_especias);
        // Mixed list: a group title string precedes each sorted group of Especie objects, so list
        // positions are shifted from species indices by the inserted titles.
        List<Object> list = new ArrayList<>();
        list.add((getString(R.string.flores) ));
        list.addAll(list_flores);
        list.add((getString(R.string.verduras) ));
        list.addAll(list_verduras);
        list.add((getString(R.string.especias) ));
        list.addAll(list_especias);
        list_adapter=new EspecieListAdapter(this, list);
        listView.setAdapter(list_adapter);
        listView.setItemChecked(iGrow.getEspecieSeleccionada().getIndice(), true);
        listView.setFooterDividersEnabled(true);
        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // ListView Clicked item value
                Especie itemValue =(Especie) listView.getItemAtPosition(position);
                establecerEspecie(itemValue.getIndice());
                iGrow.setMoles_obt(-1);iGrow.setConsumo(-1);iGrow.setPpfd(-1);
                ProgramarMoles();
                if(iGrow.getModo_cultivo()==1)
                    updateDatosCultivoAva();
                else if(iGrow.getModo_cultivo()==0)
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

        // Typing filters the adapter on each change. The listener is attached after show, so it
        // applies only to text typed in this dialog.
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

}
