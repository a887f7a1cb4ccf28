/*
 * Robolectric tests of subtitle display: an .srt file written for a test video is shown in the
 * full-screen player, in a popup window and in a standalone SubtitleView, and internal timed-text
 * tracks are listed and chosen through the subtitle button. Time moves by idling the main looper,
 * so cue changes driven by posted callbacks happen during play. TrackPlayer fakes a MediaPlayer's
 * track list and records selectTrack calls, and pickTrack runs the same track-choice scenario
 * against any screen that is a MediaPlayer.OnInfoListener: the player activity, serv and
 * AppopenService.
 */
package com.dorsalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.appopen.Appopen;
import com.dorsalia.inputgallary.gallery.GalleryActivityNew;

import com.dorsalia.player.MainActivity;
import com.dorsalia.player.VodView;
import com.dorsalia.popupvideo.SubtitleView;
import com.dorsalia.service.AppopenService;
import com.dorsalia.service.Defaultserv;
import com.dorsalia.service.serv;
import com.dorsalia.setting.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import bravetor.videopopupplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {

    /**
     * The first cue mixes a byte order mark and CRLF endings, the second uses LF and spans two
     * lines, so parsing must handle both line styles and keep the inner newline. Cue 1 runs from
     * 1000 to 3000 ms, cue 2 from 5000 to 7500 ms.
     */
    static final String SRT = "\uFEFF1\r\n00:00:01,000 --> 00:00:03,000\r\nHello\r\n\r\n"
            + "2\n00:00:05,000 --> 00:00:07,500\nSecond line\nand third\n\n";

    String video;

    @Before
    public void setUp() throws Exception {
        AppFixture.freshApp();
        video = AppFixture.video("subbed.mp4", 60000);
        // The cue-lookup test reads this file back under the video's name with .srt in place of
        // .mp4.
        AppFixture.srt(video, SRT);
    }

    static void play(long ms) {
        // Moves the main looper's clock on by ms and runs everything due in that span, which is
        // how playback time passes in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View root) {
        return ((TextView) root.findViewById(R.id.subs_box)).getText().toString();
    }

    @Test
    public void srtFollowsPlayerAndPopup() throws Exception {
        // Turned on before the player opens, so the screen starts with external subtitles enabled.
        AppSettings.getSettings(AppFixture.app).setSubtitle(true);
        MainActivity player = PlayerTest.openPlayer(video, 0).get();
        View screen = player.getWindow().getDecorView();
        MediaPlayer mp = AppFixture.prepare(MainActivity.mVodView, video);
        // At 1500 ms cue 1 (1000 to 3000) shows; 2000 ms later, at 3500, no cue covers the time
        // and the box is empty.
        play(1500);
        assertEquals("Hello", text(screen));
        play(2000);
        assertEquals("", text(screen));
        // 6000 lies inside cue 2 (5000 to 7500), whose two lines come back joined by a newline.
        mp.seekTo(6000);
        play(100);
        assertEquals("Second line\nand third", text(screen));

        player.findViewById(R.id.popup_btn).performClick();   // single-popup mode
        Defaultserv popup = AppFixture.startRequestedService(Defaultserv.class);
        View window = AppFixture.popup(popup);
        AppFixture.prepare((VodView) window.findViewById(R.id.videoView), video);
        // After 1200 ms the popup's own player is inside cue 1, and its subtitle box must be
        // visible.
        play(1200);
        assertEquals(View.VISIBLE, window.findViewById(R.id.subs_box).getVisibility());
        assertEquals("Hello", text(window));
    }

    @Test
    public void cueLookupAndStops() throws Exception {
        // A SubtitleView used on its own: setPlayer gives it the playback time and setSubSource
        // gives it the cues.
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
        // 7499 is the last millisecond before cue 2's end at 7500, so it still shows.
        mp.seekTo(7499);
        play(100);
        assertEquals("Second line\nand third", view.getText().toString());

        // A missing file clears the text instead of keeping the last cue.
        view.setSubSource("/no/such/file.srt", "application/x-subrip");
        play(100);
        assertEquals("", view.getText().toString());

        view.setSubSource(video.replace(".mp4", ".srt"), "application/x-subrip");
        mp.seekTo(1000);
        view.setPlayer(null);                 // stopped: the text stays as it was
        play(100);
        // The seek to 1000 happened while no player was set, so the empty text left by the missing
        // file remains.
        assertEquals("", view.getText().toString());

        // Setting the player again resumes following it and picks up cue 1 at 1000 ms.
        view.setPlayer(mp);
        play(100);
        assertEquals("Hello", view.getText().toString());
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        mp.release();                         // throws on use, as a real one: following ends quietly
        play(300);
        // The text shown before release remains; following stops without clearing it or throwing
        // out of the looper.
        assertEquals("Hello", view.getText().toString());
    }

    /** A player of a file with the given track types (timed text in English); it keeps the track last selected. */
    static class TrackPlayer extends MediaPlayer {
        /**
         * Track types in order; entry i of getTrackInfo has type types[i].
         */
        final int[] types;
        /**
         * Stays -1 until selectTrack is called, so a check can tell no selection from index 0.
         */
        int selected = -1;

        TrackPlayer(int... types) {
            this.types = types;
        }

        @Override
        public TrackInfo[] getTrackInfo() {
            TrackInfo[] tracks = new TrackInfo[types.length];
            for (int i = 0; i < types.length; i++) {
                // Each TrackInfo is built by reflection from its type and an English timed-text
                // format.
                tracks[i] = ReflectionHelpers.callConstructor(TrackInfo.class,
                        ClassParameter.from(int.class, types[i]),
                        ClassParameter.from(MediaFormat.class, MediaFormat.createSubtitleFormat("text/3gpp-tt", "eng")));
            }
            return tracks;
        }

        @Override
        public void selectTrack(int index) {
            selected = index;
        }
    }

    /**
     * Clicks the subtitle button and returns the list of the dialog it opened; ShadowAlertDialog
     * hands back the latest dialog, so each call sees the newly shown one.
     */
    static ListView trackDialog(View subtitleButton) {
        subtitleButton.performClick();
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
    }

    /** An unknown track ahead of the timed text; the user's pick outlasts later info events; the next video gets its list. */
    static void pickTrack(MediaPlayer.OnInfoListener screen, View subtitleButton) {
        // Player indexes: 0 video, 1 audio, 2 unknown, 3 and 4 timed text.
        TrackPlayer mp = new TrackPlayer(TrackInfo.MEDIA_TRACK_TYPE_VIDEO, TrackInfo.MEDIA_TRACK_TYPE_AUDIO,
                TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN, TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,
                TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        // Rendering start makes the screen select the first timed-text track, index 3, passing
        // over the unknown one at 2.
        screen.onInfo(mp, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(3, mp.selected);
        ListView list = trackDialog(subtitleButton);
        assertEquals(3, list.getCount());                  // Disable, Track 1, Track 2
        // List position 1 is Track 1, which is player index 3.
        assertEquals(1, list.getCheckedItemPosition());
        // List position 2, Track 2, maps to player index 4.
        shadowOf(list).performItemClick(2);
        assertEquals(4, mp.selected);
        // A later info event must not reset the user's choice to the first timed-text track.
        screen.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(4, mp.selected);
        assertEquals(2, trackDialog(subtitleButton).getCheckedItemPosition());

        // A new player with one timed-text track at index 2; its list must rebuild to Disable plus
        // one track.
        TrackPlayer next = new TrackPlayer(TrackInfo.MEDIA_TRACK_TYPE_VIDEO, TrackInfo.MEDIA_TRACK_TYPE_AUDIO,
                TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        screen.onInfo(next, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(2, next.selected);
        assertEquals(2, trackDialog(subtitleButton).getCount());
    }

    @Test
    public void internalTracksInPlayerAndPopups() {
        AppSettings.getSettings(AppFixture.app).setInternalSubtitle(true);
        MainActivity player = PlayerTest.openPlayer(video, 0).get();
        pickTrack(player, player.findViewById(R.id.subtitle_btn));

        // The path goes in through the static field that serv reads, set before the service
        // starts.
        GalleryActivityNew.videourl = video;
        serv popup = Robolectric.buildService(serv.class,
                new Intent(AppFixture.app, serv.class).putExtra("mode", "popup")).create().startCommand(0, 1).get();
        pickTrack(popup, AppFixture.popup(popup).findViewById(R.id.subtitle_btn));

        // AppopenService likewise gets its path from the static Appopen.url_app_video.
        Appopen.url_app_video = video;
        AppopenService opened = Robolectric.buildService(AppopenService.class).create().startCommand(0, 1).get();
        pickTrack(opened, AppFixture.popup(opened).findViewById(R.id.subtitle_btn));
    }
}
