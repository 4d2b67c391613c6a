package alrevel.com.igrow.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultAva;
import alrevel.com.igrow.fragment.FragmentCultExp;
import alrevel.com.igrow.fragment.FragmentCultSim;
import alrevel.com.igrow.modelo.Botanico;
import alrevel.com.igrow.modelo.Cultivos;
import alrevel.com.igrow.modelo.Luminaria;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        FragmentCultAva.onFragmentCultAvaListener,
        FragmentCultExp.onFragmentCultExpListener,
        FragmentCultSim.onFragmentCultSimListener,
        GoogleApiClient.ConnectionCallbacks {

    private boolean isBtConnected = false;
    private Botanico mBotanico = null;
    private Cultivos mCultivos = null;

    private ImageButton icon_bt;
    private ImageButton botonLuz;
    private ImageButton botonPlay;
    private ImageButton botonStop;

    private NavigationView navigationView;

    private String fileSelected;
    private FileListAdapter list_adapter_file;
    //--------------------datos luminaria--------------------------------
    private Luminaria iGrow;



    private void showAlertDialogAlmacenCultivos() {
        final Dialog d = new Dialog(MainActivity.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.almacen_cultivos2_layout);
        d.setCancelable(true);

        Button button_load_crop = (Button) d.findViewById(R.id.button_load_crop);
        Button button_delete_crop = (Button) d.findViewById(R.id.button_delete_crop);
        final EditText editTextSearch = (EditText) d.findViewById(R.id.editTextSearch);

        final ListView list_view = (ListView) d.findViewById(R.id.listViewCultivos);

        File directory = new File(getApplicationContext().getExternalFilesDir(null), "cultivos");
        // listFiles returns null when the "cultivos" directory does not exist yet, and the list
        // then stays empty.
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
        // Cleared on every opening so a choice from an earlier dialog is never loaded or deleted.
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
                    try {
                        FileInputStream fileIn = new  FileInputStream(file);
                        ObjectInputStream objectIn = new  ObjectInputStream(fileIn) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                // Every class is checked before super.resolveClass loads it, so a
                                // file naming a class outside isClaseCultivo stops with
                                // InvalidClassException, which lands in the IOException catch
                                // below.
                                if (!isClaseCultivo(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(), "Clase no permitida");
                                }
                                return super.resolveClass(desc);
                            }
                        };
                        // The file must hold a Luminaria at its root, or the cast throws
                        // ClassCastException, which none of these catches handles.
                        iGrow = (Luminaria) objectIn.readObject();
                        // The selected species is looked up again in mBotanico by the index stored
                        // in the file, so that index has to be valid for the current mBotanico
                        // list.
                        establecerEspecie(iGrow.getNumEspecieSeleccionada());// para asociar la especie

                        fileIn.close();

                        // Only modes 0 and 1 change the view here. Any other mode keeps the
                        // current fragment, and the dialog still closes with the loaded message.
                        if (iGrow.getModo_cultivo() == 0){// modo simple
                            // When changeFragment returns true, a new fragment was created and
                            // receives iGrow through its arguments. When it returns false, the
                            // fragment was already shown and must be refreshed by hand.
                            if (!changeFragment(0)){
                                updateVistaModoSimple();
                            }
                        }else if(iGrow.getModo_cultivo() == 1){//modo avanzado
                            if (!changeFragment(1)){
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

        // The search watcher is attached after show and refilters the adapter on every keystroke.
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
     * package prefixes returns false.
     */
    private static boolean isClaseCultivo(String name) {
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        // After stripping, a single character is a primitive array element type such as "I" or
        // "B".
        if (n.length() == 1) {// array de tipo primitivo
            return true;
        }
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("alrevel.com.igrow.")
                || n.startsWith("java.lang.")
                || n.startsWith("java.util.");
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
                                // The adapter entry, the stored name and the checked row are all
                                // cleared together, so the list matches the directory and the
                                // buttons report "none selected" again.
                                list_adapter_file.remove(fileSelected);
                                fileSelected = null;
                                list_view.clearChoices();

                            }
                        }
                    }
                })
                .setNegativeButton(R.string.no, null);
        androidx.appcompat.app.AlertDialog alert = builder.create();
        // getButton returns null until the dialog is shown, so the colours are set only after
        // show.
        alert.show();
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        // getColor(int, Theme) exists from API 23. Older devices get plain blue instead.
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
    /**
     * Saves the Luminaria held by the fragment for the current mode under a name typed by the
     * user. Nothing happens if that fragment is missing or external storage is not writable.
     */
    private void showAlertDialogStoreCrop() {
        final Dialog d = new Dialog(MainActivity.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.almecen_cultivos1_layout);
        d.setCancelable(true);

        Button button_save_crop = (Button) d.findViewById(R.id.button_save_crop);
        final EditText editTextSearch = (EditText) d.findViewById(R.id.editText);
        d.show();

        button_save_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Editable textoCultivo = editTextSearch.getEditableText();
                Log.i("VCR:Textos", textoCultivo.toString());

                if (iGrow.getModo_cultivo() == 0) {// modo simple
                    FragmentCultSim frag_Simple = (FragmentCultSim) getSupportFragmentManager().findFragmentByTag("FRAGMENT_SIMPLE");
                    if (frag_Simple != null){// nos traemos los datos de la luminaria
                        // The fragment's Luminaria replaces iGrow before writing, so the file
                        // holds the values as edited in the view.
                        iGrow = frag_Simple.getLuminaria();
                        // guardar en almacenamiento externo
                        if (isExternalStorageWritable()){
                            // nombre del nuevo fichero a partir del texto introducido
                            String nameFile = "cul_sim "+textoCultivo.toString()+".igr";
                            try {
                                File file_external = new File(getApplicationContext().getExternalFilesDir(null), "cultivos");

                                // mkdirs also returns false when the directory already exists, so
                                // "no creado" does not mean a failure.
                                if(file_external.mkdirs()) {
                                    Log.i("VCR:Ficheros", "Directorio creado");
                                } else {
                                    Log.i("VCR:Ficheros", "Directorio no creado");
                                }
                                // The typed text "tomate" gives "cul_sim tomate.igr", and the
                                // advanced branch gives "cul_ava tomate.igr".
                                File file = new File(file_external, nameFile);// directorio donde esta el fichero y nombre del fichero
                                if (!file.exists()){//no existe fichero
                                    file.createNewFile();
                                    //guardar
                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                                    objectOutputStream.writeObject(iGrow);
                                    objectOutputStream.close();
                                    fileOutputStream.close();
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
                }else if (iGrow.getModo_cultivo() == 1){//modo avanzado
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
                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                                    objectOutputStream.writeObject(iGrow);
                                    objectOutputStream.close();
                                    fileOutputStream.close();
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
            // The tags are set before updateFragmentView, so they are already in place while the
            // fragment refills its controls.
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
        // 'X' matches none of the known states, so it falls into the last branch of
        // updateVistaEstadoCultivo, the only branch that shows the Bluetooth-off icon.
        iGrow.setEstado('X');// desconectado
        updateVistaEstadoCultivo();

    }
    /**
     * 'S' means started, 'N' finished and 'L' light on. Any other state code is drawn as
     * disconnected.
     */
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
        iGrow.setEspecieSeleccionada(mBotanico.getEspecieByIndex((especie)));
    }
    /**
     * Only calidadOrder values 0, 1 and 2 set moles_prog. Any other value leaves the previous
     * value unchanged.
     */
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
        if (numberfragment == 0){//modo simple (recetas)
            FragmentCultSim frag_Simple = (FragmentCultSim) getSupportFragmentManager().findFragmentByTag("FRAGMENT_SIMPLE");
            if (frag_Simple == null){// chequear si se esta iniciando el fragment
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                FragmentCultSim fragmentCultSim = new FragmentCultSim();
                //enviar datos al fragment FragmentCultSim--> iGrow
                Bundle args_fragment= new Bundle();// con esto creamos el paquete de datos para el fragment
                // The mode is written into iGrow before it is put into the Bundle, so the fragment
                // and later saves see the new mode.
                iGrow.setModo_cultivo(0);// modo simple
                args_fragment.putSerializable("ARG_LUMINARIA", iGrow);// añadimos al paquete iGrow
                fragmentCultSim.setArguments(args_fragment);// le decimos a fragmentCultSim que recoja
                transaction.replace(R.id.fragment, fragmentCultSim, "FRAGMENT_SIMPLE");// coloca fragmente en container
                transaction.commit();
                // The menu item index matches the mode number, and the item is checked here
                // because replacing the fragment does not update the navigation view.
                navigationView.getMenu().getItem(0).setChecked(true);// escoge la posicion 0 del meñu y marcamos el elemento
                return true;
            }else {
                return false;
            }
        }else if (numberfragment == 1){// modo avanzado
            FragmentCultAva frag_Avanzado = (FragmentCultAva) getSupportFragmentManager().findFragmentByTag("FRAGMENT_AVANZADO");
            if (frag_Avanzado == null){// chequear si se esta iniciando el fragment
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                FragmentCultAva fragmentCultAva = new FragmentCultAva();
                //enviar datos al fragment FragmentCultAva--> iGrow
                Bundle args_fragment= new Bundle();// con esto creamos el paquete de datos para el fragment
                iGrow.setModo_cultivo(1);// modo avanzado
                args_fragment.putSerializable("ARG_LUMINARIA", iGrow);// añadimos al paquete iGrow
                fragmentCultAva.setArguments(args_fragment);// le decimos a fragmentCultAva que recoja
                transaction.replace(R.id.fragment, fragmentCultAva, "FRAGMENT_AVANZADO");// coloca fragmente en container
                transaction.commit();
                navigationView.getMenu().getItem(1).setChecked(true);// escoge la posicion 1 del meñu y marcamos el elemento
                return true;
            }else {
                return false;
            }
        }else if (numberfragment == 2){// modo experimental
            FragmentCultExp frag_Experimental = (FragmentCultExp) getSupportFragmentManager().findFragmentByTag("FRAGMENT_EXPERIMENTAL");
            if (frag_Experimental == null){// chequear si se esta iniciando el fragment
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                FragmentCultExp fragmentCultExp = new FragmentCultExp();
                //enviar datos al fragment fragmentCultExp--> iGrow
                Bundle args_fragment= new Bundle();// con esto creamos el paquete de datos para el fragment

                iGrow.setModo_cultivo(2);// modo experimental
                // The experimental mode always gets quality 'h' and also receives mCultivos under
                // "ARG_CULTIVO".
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

        TextView texttoast = (TextView) layout.findViewById(R.id.text);
        texttoast.setText(text);

        ImageView imageToast = (ImageView)layout.findViewById(R.id.icono_toast);

        // Only these three icons are loaded with ResourcesCompat.getDrawable. Any other id is
        // decoded with BitmapFactory, which reads bitmap resources only.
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

        TextView texttoast = (TextView) layout.findViewById(R.id.text);
        texttoast.setText(text);

        ImageView imageToast = (ImageView)layout.findViewById(R.id.icono_toast);
        imageToast.setImageDrawable(icon);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
