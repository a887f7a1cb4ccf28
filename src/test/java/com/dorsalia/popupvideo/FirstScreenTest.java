/*
 * Drives the launcher activity FirstScreen under Robolectric, with the AppService started in setUp
 * answering its requests. The tests cover the app list, the ad, the offline banner, the menu, Back
 * and the exit screen, the tiles and the permission gate. setUp first resets the static lists and
 * links in Utils, the cached list preference and the permission singleton, so no test sees
 * another's leftovers. Screens are launched through start(), which builds the activity and then
 * calls drain(). drain() waits for the serial AsyncTask queue and the main looper, so fetched data
 * is on screen before any assertion. Expected names and links come from
 * stubs/appservice/apps.json, parsed into served, and token registrations are counted from
 * AppService.registrations().
 */
package com.dorsalia.popupvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import bravetor.videopopupplayer.Glob.Globals;
import bravetor.videopopupplayer.R;
import bravetor.videopopupplayer.activity.ExitActivity;
import bravetor.videopopupplayer.activity.WebActivity;
import bravetor.videopopupplayer.parser.PreferencesUtils;
import bravetor.videopopupplayer.parser.Utils;

import com.dorsalia.AppFixture;
import com.dorsalia.appopen.Appopen;
import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.service.AppopenService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;

/** The launcher screen's jobs, with the app-service stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    private Application app;
    /**
     * Parsed apps.json: its "data" array's app_name values and its ac_link and privacy_link fields
     * are what the screens are expected to show or open.
     */
    private JSONObject served;

    @Before
    public void setUp() throws Exception {
        AppService.start();
        served = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/appservice/apps.json")), StandardCharsets.UTF_8));
        AppFixture.freshApp();
        app = AppFixture.app;
        // An empty splash1_json is the no-cache state; the failed-fetch test checks it is still
        // empty afterwards.
        PreferencesUtils.getInstance(app).setPrefString("splash1_json", "");
        // These Utils fields are static, so they keep their values from one test to the next; a
        // list left by an earlier test would let the no-cache cases see items they never fetched.
        Utils.splashAppLists = new ArrayList<>();
        Utils.exitAppLists = new ArrayList<>();
        Utils.accountLink = null;
        Utils.privacyPolicy = null;
        // Clears the "never ask again" flag; the blocked-prompt test relies on it carrying over
        // between two launches within that test.
        GetterSetterForPermissions.getInstance().setNeverAskAgain(false);
        // Every test begins online; offline cases switch off themselves.
        setOnline(true);
    }

    // ---- job 1: online start

    @Test
    public void onlineStartShowsServedAppsAndAdAndRegistersTokenOnce() {
        String appName = app.getString(R.string.app_name);
        // Counts are compared with a baseline taken here rather than with zero, so registrations
        // made before this test do not matter.
        int before = tokensFor(appName);

        FirstScreen screen = start();

        assertTrue(texts(screen.findViewById(R.id.rv_splash_apps)).containsAll(servedNames()));
        assertTrue(((ViewGroup) screen.findViewById(R.id.native_ad_container)).getChildCount() > 0);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_banner).getVisibility());
        // The device_token matched by tokensFor is the app name string, paired with Utils.APP_ID.
        assertEquals(before + 1, tokensFor(appName));

        // A second launch in the same test must leave the count at before + 1, so the token is
        // registered only once.
        start();
        assertEquals(before + 1, tokensFor(appName));
    }

    // ---- job 2: offline start, cache, reconnect

    @Test
    public void offlineStartShowsBannerAndCachedList() {
        // The first, online launch fills the cached list that the offline launch below is expected
        // to show.
        start().finish();
        setOnline(false);

        FirstScreen screen = start();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_banner).getVisibility());
        assertTrue(texts(screen.findViewById(R.id.rv_splash_apps)).containsAll(servedNames()));
    }

    @Test
    public void offlineStartWithoutCacheShowsBannerAndReconnectLoadsList() {
        setOnline(false);
        FirstScreen screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_banner).getVisibility());
        assertTrue(texts(screen.findViewById(R.id.rv_splash_apps)).isEmpty());

        setOnline(true);
        // The connectivity broadcast is how the open screen learns it is back online; drain() then
        // waits for the fetch that follows.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        drain();

        // INVISIBLE, not GONE, is the expected hidden state of the banner.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_banner).getVisibility());
        assertTrue(texts(screen.findViewById(R.id.rv_splash_apps)).containsAll(servedNames()));
    }

    // ---- job 3: menu

    @Test
    public void menuRateShareMoreAndPrivacyPolicy() throws Exception {
        FirstScreen screen = start();
        ShadowActivity shadow = shadowOf(screen);

        menu(screen, R.id.rate);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + screen.getPackageName(), rate.getDataString());

        menu(screen, R.id.share);
        // Share is wrapped in a chooser, so the real ACTION_SEND intent sits in the chooser's
        // EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(Globals.Edit_Folder_name));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image must already exist on disk with some content when the chooser opens.
        assertTrue(new File(image.getPath()).length() > 0);

        menu(screen, R.id.more);
        // "more" opens the ac_link from the served JSON, so this also checks that the fetched link
        // reached Utils.
        assertEquals(served.getString("ac_link"), shadow.getNextStartedActivity().getDataString());

        menu(screen, R.id.privacy_policy);
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        // Building WebActivity from the captured intent checks that the privacy link travels
        // through the intent into the WebView.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        assertEquals(served.getString("privacy_link"),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        setOnline(false);
        // Offline, the privacy item starts nothing and shows a toast instead.
        menu(screen, R.id.privacy_policy);
        assertNull(shadow.getNextStartedActivity());
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeniedSharePermissionEndsTheShareWithoutAskingAgain() {
        // Only the share permission is denied; the start-up gate asks for WRITE_EXTERNAL_STORAGE
        // and READ_PHONE_STATE instead.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FirstScreen screen = start();

        menu(screen, R.id.share);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf(screen).getNextStartedActivity(); // the system's permission prompt
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // The same request object means no second request was made after the denial.
        assertSame(request, shadowOf(screen).getLastRequestedPermission());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Share cannot be used without this Permission", ShadowToast.getTextOfLatestToast());
    }

    // ---- job 4: Back and the exit screen

    @Test
    public void backOpensExitScreenWhereNoKeepsAndYesClosesTheLauncher() {
        FirstScreen screen = start();

        ExitActivity exit = pressBack(screen);
        assertTrue(texts(exit.findViewById(R.id.rv_exit_apps)).containsAll(servedNames()));
        // No must finish the exit screen yet keep the launcher open; Yes below must finish both.
        answerExit(screen, exit, R.id.btn_exit_no);
        assertFalse(screen.isFinishing());

        answerExit(screen, pressBack(screen), R.id.btn_exit_yes);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backMinimizesARunningPopupFirst() throws Exception {
        Appopen.url_app_video = "/sdcard/clip.mp4";
        // Starts the popup service directly; Robolectric does not list services started this way,
        // so the next lines register it with the ActivityManager shadow for the screen's
        // running-service check.
        Robolectric.buildService(AppopenService.class).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AppopenService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        View fullscreen = AppFixture.popup(app).findViewById(R.id.fullscreenplayer);
        // Switches the popup to full screen; awaitIcon waits until the zoom-out icon shows that
        // the switch has happened.
        fullscreen.performClick();
        assertEquals(R.drawable.screen_zoomout2, AppFixture.awaitIcon(fullscreen, R.drawable.screen_zoomout2));

        pressBack(start());

        // After Back on a fresh launcher, the popup is back in its small form, shown by the
        // zoom-in icon.
        assertEquals(R.drawable.screen_zoomin_popup, AppFixture.background(fullscreen));
    }

    // ---- job 5: Start and My creation tiles

    @Test
    public void tilesOpenTheGalleryInPopupAndFullScreenMode() {
        FirstScreen screen = start();

        screen.findViewById(R.id.ll_Start).performClick();
        Intent popup = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivityNew.class.getName(), popup.getComponent().getClassName());
        // The extra's value is compared exactly as the screen spells it.
        assertEquals("popumode", popup.getStringExtra("fullscreenmode"));

        screen.findViewById(R.id.ll_Mycreation).performClick();
        assertEquals("fullscreen", shadowOf(screen).getNextStartedActivity().getStringExtra("fullscreenmode"));
    }

    @Test
    public void startWithoutOverlayPermissionLeadsToItsSettingsPage() {
        ShadowSettings.setCanDrawOverlays(false);
        FirstScreen screen = start();

        screen.findViewById(R.id.ll_Start).performClick();
        clickSettingsButton();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // The result is RESULT_CANCELED, yet the popup-mode gallery is expected to start, so only
        // the overlay permission, now granted, decides the outcome.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("popumode", shadowOf(screen).getNextStartedActivity().getStringExtra("fullscreenmode"));
    }

    // ---- job 6: permission gate

    @Test
    public void withoutPermissionsItAsksAndADenialClosesWithItsToast() {
        FirstScreen screen = startWithoutPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The order matters: the arrays are compared position by position.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.requestedPermissions));

        // A rationale of true means the user can still be asked, so the denial is the plain kind,
        // which gives the toast and closes the screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("Video Popup needs Read Phone State and  Write Storage Permissions to work.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBlockedPromptLeadsToTheSettingsDialogFromThenOn() {
        FirstScreen screen = startWithoutPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // No rationale is set here, and the shadow reports false, so this denial counts as "never
        // ask again" and the settings dialog appears.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        clickSettingsButton();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        FirstScreen again = startWithoutPermissions();
        // The relaunch asks for nothing and goes straight to the settings dialog, because the
        // never-ask state set above carries over.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(app.getString(R.string.permission_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ---- rules the jobs rest on

    @Test
    public void anOfflineFirstStartSendsTheTokenOnTheNextOnlineStart() {
        String appName = app.getString(R.string.app_name);
        int before = tokensFor(appName);
        setOnline(false);
        start();
        // An offline launch sends no token; the next online launch must send the one still owed.
        assertEquals(before, tokensFor(appName));

        setOnline(true);
        start();
        assertEquals(before + 1, tokensFor(appName));
    }

    @Test
    public void aFailedListFetchShowsNothingAndCachesNothing() {
        String url = Utils.strURLSplashHalf;
        // A path the service does not serve makes the list fetch fail; the finally block restores
        // the static URL, which would otherwise break later tests.
        Utils.strURLSplashHalf = "http://appservice.example/service/Gstore/missing";
        try {
            FirstScreen screen = start();
            assertTrue(texts(screen.findViewById(R.id.rv_splash_apps)).isEmpty());
            assertTrue(Utils.splashAppLists.isEmpty());
            assertEquals("", PreferencesUtils.getInstance(app).getPrefString("splash1_json"));
        } finally {
            Utils.strURLSplashHalf = url;
        }
    }

    // ---- helpers

    private FirstScreen start() {
        // setup() runs create, start and resume before drain() waits out the work those steps
        // queued.
        FirstScreen screen = Robolectric.buildActivity(FirstScreen.class).setup().get();
        drain();
        return screen;
    }

    private FirstScreen startWithoutPermissions() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start();
    }

    /** The permission dialogs' "Open Settings" is their negative button. */
    static void clickSettingsButton() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Idling the looper runs whatever the click handler posted, such as starting the settings
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks started so far (they run one after another) and their replies. */
    static void drain() {
        // Three rounds. Each round waits until a marker task runs on the serial executor, which
        // means every task queued before it has finished. It then idles the main looper, so
        // onPostExecute and posted work run. A task queued during one round's idle is caught by
        // the next round, so two such levels are covered.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                // The 30-second limit fails the test instead of hanging it if a task never
                // finishes.
                assertTrue(done.await(30, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, and a connected Wi-Fi network reads as online.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void menu(FirstScreen screen, int itemId) {
        screen.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the item directly, as a tap on that item would; the
        // latest popup is the one the menu click just opened.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ExitActivity pressBack(FirstScreen screen) {
        screen.onBackPressed();
        // Back is expected to start the exit screen for a result; that intent is used to build the
        // ExitActivity.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ExitActivity.class, next.intent).setup().get();
    }

    private static void answerExit(FirstScreen screen, ExitActivity exit, int button) {
        exit.findViewById(button).performClick();
        assertTrue(exit.isFinishing());
        // Hands the exit screen's result code and data back to the launcher, as onActivityResult
        // would receive them; the exit's own intent identifies the pending request.
        shadowOf(screen).receiveResult(exit.getIntent(), shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
    }

    private List<String> servedNames() {
        List<String> names = new ArrayList<>();
        JSONArray data = served.optJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            // Builds the expected names in the order of the served "data" array; callers only test
            // containment, so the order does not matter.
            names.add(data.optJSONObject(i).optString("app_name"));
        }
        return names;
    }

    private static int tokensFor(String deviceToken) {
        int count = 0;
        for (Map<String, String> registration : AppService.registrations()) {
            // Counts a registration only when both the device token and Utils.APP_ID match, so
            // other registrations held by the same service are ignored.
            if (deviceToken.equals(registration.get("device_token")) && Utils.APP_ID.equals(registration.get("app_id"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Walks the tree depth first and collects the text of every TextView in child order. A
     * TextView passed in gives just its own text, and any other leaf adds nothing, so an empty
     * list means no text is shown.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
