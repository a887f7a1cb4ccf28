/*
 * Robolectric tests of the video gallery activity: videos are inserted into an in-memory media
 * store provider registered under the MediaStore authority, and the gallery's folder list, grid,
 * camera capture, multi-clip strip and Done button are driven through their views. Each test first
 * registers rows with video(), which also seeds a duration through ShadowMediaMetadataRetriever
 * and an increasing date taken, then opens the gallery with open(). Helpers walk view trees by id,
 * read the static lists the gallery keeps, drain the player intents it started and simulate
 * long-press drags on the strip. Idling the main looper after each action lets posted work finish
 * before assertions.
 */
package com.dorsalia.inputgallary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsalia.inputgallary.dynamicgrid.DynamicGridView;
import com.dorsalia.inputgallary.gallery.CustomListCutInfo;
import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;
import com.dorsalia.inputgallary.gallery.MediaModel;
import com.dorsalia.inputgallary.gallery.config.InputLibraryConfig;
import com.dorsalia.player.MainActivity;
import com.dorsalia.service.Defaultserv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bravetor.videopopupplayer.R;

/**
 * The gallery as FirstScreen opens it, over videos registered in a media store provider.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The media store: the video rows the gallery's queries read. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * One in-memory database per provider instance, made in onCreate; setUp registers a new
         * provider for each test, so rows do not carry over between tests.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only the columns the gallery's queries and these tests use; _id is the row id that
            // insert returns and that item URIs carry.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // An item URI such as .../video/7 ends in digits; its id replaces any selection the
            // caller passed, so the query returns that one row, while collection URIs keep the
            // caller's selection.
            if (uri.getLastPathSegment().matches("\\d+")) {
                selection = MediaStore.Video.Media._ID + " = ?";
                args = new String[]{uri.getLastPathSegment()};
            }
            // The caller's sort order passes straight through, so the gallery's own ordering
            // decides row order.
            return db.query("video", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the collection URI, e.g. row 3 gives .../video/3,
            // which query resolves back to that row.
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        /** The platform scans a capture intent's file:// output here and sends its content URI on. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is the file path and becomes _data; no bucket or date is set, so the row holds a
            // path only.
            ContentValues v = new ContentValues();
            v.put(MediaStore.Video.Media.DATA, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    /**
     * Source of DATE_TAKEN values; JUnit makes a new instance per test, so it starts at 0 each
     * time.
     */
    private int taken;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the gallery's storage permission checks pass when it opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With this registration the application's content resolver sends every MediaStore URI to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Registers a video, newest last, with its duration in ms. */
    private void video(String path, int bucketId, String bucket, String durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.BUCKET_ID, bucketId);
        v.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucket);
        // Pre-increment gives 1, 2, 3 in call order, so the last registered video is the newest.
        v.put(MediaStore.Video.Media.DATE_TAKEN, ++taken);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // Durations are keyed by path, so whoever reads this file's metadata later gets
        // durationMs.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
    }

    /** Opens the gallery with the extras FirstScreen sends: "fullscreen" (My creation) or "popumode" (Start). */
    private GalleryActivityNew open(String videocount, String mode) {
        InputLibraryConfig config = InputLibraryConfig.getSettings(app);
        // flag and inputType are read back from the config after setting, so the extras match what
        // the config holds.
        config.set_Videocount_Type(videocount);
        Intent i = new Intent(app, GalleryActivityNew.class);
        i.putExtra("flag", config.get_Videocount_Type());
        i.putExtra("inputType", config.get_Input_Type());
        i.putExtra("fullscreenmode", mode);
        GalleryActivityNew gallery = Robolectric.buildActivity(GalleryActivityNew.class, i).setup().get();
        // Runs posted work so the first folder list is on screen before the caller looks.
        idle(0);
        return gallery;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first with the parent before its children, so results follow layout order and index 0
     * is the first match in the tree.
     */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : views(root, id)) {
            // Each match must be a TextView or the cast throws.
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    private static void showAllVideos(GalleryActivityNew gallery) {
        // Spinner position 0 is the all-videos choice; idling lets the selection listener fill the
        // grid.
        gallery.gallerySpinner.setSelection(0);
        idle(0);
    }

    /** Taps the video at this place in the grid (the ad stand-in closes at once). */
    private static void tap(GalleryActivityNew gallery, int index) {
        // index counts thumbnails in tree order, which is grid order; only attached views are
        // found, so index must be on screen.
        views(gallery.imagegrid, R.id.imageViewFromMediaChooserGridItemRowView).get(index).performClick();
        idle(0);
    }

    /** The videos the grid shows, one per thumbnail. */
    private static List<String> shown() {
        List<String> urls = new ArrayList<>();
        // mGalleryModelList and navigation are static, so this reads the gallery that last set
        // them; the assertion checks that each model has exactly one thumbnail in the grid.
        for (MediaModel model : GridViewAdapterVideoNew.mGalleryModelList) {
            urls.add(model.url);
        }
        assertEquals(urls.size(), views(GalleryActivityNew.navigation.imagegrid,
                R.id.imageViewFromMediaChooserGridItemRowView).size());
        return urls;
    }

    /** The full-screen player started since the last look, if any (the camera intents go by). */
    private Intent player() {
        Intent player = null;
        // Drains every started activity and keeps the last one aimed at MainActivity; intents with
        // no component, such as captures, are skipped, and draining means the next call sees only
        // newer starts.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                player = i;
            }
        }
        return player;
    }

    private static List<String> picked() {
        List<String> names = new ArrayList<>();
        // The static selection list in its current order, which the drag checks compare against.
        for (CustomListCutInfo info : GalleryActivityNew.selectedVideoPathLocal) {
            names.add(info.getSegmentname());
        }
        return names;
    }

    /** The strip's own order, as its adapter holds it. */
    private static List<String> strip(GalleryActivityNew gallery) {
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than child views, so items scrolled out of view still count.
        for (int i = 0; i < gallery.gridView.getAdapter().getCount(); i++) {
            names.add(((CustomListCutInfo) gallery.gridView.getAdapter().getItem(i)).getSegmentname());
        }
        return names;
    }

    private static void touch(View view, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // The event sits at the cell's centre; getLeft and getTop are relative to the cell's
        // parent, the grid that receives the event.
        MotionEvent event = MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // Returned to the pool that MotionEvent.obtain draws from once dispatch is done.
        event.recycle();
    }

    /** Long-presses the strip's clip at from, moves the finger over each cell in over, lifts it. */
    private static void drag(DynamicGridView grid, int from, int... over) {
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(from));
        // Waiting past the tap and long-press timeouts lets the grid's long press fire and start
        // the drag before any move.
        idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
        for (int position : over) {
            touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(position));
        }
        // The finger lifts over the last cell given, so over must hold at least one position.
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(over[over.length - 1]));
        // Lets work posted on the drop run before the caller reads the lists.
        idle(100);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null both when no dialog was made and when the latest was dismissed, so a test can tell
        // no alert from any message.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    // Job 1: folders from the media store, a folder's videos, back to the folders, back out.
    @Test
    public void folderListOpensFolderGridAndBackReturnsThenLeaves() {
        video("/sdcard/DCIM/a.mp4", 1, "DCIM", "5000");
        video("/sdcard/Movies/b.mp4", 2, "Movies", "5000");
        video("/sdcard/Movies/c.mp4", 2, "Movies", "5000");
        GalleryActivityNew gallery = open("single", "fullscreen");

        // Folders list newest first: Movies holds c, taken third and newest, so it precedes DCIM
        // with a, taken first.
        assertEquals(List.of("Movies", "DCIM"), texts(gallery.imagegrid, R.id.nameTextViewFromMediaChooserBucketRowView));
        ((View) views(gallery.imagegrid, R.id.imageViewFromMediaChooserBucketRowView).get(0).getParent()).performClick();
        // Inside a folder videos are newest first: c (taken 3) before b (taken 2).
        assertEquals(List.of("/sdcard/Movies/c.mp4", "/sdcard/Movies/b.mp4"), shown());
        assertEquals("Movies", gallery.currentPath.getText().toString());
        // The spinner hides while a folder is open and comes back with the folder list.
        assertEquals(View.GONE, gallery.gallerySpinner.getVisibility());

        gallery.btnBack.performClick();
        idle(0);
        assertEquals(2, views(gallery.imagegrid, R.id.nameTextViewFromMediaChooserBucketRowView).size());
        assertEquals(View.VISIBLE, gallery.gallerySpinner.getVisibility());
        assertFalse(gallery.isFinishing());

        // Back from a folder only returns to the folders; back at the folder list finishes the
        // activity.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    // Job 2: "All videos" from the spinner lists every video but .flv; an empty store says so.
    @Test
    public void allVideosFromSpinnerOrToastWhenNone() {
        GalleryActivityNew empty = open("single", "fullscreen");
        showAllVideos(empty);
        // With no rows at all, choosing all videos shows a toast instead of a grid.
        assertEquals(empty.getString(R.string.gallery_no_video_toast), ShadowToast.getTextOfLatestToast());

        video("/sdcard/DCIM/a.mp4", 1, "DCIM", "5000");
        video("/sdcard/Movies/b.flv", 2, "Movies", "5000");
        video("/sdcard/Movies/c.mp4", 2, "Movies", "5000");
        GalleryActivityNew gallery = open("single", "fullscreen");
        showAllVideos(gallery);
        // b.flv is left out and the rest run newest first, c (3) before a (1).
        assertEquals(List.of("/sdcard/Movies/c.mp4", "/sdcard/DCIM/a.mp4"), shown());
    }

    // Job 3: a tap plays full screen from My creation, in a popup from Start (even after a
    // full-screen gallery), and a clip under 1 s is refused.
    @Test
    public void tapPlaysFullScreenOrPopupAndRefusesShortClip() {
        // 999 ms is just under the 1 s floor; registered first, short.mp4 is older and lands at
        // grid index 1 behind a.
        video("/sdcard/DCIM/short.mp4", 1, "DCIM", "999");
        video("/sdcard/DCIM/a.mp4", 1, "DCIM", "5000");
        GalleryActivityNew gallery = open("single", "fullscreen");
        showAllVideos(gallery);
        tap(gallery, 0);
        Intent played = player();
        // The player receives the path in its "id" extra.
        assertEquals("/sdcard/DCIM/a.mp4", played.getStringExtra("id"));

        // Popup mode after a full-screen gallery must not keep the full-screen behaviour.
        gallery = open("single", "popumode");
        showAllVideos(gallery);
        tap(gallery, 0);
        assertNull(player());
        // Popup playback starts Defaultserv and hands over the path through the static videourl
        // rather than an extra.
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(Defaultserv.class.getName(), popup.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.mp4", GalleryActivityNew.videourl);

        tap(gallery, 1);
        assertEquals("Video should be more than 1 second.", dialogMessage());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Presses the camera button and hands back a recording of this length. */
    private String record(GalleryActivityNew gallery, String durationMs, int result) {
        gallery.videocaptureBtn.performClick();
        // The capture intent carries an EXTRA_OUTPUT URI; querying it through the provider gives
        // the file path the recording will have.
        ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Cursor output = app.getContentResolver().query(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        output.moveToFirst();
        String path = output.getString(0);
        output.close();
        // The duration is seeded once the path is known and before the result arrives, so the
        // gallery's length check sees it.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        // The result data intent is empty, so the gallery has to go by the output URI it chose
        // itself.
        shadowOf(gallery).receiveResult(capture.intent, result, new Intent());
        idle(0);
        return path;
    }

    // Job 4: a recording plays (single) or joins the strip (multy); a short one asks again.
    @Test
    public void cameraRecordingPlaysOrJoinsStripAndShortOneAsksAgain() {
        GalleryActivityNew gallery = open("single", "fullscreen");
        // 1000 ms is exactly 1 s and is accepted, where 999 below is refused.
        String recording = record(gallery, "1000", Activity.RESULT_OK);
        Intent played = player();
        assertEquals(recording, played.getStringExtra("id"));

        record(gallery, "999", Activity.RESULT_OK);
        assertEquals("Pl.Record another video. Video should be more than 1 second.", dialogMessage());
        assertNull(player());
        // The positive button launches the camera again, seen as a new capture request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE,
                shadowOf(gallery).getNextStartedActivityForResult().intent.getAction());

        // A cancelled result toasts and plays nothing, even with a valid duration.
        record(gallery, "5000", Activity.RESULT_CANCELED);
        assertEquals(gallery.getString(R.string.gallery_recording_cancle), ShadowToast.getTextOfLatestToast());
        assertNull(player());

        gallery = open("multy", "fullscreen");
        recording = record(gallery, "1000", Activity.RESULT_OK);
        assertEquals(List.of(recording), picked());
        assertEquals(List.of(recording), strip(gallery));
        // The counter keeps its leading space and reads Clip for any count, as the 3 and 2 cases
        // below show.
        assertEquals(" 1 Clip", gallery.tv_videoCounter.getText().toString());
    }

    // Job 5: picked clips fill the strip and counter; drag reorders strip and list; delete; Done.
    @Test
    public void multyPicksDragsDeletesAndMerges() {
        // Registered c, b, a so that a is newest; the grid shows a, b, c and taps 0 to 2 pick them
        // in that order.
        video("/sdcard/DCIM/c.mp4", 1, "DCIM", "5000");
        video("/sdcard/DCIM/b.mp4", 1, "DCIM", "5000");
        video("/sdcard/DCIM/a.mp4", 1, "DCIM", "5000");
        GalleryActivityNew gallery = open("multy", "fullscreen");
        showAllVideos(gallery);
        for (int i = 0; i < 3; i++) {
            tap(gallery, i);
        }
        assertEquals(" 3 Clip", gallery.tv_videoCounter.getText().toString());
        assertEquals(3, gallery.gridView.getChildCount());

        // Dragging a from cell 0 over cell 1 swaps the two: a, b, c becomes b, a, c.
        drag(gallery.gridView, 0, 1);
        List<String> order = List.of("/sdcard/DCIM/b.mp4", "/sdcard/DCIM/a.mp4", "/sdcard/DCIM/c.mp4");
        assertEquals(order, picked());
        assertEquals(order, strip(gallery));

        // Deleting the first cell's clip removes b, leaving a, c in both lists and dropping the
        // counter to 2.
        views(gallery.gridView.getChildAt(0), R.id.imDeleteSeg).get(0).performClick();
        assertEquals(List.of("/sdcard/DCIM/a.mp4", "/sdcard/DCIM/c.mp4"), picked());
        assertEquals(picked(), strip(gallery));
        assertEquals(" 2 Clip", gallery.tv_videoCounter.getText().toString());

        gallery.findViewById(R.id.doneBtn).performClick();
        // With two clips Done switches the header to the upper-cased MergeVideo string.
        assertEquals(gallery.getString(R.string.MergeVideo).toUpperCase(), gallery.currentPath.getText().toString());
    }

    // Rule: the strip holds at most 10 clips, whether tapped or recorded.
    @Test
    public void stripStopsAtTenClips() {
        // Eleven videos, one more than the strip takes.
        for (int i = 0; i < 11; i++) {
            video("/sdcard/DCIM/v" + i + ".mp4", 1, "DCIM", "5000");
        }
        GalleryActivityNew gallery = open("multy", "fullscreen");
        showAllVideos(gallery);
        for (int i = 0; i < 11; i++) {
            tap(gallery, i);
        }
        // The eleventh tap is refused with the limit toast and 10 clips remain.
        assertEquals(10, picked().size());
        assertEquals(gallery.getString(R.string.merge_max_video_alert), ShadowToast.getTextOfLatestToast());

        // Cleared so the next check sees a toast raised by the recording, not the one left from
        // tapping.
        ShadowToast.reset();
        record(gallery, "5000", Activity.RESULT_OK);
        assertEquals(10, picked().size());
        // The adapter also stays at 10, so the recorded clip was added to neither list.
        assertEquals(10, gallery.gridView.getAdapter().getCount());
        assertEquals(gallery.getString(R.string.merge_max_video_alert), ShadowToast.getTextOfLatestToast());
    }

    // Rule: a drag over several cells moves the one clip once, in the list and the strip alike,
    // with its stable id; afterwards a tap selects a clip again.
    @Test
    public void dragAcrossCellsMovesClipOnceAndEndsEditMode() {
        video("/sdcard/DCIM/c.mp4", 1, "DCIM", "5000");
        video("/sdcard/DCIM/b.mp4", 1, "DCIM", "5000");
        video("/sdcard/DCIM/a.mp4", 1, "DCIM", "5000");
        GalleryActivityNew gallery = open("multy", "fullscreen");
        showAllVideos(gallery);
        for (int i = 0; i < 3; i++) {
            tap(gallery, i);
        }
        // Stable id of a, the first clip, to check that it travels with the clip.
        long idOfA = gallery.gridView.getAdapter().getItemId(0);

        // Passing over cells 1 and then 2 carries a to the end once: a, b, c becomes b, c, a, not
        // moved twice or duplicated.
        drag(gallery.gridView, 0, 1, 2);
        List<String> order = List.of("/sdcard/DCIM/b.mp4", "/sdcard/DCIM/c.mp4", "/sdcard/DCIM/a.mp4");
        assertEquals(order, picked());
        assertEquals(order, strip(gallery));
        assertEquals(idOfA, gallery.gridView.getAdapter().getItemId(2));

        // A plain down and up on cell 1 after the drag must act as a tap, not start another drag.
        View cell = gallery.gridView.getChildAt(1);
        touch(gallery.gridView, MotionEvent.ACTION_DOWN, cell);
        touch(gallery.gridView, MotionEvent.ACTION_UP, cell);
        // Idling past the pressed-state duration lets the click run before the checks.
        idle(ViewConfiguration.getPressedStateDuration() + 50);
        // The tap picks no new clip; the order from the drag stands.
        assertEquals(order, picked());
        assertEquals(0xFF4FA2F2, ((android.graphics.drawable.ColorDrawable) views(
                gallery.gridView.getChildAt(1), R.id.gridLayout).get(0).getBackground()).getColor());
    }

    // Rule: Done merges only from two clips on.
    @Test
    public void doneNeedsTwoClips() {
        video("/sdcard/DCIM/a.mp4", 1, "DCIM", "5000");
        GalleryActivityNew gallery = open("multy", "fullscreen");
        showAllVideos(gallery);
        tap(gallery, 0);
        // One clip is too few: Done toasts and the header stays on the upper-cased
        // GalleryTextMerge text.
        gallery.findViewById(R.id.doneBtn).performClick();
        assertEquals(gallery.getString(R.string.gallery_merge_video_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(gallery.getString(R.string.GalleryTextMerge).toUpperCase(), gallery.currentPath.getText().toString());
    }
}
