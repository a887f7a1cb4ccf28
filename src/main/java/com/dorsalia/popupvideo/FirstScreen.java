/*
 * Runs the app's start screen: it asks for storage and phone-state permissions, loads ads and an
 * app list fetched from a URL, and sends button taps into the gallery in fullscreen or overlay
 * (popup) mode. onCreate wires the views, starts network-dependent loading through
 * setNetworkdetail, sends an app token once, and on API 23+ asks for any missing permissions.
 * Runtime permission answers arrive in onRequestPermissionsResult and returns from settings
 * screens arrive in onActivityResult, both keyed by request code. Both callbacks then rerun the
 * same checks. The static fields navigation and con hold the latest instance for static helpers
 * such as dpToPx, so those helpers need onCreate to have run. Back press opens an exit screen, and
 * its RESULT_OK finishes this activity.
 */
package com.dorsalia.popupvideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.videopopupplayer.Glob.Globals;
import bravetor.videopopupplayer.R;
import bravetor.videopopupplayer.activity.ExitActivity;
import bravetor.videopopupplayer.activity.WebActivity;
import bravetor.videopopupplayer.adapter.AppLIstAdapterSplash;
import bravetor.videopopupplayer.parser.AppList;
import bravetor.videopopupplayer.parser.AppListJSONParser;
import bravetor.videopopupplayer.parser.NetworkChangeReceiver;
import bravetor.videopopupplayer.parser.PreferencesUtils;
import bravetor.videopopupplayer.parser.Utils;
import bravetor.videopopupplayer.token.SendAppToken;

import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.inputgallary.gallery.config.InputLibraryConfig;
import com.dorsalia.service.AppopenService;
import com.dorsalia.service.Defaultserv;
import com.dorsalia.service.StaaticVariable;
import com.dorsalia.service.serv;
import com.dorsalia.service.serv2;
import com.dorsalia.service.serv3;
import com.dorsalia.setting.AppSettings;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstScreen extends Activity implements View.OnClickListener, AppListJSONParser.AppListListener {

    /**
     * Set by onRequestPermissionsResult when phone-state access was refused but the system would
     * still show a rationale; finishIfPermissionsDenied reads it and then clears it.
     */
    public static boolean Read_State_granted = false;
    /**
     * Set by onRequestPermissionsResult when write-storage access was refused but a rationale
     * could still be shown; cleared again by finishIfPermissionsDenied.
     */
    public static boolean Write_storage_granted = false;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Context con;
    public static boolean facebookAdsFlags = false;
    /**
     * Latest instance, assigned in onCreate; dpToPx and getDimension dereference it, so calling
     * them before any onCreate throws NullPointerException.
     */
    public static FirstScreen navigation = null;
    public static int isBucketload = 2;
    public static String videoUri = null;
    public static String[] Activity_name = {"fisrtscreen", "VideoList_activity", "Player_activity", "Setting_Activity"};
    public static View adViewLayout = null;
    /**
     * Shared app settings object; on every launch onCreate turns off the lock-screen flag,
     * disables it and resets the day count.
     */
    public static AppSettings settings;
    static SharedPreferences.Editor sharedPrefsEditor;
    /**
     * Preferences file named after the package; setStoreToken keeps the "gm" token state in it.
     */
    static SharedPreferences sharedPrefs;
    public LinearLayout nativeAdContainer;
    public Cursor videoCursor;
    public int flag_isshowallbucekets = 1;
    public List<Integer> videoBucketList = new ArrayList<Integer>();
    public List<String> videouri = new ArrayList<String>();
    /**
     * Request codes in this class (101, 202, 21, 1001, 3, 222, 456, 124) are all distinct, which
     * onActivityResult and onRequestPermissionsResult rely on to tell their sources apart.
     */
    private int REQUEST_OVERLAY_PERMISSION = 101;
    private int REQUEST_RUNTIME_PERMISSION = 202;
    private int PERMISSION_CODE = 21;
    /**
     * Request code for the single READ_EXTERNAL_STORAGE request made before sharing; its result
     * triggers share() or a toast.
     */
    private static final int MY_REQUEST_CODE_SHARE = 1001;
    private LinearLayout ll_banner;
    private LinearLayout ll_start;
    private LinearLayout ll_Mycreation;
    InputLibraryConfig inputConfig;
    /**
     * Result code for the exit screen; onActivityResult finishes this activity when it returns
     * RESULT_OK.
     */
    private static final int REQ_LAST = 3;
    /**
     * Accepted by onActivityResult but takes no action there, like REQ_EDIT below.
     */
    private static final int REQ_SHARE = 222;
    private static final int REQ_EDIT = 456;
    /**
     * Started at the end of onCreate and stopped and cleared in onDestroy.
     */
    HomeWatcher homeWatcher;
    ImageView menuButton;
    /**
     * A new receiver is created and registered on every onResume and unregistered in onPause, so
     * each register has exactly one matching unregister.
     */
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private AppListJSONParser objAppListJSONParser;
    RecyclerView appRecyclerView;
    private AppLIstAdapterSplash objAppListAdapter;
    RecyclerView.LayoutManager layoutManager;
    private PreferencesUtils pref;
    /**
     * Read only by setStoreToken and keeps its default of 0 here, so the first-run check there
     * turns on the stored "gm" value alone.
     */
    private int tokenState;
    /**
     * Cached "gm" preference: empty before the first run, "0" until the token has been sent, "1"
     * afterwards.
     */
    String gmValue;
    /**
     * Request code shared by checkMultiplePermissions and the camera/storage branch of
     * onRequestPermissionsResult.
     */
    private static final int REQ_CODE_GALLERY_CAMERA = 124;
    private NativeAd nativeAd;
    private InterstitialAd interstitialAdFB;
    private LinearLayout adView;

    /**
     * On API 23+ adds the permission to the list when it is not granted, and returns false only
     * when it was added and no rationale would be shown (for example a first request or "never ask
     * again"). Granted permissions and older API levels return true and add nothing.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    /**
     * Collects the missing camera and storage permissions and asks for them in one request; when
     * nothing is missing it only logs and returns.
     */
    private void checkMultiplePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionsNeeded = new ArrayList<String>();

            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                permissionsNeeded.add("camera");
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");

            // Only missing permissions are requested; the answer arrives in
            // onRequestPermissionsResult under REQ_CODE_GALLERY_CAMERA.
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQ_CODE_GALLERY_CAMERA);
            } else {
                Log.d("ABSOLUTE", "c");
                return;
            }

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before the permission block below, which reads isNeverAskAgain from it.
        permissionStore = GetterSetterForPermissions.getInstance();

        facebookAdsFlags = false;


        // Loaded before any click can arrive, because onClick and onActivityResult read the video
        // count and input type from it.
        inputConfig = InputLibraryConfig.getSettings(this);
        setContentView(R.layout.first_screen);
        con = this;

        settings = AppSettings.getSettings(this);


        // Loading starts at creation so the interstitial may be ready by the time a button tap
        // calls showFBInterstitial.
        loadFBInterstitialAd();
        AdSettings.addTestDevice("");
        // These lookups need setContentView to have run, or findViewById returns null.
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        ll_banner = (LinearLayout) findViewById(R.id.ll_banner);
        objAppListJSONParser = new AppListJSONParser();
        pref = PreferencesUtils.getInstance(this);
        appRecyclerView = (RecyclerView) findViewById(R.id.rv_splash_apps);
        menuButton = (ImageView) findViewById(R.id.menu);
        menuButton.setOnClickListener(this);
        ll_start = (LinearLayout) findViewById(R.id.ll_Start);
        ll_start.setOnClickListener(this);
        ll_Mycreation = (LinearLayout) findViewById(R.id.ll_Mycreation);
        ll_Mycreation.setOnClickListener(this);
        // The layout manager is set before setNetworkdetail can attach an adapter to the same
        // RecyclerView.
        setRecyclerViewLayout();

        // Relies on ll_banner, nativeAdContainer, objAppListJSONParser, pref and appRecyclerView,
        // all assigned above, so it must stay after them.
        setNetworkdetail();

        setStoreToken(getResources().getString(R.string.app_name));
        navigation = this;


        if (settings.getlockscreen()) {
            settings.setlockscreen(false);
        }


        // Runtime permissions only exist from API 23, so older devices skip the check entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // If either permission is missing, a user who has already picked "never ask again"
            // gets the settings dialog; otherwise a runtime request goes out with PERMISSION_CODE.
            if (!isReadPhoneStateAllowed() || !isWriteExternalAllowed()) {

                if (permissionStore.isNeverAskAgain()) {

                    showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));

                } else {
                    requestStoragePermission();

                }
            }
        }

        settings.setEnable(false);
        settings.setDayCount(0);
        homeWatcher = new HomeWatcher(this);
        // Both home-key callbacks are empty; the watcher runs until onDestroy stops it.
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeWatcher.startWatch();
    }

    /**
     * Creates the interstitial and starts its first load. After each dismissal it loads again so
     * the next tap can show a fresh ad; errors are only logged, and the ad then stays unloaded.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        // Set listeners for the Interstitial Ad
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Load the next interstitial once this one is dismissed
                interstitialAdFB.loadAd();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("abc", "bu" + adError.getErrorCode() + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Shows the ad only when one has finished loading; otherwise it returns at once, so taps never
     * wait on the network.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    /**
     * Returns true only when ContextCompat reports SYSTEM_ALERT_WINDOW as granted.
     */
    private boolean inSYSTEM_ALERT_WINDOW_Alowed() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If any of the five services is running, each running one with a live static instance is
     * asked to minimize. Any exception is swallowed so the exit screen still opens. In both
     * branches ExitActivity starts with REQ_LAST.
     */
    @Override
    public void onBackPressed() {

        if (isMyServiceRunning(Defaultserv.class, FirstScreen.this) || isMyServiceRunning(serv.class, this) || isMyServiceRunning(serv2.class, this) || isMyServiceRunning(serv3.class, this) || isMyServiceRunning(AppopenService.class, this)) {
            try {
                if (isMyServiceRunning(Defaultserv.class, this) && Defaultserv.ConDefSer != null) {
                    Defaultserv.ConDefSer.minimizeMethod();
                }

                if (isMyServiceRunning(serv.class, this) && serv.ConServ != null) {
                    ((serv) serv.ConServ).minimizeMethod();
                }

                if (isMyServiceRunning(serv2.class, this) && serv2.ConServ2 != null) {
                    ((serv2) serv2.ConServ2).minimizeMethod();
                }

                if (isMyServiceRunning(serv3.class, this) && serv3.ConServ3 != null) {
                    ((serv3) serv3.ConServ3).minimizeMethod();
                }
                if (isMyServiceRunning(AppopenService.class, this) && AppopenService.ConAppopenService != null) {
                    ((AppopenService) AppopenService.ConAppopenService).minimizeMethod();
                }
            } catch (Exception e) {

            }


            startActivityForResult(new Intent(this, ExitActivity.class), REQ_LAST);
        } else {
            startActivityForResult(new Intent(this, ExitActivity.class), REQ_LAST);
        }

    }

    /**
     * Only on API 23+ and only when overlays are not yet allowed; the return from the settings
     * screen lands in onActivityResult under REQUEST_OVERLAY_PERMISSION.
     */
    public void requestManageOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isReadPhoneStateAllowed() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isWriteExternalAllowed() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * A null active network, for example in airplane mode, counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A true flag means that permission was refused while a rationale could still be shown. Any
     * such refusal shows a toast naming the permission or permissions and finishes the activity.
     * Both flags are then reset so the next result starts clean. Void as the return type forces
     * the explicit null return.
     */
    Void finishIfPermissionsDenied() {

        if (Write_storage_granted && Read_State_granted) {
            Toast.makeText(this, "Video Popup needs Read Phone State and  Write Storage Permissions to work.", Toast.LENGTH_LONG).show();
            finish();
        } else if (Read_State_granted) {
            Toast.makeText(this, "Video Popup needs Read Phone State Permission to work.", Toast.LENGTH_LONG).show();
            finish();
        } else if (Write_storage_granted) {
            Toast.makeText(this, "Video Popup needs Write Storage Permission to work.", Toast.LENGTH_LONG).show();
            finish();
        }
        Write_storage_granted = false;
        Read_State_granted = false;
        return null;

    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results line up with the array in requestStoragePermission: index 0 is
        // WRITE_EXTERNAL_STORAGE and index 1 is READ_PHONE_STATE.
        if (requestCode == PERMISSION_CODE) {

            // When the refusal can still be explained the flag is set for
            // finishIfPermissionsDenied; otherwise "never ask again" is stored so the next
            // onCreate goes straight to the settings dialog, which is shown now.
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Write_storage_granted = true;
                } else {
                    permissionStore.setNeverAskAgain(true);

                    showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
                }
            }
            // The else-if skips a second dialog when the write-storage branch above has just set
            // never-ask-again.
            if (!(grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    Read_State_granted = true;
                } else if (!permissionStore.isNeverAskAgain()) {
                    // A never-ask-again set just above has already shown the dialog.
                    permissionStore.setNeverAskAgain(true);
                    showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
                }
            }
            // Runs after both checks so one toast can cover both refusals.
            finishIfPermissionsDenied();
        }
        if (requestCode == REQ_CODE_GALLERY_CAMERA) {
            // Each permission starts as granted, so ones left out of the request because they were
            // already granted pass the check. Example: only CAMERA was requested and denied, so
            // CAMERA maps to PERMISSION_DENIED and the else branch finishes the activity.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // All permissions granted
                Log.d("ABSOLUTE", "d");
            } else {
                // The toast and finish happen only on API 23+, where this request can be made at
                // all.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        } else if (requestCode == MY_REQUEST_CODE_SHARE) {
            // Sharing asks for READ_EXTERNAL_STORAGE alone, so index 0 is that permission. A
            // denial, or an interrupted request with no result, ends the share.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                share();
            } else {
                Toast.makeText(this, "Share cannot be used without this Permission", Toast.LENGTH_LONG).show();
            }
        } else {
            // Codes not handled here go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Matches by fully qualified class name against every running service. Integer.MAX_VALUE asks
     * for the list with no size cap, so the answer does not depend on how many services run.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order of this array sets the result indices read in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, PERMISSION_CODE);
    }

    private void setRecyclerViewLayout() {
        appRecyclerView.setHasFixedSize(true);
        // Two rows scrolling sideways; the adapter is attached later by setRecyclerView.
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        appRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * A new adapter is built on every call, so the list shown is always the one passed in.
     */
    private void setRecyclerView(ArrayList<AppList> array_AppList) {
        appRecyclerView.setVisibility(View.VISIBLE);
        objAppListAdapter = new AppLIstAdapterSplash(this, array_AppList);
        appRecyclerView.setAdapter(objAppListAdapter);
    }

    /**
     * Called back by AppListJSONParser after SelectAllApps. The list is cached in
     * Utils.splashAppLists so setNetworkdetail can reuse it, and null is stored as an empty list
     * so later size() checks do not throw.
     */
    @Override
    public void OnAppListReceived(ArrayList<AppList> apps) {


        if (apps != null) {

            Utils.splashAppLists = apps;


            setRecyclerView(apps);

        } else {

            Utils.splashAppLists = new ArrayList<AppList>();

        }
    }

    /**
     * Same as above for the exit list; a null result is stored as an empty list, so
     * setNetworkdetail will ask for it again on the next call.
     */
    @Override
    public void OnAppListReceivedExit(ArrayList<AppList> apps) {


        if (apps != null) {


            Utils.exitAppLists = apps;

        } else {

            Utils.exitAppLists = new ArrayList<AppList>();

        }
    }

    /**
     * Requests a native ad. When it loads, the ad_unit layout replaces whatever the container
     * held. Title, social context, body, button text, icon, media and the AdChoices view are
     * filled in, and only the title and call-to-action button are registered as clickable. Load
     * errors are ignored and the container keeps its earlier content.
     */
    public void showNativeAd() {

        nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LayoutInflater inflater = LayoutInflater.from(FirstScreen.this);

                // The container is passed for layout parameters only; attachToRoot is false
                // because the view is added manually after the container is cleared.
                adView = (LinearLayout) inflater.inflate(R.layout.ad_unit,nativeAdContainer, false);
                if (nativeAdContainer != null) {
                    nativeAdContainer.removeAllViews();
                }
                nativeAdContainer.addView(adView);

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(FirstScreen.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Singleton holding the never-ask-again flag so onCreate and onRequestPermissionsResult see
     * the same value.
     */
    private GetterSetterForPermissions permissionStore;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Back from the overlay settings screen: if overlays are now allowed, the gallery opens in
        // popup mode just as the Start button would, otherwise a toast explains why not.
        if (requestCode == REQUEST_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {

                Intent i = new Intent(FirstScreen.this, GalleryActivityNew.class);
                i.putExtra("flag", inputConfig.get_Videocount_Type());
                i.putExtra("inputType", inputConfig.get_Input_Type());
                i.putExtra("fullscreenmode", "popumode");
                startActivity(i);


            } else {
                Toast.makeText(this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
            }
        }
        // Back from the app settings screen: if either permission is still missing the dialog
        // returns, and its Cancel button finishes the activity, so the screen cannot be used
        // without both.
        if (requestCode == REQUEST_RUNTIME_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(isReadPhoneStateAllowed() && isWriteExternalAllowed())) {
            showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
        }

        // Only REQ_LAST acts here; the exit screen's OK closes this activity too.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQ_LAST:
                    finish();
                    break;
                case REQ_SHARE:
                    break;
                case REQ_EDIT:
                    break;
            }
        }


    }

    /**
     * Opens this package's store page through the market URI scheme; if no app can handle it, a
     * toast is shown instead of crashing.
     */
    public void gotoStore() {

        String base_url = "market://details?id=";
        Uri uri = Uri.parse(base_url + getPackageName());

        Intent rate = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(rate);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FirstScreen.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {



            // Opens the gallery in fullscreen mode, then shows the interstitial over it if one is
            // loaded.
            case R.id.ll_Mycreation:

                StaaticVariable.firstActivitybuttonClicked = true;
                Intent i = new Intent(FirstScreen.this, GalleryActivityNew.class);
                i.putExtra("flag", inputConfig.get_Videocount_Type());
                i.putExtra("inputType", inputConfig.get_Input_Type());
                i.putExtra("fullscreenmode", "fullscreen");//popumode for floating video
                startActivity(i);
                showFBInterstitial();


                break;
            // Below API 23 overlays need no runtime grant, so the popup gallery opens at once. On
            // 23+ it opens only when canDrawOverlays is true; otherwise a dialog offers the
            // overlay settings, whose return is handled in onActivityResult.
            case R.id.ll_Start:
                StaaticVariable.firstActivitybuttonClicked = true;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent popupIntent = new Intent(FirstScreen.this, GalleryActivityNew.class);
                    popupIntent.putExtra("flag", inputConfig.get_Videocount_Type());
                    popupIntent.putExtra("inputType", inputConfig.get_Input_Type());
                    popupIntent.putExtra("fullscreenmode", "popumode");//popumode for floating video
                    startActivity(popupIntent);
                    showFBInterstitial();
                } else {

                    if (Settings.canDrawOverlays(this)) {
                        Intent popupIntent = new Intent(FirstScreen.this, GalleryActivityNew.class);
                        popupIntent.putExtra("flag", inputConfig.get_Videocount_Type());
                        popupIntent.putExtra("inputType", inputConfig.get_Input_Type());
                        popupIntent.putExtra("fullscreenmode", "popumode");//popumode for floating video
                        startActivity(popupIntent);
                        showFBInterstitial();
                    } else {
                        showAlertDialog(this, "Permission needed", getString(R.string.System_permission_dialog_message));
                    }

                }

                // The transition is applied in both branches, including when only the permission
                // dialog was shown.
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                break;


            case R.id.menu:

                showPopup(v);


                break;

            default:
                break;
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the receiver live only while
        // the screen is in the foreground.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }



    /**
     * Runs one ping in a child process and blocks the calling thread until it exits. Exit code 0
     * means the host answered; any other code, or an exception, gives false.
     */
    public static Boolean isAvailable() {
        boolean result = false;
        try {
            if (Runtime.getRuntime().exec("ping -c 1    www.google.com").waitFor() == 0) {
                result = true;
                System.out.println("Internet access");
            } else {
                System.out.println("No Internet access");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    Dialog progressDialog;

    /**
     * Below Honeycomb it shows a progress dialog that cannot be cancelled; on newer versions it
     * starts LauncherScreen instead.
     */
    public void openDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.show_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();

        } else {
            startActivity(new Intent(this, LauncherScreen.class));
        }
    }



    @Override
    protected void onDestroy() {
        // Stops the watcher started in onCreate and drops the reference so the activity is not
        // held after destruction.
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
            homeWatcher = null;
        }
        super.onDestroy();
    }

    /**
     * Scales by screen density and adds 0.5 so the int cast rounds to nearest. Example: 10 dp at
     * density 1.5 gives 15.0 + 0.5 = 15.5, cast to 15; 3 dp gives 4.5 + 0.5 = 5.0, cast to 5.
     */
    public static int dpToPx(int dp) {
        return (int) ((dp * navigation.getResources().getDisplayMetrics().density) + 0.5f);
    }


    /**
     * Returns the shorter screen side using the instance in navigation. Example: a 1080 x 1920
     * display returns 1080 in either orientation.
     */
    @SuppressLint("NewApi")
    private static int getDimension() {
        Display mDisplay = navigation.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        mDisplay.getSize(size);
        int width = size.x;
        int height = size.y;
        if (width > height) {
            return height;
        } else {
            return width;
        }
    }

    /**
     * On first run the empty "gm" value becomes "0". When the network is up and the value is "0",
     * the token task is started and "gm" is set to "1", so the send happens once per install. The
     * flag is written as soon as the task starts, not when it completes.
     */
    private void setStoreToken(String appName) {
        sharedPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE); // 0 - for private mode

        gmValue = sharedPrefs.getString("gm", "");

        if (tokenState == 0 && gmValue.equals(""))// first run
        {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            gmValue = sharedPrefs.getString("gm", "");
        }


        // When offline the value stays "0", so a later launch with network sends the token.
        if (Utils.CheckNet(FirstScreen.this)) {
            try {

                if (gmValue.equals("0")) {

                    new SendAppToken(getApplicationContext()).execute(appName);
                    sharedPrefsEditor = sharedPrefs.edit();
                    sharedPrefsEditor.putString("gm", "1");
                    sharedPrefsEditor.commit();

                }


            } catch (Exception e) {
            }
        }
    }

    /**
     * Asynchronous; the result arrives through OnAppListReceived.
     */
    private void requestAppList() {

        objAppListJSONParser.SelectAllApps(this, Utils.strURLSplashHalf);
    }

    /**
     * Asynchronous; the result arrives through OnAppListReceivedExit.
     */
    private void requestAppListExit() {

        objAppListJSONParser.SelectAllAppsExit(this, Utils.strURLExitHalf);
    }

    /**
     * Offline path that uses the JSON cached under "splash1_json". Non-empty "ac_link" and
     * "privacy_link" values update the links used by the menu, and a non-empty "data" array is
     * parsed and shown. A missing "data" key throws JSONException, which is logged, and the list
     * stays hidden.
     */
    private void showMoreApps() {
        String allAppsJSON = pref.getPrefString("splash1_json");
        if (!TextUtils.isEmpty(allAppsJSON)) {
            try {
                JSONObject obj = new JSONObject(allAppsJSON);
                if (obj.optString("ac_link") != null && !TextUtils.isEmpty(obj.optString("ac_link"))) {
                    Utils.accountLink = obj.optString("ac_link");
                }
                if (obj.optString("privacy_link") != null && !TextUtils.isEmpty(obj.optString("privacy_link"))) {
                    Utils.privacyPolicy = obj.optString("privacy_link");
                }
                JSONArray array = obj.getJSONArray("data");
                //parse the data
                if (array.length() != 0) {
                    ArrayList<AppList> appList = new ArrayList<AppList>();
                    appList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(array);
                    //show the data
                    setRecyclerView(appList);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
 /**
  * Online: hides the banner, loads the native ad and requests the splash list. It asks for the
  * exit list only if none is cached, and shows a cached splash list right away if there is one.
  * Offline: shows the cached list through showMoreApps and makes the banner visible.
  */
 public void setNetworkdetail(){

     if (Utils.CheckNet(FirstScreen.this)) {

         ll_banner.setVisibility(View.INVISIBLE);


         showNativeAd();

         requestAppList();
         if (Utils.exitAppLists.size() <= 0) {

             requestAppListExit();
         }

         if (Utils.splashAppLists.size() > 0) {
             setRecyclerView(Utils.splashAppLists);
         } else {
             requestAppList();
         }


     } else {
         showMoreApps();
         ll_banner.setVisibility(View.VISIBLE);


     }

 }


    /**
     * The "Cancel" label sits on the positive button and "Open Settings" on the negative one,
     * which calls requestManageOverlayPermission. Because the dialog cannot be cancelled, one of
     * the two buttons must be pressed.
     */
    public void showAlertDialog(final Activity context, String title, CharSequence message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));

        if (title != null) alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNegativeButton("Open Settings",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        requestManageOverlayPermission();

                    }
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * "Cancel" closes the dialog and finishes the activity. "Open Settings" opens this app's
     * details page with REQUEST_RUNTIME_PERMISSION, so onActivityResult checks again on return.
     * The dialog cannot be dismissed any other way.
     */
    public void showAlertDialogWriteStorage(final Activity context, String title, CharSequence message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));

        if (title != null) alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton("Open Settings",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", FirstScreen.this.getPackageName(), null));
                        startActivityForResult(intent, REQUEST_RUNTIME_PERMISSION);

                    }
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    public void showPopup(View v) {


        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        PopupMenu menu = new PopupMenu(ctw, v);
        menu.getMenuInflater().inflate(R.menu.splash_menu, menu.getMenu());
        // Looks up the menu's private mPopup field by reflection and makes it accessible; any
        // failure is only logged and the menu still shows.
        try {
            Class<?> popup = Class.forName(menu.getClass().getName());
            Field popupNavigation = popup.getDeclaredField("mPopup");
            popupNavigation.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();

        }

        Menu menu2 = menu.getMenu();
        for (int i = 0; i < menu2.size(); i++) {
            MenuItem item = menu2.getItem(i);
            //Check if SubMenu
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {

                for (int j = 0; j < subMenu.size(); j++) {
                    item = subMenu.getItem(j);

                }
            }
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.rate:
                        gotoStore();
                        break;
                    // On API 23+ sharing needs READ_EXTERNAL_STORAGE. If it is missing, a request
                    // goes out and its answer resumes the share in onRequestPermissionsResult
                    // under MY_REQUEST_CODE_SHARE.
                    case R.id.share:

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                share();

                            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE_SHARE);

                            }
                        } else {
                            share();
                        }
                        break;
                    case R.id.privacy_policy:
                        // Needs both a connection and a privacy link, which only showMoreApps sets
                        // here from cached JSON; failing either shows the no-connection toast.
                        if (Utils.CheckNet(FirstScreen.this) && Utils.privacyPolicy != null) {
                            Intent intent = new Intent(FirstScreen.this, WebActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(FirstScreen.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.more:

                        // Needs both a connection and the account link set by showMoreApps, so
                        // moreapp never parses a null link.
                        if (Utils.CheckNet(FirstScreen.this) && Utils.accountLink != null) {

                            moreapp();

                        } else {
                            Toast.makeText(FirstScreen.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                        }
                        break;

                }

                return true;
            }
        });
        menu.show();

    }

    /**
     * Opens Utils.accountLink with a view intent; if no app can handle it, a toast is shown
     * instead.
     */
    private void moreapp() {
        String base_url = Utils.accountLink;
        Uri uri = Uri.parse(base_url);
        Intent rate = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(rate);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FirstScreen.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Writes the banner image as a PNG to the external cache as image.png, overwriting any earlier
     * copy, then shares it together with the store text. A write failure shows a toast and stops
     * the share.
     */
    private void share() {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        // A fixed name in the app's external cache, so each share overwrites the file from the
        // previous one.
        File file = new File(this.getExternalCacheDir() + "/image.png");

        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Image could not be saved for sharing", Toast.LENGTH_LONG).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String AppName = Globals.Edit_Folder_name;
        // The text pairs Globals.Edit_Folder_name with a store link built from this package name.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppName + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // A chooser lets the user pick the target app each time instead of using a default.
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));

    }


}
