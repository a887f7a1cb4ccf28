package com.dorsalia;

import static com.dorsalia.AppFixture.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;
import com.dorsalia.lockscreen.lockscreen;
import com.dorsalia.player.MainActivity;
import com.dorsalia.player.PlayAudio;
import com.dorsalia.player.VodView;
import com.dorsalia.setting.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import bravetor.videopopupplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    String video;

    @Before
    public void setUp() throws Exception {
        AppFixture.freshApp();
        video = AppFixture.video("clip.mp4", 65000);
    }

    /** As the gallery opens a tapped video in full-screen mode. */
    static ActivityController<MainActivity> openPlayer(String video, int index) {
        GalleryActivityNew.videourl = video;
        GridViewAdapterVideoNew.currentpos = index;
        Intent intent = new Intent(AppFixture.app, MainActivity.class).putExtra("id", video);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void playerControls() {
        MainActivity player = openPlayer(video, 0).get();
        VodView view = MainActivity.mVodView;
        assertEquals(video, shadowOf(view).getVideoURIString());
        shadowOf(view).setDuration(65000);

        assertTrue(view.isPlaying());
        player.findViewById(R.id.play_btn).performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.drawable.tab_play, background(player.findViewById(R.id.play_btn)));
        player.findViewById(R.id.play_btn).performClick();
        assertTrue(view.isPlaying());
        assertEquals(R.drawable.tab_pos_blue, background(player.findViewById(R.id.play_btn)));

        player.findViewById(R.id.forword_btn).performClick();
        assertEquals(5000, view.getCurrentPosition());
        player.findViewById(R.id.forword_btn).performClick();
        player.findViewById(R.id.backword_btn).performClick();
        assertEquals(5000, view.getCurrentPosition());
        view.seekTo(63000);
        player.findViewById(R.id.forword_btn).performClick();
        assertEquals(65000, view.getCurrentPosition());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1:05", ((TextView) player.findViewById(R.id.mplayer_maxpos)).getText().toString());
        assertEquals("1:05", ((TextView) player.findViewById(R.id.mplayer_curpos)).getText().toString());
        SeekBar seekBar = player.findViewById(R.id.mplayer_seekbar);
        seekBar.setProgress(2000);  // a drag: the bar moves, then tells its listener
        player.onProgressChanged(seekBar, 2000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0:02", ((TextView) player.findViewById(R.id.mplayer_curpos)).getText().toString());


        assertEquals(Arrays.asList(R.drawable.reapeat_one_white, R.drawable.reapeat_list_white,
                R.drawable.pause_one_white),
                AppFixture.cycle(player.findViewById(R.id.suffle_btn), R.drawable.reapeat_one_white));

        player.findViewById(R.id.fullscreenbtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.fullscreenbtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        player.findViewById(R.id.btn).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void backgroundAudioAndBack() {
        AppSettings.getSettings(AppFixture.app).setbackgroundplaying(true);
        ActivityController<MainActivity> controller = openPlayer(video, 0);
        MainActivity.mVodView.seekTo(7000);
        controller.get().onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // "Yes Play"
        shadowOf(Looper.getMainLooper()).idle();
        PlayAudio audio = AppFixture.startRequestedService(PlayAudio.class);
        assertTrue(PlayAudio.objPlayer.isPlaying());
        assertEquals(7000, PlayAudio.objPlayer.getCurrentPosition());
        assertEquals(101, shadowOf(audio).getLastForegroundNotificationId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        audio.onStartCommand(new Intent(AppFixture.app, PlayAudio.class)
                .setAction("com.dorsalia.customnotification.action.open"), 0, 2);
        Intent open = shadowOf(AppFixture.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals(video, shadowOf(MainActivity.mVodView).getVideoPath());
        assertEquals(9000, MainActivity.mVodView.getCurrentPosition());
        assertTrue(MainActivity.mVodView.isPlaying());
    }

    @Test
    public void lockScreenPlaysOn() {
        AppSettings.getSettings(AppFixture.app).setlockscreen(true);
        ActivityController<MainActivity> back = openPlayer(video, 0);
        back.get().onBackPressed();   // a pause with the screen on
        back.pause();
        assertNull(shadowOf(AppFixture.app).getNextStartedActivity());

        ActivityController<MainActivity> controller = openPlayer(video, 0);
        MainActivity.mVodView.seekTo(9000);
        shadowOf(AppFixture.app.getSystemService(PowerManager.class)).turnScreenOn(false);
        controller.pause();
        Intent lock = shadowOf(AppFixture.app).getNextStartedActivity();
        assertEquals(lockscreen.class.getName(), lock.getComponent().getClassName());
        Robolectric.buildActivity(lockscreen.class, lock).setup();
        assertTrue(lockscreen.objPlayer1.isPlaying());
        assertEquals(9000, lockscreen.objPlayer1.getCurrentPosition());
    }
}
