/*
 * Sets the world up before the activity exists. It grants location, registers the simulated lamp,
 * turns the adapter on and creates the simulated climate box, so all of them are there when
 * MainActivity starts. The activity is then made visible and the main looper drained, so the decor
 * view is laid out. Each screen is drawn by save into a bitmap the size of that view and written
 * as PNG. The drawer shot comes after a second of looper time.
 */
package alrevel.com.igrow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import alrevel.com.igrow.activity.MainActivity;
import alrevel.com.igrow.stubs.LamparaSimulada;
import alrevel.com.igrow.stubs.CajaClimaSimulada;

/**
 * The start command: opens the app as a user does (MainActivity, with the location permission
 * granted as a user accepting the prompt) and renders its screens to PNG files under target/launch.
 * Not part of the test run (its name does not end in Test):
 *   mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-w411dp-h731dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The lamp's stand-in, paired: the BT icon lists it and connects to it
        new LamparaSimulada("Lámpara JANUS", "00:11:22:33:44:55", "JANUS", "1.25", "J0042");
        // The phone's Bluetooth is on; the climate box is switched on nearby: the control screen's BLE list finds it
        BluetoothAdapter.getDefaultAdapter().enable();
        new CajaClimaSimulada();
        // visible() attaches the window, so the decor view gets measured and laid out; without it
        // the view's width and height stay 0.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        File dir = new File("target/launch");
        // mkdirs matters on a clean build; its false result when the directory already exists is
        // harmless.
        dir.mkdirs();
        View decor = activity.getWindow().getDecorView();
        save(decor, new File(dir, "main.png"));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Advancing the clock by a second, not just idling, gives the drawer's opening slide time
        // to finish before the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(decor, new File(dir, "drawer.png"));
        System.out.println("Screens rendered to " + dir.getAbsolutePath());
    }

    private static void save(View view, File file) throws IOException {
        // The bitmap takes the view's laid-out size. A view never laid out has width 0, and
        // createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Try-with-resources closes the stream even if writing the PNG throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
