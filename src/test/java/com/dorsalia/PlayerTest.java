/*
 * Robolectric tests for the full-screen player, the lock-screen player and the background-audio
 * service, driven through the app's public static fields and the framework shadows. Each test
 * starts from AppFixture.freshApp with one 65-second registered clip. The helpers below set the
 * gallery statics (videourl, currentpos) before building an activity or service, so those values
 * are in place when it is created. Call states are pushed through the shadow TelephonyManager, and
 * time passes only when the main looper is idled, so progress labels and delayed posts change only
 * after an idle. Static players (mVodView, objPlayer, objPlayer1) carry playback state from one
 * screen to the next within a test.
 */
package com.dorsalia;

import static com.dorsalia.AppFixture.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;
import com.dorsalia.inputgallary.gallery.MediaModel;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bravetor.videopopupplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Path of the clip registered in setUp, at index 0 of the gallery list; its 65000 ms length is
     * what the time labels later show as 1:05.
     */
    String video;

    @Before
    public void setUp() throws Exception {
        // The reset has to come before the clip is registered, because freshApp replaces the
        // gallery list with an empty one and video() appends to it; the other order would leave
        // the list empty.
        AppFixture.freshApp();
        // 65000 ms is 65 seconds, which the player formats as 1:05; the same number is given to
        // the media player shadow and to the metadata retriever shadow.
        video = AppFixture.video("clip.mp4", 65000);
    }

    /** As the gallery opens a tapped video in full-screen mode. */
    static ActivityController<MainActivity> openPlayer(String video, int index) {
        // These two statics are what a gallery tap sets; index is the clip's place in the gallery
        // list, which the next and previous buttons walk from.
        GalleryActivityNew.videourl = video;
        GridViewAdapterVideoNew.currentpos = index;
        // The "id" extra carries the same path as videourl.
        Intent intent = new Intent(AppFixture.app, MainActivity.class).putExtra("id", video);
        // setup() takes the activity through create, start and resume, so the player is already
        // playing when the test first looks at it.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The lock-screen player, over a full-screen player of the first video. */
    static ActivityController<lockscreen> openLockScreen(String video) {
        // The controller of this player is dropped; only the statics it sets up are kept for the
        // lock screen built next.
        openPlayer(video, 0);
        return Robolectric.buildActivity(lockscreen.class).setup();
    }

    /** Background audio of the player's video, started as the player's "Yes Play" starts it. */
    static ServiceController<PlayAudio> playAudio() {
        // The startforeground action is the one used when the player hands its clip to background
        // audio; startCommand(0, 1) passes flags 0 and start id 1.
        return Robolectric.buildService(PlayAudio.class, new Intent(AppFixture.app, PlayAudio.class)
                .setAction("com.dorsalia.customnotification.action.startforeground")).create().startCommand(0, 1);
    }

    /** A video file whose sound the players cannot open. */
    static String badClip(String name) throws IOException {
        // An empty file is enough, since the shadow player never reads the file itself.
        File file = new File(AppFixture.app.getCacheDir(), name);
        file.createNewFile();
        // Makes setDataSource on any shadowed MediaPlayer throw this IOException for this path, so
        // every way the service opens the sound fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()),
                new IOException("unsupported audio"));
        return file.getAbsolutePath();
    }

    /** The call states a screen or service hears, and the listener it last (un)registered. */
    static ShadowTelephonyManager phone(Context context) {
        // The shadow delivers call states set on it to the listener registered through listen()
        // and records the last listener and event flags, which the teardown checks read.
        return shadowOf(context.getSystemService(TelephonyManager.class));
    }

    /** A touch of one finger per x, all at y 150. */
    static MotionEvent touch(long time, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, so index 1 in a POINTER_DOWN action means the
            // second x given.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 150;
            coords[i].pressure = 1;
        }
        // Down time equals event time; meta state, button state, device, edge flags, source and
        // flags are all 0, and both precisions are 1.
        return MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void playerControls() {
        MainActivity player = openPlayer(video, 0).get();
        VodView view = MainActivity.mVodView;
        assertEquals(video, shadowOf(view).getVideoURIString());
        // The shadow VideoView reports this duration, so forward seeks stop at 65000 and the
        // maximum label shows 1:05.
        shadowOf(view).setDuration(65000);

        // Playback begins on its own once setup() has resumed the activity.
        assertTrue(view.isPlaying());
        player.findViewById(R.id.play_btn).performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.drawable.tab_play, background(player.findViewById(R.id.play_btn)));
        player.findViewById(R.id.play_btn).performClick();
        assertTrue(view.isPlaying());
        assertEquals(R.drawable.tab_pos_blue, background(player.findViewById(R.id.play_btn)));

        // Each forward click adds 5000 ms: 0 becomes 5000.
        player.findViewById(R.id.forword_btn).performClick();
        assertEquals(5000, view.getCurrentPosition());
        player.findViewById(R.id.forword_btn).performClick();
        // Forward to 10000, then back 5000, lands on 5000 again.
        player.findViewById(R.id.backword_btn).performClick();
        assertEquals(5000, view.getCurrentPosition());
        view.seekTo(63000);
        // 63000 + 5000 would be 68000, but the position is held at the 65000 duration.
        player.findViewById(R.id.forword_btn).performClick();
        assertEquals(65000, view.getCurrentPosition());

        // 100 ms of looper time lets the progress updater post both labels: position 65000 and
        // length 65000 both read 1:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1:05", ((TextView) player.findViewById(R.id.mplayer_maxpos)).getText().toString());
        assertEquals("1:05", ((TextView) player.findViewById(R.id.mplayer_curpos)).getText().toString());
        SeekBar seekBar = player.findViewById(R.id.mplayer_seekbar);
        seekBar.setProgress(2000);  // a drag: the bar moves, then tells its listener
        // The listener is called by hand with fromUser true, as the bar does on a drag; progress
        // 2000 ms reads 0:02 after the next update.
        player.onProgressChanged(seekBar, 2000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0:02", ((TextView) player.findViewById(R.id.mplayer_curpos)).getText().toString());


        // cycle clicks three times and rotates the icons to start at repeat-one, so only their
        // order is checked, whatever icon the button showed first.
        assertEquals(Arrays.asList(R.drawable.reapeat_one_white, R.drawable.reapeat_list_white,
                R.drawable.pause_one_white),
                AppFixture.cycle(player.findViewById(R.id.suffle_btn), R.drawable.reapeat_one_white));

        // The button flips between landscape and portrait requests.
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
        // The position at which the background audio is expected to pick up.
        MainActivity.mVodView.seekTo(7000);
        controller.get().onBackPressed();
        // With background playing on, Back asks first instead of closing.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // "Yes Play"
        // The idle runs work posted by the click, after which the service start request has been
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        PlayAudio audio = AppFixture.startRequestedService(PlayAudio.class);
        assertTrue(PlayAudio.objPlayer.isPlaying());
        assertEquals(7000, PlayAudio.objPlayer.getCurrentPosition());
        // The audio service runs in the foreground under notification id 101.
        assertEquals(101, shadowOf(audio).getLastForegroundNotificationId());

        // Two seconds of playback pass, so the player reopened below starts at 7000 + 2000 = 9000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The open action is what the notification sends to bring the player back; it starts
        // MainActivity with the clip and position.
        audio.onStartCommand(new Intent(AppFixture.app, PlayAudio.class)
                .setAction("com.dorsalia.customnotification.action.open"), 0, 2);
        Intent open = shadowOf(AppFixture.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        // The reopened player is given a file path, not a URI, hence getVideoPath here.
        assertEquals(video, shadowOf(MainActivity.mVodView).getVideoPath());
        assertEquals(9000, MainActivity.mVodView.getCurrentPosition());
        assertTrue(MainActivity.mVodView.isPlaying());
    }

    @Test
    public void lockScreenPlaysOn() {
        AppSettings.getSettings(AppFixture.app).setlockscreen(true);
        ActivityController<MainActivity> back = openPlayer(video, 0);
        // Back with the screen still on, then a pause: no lock screen may be started.
        back.get().onBackPressed();   // a pause with the screen on
        back.pause();
        assertNull(shadowOf(AppFixture.app).getNextStartedActivity());

        ActivityController<MainActivity> controller = openPlayer(video, 0);
        MainActivity.mVodView.seekTo(9000);
        // With the screen off, pausing the player hands playback to the lock screen at the
        // player's position, 9000.
        shadowOf(AppFixture.app.getSystemService(PowerManager.class)).turnScreenOn(false);
        controller.pause();
        Intent lock = shadowOf(AppFixture.app).getNextStartedActivity();
        assertEquals(lockscreen.class.getName(), lock.getComponent().getClassName());
        Robolectric.buildActivity(lockscreen.class, lock).setup();
        assertTrue(lockscreen.objPlayer1.isPlaying());
        assertEquals(9000, lockscreen.objPlayer1.getCurrentPosition());
    }

    @Test
    public void playerDestroyed() {
        ActivityController<MainActivity> controller = openPlayer(video, 0);
        MainActivity player = controller.get();
        ShadowTelephonyManager phone = phone(player);
        // Kept so the teardown can be seen to unregister the same listener rather than replace it.
        PhoneStateListener listener = phone.getListener();
        // Destroying while the updater runs checks that destroy stops it and unregisters the call
        // listener.
        controller.pause().stop().destroy();   // the progress updater was running
        assertSame(listener, phone.getListener());
        // listen() with LISTEN_NONE is how a listener is removed, so unchanged listener plus no
        // flags means it was unregistered.
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
        MainActivity.mVodView.seekTo(30000);
        // After destroy a 30000 seek would read 0:30 if the updater still ran; the label staying
        // 0:00 shows it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("0:00", ((TextView) player.findViewById(R.id.mplayer_curpos)).getText().toString());
    }

    @Test
    public void playerPinch() {
        // a pinch on the player turned to landscape (470 x 320) widens the video by 300 / 280
        ActivityController<MainActivity> controller = openPlayer(video, 0);
        // The qualifier change plus configurationChange gives the landscape root the 470 × 320
        // size the pinch scales.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        View root = controller.get().findViewById(R.id.root_view);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100));
        // The second finger goes down at index 1, 200 px from the first.
        root.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
        // The first move puts the fingers 280 apart; the second makes it 300, so the scale is 300
        // / 280.
        root.dispatchTouchEvent(touch(t + 20, MotionEvent.ACTION_MOVE, 60, 340));
        root.dispatchTouchEvent(touch(t + 30, MotionEvent.ACTION_MOVE, 50, 350));
        // 470 × 300 / 280 = 503.57 and 320 × 300 / 280 = 342.86, cut down to 503 and 342.
        assertEquals(503, root.getLayoutParams().width);
        assertEquals(342, root.getLayoutParams().height);
    }

    @Test
    public void lockScreenNext() throws Exception {
        String second = AppFixture.video("second.mp4", 30000);   // no video here gives a thumbnail
        // The first clip plays on the lock screen; second is the next in the gallery list.
        lockscreen lock = openLockScreen(video).get();
        lock.findViewById(R.id.btnNext).performClick();   // the last one: it plays all the same
        assertTrue(lockscreen.objPlayer1.isPlaying());
        assertEquals(DataSource.toDataSource(second), shadowOf(lockscreen.objPlayer1).getDataSource());

        AppFixture.video("third.mp4", 30000);
        String fourth = AppFixture.video("fourth.mp4", 30000);
        // The old player is kept to check that Next releases it.
        MediaPlayer before = lockscreen.objPlayer1;
        List<MediaPlayer> created = new ArrayList<>();
        // Records every MediaPlayer made from here on, to count how many Next creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        lock.findViewById(R.id.btnNext).performClick();   // third is passed over for fourth
        // END is the shadow state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        // Exactly one new player was made, and it is the one the lock screen now holds.
        assertEquals(Arrays.asList(lockscreen.objPlayer1), created);
        assertTrue(lockscreen.objPlayer1.isPlaying());
        assertEquals(DataSource.toDataSource(fourth), shadowOf(lockscreen.objPlayer1).getDataSource());
        lock.findViewById(R.id.btnNext).performClick();   // fourth is the last
        // Next on the last clip makes no new player.
        assertEquals(1, created.size());
    }

    @Test
    public void lockScreenCallsAndClose() {
        ActivityController<lockscreen> controller = openLockScreen(video);
        ShadowTelephonyManager phone = phone(controller.get());
        // A ringing call pauses the lock-screen player, and going idle resumes it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(lockscreen.objPlayer1.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(lockscreen.objPlayer1.isPlaying());
        // After a user pause, the same ring and idle must leave it paused.
        controller.get().findViewById(R.id.btnPause).performClick();   // the user pauses: a call leaves it so
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(lockscreen.objPlayer1.isPlaying());

        PhoneStateListener listener = phone.getListener();
        controller.get().onBackPressed();
        // Back, then the rest of the lifecycle, as the system would run it; the listener must be
        // unregistered by the end.
        controller.pause().stop().destroy();
        assertSame(listener, phone.getListener());
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
    }

    @Test
    public void backgroundAudioCallsAndStop() {
        openPlayer(video, 0);
        // The flag is set after the player opens and before the service starts, as the player's
        // background path leaves it.
        MainActivity.back_ground_flag_on = true;
        ServiceController<PlayAudio> service = playAudio();
        // The service, not the activity, registers its own call listener.
        ShadowTelephonyManager phone = phone(service.get());
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(PlayAudio.objPlayer.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(PlayAudio.objPlayer.isPlaying());
        // The play action toggles: while playing, it pauses.
        service.get().onStartCommand(new Intent(AppFixture.app, PlayAudio.class)
                .setAction("com.dorsalia.customnotification.action.play"), 0, 2);   // the user pauses
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(PlayAudio.objPlayer.isPlaying());

        PhoneStateListener listener = phone.getListener();
        // Stopping the service must remove its call listener with LISTEN_NONE.
        service.destroy();
        assertSame(listener, phone.getListener());
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
    }

    @Test
    public void backgroundAudioCannotPlay() throws Exception {
        String bad = badClip("bad.mp4");
        // The bad clip is the player's video, so the service tries to open the same failing path.
        openPlayer(bad, 0);
        MainActivity.back_ground_flag_on = true;
        PlayAudio audio = playAudio().get();
        assertEquals("Audio Format Not Supported in background for this video.", ShadowToast.getTextOfLatestToast());
        // On an unopenable clip the service toasts and stops itself rather than running with no
        // sound.
        assertTrue(shadowOf(audio).isStoppedBySelf());
        ShadowToast.reset();
        // The first start runs with the flag set and this one without it, so both ways of opening
        // the clip are checked against the same failure.
        audio = playAudio().get();   // without the flag the service opens it with MediaPlayer.create
        assertEquals("Audio Format Not Supported in background for this video.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(audio).isStoppedBySelf());

        // playing, then Next in a list that has no clip it can play
        openPlayer(video, 0);
        MainActivity.back_ground_flag_on = true;
        audio = playAudio().get();
        // as on a device, start() before a clip is prepared does not play
        shadowOf(PlayAudio.objPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // A list of two clips that both fail, so Next finds nothing to play.
        GridViewAdapterVideoNew.mGalleryModelList = new ArrayList<>(Arrays.asList(
                new MediaModel(badClip("a.mp4"), false), new MediaModel(badClip("b.mp4"), false)));
        audio.onStartCommand(new Intent(AppFixture.app, PlayAudio.class)
                .setAction("com.dorsalia.customnotification.action.next"), 0, 2);
        assertTrue(shadowOf(audio).isStoppedBySelf());

        // a notification button after the process was killed: a new process has no player
        PlayAudio.objPlayer = null;
        audio = Robolectric.buildService(PlayAudio.class, new Intent(AppFixture.app, PlayAudio.class)
                .setAction("com.dorsalia.customnotification.action.play")).create().startCommand(0, 1).get();
        assertTrue(shadowOf(audio).isStoppedBySelf());
    }
}
