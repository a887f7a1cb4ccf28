/*
 * Shows a full-screen player that can appear over the lock screen and continues the video
 * MainActivity was playing, with play/pause, next and exit buttons. onCreate takes the path from
 * MainActivity.url, seeks to the position of MainActivity.mVodView and plays through the static
 * objPlayer1, which the button handlers, the phone listener and the lifecycle methods all act on.
 * The next button walks GridViewAdapterVideoNew.mGalleryModelList from the index that adapter
 * holds as current. A phone state listener pauses playback on ringing or active calls and resumes
 * it on idle, while onPause and onResume keep the position across a call.
 */
package com.dorsalia.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bravetor.videopopupplayer.R;

import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;
import com.dorsalia.player.MainActivity;

import java.io.File;

public class lockscreen extends Activity implements

        MediaPlayer.OnErrorListener {
    /**
     * Static, so other classes can reach the player; the next button replaces it with a new
     * instance for each file rather than reusing it.
     */
    public static MediaPlayer objPlayer1;
    /**
     * Index in GridViewAdapterVideoNew.mGalleryModelList of the file now playing, starting from
     * that adapter's currentpos.
     */
    private int currentSongIndex = 0;
    /**
     * Path of the file now playing, set from MainActivity.url in onCreate and moved forward by the
     * next button.
     */
    public static String url3;
    public static int counter = 0;
    /**
     * True after the exit button hands control back to MainActivity, false after back is pressed
     * here.
     */
    public static boolean bacpress = false;
    /**
     * Playback position saved by onPause while a call holds playback, restored by onResume.
     */
    public static int pos1;

    @Override
    public void onBackPressed() {
        // Back stops and releases the player and clears MainActivity.lockcseen; unlike the exit
        // button it does not open MainActivity.
        objPlayer1.stop();
        objPlayer1.release();
        MainActivity.lockcseen = false;
        bacpress = false;
        finish();
    }

    /**
     * Set only when a call pauses playback, and cleared when the call ends and playback resumes.
     */
    boolean pausedByCall = false;
    PhoneStateListener phoneStateListener;
    Button pauseButton;
    Button deleteButton;
    Button nextButton;

    private boolean mForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False when the launching intent has no "app_foreground" extra.
        mForeground = getIntent().getBooleanExtra("app_foreground", false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, so this comes ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets this window show on top of the keyguard while the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.custom_notification);
        currentSongIndex = GridViewAdapterVideoNew.currentpos;
        // Failures while registering the call listener are swallowed by the empty catch, so the
        // player still starts, just without call handling.
        try {
            phoneStateListener = new PhoneStateListener() {

                @Override
                public void onCallStateChanged(int state, String incomingNumber) {

                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        //Incoming call: Pause playback
                        if (objPlayer1 != null) {
                            if (objPlayer1.isPlaying()) {
                                pausedByCall = true;
                                objPlayer1.pause();
                                pauseButton.setBackgroundResource(R.drawable.lock_screen_play);
                            }
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // Not in call: Resume playback, only if the call paused it
                        if (objPlayer1 != null && pausedByCall) {
                            // Cleared before restarting so onPause and onResume stop saving and
                            // restoring the position, and a repeated idle event starts nothing.
                            pausedByCall = false;
                            objPlayer1.start();
                            pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);
                        }
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        //A call is dialing, active or on hold
                        if (objPlayer1 != null) {
                            // Unlike the ringing case, this pause leaves the button icon
                            // unchanged.
                            if (objPlayer1.isPlaying()) {
                                pausedByCall = true;
                                objPlayer1.pause();
                            }
                        }
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };

            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Without a telephony service no listener is registered, and calls then do not affect
            // playback.
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
        }

        pauseButton = (Button) findViewById(R.id.btnPause);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        nextButton = (Button) findViewById(R.id.btnNext);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // check if next video is there

                if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1)) {
                    // Runs only when at least one entry follows the current one: with 5 entries,
                    // index 3 moves to 4, but at index 4 the button does nothing.
                    try {
                        // Releasing the old player before its reference is replaced by
                        // MediaPlayer.create below.
                        objPlayer1.release();

                        pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);

                        // Reads the entry at currentSongIndex + 1 before the index itself is
                        // advanced on the next line.
                        url3 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;
                        // play next video
                        currentSongIndex = currentSongIndex + 1;
                        TextView textViewName = (TextView) findViewById(R.id.textSongName);
                        textViewName.setText(new File(url3).getName());
                        String imagePath = url3;

                        TextView textViewAlbumName = (TextView) findViewById(R.id.textAlbumName);
                        textViewAlbumName.setText(" Video Popup Player");
                        ImageView imageViewAlbumArt = (ImageView) findViewById(R.id.imageViewAlbumArt);
                        Bitmap bi = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                        imageViewAlbumArt.setImageBitmap(bi);
                        // With 5 entries, moving from 2 to 3 with no thumbnail skips on to index
                        // 4; moving from 3 to 4 has no following entry, so 4 is kept even without
                        // a thumbnail. At most one extra entry is skipped per press.
                        if (bi == null && currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1)) {
                            // no thumbnail could be made: move on to the following entry, if there is one
                            url3 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;
                            currentSongIndex = currentSongIndex + 1;

                            textViewName.setText(new File(url3).getName());
                            imagePath = url3;

                            textViewAlbumName.setText("Video Popup Player");
                            imageViewAlbumArt = (ImageView) findViewById(R.id.imageViewAlbumArt);
                        }
                        // The thumbnail is made again from imagePath, so after a skip it shows the
                        // later entry's frame.
                        imageViewAlbumArt.setImageBitmap(ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MICRO_KIND));
                        // The player is created only after url3 and the index have settled, so it
                        // plays the entry whose name is shown.
                        objPlayer1 = MediaPlayer.create(lockscreen.this, Uri.parse(url3));
                        objPlayer1.setLooping(false);
                        // Errors from the new player also reach onError and close this screen.
                        objPlayer1.setOnErrorListener(lockscreen.this);
                        objPlayer1.start();
                        objPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer player) {
                                // Shows the play icon once the file ends; pressing it then calls
                                // start, which on a completed MediaPlayer plays again from the
                                // beginning.
                                pauseButton.setBackgroundResource(R.drawable.lock_screen_play);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        });
        // PLAY / PAUSE BUTTON

        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // check for already playing
                if (objPlayer1.isPlaying()) {
                    objPlayer1.pause();
                    // Changing button image to play button
                    pauseButton.setBackgroundResource(R.drawable.lock_screen_play);
                } else {
                    // Resume playback
                    objPlayer1.start();
                    // Changing button image to pause button
                    pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);
                }

            }
        });


        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exit button pauses but does not release the player, sets bacpress and opens
                // MainActivity before closing this screen.
                bacpress = true;
                objPlayer1.pause();
                startActivity(new Intent(lockscreen.this, MainActivity.class));
                finish();
            }
        });

        // MainActivity.url must already hold the path to play; it gives the title, the thumbnail
        // and the player's source.
        url3 = MainActivity.url;

        TextView textViewName = (TextView) findViewById(R.id.textSongName);
        textViewName.setText(new File(url3).getName());
        String imagePath = url3;
        TextView textViewAlbumName = (TextView) findViewById(R.id.textAlbumName);
        textViewAlbumName.setText("Video Popup Player");
        ImageView imageViewAlbumArt = (ImageView) findViewById(R.id.imageViewAlbumArt);
        // createVideoThumbnail returns null when no frame can be read, which leaves the image view
        // empty.
        Bitmap bi = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MICRO_KIND);

        imageViewAlbumArt.setImageBitmap(bi);

        objPlayer1 = MediaPlayer.create(this, Uri.parse(url3));
        objPlayer1.setLooping(false);
        objPlayer1.setOnErrorListener(this);

        // Seeks to the position of MainActivity.mVodView so playback continues where that view was
        // instead of restarting.
        objPlayer1.seekTo(MainActivity.mVodView.getCurrentPosition());
        objPlayer1.start();

        objPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player) {
                pauseButton.setBackgroundResource(R.drawable.lock_screen_play);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Unregistering with LISTEN_NONE stops call events from reaching this finished activity
        // and its player.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled.
        finish();
        // Any playback error closes the screen; handling it here also keeps MediaPlayer from
        // calling the completion listener for that error.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only when a call paused playback, so a video paused by hand is not
        // sought on resume.
        if (pausedByCall) {
            pos1 = objPlayer1.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedByCall) {
            // Restores the position saved in onPause and shows the pause icon; the listener's idle
            // case is what restarts playback.
            objPlayer1.seekTo(pos1);
            pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);
        }
    }
}
