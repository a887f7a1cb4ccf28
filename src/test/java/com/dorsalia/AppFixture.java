package com.dorsalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;
import com.dorsalia.inputgallary.gallery.MediaModel;
import com.dorsalia.service.Defaultserv;
import com.dorsalia.service.serv;
import com.dorsalia.service.serv2;
import com.dorsalia.service.serv3;
import com.dorsalia.setting.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import bravetor.videopopupplayer.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the tests share: a fresh app state (the app keeps its state in statics), test videos, an .srt. */
public final class AppFixture {

    /**
     * Set by freshApp; every other helper here reads it, so freshApp must run first in each test.
     */
    public static Application app;

    /** The app as a user leaves it after granting its prompts, every setting off, no popup open. */
    public static void freshApp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so no permission prompt stops the screens under test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The popup services add their windows only with this on; one test turns it off around a
        // single click.
        ShadowSettings.setCanDrawOverlays(true);
        AppSettings s = AppSettings.getSettings(app);
        s.setMultipleView(false);
        s.setbackgroundplaying(false);
        s.setbackgroundplayingPopup(false);
        s.setSubtitle(false);
        s.setInternalSubtitle(false);
        s.setlockscreen(false);
        // A slot flag set to true marks the slot the next popup takes, so slot 1 starts free and
        // slots 2 and 3 wait their turn.
        GalleryActivityNew.servic1 = true;
        GalleryActivityNew.servic2 = false;
        GalleryActivityNew.servic3 = false;
        GalleryActivityNew.counter = 0;
        GalleryActivityNew.flag_check_popup1 = GalleryActivityNew.flag_check_popup2 = 0;
        GalleryActivityNew.flag_check_popup3 = GalleryActivityNew.flag_check_popup4 = 0;
        serv.previous_url_service1 = serv2.previous_url_service2 = serv3.previous_url_service3 = null;
        Defaultserv.previous_url_service4 = null;
        serv.start_service1 = serv2.start_service2 = serv3.start_service3 = 0;
        // A new, empty list, so each test's video() calls get indexes 0, 1, 2 in call order, which
        // are the indexes the tests pass as currentpos.
        GridViewAdapterVideoNew.mGalleryModelList = new ArrayList<>();
    }

    /** A video file the players know (registered with the media shadows), added to the gallery list. */
    static String video(String name, int durationMs) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // An empty file; what the players report comes from the shadow registrations below.
        file.createNewFile();
        String path = file.getAbsolutePath();
        // Preparation delay 0, so prepare() completes at once with this duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The retriever hands the duration back as a string, as on a device.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        GridViewAdapterVideoNew.mGalleryModelList.add(new MediaModel(path, false));
        return path;
    }

    /** The .srt beside a video: the same path with .srt for its extension. */
    static void srt(String videoPath, String text) throws IOException {
        // Replaces what follows the last dot, so .../clip.mp4 becomes .../clip.srt; a path with no
        // dot makes substring throw.
        FileWriter w = new FileWriter(videoPath.substring(0, videoPath.lastIndexOf('.')) + ".srt");
        w.write(text);
        w.close();
    }

    /** Starts the popup service that the app asked for last, as the system would. */
    static <T extends Service> T startRequestedService(Class<T> expected) {
        // Takes the intent off the queue, so a later check sees only starts after this one; a
        // NullPointerException here means nothing was started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // No flags and start id 1, as the system's first delivery.
        return Robolectric.buildService(expected, intent).create().startCommand(0, 1).get();
    }

    /** The popup window a service has put on the screen, or null. */
    public static View popup(Context context) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                context.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Searches from the newest window down, so with several popups open the most recently
        // added one is found; windows without a video view, such as dialogs, are skipped.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(R.id.videoView) != null) {
                return views.get(i);
            }
        }
        return null;
    }

    /** The MediaPlayer a VideoView hands to its prepared listener once the file is open. */
    static MediaPlayer prepare(VideoView view, String path) throws IOException {
        // The VideoView does not prepare a file under the shadows, so a player is prepared here
        // and handed to its listener.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        player.start();
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** Clicks a button that cycles through three icons; the icons in order, from the first given. */
    static List<Integer> cycle(View button, int first) {
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            button.performClick();
            icons.add(background(button));
        }
        // Puts the given icon first and keeps the order: clicks giving [b, c, a] with first a
        // rotate by -2 to [a, b, c]. Three clicks on a three-state button leave it as it was.
        Collections.rotate(icons, -icons.indexOf(first));
        return icons;
    }

    public static int background(View view) {
        // The drawable resource the background was inflated from, for comparing with R.drawable
        // ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The popup's watcher thread posts to the main thread once the app is in front. */
    public static int awaitIcon(View button, int icon) throws InterruptedException {
        // At most 100 waits of 50 ms, about 5 s. The sleep gives the real watcher thread time, and
        // idle() runs what it posted. On timeout the current icon is returned, so the caller's
        // assertion shows it.
        for (int i = 0; i < 100 && background(button) != icon; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return background(button);
    }
}
