package com.dorsalia.popupvideo;

import android.app.Activity;
import android.os.Bundle;

import bravetor.videopopupplayer.R;

/**
 * The progress screen FirstScreen.openDialog starts in place of a progress dialog.
 */
public class LauncherScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows the show_progress layout; it has no logic of its own.
        setContentView(R.layout.show_progress);
    }
}
