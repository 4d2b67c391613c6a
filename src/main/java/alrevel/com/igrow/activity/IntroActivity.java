/*
 * Shows the static activity_intro layout and holds no state or logic of its own.
 */
package alrevel.com.igrow.activity;

import android.app.Activity;
import android.os.Bundle;

import alrevel.com.igrow.R;

/**
 * Help screen: a short text about each screen of the app.
 */
public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
    }
}
