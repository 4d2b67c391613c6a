/*
 * Starts MainActivity with location already granted and drains the main looper. It then checks
 * that the simple-mode fragment is attached under its tag and shows Helecho as the default
 * species.
 */
package alrevel.com.igrow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import alrevel.com.igrow.R;
import alrevel.com.igrow.fragment.FragmentCultSim;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class ArranqueTest {

    @Test
    public void arrancaEnModoSimpleConLaEspeciePorDefecto() {
        // Permissions are granted before setup, so start-up runs as for a user who has already
        // allowed location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the looper lets any work posted during start-up finish before the fragment and
        // its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentCultSim sim = (FragmentCultSim) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SIMPLE");
        assertNotNull(sim);
        TextView especie = activity.findViewById(R.id.textEspecieSim);
        assertEquals("Helecho", especie.getText().toString());
    }
}
