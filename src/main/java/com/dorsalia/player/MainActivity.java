/*
 * Full-screen video player screen. It loads the video chosen in the gallery into the shared
 * VodView, keeps a seek bar and time labels current with a runnable that reposts itself every 100
 * ms, and routes taps, edge swipes and pinches on the root view to control toggling, volume,
 * brightness and resizing. The completion and error listeners move through
 * GridViewAdapterVideoNew.mGalleryModelList according to the static repeatCounter. onInfo builds
 * the internal subtitle track list, and showSubtitleTrackDialog maps the dialog's choices back to
 * player track indices. Lifecycle methods hand playback to and from the PlayAudio service through
 * PlayAudio.flag_open_video, while launchPopup may start a popup service and always closes this
 * screen.
 */
package com.dorsalia.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;
import com.dorsalia.lockscreen.lockscreen;
import com.dorsalia.popupvideo.SubtitleView;
import com.dorsalia.service.Defaultserv;
import com.dorsalia.service.Utilities;
import com.dorsalia.service.serv;
import com.dorsalia.service.serv2;
import com.dorsalia.service.serv3;
import com.dorsalia.setting.AppSettings;

import java.io.File;
import java.util.ArrayList;

import bravetor.videopopupplayer.R;

/**
 * The activity is its own seek bar listener and, from API 17, its own info listener. Its own
 * completion callback is empty; onCreate gives the VodView a separate anonymous completion
 * listener instead.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        SeekBar.OnSeekBarChangeListener {

    public static boolean DefaulService_flag = false;
    public static boolean back_ground_flag_on = false;
    public static MainActivity context = null;
    public static AppSettings settings;
    public static int flag_on_backpress;
    /**
     * Repeat mode shared by every instance: 0 stops at the end of a video, 1 replays it, and 2
     * moves on through the gallery list. Because it is static it outlives the activity, and
     * launchPopup passes it to each popup service as the repeatCounter extra.
     */
    static int repeatCounter;
    /**
     * Size of the last prepared video, written in onPrepared. launchPopup reads the height when it
     * picks the serv2 branch.
     */
    public static int videoWidthStatic;
    public static int videoHeightStatic;
    public static int grid_selected;
    /**
     * Player view held in a static field. The progress runnable, every listener and the lifecycle
     * methods all reach it through this field.
     */
    public static VodView mVodView;
    /**
     * Address of the video now loaded. launchPopup compares it with each popup service's previous
     * url field to refuse a video that is already in a popup.
     */
    public static String url;
    public static boolean lockcseen = false;
    public static String url1 = null;

    private static boolean flag;
    LinearLayout actionBar;
    /**
     * Position saved in onPause while a call pause is pending; onResume seeks back to it.
     */
    int savedPosition;
    /**
     * Player seen by the last onInfo scan. The subtitle dialog selects tracks on it, and an info
     * event from a different player starts a fresh scan.
     */
    MediaPlayer trackMediaPlayer;
    boolean resizeAllowed = false;
    Runnable hideControlsRunnable;
    private Button btn;
    TextView maxPosText;
    TextView currentPosText;
    Button playButton;
    Button forwardButton;
    Button backwardButton;
    Button fullscreenButton;
    Button subtitleButton;
    Button repeatButton;
    Button popupButton;
    /**
     * Count kept by onInfo's scan so that a player track index equals its dialog slot plus
     * trackOffset - 1.
     */
    int trackOffset = 0;
    TextView subtitleTextView;
    LinearLayout playerLayout;
    private int REQUEST_OVERLAY_PERMISSION = 101;
    RelativeLayout rootView;
    /**
     * Entries of the subtitle dialog, rebuilt by onInfo for each new player.
     */
    ArrayList<String> subtitleTracks = new ArrayList<>();
    PopupWindow subtitlePopup;
    private Utilities utils;
    private boolean barShow = false;
    private int currentSongIndex = 0;
    int defaultTrackFlag = 1;
    private boolean display_add = true;
    boolean autoPlayEnabled = true;
    boolean landscapeLocked = false;
    boolean forcedFlag = false;
    /**
     * 0 means not paused by a call, and 1 means a ringing or answered call paused playback. 2
     * means onResume has already restored that pause, which also stops a later idle state from
     * restarting playback.
     */
    int pausedByCall = 0;
    PhoneStateListener phoneStateListener;
    private SeekBar seekbar;
    private Handler hand = new Handler();
    private boolean isShuffle = false;
    private View mVolumeBrightnessLayout;
    private ImageView mOperationBg;
    private ImageView mOperationPercent;
    private AudioManager mAudioManager;
    private int mMaxVolume;
    ScreenOrientationEnforcer orientationEnforcer;
    /**
     * Brightness captured at the start of a swipe. -1 means no swipe is in progress, and
     * endGesture sets it back so the next swipe reads the window value again; mVolume below works
     * the same way.
     */
    private float mBrightness = -1f;
    /**
     * Runs progressUpdater, which onDestroy removes. mHideHandler runs the control-hiding
     * runnable.
     */
    private Handler mHandler = new Handler();
    private Handler mHideHandler = new Handler();
    private int mVolume = -1;
    public int margin_flag = 0;
    int defaultValue = 1;
    private boolean popup_blue = false;
    /**
     * Playback position in ms, taken in onStop or read back from the saved state. onStart seeks to
     * it after reloading the gallery video, so it is 0 on the first start.
     */
    private int position = 0;
    /**
     * Jump sizes in ms for the backward and forward buttons.
     */
    private int seekBackwardTime = 5000;
    private int seekForwardTime = 5000;
    int defaultSeekForward = 5000;
    int defaultSeekBackward = 5000;
    /**
     * Player track index of the selected subtitle, set by onInfo and by the subtitle dialog.
     * onInfo leaves it at 0 when it finds no timed-text track.
     */
    int selectedSubtitleIndex = 0;
    /**
     * Both flags are read from settings in onCreate. showSubtitle loads an external .srt file into
     * subtitleView, and hasInternalSubtitle turns on the timed-text listener and the track scan in
     * onInfo.
     */
    boolean hasInternalSubtitle = false;
    public boolean showSubtitle = false;
    SubtitleView subtitleView;
    int seekOffset = 10000;
    /**
     * Screen size taken in onCreate. The pinch handler applies only sizes wider than maxWidth and
     * shorter than displayHeight.
     */
    int maxWidth;
    private RelativeLayout.LayoutParams paramsNotFullscreen;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    int displayWidth;
    int displayHeight;
    int videoWidth;
    int viewHeight;
    private GestureDetector bGestureDetector;
    /**
     * Layout params object of the root view, which the pinch handler changes in place.
     */
    private ViewGroup.LayoutParams mRootParam;
    private long mTouchTime;
    int pressState;
    TextView subtitleText;
    int lastSeekAction;
    /**
     * Sets the seek bar range and position and both time labels, then reposts itself on mHandler
     * after 100 ms. Once updateProgressBar starts it, it keeps running until onDestroy removes it.
     * Setting the progress here does not seek, because onProgressChanged seeks only when fromTouch
     * is true.
     */
    Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            seekbar.setMax(mVodView.getDuration());
            seekbar.setProgress(mVodView.getCurrentPosition());
            long currentPos = mVodView.getCurrentPosition();
            maxPosText.setText("" + utils.milliSecondsToTimer(mVodView.getDuration()));
            currentPosText.setText("" + utils.milliSecondsToTimer(currentPos));
            mHandler.postDelayed(this, 100);
        }
    };


    /**
     * Shows the blue forward drawable while the button is pressed and the normal one after
     * release. Returning false leaves the event unconsumed, so the click listener set in onCreate
     * still performs the seek.
     */
    private void buttonEffectForward(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundResource(R.drawable.tab_frwd_blue);
                        pressState = 5;
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setBackgroundResource(R.drawable.tab_frd);
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Same pressed-state swap for the backward button; returning false lets its click listener
     * run.
     */
    private void buttonEffectBackward(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundResource(R.drawable.tab_bck_blue);
                        pressState = 5;
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setBackgroundResource(R.drawable.tab_bckd);
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Same pressed-state swap for the rotation button; returning false lets its click listener
     * flip the orientation.
     */
    private void buttonEffectRotation(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundResource(R.drawable.screen_rotation_blue);
                        pressState = 5;
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setBackgroundResource(R.drawable.screen_rotation);
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Cycles the repeat mode from 0 to 1 to 2 and back to 0; any other value is left unchanged.
     * setRepeatButton has to follow to show the new icon.
     */
    private void changeRepeatCounter() {
        if (repeatCounter == 0) {
            repeatCounter = 1;
        } else if (repeatCounter == 1) {
            repeatCounter = 2;
        } else if (repeatCounter == 2) {
            repeatCounter = 0;
        }
        Log.e("DefaultServ", "repeatCounter==" + repeatCounter);

    }

    /**
     * Runs on every ACTION_UP from the root view. Putting both values back to -1 makes the next
     * swipe capture the current volume or brightness afresh, and the overlay is hidden.
     */
    private void endGesture() {
        mVolume = -1;
        mBrightness = -1f;

        mVolumeBrightnessLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless internal subtitles are enabled. Otherwise it shows a focusable drop-down
     * under v, and its selectSubtitle row opens the track dialog and then dismisses the drop-down.
     */
    private void initiatePopupWindow(View v) {
        if (hasInternalSubtitle) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_subtitle,
                    (ViewGroup) findViewById(R.id.popup_linearlayout));
            subtitlePopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            subtitlePopup.setTouchable(true);
            subtitlePopup.setFocusable(true);
            subtitlePopup.setOutsideTouchable(true);
            // Set the pop up works as back button also
            subtitlePopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Displaying the popup below the anchor view
            subtitlePopup.showAsDropDown(v);
            LinearLayout subsTrack = (LinearLayout) layout.findViewById(R.id.selectSubtitle);
            subsTrack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSubtitleTrackDialog();
                    subtitlePopup.dismiss();
                }
            });
        }
    }

    /**
     * percent is the drag since the swipe began, as a share of screen height, so the result is the
     * starting brightness plus percent and not a running sum. Example: a start of 0.5 and a drag
     * up over a quarter of the screen give 0.75, and the bar fills 75% of operation_full's width.
     */
    @SuppressLint("WrongViewCast")
    private void onBrightnessSlide(float percent) {
        // A window brightness of zero or below, including the negative value that means follow the
        // system setting, is replaced by 0.5 as the swipe's starting point.
        if (mBrightness < 0) {
            mBrightness = getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0) {
                mBrightness = 0.5f;
            }
            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
            mOperationBg.setImageResource(R.drawable.video_brightness_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = mBrightness + percent;
        // The result is clamped to the range 0.01 to 1.0 so brightness never reaches zero.
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }

    @SuppressLint("WrongViewCast")
    private void onVolumeSlide(float percent) {
        // The stream volume is read only once per swipe, and each later step is measured from that
        // value.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0) {
                mVolume = 0;
            }
            mOperationBg.setImageResource(R.drawable.video_volumn_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        // percent times the maximum is truncated toward zero before the starting volume is added.
        // With a maximum of 15 and a start of 6, percent 0.25 gives 3 + 6 = 9. Percent -0.5 gives
        // -7 + 6 = -1, which the clamp below raises to 0.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }

        // change volume
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The multiplication comes before the division so integer division does not drop the ratio
        // to 0. A width of 300 with index 9 of 15 gives 180.
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / mMaxVolume;

        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * Loads the gallery entry at currentPos, makes it the current index and url, and starts it
     * with the progress updater running. An index outside mGalleryModelList throws from get before
     * any field changes.
     */
    private void playVideobyItsPosition(int currentPos) {

        url1 = GridViewAdapterVideoNew.mGalleryModelList.get(currentPos).url;

        url = url1;
        {
            currentSongIndex = currentPos;
            mVodView.setVideoURI(Uri.parse(url1));
            seekbar.setProgress(0);
            seekbar.setMax(mVodView.getDuration());
            mVodView.start();
            updateProgressBar();
        }
        playButton.setBackgroundResource(R.drawable.tab_pos_blue);

    }

    /**
     * Shows the white icon for the current repeat mode; values outside 0 to 2 leave the icon
     * unchanged.
     */
    private void setRepeatButton() {
        if (repeatCounter == 0) {
            repeatButton.setBackgroundResource(R.drawable.pause_one_white);
        } else if (repeatCounter == 1) {
            repeatButton.setBackgroundResource(R.drawable.reapeat_one_white);
        } else if (repeatCounter == 2) {
            repeatButton.setBackgroundResource(R.drawable.reapeat_list_white);
        }

    }

    /**
     * Swaps the extension after the last dot, so /a/movie.mp4 becomes /a/movie.srt. A path with no
     * dot makes lastIndexOf return -1, and substring then throws.
     */
    protected String getSubtitlePath(String videoPath) {
        return videoPath.substring(0, videoPath.lastIndexOf(".")) + ".srt";
    }


    /**
     * Lists subtitleTracks as single-choice items. The checked item and the chosen item are both
     * converted between dialog slot and player track index with trackOffset - 1.
     */
    @SuppressLint("InlinedApi")
    protected void showSubtitleTrackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this,
                R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        String[] subtitleTrackArray = new String[subtitleTracks.size()];
        subtitleTracks.toArray(subtitleTrackArray);
        // Example: for tracks [video, audio, timedtext], onInfo leaves selectedSubtitleIndex at 2
        // and trackOffset at 2, so slot 2 - 1 = 1 is checked. Picking slot 1 selects track 1 + 1 =
        // 2 again.
        builder.setSingleChoiceItems(subtitleTrackArray, selectedSubtitleIndex - (trackOffset - 1),
                new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 0 is "Disable"; others map to player track indices
                        selectedSubtitleIndex = trackOffset - 1 + item;
                        // Disable only hides the text view. The player's selected track is left as
                        // it was.
                        if (item == 0) {
                            subtitleTextView.setVisibility(View.GONE);
                        } else {
                            subtitleTextView.setVisibility(View.VISIBLE);
                            trackMediaPlayer.selectTrack(trackOffset - 1 + item);
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Checks popup limits and duplicates, may start one popup service with the current repeat
     * mode, and always finishes the activity at the end.
     */
    void launchPopup() {


        if (!popup_blue) {
            popupButton.setBackgroundResource(R.drawable.popup_tab_blue);
        }
        // In multiple-view mode up to three popups may be open at once, and each one is checked
        // against the urls already playing in the others.
        if (settings.getMultipleView()) {


            if (GalleryActivityNew.counter == 3) {
                Toast.makeText(getApplicationContext(), "Maximum Of 3 Popups Allowed", Toast.LENGTH_LONG).show();
            } else {


                // Only the first of servic1, servic2 and servic3 that is true is used.
                if (GalleryActivityNew.servic1 == true) {

                    // When the url equals popup one's, nothing is started and only the finish at
                    // the end runs.
                    if (!TextUtils.equals(serv.previous_url_service1, url)) {
                        // counter goes up for each popup started here, and the check above refuses
                        // when it reaches 3.
                        GalleryActivityNew.counter += 1;
                        GalleryActivityNew.flag_check_popup2 = 200;

                        Intent service3 = new Intent(MainActivity.this, serv.class);
                        service3.putExtra("mode", "fullscreen");
                        service3.putExtra("repeatCounter", repeatCounter);
                        startService(service3);

                        Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                    }

                } else if (GalleryActivityNew.servic2 == true) {

                    // A last prepared video height of exactly 1080 refuses the popup in this
                    // branch.
                    if (videoHeightStatic == 1080) {
                        Toast.makeText(getApplicationContext(), "Only one Popup allowed ", Toast.LENGTH_SHORT).show();

                    } else if (!TextUtils.equals(serv.previous_url_service1, url) && !TextUtils.equals(serv2.previous_url_service2, url)) {
                        GalleryActivityNew.counter += 1;
                        GalleryActivityNew.flag_check_popup3 = 300;

                        Intent service3 = new Intent(MainActivity.this, serv2.class);
                        service3.putExtra("mode", "fullscreen");
                        service3.putExtra("repeatCounter", repeatCounter);
                        startService(service3);

                        Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(getApplicationContext(), "Video already Playing in Popup", Toast.LENGTH_LONG).show();

                    }
                } else if (GalleryActivityNew.servic3 == true) {

                    if (!TextUtils.equals(serv3.previous_url_service3, url) && !TextUtils.equals(serv2.previous_url_service2, url) && !TextUtils.equals(serv.previous_url_service1, url)) {
                        GalleryActivityNew.counter += 1;
                        GalleryActivityNew.flag_check_popup4 = 400;
                        Intent service3 = new Intent(MainActivity.this, serv3.class);
                        service3.putExtra("mode", "fullscreen");
                        service3.putExtra("repeatCounter", repeatCounter);
                        startService(service3);
                        Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Video already Playing in Popup", Toast.LENGTH_LONG).show();
                    }

                }


            }


        } else {
            // The single-popup path checks counter but does not raise it, and it refuses a url
            // equal to Defaultserv's previous one.
            if (GalleryActivityNew.counter == 3) {
                Toast.makeText(getApplicationContext(), "Maximum limit over", Toast.LENGTH_LONG).show();
            } else if (TextUtils.equals(Defaultserv.previous_url_service4, url)) {
                Toast.makeText(getApplicationContext(), "Video already Playing in Popup", Toast.LENGTH_SHORT).show();
            } else {
                // Set before the service starts. While this value is 100 (or 200, 300 or 400 from
                // the branches above), onPause finishes the activity.
                GalleryActivityNew.flag_check_popup1 = 100;
                Intent service = new Intent(MainActivity.this, Defaultserv.class);
                service.putExtra("mode", "fullscreen");
                service.putExtra("repeatCounter", repeatCounter);

                startService(service);

                Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
            }
        }
        // Runs on every path, so the player closes even when a toast refused the popup.
        finish();


    }


    /**
     * Shows the blue icon of the current mode while pressed and the white one on release. Because
     * false is returned, the click listener still runs after ACTION_UP and switches to the next
     * mode and its icon. Any value other than 0 and 2 gets the repeat-one icon.
     */
    public void buttonEffectRepeat(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {


                        if (repeatCounter == 0) {
                            repeatButton.setBackgroundResource(R.drawable.pause_one_blue);
                        } else if (repeatCounter != 2) {
                            repeatButton.setBackgroundResource(R.drawable.reapeat_one_blue);
                        } else {
                            repeatButton.setBackgroundResource(R.drawable.reapeat_list_blue);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        if (repeatCounter == 0) {
                            repeatButton.setBackgroundResource(R.drawable.pause_one_white);
                        } else if (repeatCounter != 2) {
                            repeatButton.setBackgroundResource(R.drawable.reapeat_one_white);
                        } else {
                            repeatButton.setBackgroundResource(R.drawable.reapeat_list_white);
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel. At density 2.625, 10 dp is 26.25 and
     * becomes 26; at density 2.75 it is 27.5 and becomes 28.
     */
    public int dpToPx(int valueInDp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (valueInDp * scale + 0.5f);
    }

    /**
     * resultCode is not read. The permission is checked again directly, and the user is told when
     * popups remain unavailable.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY_PERMISSION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(MainActivity.this)) {
                    //Permission Denied by the user
                    Toast.makeText(MainActivity.this, "Popup mode cannot be used without this Permission",
                            Toast.LENGTH_LONG).show();
                }
            }
    }

    /**
     * The hide timer is removed first so it cannot toggle the controls after back is pressed. With
     * background playing turned on, the dialog decides what happens and the activity is not closed
     * here. Exceptions are swallowed, so a failure leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        try {
            mHideHandler.removeCallbacks(hideControlsRunnable);
        } catch (Exception e) {
        }
        try


        {

            if (settings.getbackgroundplaying()) {

                openDialogs();
            } else {
                if (subtitleView != null) {
                    subtitleView.setPlayer(null);
                }
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * Hides the layout's own action bar in landscape and shows it in portrait. Other orientation
     * values change nothing.
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// hide the action bar in landscape
            try {
                actionBar.setVisibility(View.GONE);
                actionBar.invalidate();
            } catch (Exception e) {

            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                actionBar.setVisibility(View.VISIBLE);
                actionBar.invalidate();
            } catch (Exception e) {

            }
        }
    }


    /**
     * Finds the views, wires every listener and loads the chosen video without starting it.
     * onStart later reloads it, seeks and starts it. The values the gesture handlers need (maximum
     * volume, display size, root params) are read before the root touch listener is set at the
     * end.
     */
    @SuppressLint({"NewApi", "WrongViewCast"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_activity);
        orientationEnforcer = new ScreenOrientationEnforcer(this);

        settings = AppSettings.getSettings(MainActivity.this);

        mRootParam = findViewById(R.id.root_view).getLayoutParams();
        playerLayout = (LinearLayout) findViewById(R.id.player);
        rootView = (RelativeLayout) findViewById(R.id.root_view);

        mVodView = (VodView) findViewById(R.id.vodView1);

        actionBar = (LinearLayout) findViewById(R.id.actiobar);

        playButton = (Button) findViewById(R.id.play_btn);
        // This button closes the player.
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seekbar = (SeekBar) findViewById(R.id.mplayer_seekbar);
        fullscreenButton = (Button) findViewById(R.id.fullscreenbtn);
        forwardButton = (Button) findViewById(R.id.forword_btn);
        backwardButton = (Button) findViewById(R.id.backword_btn);
        popupButton = (Button) findViewById(R.id.popup_btn);
        currentPosText = (TextView) findViewById(R.id.mplayer_curpos);
        maxPosText = (TextView) findViewById(R.id.mplayer_maxpos);
        utils = new Utilities();
        seekbar.setOnSeekBarChangeListener(this);
        playerLayout = (LinearLayout) findViewById(R.id.player);
        Button settingButton = (Button) findViewById(R.id.setting);

        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
        bGestureDetector = new GestureDetector(this, new MainActivity.MyGestureListener1());
        repeatButton = (Button) findViewById(R.id.suffle_btn);
        subtitleView = (SubtitleView) findViewById(R.id.subs_box);
        subtitleButton = (Button) findViewById(R.id.subtitle_btn);
        subtitleTextView = (TextView) findViewById(R.id.SubtitleTextView);

        subtitleText = (TextView) findViewById(R.id.subtitle_text);

        buttonEffectForward(forwardButton);
        buttonEffectBackward(backwardButton);
        buttonEffectRotation(fullscreenButton);
        buttonEffectRepeat(repeatButton);

        // progressUpdater overwrites these labels once it is started.
        long savedPos = mVodView.getCurrentPosition();
        maxPosText.setText("" + utils.milliSecondsToTimer(mVodView.getDuration()));
        currentPosText.setText("" + utils.milliSecondsToTimer(savedPos));


        // Hides the control bar once the delay set by onStart or by a single tap runs out. It only
        // ever hides the bar and never shows it.
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                if (playerLayout.isShown()) {
                    togglevisibility();
                }
            }
        };


        // Size at creation time; rotating later does not update these fields.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        maxWidth = width;
        displayWidth = width;
        displayHeight = height;
        // Read before the first layout pass, so these are 0 at this point.
        videoWidth = mVodView.getWidth();
        viewHeight = mVodView.getHeight();

        showSubtitle = settings.getSubtitle();
        hasInternalSubtitle = settings.getInternalSubtitle();

        if (showSubtitle) {
            subtitleView.setVisibility(View.VISIBLE);
        } else if (hasInternalSubtitle) {

        }
        try {
            // Pause playback during phone calls and resume when the call ends
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {

                    // A ringing call pauses only a video that is playing, and sets the play icon.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (mVodView != null) {

                            if (mVodView.isPlaying()) {
                                pausedByCall = 1;
                                mVodView.pause();
                                playButton.setBackgroundResource(R.drawable.tab_play);
                            }
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // Idle restarts only a pause the call caused. pausedByCall stays 1, so
                        // onPause and onResume still act on it.
                        if (pausedByCall == 1) {

                            mVodView.start();
                            playButton.setBackgroundResource(R.drawable.tab_pos_blue);
                        }

                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                        // Answering a call pauses playback without changing the icon.
                        if (mVodView != null) {
                            if (mVodView.isPlaying()) {
                                pausedByCall = 1;
                                mVodView.pause();
                            }
                        }
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                // onDestroy unregisters it.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        } catch (Exception e) {
        }

        subtitleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSubtitleTrackDialog();
            }
        });

        // Example: at 58000 ms in a 60000 ms video, 58000 + 5000 is past the end, so the player
        // seeks to 60000.
        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // get current song position
                int currentPosition = mVodView.getCurrentPosition();
                // check if seekForward time is lesser than song duration
                if (currentPosition + seekForwardTime <= mVodView.getDuration()) {
                    // forward song
                    pressState = 2;

                    mVodView.seekTo(currentPosition + seekForwardTime);

                } else {
                    // forward to end position
                    mVodView.seekTo(mVodView.getDuration());
                }
            }
        });

        backwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: at 3000 ms, 3000 - 5000 is below zero, so the player seeks to 0.
                int currentPosition = mVodView.getCurrentPosition();
                // check if seekBackward time is greater than 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    // backward song
                    mVodView.seekTo(currentPosition - seekBackwardTime);
                    lastSeekAction = 3;
                } else {
                    // backward to starting position
                    mVodView.seekTo(0);
                }
            }
        });

        // Each tap also starts the progress updater before toggling. The pause icon is set before
        // start, so a swallowed start failure leaves that icon showing.
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateProgressBar();

                if (mVodView.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.tab_play);
                    mVodView.pause();

                } else {
                    try {
                        playButton.setBackgroundResource(R.drawable.tab_pos_blue);
                        mVodView.start();
                    } catch (Exception e) {

                    }
                }
            }
        });

        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flips between forced portrait and forced landscape. landscapeLocked records
                // which one was requested last, and both branches keep the same icon.
                if (landscapeLocked) {

                    fullscreenButton.setBackgroundResource(R.drawable.screen_rotation);
                    landscapeLocked = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    fullscreenButton.setBackgroundResource(R.drawable.screen_rotation);
                    landscapeLocked = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            }
        });


        try {

            // Both values come from static fields of the gallery screens; onStart reads them
            // again.
            url = GalleryActivityNew.videourl;
            currentSongIndex = GridViewAdapterVideoNew.currentpos;

            if (settings.getLog()) {

            } else {

            }

            // An .mpeg URL is refused up front and the activity closes. Any exception while
            // loading, including a null url, shows the unsupported-format message.
            if (url.contains(".mpeg")) {
                Toast.makeText(getApplicationContext(),
                        "Unsupported Video Format. Pl. Select another Video", Toast.LENGTH_LONG).show();
                finish();
            }

            // Either branch sets the URI and resets the seek bar. Playback is not started until
            // onStart.
            if (settings.getLog()) {
                Uri uri = Uri.parse(url);

                File file = new File(url);
                mVodView.setVideoURI(uri);
                seekbar.setProgress(0);
                seekbar.setMax(mVodView.getDuration());

            } else {

                Uri uri = Uri.parse(url);
                File file = new File(url);

                mVodView.setVideoURI(uri);
                seekbar.setProgress(0);
                seekbar.setMax(mVodView.getDuration());
            }


        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    "Unsupported Video Format. Pl. Select another Video", Toast.LENGTH_LONG).show();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mVodView.setOnInfoListener(this);
        }
        // Runs once the video is ready, which is when subtitles can be attached and the video size
        // is known.
        mVodView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer vp) {
                // Embedded timed text is drawn into subtitleTextView. An event with no text clears
                // the view.
                if (hasInternalSubtitle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

                        @Override
                        public void onTimedText(MediaPlayer mp, TimedText text) {
                            if (text != null) {
                                if (text.getText() != null)
                                    subtitleTextView.setText(text.getText());
                                else
                                    subtitleTextView.setText("");
                            }
                        }
                    });
                }
                // The .srt path comes from getSubtitlePath, so movie.mp4 loads movie.srt from the
                // same folder.
                if (showSubtitle) {
                    if (url != null) {
                        subtitleView.setPlayer(vp);
                        subtitleView.setSubSource(getSubtitlePath(url), "application/x-subrip");
                    }
                }

                {
                    // Kept in static fields; launchPopup reads the height.
                    videoWidthStatic = vp.getVideoWidth();
                    if (settings.getLog()) {

                        videoHeightStatic = vp.getVideoHeight();
                    } else {
                        videoHeightStatic = vp.getVideoHeight();
                    }
                    if (settings.getLog()) {

                    } else {

                    }
                }


            }
        });

        popupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before API 23 there is no runtime overlay permission to check, so the popup
                // starts directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    launchPopup();
                } else {
                    // drawing over other apps needs the overlay permission
                    if (Settings.canDrawOverlays(MainActivity.this)) {
                        launchPopup();
                    } else {
                        showAlertDialog(MainActivity.this, "Permission needed",
                                getString(R.string.System_permission_dialog_message));

                    }
                }
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The click runs after the touch effect's ACTION_UP, so the icon ends on the new
                // mode.
                changeRepeatCounter();
                setRepeatButton();

            }
        });

        {
            mVodView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Every error shows the same toast. With isShuffle set, the next list index is
                    // loaded and started and any failure there is swallowed; otherwise the
                    // activity closes. Returning true reports the error as handled.
                    Toast.makeText(getApplicationContext(),
                            "Unsupported Video Format. Pl. Select another Video", Toast.LENGTH_LONG).show();
                    if (isShuffle) {
                        try {
                            currentSongIndex = currentSongIndex + 1;
                            url1 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex).url;
                            url = url1;
                            Uri uri = Uri.parse(url1);

                            if (settings.getLog()) {
                                mVodView.setVideoURI(uri);
                                seekbar.setProgress(0);
                                seekbar.setMax(mVodView.getDuration());
                            } else {
                                mVodView.setVideoURI(uri);
                                seekbar.setProgress(0);
                                seekbar.setMax(mVodView.getDuration());
                            }


                            if (settings.getLog()) {
                                mVodView.start();
                                updateProgressBar();
                            } else {
                                mVodView.start();
                                updateProgressBar();
                            }
                        } catch (Exception e) {

                        }
                    } else {


                        finish();
                    }
                    return true;
                }
            });

        }

        mVodView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Mode 2 plays the next entry unless it is flagged, in which case it jumps two
                // ahead and plays that entry whatever its flag. Example with 5 entries: from index
                // 2 with entry 3 flagged it plays 4. From index 3 with entry 4 flagged, 3 is not
                // below 3, so it wraps to 0.
                if (repeatCounter == 2) {
                    if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1)) {
                        Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + (currentSongIndex + 1));
                        // skip the next entry when it is flagged
                        if (!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                            playVideobyItsPosition(currentSongIndex + 1);
                        } else if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {
                            playVideobyItsPosition(currentSongIndex + 2);
                        } else {
                            playVideobyItsPosition(0);
                        }

                    } else {


                        // The last entry wraps around to the first.
                        playVideobyItsPosition(0);

                    }


                }
                else if (repeatCounter == 1) {

                    // Mode 1 reloads the same index from the list instead of seeking back to the
                    // start.
                    playVideobyItsPosition(currentSongIndex);

                } else {

                    // Mode 0 just stops and shows the play icon.
                    playButton.setBackgroundResource(R.drawable.new_ply);

                }

            }
        });


        // Pinches resize the root view and single taps toggle the controls; the edge-swipe
        // detector was created earlier.
        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());

        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All three detectors see every event, so a swipe and a pinch can act at the same
                // time.
                mGestureDetector.onTouchEvent(event);
                mScaleGestureDetector.onTouchEvent(event);
                bGestureDetector.onTouchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long time = System.currentTimeMillis() - mTouchTime;
                    endGesture();
                }

                // Returning true on ACTION_DOWN is what keeps the later move and up events coming
                // to this listener.
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Removes both reposting runnables so neither runs against this destroyed activity, then
        // unregisters the call listener that onCreate added.
        mHideHandler.removeCallbacks(hideControlsRunnable);
        mHandler.removeCallbacks(progressUpdater);
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * Used as the info listener only on API 17 and up (see onCreate). When internal subtitles are
     * enabled, the first info event of each player (each video opened) scans the tracks and keeps
     * this player for later track switches. It always returns true.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (hasInternalSubtitle && mp != trackMediaPlayer) {
            trackMediaPlayer = mp;
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
            // The list is built once per player, so later info events (buffering, rendering) keep
            // the user's track choice. Slot 0 is always "Disable" and the track entries follow it.
            if (!subtitleTracks.isEmpty())
                subtitleTracks.clear();
            // Stays 0 when no timed-text track is found, which hides the subtitle controls below.
            selectedSubtitleIndex = 0;
            subtitleTracks.add(0, "Disable");
            trackOffset = 0;
            int defaultTrack = 1;
            // Audio and video tracks both raise trackOffset, and so does any other track ahead of
            // the first timed-text track. The offset in use at a timed-text track therefore
            // depends on how many of those come before it in the track array.
            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    trackOffset += 1;
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
                    if (defaultTrack == 1) {
                        trackOffset += 1;
                    }
                }

                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    if (defaultTrack == 1) {
                        trackOffset += 1;
                    }
                }

                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    // Subtitle list slot is the track index minus (trackOffset - 1), where
                    // trackOffset counts the audio and video tracks seen so far and any other
                    // track ahead of the first timed-text track. Example: tracks
                    // [video, audio, timedtext] gives trackOffset 2 at i=2, so the entry lands in
                    // slot 1, just after "Disable" at slot 0.
                    subtitleTracks.add(i - (trackOffset - 1),
                            "Track " + (i - (trackOffset - 1)) + " - [" + trackInfo[i].getLanguage() + "]");
                    // Only the first timed-text track is selected. Clearing defaultTrack also
                    // stops later metadata, subtitle and unknown tracks from raising trackOffset.
                    if (defaultTrack == 1) {
                        mp.selectTrack(i);
                        selectedSubtitleIndex = i;
                        defaultTrack = 0;
                    }

                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
                    if (defaultTrack == 1) {
                        trackOffset += 1;
                    }
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {

                    trackOffset += 1;

                }
            }
            // selectedSubtitleIndex holds the first timed-text track's index, so a file whose
            // timed-text track sits at index 0 also hides the subtitle controls.
            if (selectedSubtitleIndex != 0) {
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
            }
        }
        return true;
    }


    @Override
    protected void onPause() {
        if (showSubtitle) {
            if (subtitleView != null) {
                subtitleView.setPlayer(null);
            }
        }
        super.onPause();
        // The position is saved only while a call pause is pending, for onResume to seek back to
        // it.
        if (pausedByCall == 1) {
            savedPosition = mVodView.getCurrentPosition();
        }
        // A popup flag set by launchPopup closes this screen whenever it is paused.
        if (GalleryActivityNew.flag_check_popup1 == 100) {
            finish();
        } else if (GalleryActivityNew.flag_check_popup2 == 200) {
            finish();
        } else if (GalleryActivityNew.flag_check_popup3 == 300) {
            finish();
        } else if (GalleryActivityNew.flag_check_popup4 == 400) {
            finish();
        } else {

            // The screen going off pauses the player: it plays on over the lock screen.
            if (settings.getlockscreen()
                    && !((PowerManager) getSystemService(POWER_SERVICE)).isInteractive()) {
                startActivity(new Intent(MainActivity.this, lockscreen.class));
            } else {
            }
            if (settings.getLog()) {

            } else {
            }

        }

        // Every pause stops playback and sets the play icon, whichever branch ran above.
        if (mVodView.isPlaying()) {

            mVodView.pause();
            playButton.setBackgroundResource(R.drawable.tab_play);
        }


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Only drags by the user seek. The progress updater's own setProgress calls arrive with
        // fromTouch false.
        if (fromTouch) {
            seekBar.setMax(mVodView.getDuration());

            mVodView.seekTo(seekBar.getProgress());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the position stored under Position by onSaveInstanceState, with a missing key read
        // as 0. Android calls this after onStart, so this seek and start replace the ones onStart
        // made.
        super.onRestoreInstanceState(savedInstanceState);
        try {
            position = savedInstanceState.getInt("Position");
            mVodView.seekTo(position);
            mVodView.start();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        display_add = false;
        // Restores a pause caused by a call. Setting pausedByCall to 2 makes this restore run only
        // once and stops the idle call state from restarting playback again.
        if (pausedByCall == 1) {
            pausedByCall = 2;
            mVodView.seekTo(savedPosition);
            mVodView.start();
            playButton.setBackgroundResource(R.drawable.tab_pos_blue);
        }
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When flag_open_video is 40, playback also starts and the flag becomes 50, so onStart's
        // takeover branch no longer matches.
        outState.putInt("Position", mVodView.getCurrentPosition());
        if (PlayAudio.flag_open_video == 40) {
            mVodView.start();
            PlayAudio.flag_open_video = 50;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // The controls hide 20 s after each start unless a tap restarts the countdown.
            mHideHandler.postDelayed(hideControlsRunnable, 20000);
        } catch (Exception e) {
        }
        // This runs on every onStart, not just the first one, so coming back to the activity
        // reloads the video and goes on from the position onStop saved.
        Log.e("on appopen", "on appopen PlayAudio.flag_open_video=" + PlayAudio.flag_open_video);
        if (PlayAudio.flag_open_video == 40) {

            // Take over playback from the background audio service
            try {

                PlayAudio.flag_open_video = 50;
                currentSongIndex = PlayAudio.currentSongIndex;

                // The position is read before the service's player is released, because a released
                // player cannot report it.
                int currentpos = PlayAudio.objPlayer.getCurrentPosition();
                url = PlayAudio.url1;

                mVodView.setVideoPath(Uri.parse(url).toString());

                mVodView.seekTo(currentpos);
                mVodView.start();

                playButton.setBackgroundResource(R.drawable.tab_pos_blue);
                updateProgressBar();
                // The service's player is stopped only after the view has started from the same
                // position, so playback continues without a jump.
                PlayAudio.objPlayer.pause();
                PlayAudio.objPlayer.stop();
                PlayAudio.objPlayer.release();
                stopService(new Intent(MainActivity.this, PlayAudio.class));
            } catch (Exception e) {
            }
        } else {
            Log.e("MainActivity", " mVodView.start() else else");

            {
                try {
                    // At 100, the service's player and its notification are stopped before the
                    // gallery video is loaded.
                    if (PlayAudio.flag_open_video == 100) {
                        if (PlayAudio.objPlayer != null) {
                            if (PlayAudio.objPlayer.isPlaying()) {
                                PlayAudio.objPlayer.pause();
                            }

                            PlayAudio.objPlayer.stop();
                            PlayAudio.objPlayer.release();
                            if (PlayAudio.instance != null) {
                                if (PlayAudio.instance.notificationManager != null) {
                                    PlayAudio.instance.notificationCancel();
                                }
                            }
                        }
                        stopService(new Intent(MainActivity.this, PlayAudio.class));
                    }
                    PlayAudio.flag_open_video = 50;
                    currentSongIndex = GridViewAdapterVideoNew.currentpos;
                    url = GalleryActivityNew.videourl;

                    mVodView.setVideoURI(Uri.parse(url));
                    // Seeks to the position onStop saved, which is 0 on the first start.
                    mVodView.seekTo(position);
                    mVodView.start();
                    playButton.setBackgroundResource(R.drawable.tab_pos_blue);
                    updateProgressBar();
                } catch (Exception e) {
                }

            }
        }

        // The icon follows the static repeat mode, which may have changed while this screen was
        // away.
        setRepeatButton();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (settings.getLog()) {
            seekOffset += 10000;
        } else {

            seekOffset += 10000;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved for onStart's reload when the activity comes back.
        position = mVodView.getCurrentPosition();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Shows a titled dialog with setCancelable(false), so the back key does not close it.
     */
    public void openDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setTitle("video popup player");
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The "Yes Play" answer sits on the negative button and "No" on the positive one.
     */
    public void openDialogs() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.MyAlertDialogStyle));
        builder.setMessage("Do you want to Play Audio in Background");
        builder.setNegativeButton("Yes Play", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }

                    // The activity is only moved to the back, not finished, and PlayAudio receives
                    // the list index to carry on with.
                    MainActivity.this.moveTaskToBack(true);
                    Intent intent = new Intent(MainActivity.this, PlayAudio.class);
                    intent.putExtra("currentSongIndex", currentSongIndex);
                    // Before API 16 the service is told to start through the DO extra; from API 16
                    // on it is told through the action string.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        intent.putExtra("DO", "Started");
                    } else {
                        intent.setAction("com.dorsalia.customnotification.action.startforeground");
                    }
                    startService(intent);

                    back_ground_flag_on = true;
                    display_add = true;
                    MainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (Exception e) {
                }

            }
        });

        builder.setPositiveButton("No", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }

                    back_ground_flag_on = false;
                    finish();
                    MainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (Exception e) {
                }
            }
        });
        builder.create().show();
    }

    /**
     * Opens this app's overlay settings page. onActivityResult checks the outcome under
     * REQUEST_OVERLAY_PERMISSION.
     */
    public void requestManageOverlayPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // request for drawing overlays permission (Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            if (!Settings.canDrawOverlays(MainActivity.this)) {

                //Permission not granted
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY_PERMISSION);
            }
        }
    }

    /**
     * "Cancel" sits on the positive button and "Open Settings" on the negative one.
     */
    public void showAlertDialog(final Activity context, String title, CharSequence message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.MyAlertDialogStyle));

        if (title != null) builder.setTitle(title);

        builder.setMessage(message);

        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestManageOverlayPermission();
            }
        });

        builder.show();


    }

    public void togglevisibility() {
        // isShown is also false when an ancestor is hidden, and in that case this call makes the
        // bar visible.
        if (playerLayout.isShown()) {
            playerLayout.setVisibility(View.GONE);
        } else {
            playerLayout.setVisibility(View.VISIBLE);

            playerLayout.invalidate();
        }
    }

    public void updateControlBar(boolean flag) {
        barShow = flag;
    }

    /**
     * Starts progressUpdater after 100 ms; from then on it keeps reposting itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(progressUpdater, 100);
    }


    private class MyGestureListener1 extends GestureDetector.SimpleOnGestureListener {

        // Vertical swipe on the right edge changes volume, on the left edge brightness
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the swipe's first down event, so the edge strip is chosen by where the finger
            // started. On a 1080 px wide screen the volume strip starts at 864 and the brightness
            // strip ends at 216.
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getRawY();
            Display disp = getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();

            if (mOldX > windowWidth * 4.0 / 5) {
                // Dragging up gives a positive share of screen height: starting at y 1500 and
                // moving to 1000 on a 2000 px screen gives 0.25.
                onVolumeSlide((mOldY - y) / windowHeight);
            } else if (mOldX < windowWidth / 5.0) {
                onBrightnessSlide((mOldY - y) / windowHeight);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);

        }
    }


    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Removing the pending hide before posting keeps only one of them and restarts the 20
            // s countdown on each tap.
            mHideHandler.removeCallbacks(hideControlsRunnable);
            mHideHandler.postDelayed(hideControlsRunnable, 20000);
            togglevisibility();
            return true;
        }
    }

    /**
     * scaledWidth and scaledHeight start from the root view's size when a pinch begins, and each
     * scale step multiplies them.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int scaledWidth;
        private int scaledHeight;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The compound assignment casts each product back to int, so 1080 times 1.1 gives 1188
            // and each step truncates the fraction.
            scaledWidth *= detector.getScaleFactor();
            scaledHeight *= detector.getScaleFactor();

            // A size is applied only while the pinch keeps it wider than the onCreate screen width
            // and shorter than the screen height; any other size leaves the root params as they
            // were.
            if ((scaledWidth > maxWidth) && (scaledHeight < displayHeight)) {
                mRootParam.width = scaledWidth;
                mRootParam.height = scaledHeight;
            } else if ((resizeAllowed) && (scaledWidth > maxWidth) && (scaledHeight < displayHeight)) {
                mRootParam.width = scaledWidth;
                mRootParam.height = scaledHeight;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The start size is taken from the root view at each new pinch, so the growth is
            // counted from its current size.
            scaledWidth = rootView.getWidth();
            scaledHeight = rootView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

}
