/*
 * Builds and posts an ongoing notification with a custom layout that shows the playing file's name
 * and buttons sending commands to the PlayAudio service. The builder, view and manager are kept in
 * static fields, and notificationCancel removes the same id 2 that the constructor posts.
 */
package com.dorsalia.player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import bravetor.videopopupplayer.R;

import java.io.File;

public class NotificationPanel {
    public static NotificationManager nManager;
    public static Context parent = null;
    public static NotificationCompat.Builder nBuilder = null;
    public static RemoteViews remoteView = null;
    public static String name;


    public NotificationPanel(Context context) {
        // Create notification builder
        nBuilder = new NotificationCompat.Builder(context)
                .setContentTitle("Video Popup player")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true)
                .setAutoCancel(true);
// Create remote view and set it as the content view.
        remoteView = new RemoteViews(context.getPackageName(),
                R.layout.big_notification);
        try {
            // File throws on a null path, so a missing MainActivity.url leaves the layout's own
            // text instead of failing the constructor.
            name = new File(MainActivity.url).getName();
            remoteView.setTextViewText(R.id.textSongName, name);
        } catch (Exception e) {
        }
        /**
         * Set notification listeners
         */
        setListeners(remoteView);
        nBuilder.setContent(remoteView);


        //  Build notification and issues it with notification manager.

        nManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 is reused by each construction, so a new panel replaces the earlier notification
        // rather than adding another.
        nManager.notify(2, nBuilder.build());
    }

    /**
     * Listeners. Binds the remote view buttons to PlayAudio actions
     * (play/pause, stop, open video, next).
     *
     * @param view
     */
    public static void setListeners(RemoteViews view) {
        // Each button starts PlayAudio with a "DO" extra naming its action, built on the static
        // parent Context.
        Intent play = new Intent(parent, PlayAudio.class);
        play.putExtra("DO", "playpause");
        // The request codes 0, 1, 2 and 4 differ because these intents differ only in extras,
        // which PendingIntent matching ignores; with one shared code every button would get the
        // first intent.
        PendingIntent pplay = PendingIntent.getService(parent, 0, play, 0);
        view.setOnClickPendingIntent(com.facebook.ads.R.id.play, pplay);

        //Close
        Intent close = new Intent(parent, PlayAudio.class);
        close.putExtra("DO", "stop");
        PendingIntent pclose = PendingIntent.getService(parent, 1, close, 0);
        view.setOnClickPendingIntent(R.id.cross, pclose);

        Intent openvideo = new Intent(parent, PlayAudio.class);
        openvideo.putExtra("DO", "openvideo");
        PendingIntent pOpenvideo = PendingIntent.getService(parent, 2, openvideo, 0);
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt, pOpenvideo);

        //next
        Intent next = new Intent(parent, PlayAudio.class);
        next.putExtra("DO", "next");
        PendingIntent pnext = PendingIntent.getService(parent, 4, next, 0);
        view.setOnClickPendingIntent(com.facebook.ads.R.id.next, pnext);
    }

    public void notificationCancel() {
        // Cancels the id posted in the constructor.
        nManager.cancel(2);
    }
}
