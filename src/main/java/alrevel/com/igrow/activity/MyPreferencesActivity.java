/*
 * Builds the settings screen from R.xml.preferences and lets PreferenceActivity save each change
 * to the default SharedPreferences. The KEY_ constants are the keys under which other classes read
 * these values back.
 */
package alrevel.com.igrow.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import alrevel.com.igrow.R;

/**
 * Settings of the lamp, kept as booleans in the default SharedPreferences. MainActivity reads them
 * back when this screen closes and sends them to a connected lamp.
 */
public class MyPreferencesActivity extends PreferenceActivity {

    /**
     * Changing one of these key strings leaves any value already saved under the old key unread.
     */
    public static final String KEY_BLUETOOTH_PROTECTED = "bluetooth_protected";
    public static final String KEY_WINTER_MODE = "winter_mode";
    public static final String KEY_BLUETOOTH_LIGHTHIDE = "bluetooth_lighthide";
    public static final String KEY_ASYNC_MODE = "async_mode";
    // Restaura la lámpara a valores de fábrica en la próxima conexión (MainActivity lo vuelve a false)
    public static final String KEY_FACTORY_SETTINGS = "factory_settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
