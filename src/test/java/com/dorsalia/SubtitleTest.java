package com.dorsalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorsalia.player.MainActivity;
import com.dorsalia.player.VodView;
import com.dorsalia.popupvideo.SubtitleView;
import com.dorsalia.service.Defaultserv;
import com.dorsalia.setting.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import bravetor.videopopupplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {

    static final String SRT = "\uFEFF1\r\n00:00:01,000 --> 00:00:03,000\r\nHello\r\n\r\n"
            + "2\n00:00:05,000 --> 00:00:07,500\nSecond line\nand third\n\n";

    String video;

    @Before
    public void setUp() throws Exception {
        AppFixture.freshApp();
        video = AppFixture.video("subbed.mp4", 60000);
        AppFixture.srt(video, SRT);
    }

    static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View root) {
        return ((TextView) root.findViewById(R.id.subs_box)).getText().toString();
    }

    @Test
    public void srtFollowsPlayerAndPopup() throws Exception {
        AppSettings.getSettings(AppFixture.app).setSubtitle(true);
        MainActivity player = PlayerTest.openPlayer(video, 0).get();
        View screen = player.getWindow().getDecorView();
        MediaPlayer mp = AppFixture.prepare(MainActivity.mVodView, video);
        play(1500);
        assertEquals("Hello", text(screen));
        play(2000);
        assertEquals("", text(screen));
        mp.seekTo(6000);
        play(100);
        assertEquals("Second line\nand third", text(screen));

        player.findViewById(R.id.popup_btn).performClick();   // single-popup mode
        Defaultserv popup = AppFixture.startRequestedService(Defaultserv.class);
        View window = AppFixture.popup(popup);
        AppFixture.prepare((VodView) window.findViewById(R.id.videoView), video);
        play(1200);
        assertEquals(View.VISIBLE, window.findViewById(R.id.subs_box).getVisibility());
        assertEquals("Hello", text(window));
    }

    @Test
    public void cueLookupAndStops() throws Exception {
        SubtitleView view = new SubtitleView(AppFixture.app);
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(video);
        mp.prepare();
        view.setPlayer(mp);
        view.setSubSource(video.replace(".mp4", ".srt"), "application/x-subrip");
        mp.seekTo(1000);                      // a cue's start is inside it
        play(100);
        assertEquals("Hello", view.getText().toString());
        mp.seekTo(3000);                      // its end is not
        play(100);
        assertEquals("", view.getText().toString());
        mp.seekTo(7499);
        play(100);
        assertEquals("Second line\nand third", view.getText().toString());

        view.setSubSource("/no/such/file.srt", "application/x-subrip");
        play(100);
        assertEquals("", view.getText().toString());

        view.setSubSource(video.replace(".mp4", ".srt"), "application/x-subrip");
        mp.seekTo(1000);
        view.setPlayer(null);                 // stopped: the text stays as it was
        play(100);
        assertEquals("", view.getText().toString());

        view.setPlayer(mp);
        play(100);
        assertEquals("Hello", view.getText().toString());
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        mp.release();                         // throws on use, as a real one: following ends quietly
        play(300);
        assertEquals("Hello", view.getText().toString());
    }
}
