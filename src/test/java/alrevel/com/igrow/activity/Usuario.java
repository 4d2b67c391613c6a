/*
 * Static helpers that script a user's actions for the activity tests and keep them in step with
 * the background threads started by the app and by LamparaSimulada. abrirApp comes first; conectar
 * then links a lamp, after which menu, pulsar, aviso and icono act on the screen and read it.
 * Waiting is done by polling: esperar until a condition holds and esperarCalma until the lamp's
 * command log stops growing, each idling the main looper between real sleeps.
 */
package alrevel.com.igrow.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import alrevel.com.igrow.R;
import alrevel.com.igrow.stubs.LamparaSimulada;

/**
 * What a user does in the tests: open the app, choose the lamp from the device list, pick drawer
 * items, and wait for the app and the lamp (both run real threads) to finish what a tap started.
 */
final class Usuario {

    static MainActivity abrirApp() {
        // A fixed time zone keeps the times the app computes the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        // With both location permissions granted, the app starts with no permission dialog in the
        // way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // visible() attaches the activity's window so its views can take clicks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        return activity;
    }

    /** BT icon, the device list, the lamp's row; then waits for the connection and its queue. */
    static void conectar(MainActivity activity, LamparaSimulada lampara) {
        activity.findViewById(R.id.icon_bt).performClick();
        // The icon starts DeviceListActivity for a result; Robolectric records the request, and
        // the list activity is built from its intent by hand.
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        DeviceListActivity lista = Robolectric.buildActivity(DeviceListActivity.class, pedido.intent).setup().get();
        // Rows must exist before one can be clicked by its text.
        shadowOf(lista.getListView()).populateItems();
        shadowOf(lista.getListView()).clickFirstItemContainingText(lampara.dispositivo.getName());
        // Hands the list's result code and intent back to MainActivity, as the system would.
        shadowOf(activity).receiveResult(pedido.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        // The newest dialog at this point is the one shown while connecting; it closing marks the
        // end of the attempt.
        Dialog conectando = ShadowDialog.getLatestDialog();
        esperar(() -> !conectando.isShowing());
        esperarCalma(lampara);
    }

    /**
     * Opens the drawer, picks the item (0: none) and lets the drawer close, as a tap on the item
     * does; the screen acts once the drawer has closed.
     */
    static void menu(Activity activity, int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false turns off the animation, so each move completes within one idle.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        if (id != 0) {
            // The listener is called directly, so the activity must implement
            // OnNavigationItemSelectedListener.
            MenuItem item = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
            ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(item);
        }
        // Closing the drawer is what makes the screen act, so it must come after the selection.
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    static void pulsar(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Text of the last toast (MainActivity.msg builds them with a custom view). */
    static String aviso() {
        // Null when no toast has been shown since the last ShadowToast.reset().
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    static int icono(MainActivity activity, int id) {
        // Gives the resource id the button's drawable was created from, so icons are compared by
        // id.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void esperar(BooleanSupplier condicion) {
        // Fails after 10 s, checking about every 5 ms.
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) fail("timed out");
            dormir(5);
        }
    }

    /** Waits until the lamp has received nothing new for a while, with the main looper idle. */
    static void esperarCalma(LamparaSimulada lampara) {
        // -1 never equals a size, so the first reading always starts the quiet timer.
        int vistos = -1;
        long desde = 0;
        long fin = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fin) {
            idle();
            int n = lampara.recibidos().size();
            // Any change in size restarts the timer; 250 ms with no new command counts as quiet.
            if (n != vistos) {
                vistos = n;
                desde = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - desde > 250) {
                // A last idle lets replies already posted to the main looper run before the caller
                // checks.
                idle();
                return;
            }
            dormir(10);
        }
        // Reached only after 15 s of steady traffic.
        fail("the link never went quiet");
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception, so the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
