// Stand-in for Crashlytics Answers (not served by any registry here): only the members this app
// calls. No analytics service is reached; each custom event is written to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instancia = new Answers();

    public static Answers getInstance() {
        return instancia;
    }

    public void logCustom(CustomEvent evento) {
        Log.i("Answers", evento.toString());
    }
}
