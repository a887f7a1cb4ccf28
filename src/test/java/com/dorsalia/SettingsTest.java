/*
 * Robolectric tests that reach the settings screen the way a user does, through the gallery's
 * settings button, and check that its switches are stored and change popup behaviour. openSettings
 * builds a gallery activity with the launcher's extras, clicks its settings button, takes the
 * intent that click started and builds the settings activity from it, so each call yields a new
 * screen that reads the stored values. The test turns two switches on, plays a popup to see their
 * effect, then reopens the screen to check every switch.
 */
package com.dorsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.service.serv;
import com.dorsalia.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bravetor.videopopupplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Every switch on the settings screen; the test expects all of them off at first and only the
     * two it clicks on afterwards.
     */
    static final int[] SWITCHES = {R.id.switch_multiple_view, R.id.switch_background_playing,
            R.id.switch_background_playing_popup, R.id.switch_subtitle, R.id.switch_internal_subtitle,
            R.id.switch_lockscreen};

    @Before
    public void setUp() {
        AppFixture.freshApp();
    }

    /** The gallery's settings button, the gallery opened as the launcher screen's Start opens it. */
    static Activity openSettings() {
        Intent gallery = new Intent(AppFixture.app, GalleryActivityNew.class)
                .putExtra("flag", "single").putExtra("inputType", "video").putExtra("fullscreenmode", "popumode");
        Robolectric.buildActivity(GalleryActivityNew.class, gallery).setup().get()
                .findViewById(R.id.setting).performClick();
        // The click only requests the activity, so the intent is taken from the shadow application
        // and checked to target SettingActivity before it is built.
        Intent settings = shadowOf(AppFixture.app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
    }

    @Test
    public void switchesChangeThePopups() throws Exception {
        Activity screen = openSettings();
        for (int id : SWITCHES) {
            assertFalse(((CompoundButton) screen.findViewById(id)).isChecked());
        }
        screen.findViewById(R.id.switch_multiple_view).performClick();
        screen.findViewById(R.id.switch_background_playing_popup).performClick();

        // A 60000 ms video gives the popup something to play while the new switch values take
        // effect.
        String video = AppFixture.video("clip.mp4", 60000);
        PopupServiceTest.popupButton(video, 0);
        serv popup = AppFixture.startRequestedService(serv.class);   // not the single Defaultserv
        AppFixture.popup(popup).findViewById(R.id.minimize).performClick();
        assertFalse(shadowOf(popup).isStoppedBySelf());               // its audio plays on
        assertEquals(11, shadowOf(popup).getLastForegroundNotificationId());

        screen = openSettings();
        for (int id : SWITCHES) {
            // Only the two switches clicked earlier should read as on; a new openSettings screen
            // shows they were stored, not just held by the old screen's views.
            boolean on = id == R.id.switch_multiple_view || id == R.id.switch_background_playing_popup;
            assertEquals(on, ((CompoundButton) screen.findViewById(id)).isChecked());
        }
        // Clicking again turns multiple view off, and yet another new screen must show it
        // unchecked, so switching back is stored too.
        screen.findViewById(R.id.switch_multiple_view).performClick();
        assertFalse(((CompoundButton) openSettings().findViewById(R.id.switch_multiple_view)).isChecked());
    }
}
