/*
 * Attaches EmbeddedTimelineFragment to a bare FragmentActivity and checks that, with no tweets
 * loaded, its list uses a TweetTimelineListAdapter, shows no rows and displays the empty view with
 * the twitter_vacio text.
 */
package alrevel.com.igrow.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import alrevel.com.igrow.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class EmbeddedTimelineFragmentTest {

    @Test
    public void muestraLaListaDeLaCuentaVacia() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmbeddedTimelineFragment fragment = new EmbeddedTimelineFragment();
        // commitNow adds the fragment synchronously, so its view and list exist for the
        // assertions.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertTrue(fragment.getListAdapter() instanceof TweetTimelineListAdapter);
        assertEquals(fragment.getListAdapter(), fragment.getListView().getAdapter());
        assertEquals(0, fragment.getListView().getCount());
        TextView vacia = fragment.getView().findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, vacia.getVisibility());
        assertEquals(activity.getString(R.string.twitter_vacio), vacia.getText().toString());
    }
}
