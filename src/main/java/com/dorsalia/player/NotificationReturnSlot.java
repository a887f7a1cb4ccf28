/*
 * A transparent activity that reposts the player notification, reads the "DO" action extra and
 * then finishes at once. On its first creation in the process it also copies the gallery's current
 * position into the static currentSongIndex.
 */
package com.dorsalia.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import bravetor.videopopupplayer.R;

import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;

public class NotificationReturnSlot extends Activity {
    public static int currentSongIndex;
    public static String url3;
    NotificationPanel notificationPanel;
    String action;

    public static int flag_open_video = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transp);

        // flag_open_video starts at 1 and is raised to 2 here, so the position is copied only once
        // per process.
        if (flag_open_video == 1) {
            currentSongIndex = GridViewAdapterVideoNew.currentpos;
            flag_open_video++;
        }


        try {
            notificationPanel = new NotificationPanel(NotificationReturnSlot.this);
            Intent bundleIntent = getIntent();
            Bundle bundle = bundleIntent.getExtras();
            // With no extras, bundle is null and the resulting exception is swallowed, leaving
            // action null.
            action = (String) bundle.get("DO");
        } catch (Exception f) {

        }
        if (action != null) {
            if (action.equals("playpause")) {
            } else if (action.equals("stop")) {
            } else if (action.equals("next")) {
            } else if (action.equals("openvideo")) {
            }
        } else {
            finish();
        }
        // The activity finishes whatever the action was.
        finish();
    }

}
