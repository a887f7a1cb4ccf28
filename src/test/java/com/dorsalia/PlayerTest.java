package com.dorsalia;

import static com.dorsalia.AppFixture.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;
import com.dorsalia.player.MainActivity;
import com.dorsalia.player.VodView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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


        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.suffle_btn).performClick();
            icons.add(background(player.findViewById(R.id.suffle_btn)));
        }
        Collections.rotate(icons, -icons.indexOf(R.drawable.reapeat_one_white));
        assertEquals(Arrays.asList(R.drawable.reapeat_one_white, R.drawable.reapeat_list_white,
                R.drawable.pause_one_white), icons);

        player.findViewById(R.id.fullscreenbtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.fullscreenbtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        player.findViewById(R.id.btn).performClick();
        assertTrue(player.isFinishing());
    }
}
