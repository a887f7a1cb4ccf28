/*
 * Tests for the four popup services (Defaultserv, serv, serv2, serv3), each of which puts a
 * floating window on screen that AppFixture.popup finds by its videoView. Which slot the next
 * popup takes, how many are open and which clip each holds are kept in GalleryActivityNew statics
 * and each service's previous_url field; tests set these as the gallery would and check how the
 * services change them. Four 60-second clips sit at indexes 0 to 3, so next and previous buttons
 * have a clip on each side of index 1 and 2. Popups are started either directly with a "mode" =
 * "popup" extra, or through the player's popup button, whose service request startRequestedService
 * then starts as the system would.
 */
package com.dorsalia;

import static com.dorsalia.AppFixture.awaitIcon;
import static com.dorsalia.AppFixture.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;
import com.dorsalia.player.MainActivity;
import com.dorsalia.player.VodView;
import com.dorsalia.popupvideo.FirstScreen;
import com.dorsalia.service.Defaultserv;
import com.dorsalia.service.StartService2;
import com.dorsalia.service.serv;
import com.dorsalia.service.serv2;
import com.dorsalia.service.serv3;
import com.dorsalia.setting.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.IOException;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import bravetor.videopopupplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PopupServiceTest {

    /**
     * Four clips so a popup at index 1 or 2 can step both ways and the error test has a clip after
     * index 2.
     */
    String[] videos = new String[4];

    @Before
    public void setUp() throws Exception {
        AppFixture.freshApp();
        for (int i = 0; i < videos.length; i++) {
            // Paths end in .mp4, so AppFixture.srt could place a subtitle beside any of them.
            videos[i] = AppFixture.video("clip" + i + ".mp4", 60000);
        }
    }

    /** A popup started as the gallery starts it for the tapped video at index. */
    static <T extends Service> ServiceController<T> startPopup(Class<T> slot, String video, int index) {
        GalleryActivityNew.videourl = video;
        GridViewAdapterVideoNew.currentpos = index;
        // The "mode" extra marks a popup start; the service is created and given start id 1 before
        // the test reads it.
        return Robolectric.buildService(slot, new Intent(AppFixture.app, slot).putExtra("mode", "popup"))
                .create().startCommand(0, 1);
    }

    static void popupButton(String video, int index) {
        // The player's popup button decides the service from the MultipleView setting and the slot
        // statics, then only requests it; the test must start it with startRequestedService.
        PlayerTest.openPlayer(video, index).get().findViewById(R.id.popup_btn).performClick();
    }

    @Test
    public void popupButtonFillsSlotsInTurn() {
        // With MultipleView off, the button uses the single default popup.
        popupButton(videos[0], 0);
        AppFixture.startRequestedService(Defaultserv.class);

        AppSettings.getSettings(AppFixture.app).setMultipleView(true);
        List<Class<? extends Service>> slots = Arrays.asList(serv.class, serv2.class, serv3.class);
        // With MultipleView on, clips 1 to 3 fill slots 1, 2 and 3 in order, and each press raises
        // counter by one.
        for (int i = 0; i < 3; i++) {
            popupButton(videos[i + 1], i + 1);
            AppFixture.startRequestedService(slots.get(i));
        }
        assertEquals(3, GalleryActivityNew.counter);
        // A fourth popup starts no service and shows a toast instead.
        popupButton(videos[0], 0);
        assertNull(shadowOf(AppFixture.app).getNextStartedService());
        assertEquals("Maximum Of 3 Popups Allowed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slotTwoPopup() throws Exception {
        GalleryActivityNew.servic1 = false;          // as slot 1's popup leaves it
        GalleryActivityNew.servic2 = true;
        GalleryActivityNew.videourl = videos[1];     // as the gallery starts it for a tapped video
        GridViewAdapterVideoNew.currentpos = 1;
        serv2 popup = Robolectric.buildService(serv2.class,
                new Intent(AppFixture.app, serv2.class).putExtra("mode", "popup")).create().startCommand(0, 1).get();
        // Starting in slot 2 hands the next free slot to slot 3.
        assertTrue(GalleryActivityNew.servic3);      // the next popup goes to slot 3
        View window = AppFixture.popup(popup);
        VodView video = window.findViewById(R.id.videoView);
        assertEquals(videos[1], shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        window.findViewById(R.id.play_btn).performClick();
        assertFalse(video.isPlaying());
        // Paused, the popup shows its own play icon, not the full-screen player's.
        assertEquals(R.drawable.play_1, background(window.findViewById(R.id.play_btn)));
        window.findViewById(R.id.play_btn).performClick();
        assertTrue(video.isPlaying());

        // Forward loads the next gallery clip, index 1 to 2; backward twice goes 2, 1, 0; the last
        // forward returns to index 1.
        window.findViewById(R.id.forword_btn).performClick();
        assertEquals(videos[2], shadowOf(video).getVideoURIString());
        window.findViewById(R.id.backword_btn).performClick();
        window.findViewById(R.id.backword_btn).performClick();
        assertEquals(videos[0], shadowOf(video).getVideoURIString());
        window.findViewById(R.id.forword_btn).performClick();

        assertEquals(Arrays.asList(R.drawable.popup_reapeat_one, R.drawable.popup_reapeat_list,
                R.drawable.popup_pause_one),
                AppFixture.cycle(window.findViewById(R.id.suffle_btn), R.drawable.popup_reapeat_one));

        window.findViewById(R.id.popup_btn).performClick();   // mute reloads the clip
        // The reload calls the prepared listener again, which applies the mute: left volume 0.
        MediaPlayer player = AppFixture.prepare(video, videos[1]);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(R.drawable.mute_blue_60, background(window.findViewById(R.id.popup_btn)));
        window.findViewById(R.id.popup_btn).performClick();
        AppFixture.prepare(video, videos[1]);
        assertEquals(R.drawable.volume_icon, background(window.findViewById(R.id.popup_btn)));

        // fullscreen: the app comes to the front, then the popup fills the screen; Home shrinks it
        window.findViewById(R.id.fullscreenplayer).performClick();
        Intent app = shadowOf(AppFixture.app).getNextStartedActivity();
        assertEquals(FirstScreen.class.getName(), app.getComponent().getClassName());
        View fullscreen = window.findViewById(R.id.fullscreenplayer);
        // awaitIcon polls up to 100 times 50 ms, idling the main looper each time, since the
        // change arrives from the popup's watcher thread.
        assertEquals(R.drawable.screen_zoomout2, awaitIcon(fullscreen, R.drawable.screen_zoomout2));
        // A close-system-dialogs broadcast with reason "homekey" is what a Home press sends; it
        // returns the popup to its 250 dp width.
        AppFixture.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.screen_zoomin_popup, background(fullscreen));
        assertEquals(popup.dpToPx(250), ((WindowManager.LayoutParams) window.getLayoutParams()).width);

        video.seekTo(4000);
        // Minimizing removes the window, stops the service and leaves notification 2, whose tap
        // reopens the same clip.
        window.findViewById(R.id.minimize).performClick();
        assertNull(AppFixture.popup(popup));
        assertTrue(shadowOf(popup).isStoppedBySelf());
        Notification note = shadowOf((NotificationManager) AppFixture.app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        Intent reopen = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(StartService2.class.getName(), reopen.getComponent().getClassName());

        // StartService2 only requests serv2 and finishes at once.
        Activity start = Robolectric.buildActivity(StartService2.class, reopen).setup().get();
        assertTrue(start.isFinishing());
        serv2 reopened = AppFixture.startRequestedService(serv2.class);
        window = AppFixture.popup(reopened);
        video = window.findViewById(R.id.videoView);
        assertEquals(videos[1], shadowOf(video).getVideoURIString());
        // The reopened popup resumes the 4000 ms position saved on minimize.
        assertEquals(4000, video.getCurrentPosition());

        // Set to 2 so that closing one popup can be seen to lower it to 1.
        GalleryActivityNew.counter = 2;
        window.findViewById(R.id.cross).performClick();
        assertNull(AppFixture.popup(reopened));
        assertTrue(GalleryActivityNew.servic2);      // slot 2 is free again
        assertEquals(3, GalleryActivityNew.flag_check_popup3);
        assertEquals(1, GalleryActivityNew.counter);
        // Closing clears the slot's saved clip, so the same video may be opened in a popup again.
        assertNull(serv2.previous_url_service2);
    }

    @Test
    public void slotRules() {
        // 400 in flag_check_popup4 makes any player finish when paused; it is reset at once so the
        // players below stay open.
        GalleryActivityNew.flag_check_popup4 = 400;  // slot 3 was started from a player: players close when left
        ActivityController<MainActivity> left = PlayerTest.openPlayer(videos[0], 0);
        left.pause();
        assertTrue(left.get().isFinishing());
        GalleryActivityNew.flag_check_popup4 = 0;

        AppSettings.getSettings(AppFixture.app).setMultipleView(true);
        popupButton(videos[0], 0);
        serv first = AppFixture.startRequestedService(serv.class);
        // A clip already showing in a popup is refused with a toast and no service request.
        popupButton(videos[0], 0);                    // the same video again
        assertNull(shadowOf(AppFixture.app).getNextStartedService());
        assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());

        AppFixture.popup(first).findViewById(R.id.cross).performClick();
        // Closing the only popup brings counter back to 0.
        assertEquals(0, GalleryActivityNew.counter);
        popupButton(videos[1], 1);                    // slot 1 is taken first again
        AppFixture.startRequestedService(serv.class);
    }

    /**
     * All four services that step through the gallery list, so each check below runs once per
     * service.
     */
    static final List<Class<? extends Service>> PLAYLIST_POPUPS =
            Arrays.asList(Defaultserv.class, serv.class, serv2.class, serv3.class);

    /** Like AppFixture.prepare, with a player that reports the given video size. */
    static MediaPlayer prepare(VodView view, String path, final int width, final int height) throws IOException {
        // The overridden sizes let a test choose a landscape or portrait clip; the popup sizes its
        // window from them in the prepared listener.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        };
        player.setDataSource(path);
        player.prepare();
        player.start();
        // Calls the listener the VideoView holds, as the view does once its file is open.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    @Test
    public void playbackErrors() throws Exception {
        for (Class<? extends Service> type : PLAYLIST_POPUPS) {
            View window = AppFixture.popup(startPopup(type, videos[2], 2).get());
            VodView video = window.findViewById(R.id.videoView);
            // 1920 × 1080 is a 1080-line clip.
            prepare(video, videos[2], 1920, 1080);
            MediaPlayer.OnErrorListener error = shadowOf(video).getOnErrorListener();
            // The error listener is called with no player, as only what and extra are read.
            error.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertEquals(type.getName(), videos[2], shadowOf(video).getVideoURIString());  // a 1080-line video: once more
            error.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            // A second error on the same clip gives up on it and moves to index 3.
            assertEquals(type.getName(), videos[3], shadowOf(video).getVideoURIString());  // then the next one

            window.findViewById(R.id.backword_btn).performClick();    // back past the failed video
            assertEquals(type.getName(), videos[1], shadowOf(video).getVideoURIString());
            window.findViewById(R.id.backword_btn).performClick();
            // From index 1 the next step back reaches index 0.
            assertEquals(type.getName(), videos[0], shadowOf(video).getVideoURIString());
        }
    }

    @Test
    public void aClosedPopupLeavesNoCallListenerOrProgressTask() {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) AppFixture.app.getSystemService(Context.TELEPHONY_SERVICE));
        for (Class<? extends Service> slot : PLAYLIST_POPUPS) {
            ServiceController<? extends Service> popup = startPopup(slot, videos[0], 0);
            View window = AppFixture.popup(popup.get());
            VodView video = window.findViewById(R.id.videoView);
            TextView time = window.findViewById(R.id.mplayer_curpos);
            window.findViewById(R.id.cross).performClick();
            // The cross stops the service itself; destroy is then run by the test, since a stopped
            // service is destroyed only by the system.
            assertTrue(shadowOf(popup.get()).isStoppedBySelf());
            popup.destroy();                              // as the system does once it stopped itself

            // The label is emptied so any later write by a progress task would show.
            time.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A second of looper time with the label still empty shows no progress task outlived
            // the popup.
            assertEquals(slot.getName(), "", time.getText().toString());
            phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
            // The closed popup's video keeps playing through a ring, so its call listener is gone.
            assertTrue(slot.getName(), video.isPlaying());   // the call leaves the closed popup alone
            // Back to idle so the next service starts with no call in progress.
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
    }

    @Test
    public void muteThenNextVideoSizesPopup() throws Exception {
        for (Class<? extends Service> type : PLAYLIST_POPUPS) {
            View window = AppFixture.popup(startPopup(type, videos[0], 0).get());
            VodView video = window.findViewById(R.id.videoView);
            // A 1280 × 720 clip gives a landscape window first.
            prepare(video, videos[0], 1280, 720);
            window.findViewById(R.id.popup_btn).performClick();      // mute reloads the clip
            prepare(video, videos[0], 1280, 720);
            window.findViewById(R.id.forword_btn).performClick();
            // The next clip is 720 × 1280, so a window taller than wide shows the popup resized
            // for it while the mute carried over.
            MediaPlayer player = prepare(video, videos[1], 720, 1280);
            WindowManager.LayoutParams size = (WindowManager.LayoutParams) window.getLayoutParams();
            assertTrue(type.getName(), size.height > size.width);   // a portrait popup
            assertEquals(type.getName(), 0f, shadowOf(player).getLeftVolume(), 0);   // still muted
            assertEquals(R.drawable.mute_blue_60, background(window.findViewById(R.id.popup_btn)));
        }
    }

    @Test
    public void galleryButtonWithoutOverlayPermission() {
        // Defaultserv is left out; only the three slot services are run here.
        for (Class<? extends Service> type : Arrays.asList(serv.class, serv2.class, serv3.class)) {
            View window = AppFixture.popup(startPopup(type, videos[0], 0).get());
            // Overlays are denied only for the click, and allowed again at once so the next
            // service in the loop can put its window up.
            ShadowSettings.setCanDrawOverlays(false);
            window.findViewById(R.id.app).performClick();
            ShadowSettings.setCanDrawOverlays(true);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog title shows the permission prompt was chosen over opening the gallery.
            assertEquals("Permission needed", shadowOf(dialog).getTitle());
            assertTrue(dialog.isShowing());
            // a Service has no window token for an application window
            assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
        }
    }

    @Test
    public void aCallEndingResumesOnlyWhatTheCallPaused() {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) AppFixture.app.getSystemService(Context.TELEPHONY_SERVICE));
        for (Class<? extends Service> type : PLAYLIST_POPUPS) {
            View window = AppFixture.popup(startPopup(type, videos[0], 0).get());
            VodView video = window.findViewById(R.id.videoView);
            // A ring pauses the popup and going idle resumes it, for each service type.
            phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
            assertFalse(type.getName(), video.isPlaying());
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
            assertTrue(type.getName(), video.isPlaying());

            // After a user pause, a ring and idle must not resume it.
            window.findViewById(R.id.play_btn).performClick();   // the user pauses
            phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
            assertFalse(type.getName(), video.isPlaying());
        }
    }
}
