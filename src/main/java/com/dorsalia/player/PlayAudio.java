/*
 * Plays the current clip's audio in the background after the video screen is left, and controls it
 * from a custom notification. Start commands arrive as intent actions from Jelly Bean up
 * (codeAbove16) or as a "DO" extra on older releases (codebelow16). Both paths create the player
 * first, then send play/pause, next, stop and open-video clicks to the same helper methods. The
 * player, its URL and the playlist index are static, so every command acts on one shared
 * MediaPlayer. A completion listener advances, repeats or halts playback according to
 * MainActivity.repeatCounter, and each state change re-posts notification 101 with the edited
 * RemoteViews.
 */
package com.dorsalia.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import bravetor.videopopupplayer.R;

import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;

import java.io.File;
import java.io.IOException;

public class PlayAudio extends Service {
    String command;
    private final String LOG_TAG = "NotificationService";
    /**
     * Set to 100 on every start command and to 40 just before openVideo launches MainActivity.
     */
    public static int flag_open_video=1;
    /**
     * Static, so it survives between start commands; null means nothing is loaded, and every
     * control helper checks it before use.
     */
    public static MediaPlayer objPlayer;
    static PlayAudio instance = null;
    public static String url1;
    /**
     * Index into GridViewAdapterVideoNew.mGalleryModelList of the clip being played; playNext and
     * the completion listener step forward from it.
     */
    static int currentSongIndex = 0;
    /**
     * The notification field is used from Jelly Bean up, notificationBuilder below it; both carry
     * notificationView, whose icon and title are changed in place before the notification is
     * posted again.
     */
    Notification notification;
    RemoteViews notificationView;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    PhoneStateListener phoneStateListener;
    /** Set only when a call pauses playback, so the end of the call resumes only that. */
    boolean pausedByCall = false;
    /** Entries skipped in a row as unplayable; playback stops once the whole playlist failed. */
    int unplayableCount = 0;







    /**
     * Builds the pre-Jelly Bean notification with NotificationCompat, wires its buttons through
     * setListeners and posts it as id 101 without making the service foreground. The title is the
     * file name of MainActivity.url; if setting it fails, the layout keeps its default text.
     */
    private void showNotificationBelow16(PlayAudio playAudio) {
        notificationBuilder = new NotificationCompat.Builder(playAudio)
                .setContentTitle("Video Popup player")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true)
                .setAutoCancel(true);
        notificationView = new RemoteViews(playAudio.getPackageName(),R.layout.big_notification);
        try {
            notificationView.setTextViewText(R.id.textSongName, new File(MainActivity.url).getName());
            notificationView.setImageViewResource(R.id.play, R.drawable.pause_white_60);

        } catch (Exception e) {

        }
        setListeners(notificationView, playAudio);
        notificationBuilder.setContent(notificationView);
         notificationManager = (NotificationManager)
                playAudio.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(101,
                notificationBuilder.build());
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // Pauses on ringing or off-hook and resumes on idle, if the call paused it.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        // Phone going to ring or incoming call is received
                        try {
                            if (objPlayer != null && objPlayer.isPlaying()) {
                                pausedByCall = true;
                                objPlayer.pause();
                            }
                        } catch (Exception ex) {
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // When Idle after ringing
                        try {
                            if (objPlayer != null && pausedByCall) {
                                pausedByCall = false;
                                objPlayer.start();
                            }
                        } catch (Exception ex) {
                        }
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                        try {
                            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                                if (objPlayer != null && objPlayer.isPlaying()) {
                                    pausedByCall = true;
                                    objPlayer.pause();
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };


            // Registration is skipped when there is no telephony service, and any failure while
            // setting it up is swallowed, so playback still works without call handling.
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        }catch (Exception e){}
        }

    @Override
    public void onDestroy() {
        instance = null;
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // Removes the call listener so call state changes no longer pause or start objPlayer
            // after the service is gone.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        flag_open_video=100;
        // Below Jelly Bean the notification buttons send a DO extra, and from Jelly Bean up they
        // send intent actions, so each branch needs its own dispatcher.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {

            codebelow16(intent);
        }
        else
        {
            codeAbove16(intent);


        }
// START_NOT_STICKY: if the process is killed, the service is not recreated, because the
// static player state would be gone.
return START_NOT_STICKY;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void codeAbove16(Intent intent) {
        if (intent.getAction().equals("com.dorsalia.customnotification.action.startforeground"))
        {

            // Index of the clip in the playlist, supplied by the caller; 0 when the extra is
            // missing.
            currentSongIndex = intent.getIntExtra("currentSongIndex",0);
            // With back_ground_flag_on, the player is built and prepared explicitly, and the flag
            // is consumed. Otherwise MediaPlayer.create is used. Either way a clip that cannot be
            // opened leaves objPlayer null and gets the toast below.
            if (MainActivity.back_ground_flag_on) {
                MainActivity.back_ground_flag_on = false;
                url1 = MainActivity.url;
                objPlayer = new MediaPlayer();
                try {
                    objPlayer.setDataSource(url1);
                    objPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    objPlayer.release();
                    objPlayer = null;
                }

            } else {
                url1 = MainActivity.url;
                objPlayer = MediaPlayer.create(this, Uri.parse(url1));
            }
            if (objPlayer != null) {
                // Seeks to the video view's current position, so the audio picks up where the
                // video left off.
                objPlayer.seekTo(MainActivity.mVodView.getCurrentPosition());
                objPlayer.start();
            }
            // isPlaying() right after start() is the only format check. A track that does not
            // open or start shows a toast and ends the service before any notification is posted.
            if (objPlayer != null && objPlayer.isPlaying()) {
                showNotification(this);
                playinBackground(objPlayer);
            } else {
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                stopSelf();
            }




        }
        else if (intent.getAction().equals("com.dorsalia.customnotification.action.open"))
        {
            openVideo();
        }
        else if (intent.getAction().equals("com.dorsalia.customnotification.action.play"))
        {
            togglePlayPause();
        }
        else if (intent.getAction().equals("com.dorsalia.customnotification.action.next"))
        {


            playNext();

        }
        else if (
                intent.getAction().equals("com.dorsalia.customnotification.action.stopforeground"))
        {

            // stopForeground(true) drops foreground state and removes the notification;
            // stopPlayback then releases the player and stops the service.
            stopForeground(true);
            stopPlayback();
        }

    }


    private void codebelow16(Intent intent) {
        // The command string comes from the DO extra, which setListeners puts on each notification
        // button.
        command = (String) intent.getExtras().get("DO");
        flag_open_video=100;


        if (command.equals("Started")) {
            currentSongIndex = intent.getIntExtra("currentSongIndex",0);


            if (MainActivity.back_ground_flag_on) {
                MainActivity.back_ground_flag_on = false;
                url1 = MainActivity.url;
                objPlayer = new MediaPlayer();
                try {
                    objPlayer.setDataSource(url1);
                    objPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    objPlayer.release();
                    objPlayer = null;
                }

            } else {
                url1 = MainActivity.url;
                objPlayer = MediaPlayer.create(this, Uri.parse(url1));
            }
            if (objPlayer != null) {
                objPlayer.seekTo(MainActivity.mVodView.getCurrentPosition());
                objPlayer.start();
            }
            if (objPlayer != null && objPlayer.isPlaying()) {
                showNotificationBelow16(this);
                playinBackground(objPlayer);
            } else {
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                stopSelf();
            }


        } else if (command.equals("playpause")) {
            togglePlayPause();
        } else if (command.equals("stop")) {
            stopPlayback();
        } else if (command.equals("next")) {
            playNext();
        } else if (command.equals("openvideo")) {
            openVideo();
        }


    }


    /**
     * Loads the playlist entry at position into the existing player and starts it, then updates
     * the notification title and icon. An entry that will not play counts toward unplayableCount
     * and moves on through playNext.
     */
    private void playAudiobyItsPosition(int position) {
        try {
            // An out-of-range position throws here and is swallowed, so url1 and currentSongIndex
            // keep the previous clip, and that clip is reloaded.
            url1 = GridViewAdapterVideoNew.mGalleryModelList.get(position).url;
            currentSongIndex = position;
        } catch (Exception e) {
        }
        try {
            // reset returns the player to idle so it can take a new data source, and prepare
            // blocks until it is ready. Errors are only logged; the isPlaying check below catches
            // a load that failed.
            objPlayer.reset();
            objPlayer.setDataSource(url1);
            objPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        objPlayer.start();
        // The title is the last path segment of url1, e.g. "/sdcard/a/clip.mp4" shows "clip.mp4".
        notificationView.setTextViewText(R.id.textSongName, new File(url1).getName());
        try {

            notificationView.setImageViewResource(R.id.play, R.drawable.pause_white_60);
            // Below Jelly Bean the builder is built again to pick up the edited view; above it,
            // the stored notification already holds notificationView as its contentView and is
            // simply posted again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notificationManager.notify(101,
                        notificationBuilder.build());
            } else {
                notificationManager.notify(101,

                        notification);
            }
        } catch (Exception e) {

        }
        // An unplayable entry moves on with playNext. Once every entry of the playlist failed in
        // a row, playback stops.
        if (!objPlayer.isPlaying()) {
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            // With 3 entries that all fail, the count goes 1 (next), 2 (next), then 3, which is
            // not below 3, so playback stops instead of looping forever.
            if (++unplayableCount < GridViewAdapterVideoNew.mGalleryModelList.size()) {
                playNext();
            } else {
                stopPlayback();
            }
        } else {
            unplayableCount = 0;
        }

    }

    private void playinBackground(MediaPlayer mediaPlayer) {
        // Decides what follows a finished clip: repeatCounter 2 moves to the next entry, 1 replays
        // the current one, and any other value leaves the player stopped.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                if (MainActivity.repeatCounter == 2) {

                    // Same skip rule as playNext, without the toast: with size 5 at index 2, a
                    // flagged entry 3 gives 2 < 3, so entry 4 plays; at index 3, a flagged entry 4
                    // fails 3 < 3 and playback wraps to 0.
                    if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                        Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + (currentSongIndex + 1));
                        if (!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex +1).getFlag()) {
                            playAudiobyItsPosition(currentSongIndex + 1);
                        } else if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {
                            playAudiobyItsPosition(currentSongIndex + 2);
                        } else {
                            playAudiobyItsPosition(0);                        }

                    } else {
                        playAudiobyItsPosition(0);
                    }

                } else if (MainActivity.repeatCounter==1) {

                    // Reloads and replays the same index.
                    playAudiobyItsPosition(currentSongIndex);


                } else {
                    try {

                        // Playback ends here, so the button switches to the play icon; a later tap
                        // on it restarts the finished clip through togglePlayPause.
                        notificationView.setImageViewResource(R.id.play, R.drawable.play_gray_60);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            notificationManager.notify(101,
                                    notificationBuilder.build());
                        } else {
                            notificationManager.notify(101,
                                    notification);
                        }

                    } catch (Exception e) {

                    }

                }
            }

        });
    }


    /**
     * Each button gets its own request code (0, 1, 2, 4). PendingIntents that differ only in
     * extras would otherwise match one another and all deliver the same DO value.
     */
    public static void setListeners(RemoteViews view, PlayAudio context) {
        // Listeners
        Intent playpause = new Intent(context, PlayAudio.class);
        playpause.putExtra("DO", "playpause");
        PendingIntent pplayincent = PendingIntent.getService(context, 0,
                playpause, 0);
        view.setOnClickPendingIntent(R.id.play, pplayincent);

        Intent stop = new Intent(context, PlayAudio.class);
        stop.putExtra("DO", "stop");
        PendingIntent pstopIntent = PendingIntent.getService(context, 1, stop,
                0);
        view.setOnClickPendingIntent(R.id.cross, pstopIntent);

        Intent openvideo = new Intent(context, PlayAudio.class);
        openvideo.putExtra("DO", "openvideo");
        PendingIntent popenvideoIntent = PendingIntent.getService(context, 2, openvideo,
                0);
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt, popenvideoIntent);




        Intent next = new Intent(context, PlayAudio.class);
        next.putExtra("DO", "next");
        PendingIntent pnextIntent = PendingIntent.getService(context, 4,
                next, 0);
        view.setOnClickPendingIntent(R.id.next, pnextIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(PlayAudio playAudio) {
        notificationView = new RemoteViews(playAudio.getPackageName(),R.layout.big_notification);

        try {
            notificationView.setTextViewText(R.id.textSongName, new File(MainActivity.url).getName());
            notificationView.setImageViewResource(R.id.play, R.drawable.pause_white_60);

        } catch (Exception e) {

        }

        // All four PendingIntents below use request code 0, but each intent has a different
        // action, so they stay distinct and each button sends its own command.
        Intent playpause = new Intent(this, PlayAudio.class);
        playpause.setAction("com.dorsalia.customnotification.action.play");

        PendingIntent pplayincent = PendingIntent.getService(this, 0,
                playpause, 0);
        notificationView.setOnClickPendingIntent(R.id.play, pplayincent);

        Intent next = new Intent(this, PlayAudio.class);
        next.setAction("com.dorsalia.customnotification.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0, next,
                0);
        notificationView.setOnClickPendingIntent(R.id.next, pnextIntent);

        Intent close = new Intent(this, PlayAudio.class);
        close.setAction("com.dorsalia.customnotification.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0, close,
                0);
        notificationView.setOnClickPendingIntent(R.id.cross, pcloseIntent);

        Intent open = new Intent(this, PlayAudio.class);
        open.setAction("com.dorsalia.customnotification.action.open");
        PendingIntent popenIntent = PendingIntent.getService(this, 0,open,
                0);
        notificationView.setOnClickPendingIntent(R.id.imageViewAlbumArt, popenIntent);






        // The notification is built empty and then given the custom view, flags and icon through
        // its public fields.
        notification = new Notification.Builder(playAudio)
                .build();
        notification.contentView = notificationView;
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.notification;
        // Makes the service foreground with notification 101, the same id that later updates and
        // notificationCancel use.
        startForeground(101, notification);
        notificationManager = (NotificationManager)
                playAudio.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(101,
                notification);

    }

    /**
     * Pauses or resumes the shared player and swaps the button icon to match. With no player
     * loaded, the notification is removed and the service stops.
     */
    void togglePlayPause() {
        if (objPlayer == null) {
            notificationCancel();
            stopSelf();
        }else {
            if (objPlayer.isPlaying()) {
                objPlayer.pause();
                try {

                    notificationView.setImageViewResource(R.id.play, R.drawable.play_gray_60);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        notificationManager.notify(101,
                                notificationBuilder.build());
                    } else {
                        notificationManager.notify(101,
                                notification);
                    }

                } catch (Exception e) {

                }
            } else {
                objPlayer.start();

                try {
                    notificationView.setImageViewResource(R.id.play, R.drawable.pause_white_60);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        notificationManager.notify(101,
                                notificationBuilder.build());
                    } else {
                        notificationManager.notify(101,
                                notification);
                    }

                } catch (Exception e) {

                }

            }

        }

    }
    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade after the cross is tapped. The
     * player is stopped and released before its reference is cleared, so a later start command
     * builds a new one.
     */
    void stopPlayback() {
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (objPlayer == null) {
            notificationCancel();
            stopSelf();

        } else {
            objPlayer.stop();
            objPlayer.release();
            objPlayer = null;

            notificationCancel();
            stopSelf();
        }


    }

    /**
     * Steps to the next playable entry, skipping one whose getFlag() is true. With size 4 at index
     * 1, an unflagged entry 2 plays next; at the last index, a toast is shown and playback wraps
     * to entry 0.
     */
    void playNext() {
        if (objPlayer == null) {
            notificationCancel();
            stopSelf();

        }else {
            if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                if (!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                    playAudiobyItsPosition(currentSongIndex + 1);
                } else if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {

                    playAudiobyItsPosition(currentSongIndex + 2);

                } else {

                    Toast.makeText(this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                    playAudiobyItsPosition(0);
                }

            } else {

                Toast.makeText(this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                playAudiobyItsPosition(0);
            }


        }

    }

    /**
     * Closes the notification shade, opens MainActivity in a new task (needed when starting an
     * activity from a service), then removes the notification and stops the service, leaving the
     * player to be released by the activity side.
     */
    void openVideo() {
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (objPlayer == null) {
            notificationCancel();
            stopSelf();


        } else {
            flag_open_video=40;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            notificationCancel();
            stopSelf();
        }

    }



    /**
     * Uses notificationManager, which is set once a notification has been shown, or fetched here
     * when this instance never showed one.
     */
    public void notificationCancel() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(101);

    }
}
