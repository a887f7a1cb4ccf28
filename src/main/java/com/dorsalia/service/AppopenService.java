/*
 * Runs a video player in a floating window that it adds over other apps, with tap-to-toggle
 * controls, dragging, pinch resizing, subtitles, mute, a full-display mode and, on minimize, an
 * optional switch to audio-only playback of the same file. onCreate prepares ads, the display size
 * and the overlay layout parameters, then inflateview builds the window, wires its buttons,
 * gestures and player callbacks and adds it. onStartCommand then loads the URL, starts playback
 * and installs the prepared listener that sizes the window to the video. Static fields such as
 * previous_url_service5, pos6, start_service7 and the saved values let a later instance resume
 * where a minimized one stopped, while mHandler refreshes the seek bar every 100 ms and
 * hideHandler hides the controls after 20 seconds.
 */
package com.dorsalia.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.videopopupplayer.R;

import com.dorsalia.appopen.Appopen;
import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;
import com.dorsalia.inputgallary.gallery.config.InputLibraryConfig;
import com.dorsalia.player.ScreenOrientationEnforcer;
import com.dorsalia.player.VodView;
import com.dorsalia.popupvideo.FirstScreen;
import com.dorsalia.popupvideo.HomeWatcher;
import com.dorsalia.popupvideo.OnHomePressedListener;
import com.dorsalia.popupvideo.SubtitleView;
import com.dorsalia.setting.AppSettings;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements MediaPlayer.OnInfoListener to build the embedded subtitle track list, and
 * SeekBar.OnSeekBarChangeListener so that dragging the progress bar seeks; onBind returns null, so
 * the service is only started, never bound.
 */
public class AppopenService extends Service implements
		MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {

	protected boolean audioOnly = false;
	/**
	 * Points at the running instance from onCreate on, and is set back to null on each path that
	 * stops the service; the fullscreen button hands it to StaaticVariable.OpenApp.
	 */
	public static Context ConAppopenService = null;
	public static int app_flag1 = 0;
	/**
	 * Path of the current video, used for the notification text, the .srt lookup, the mute reload
	 * and the background audio player; closing the popup or a playback error sets it to null.
	 */
	public static String previous_url_service5 = null;
	VodView videoView;
	MediaPlayer audioPlayer, trackPlayer;
	protected boolean wasMinimized = false;
	protected int notificationId = 5;
	Utilities utilities;
	/**
	 * Playback position in milliseconds handed between players: minimize stores the video position
	 * here, the audio player seeks to it, and the restore branch of onStartCommand reads the audio
	 * position back, seeks the video to it and resets it to 0.
	 */
	public static int pos6 = 0;
	private int currentSongIndex = 0;
	SeekBar progressBar;
	Button playButton;
	Button shuffleButton, volumeButton;
	Button fullscreenButton, appButton;
	Button forwardButton, backwardButton, crossButton;
	Button minimizeButton, subtitleButton;
	/**
	 * These three copies are written by the minimize button and read back by inflateview instead
	 * of the settings when start_service7 is 10000.
	 */
	static int savedSongIndex = 0;
	static boolean savedInternalSubtitle = false;
	static boolean savedSubtitle = false;
	int playbackState = 1;
	/**
	 * Set to true when the background audio player fails to start; the call listener only touches
	 * audioPlayer while this is false, and onStartCommand clears it on the restore path.
	 */
	static Boolean audioUnsupported = false;
	ScreenOrientationEnforcer orientationEnforcer;
	/**
	 * True while the popup fills the display; the background watcher sets it, minimizeMethod
	 * clears it, and it chooses both the sizing rule in onPrepared and the drag limits in the
	 * touch listener.
	 */
	boolean isExpanded = false;
	private WindowManager.LayoutParams params;
	private View myView;
	/**
	 * Stored as if the device were in landscape: in portrait onCreate swaps the raw display
	 * values, so a 1080x1920 portrait screen gives displayWidth 1920 and displayHeight 1080.
	 */
	int displayWidth, displayHeight;
	public static int videoWidth, videoHeight;
	/**
	 * Video width divided by height, recomputed on each prepare; a 1280x720 video gives about
	 * 1.78, and every window size is derived from it.
	 */
	float aspectRatio;
	private WindowManager wm;
	RelativeLayout videoFrame;
	/**
	 * Created during field initialisation on the service's main thread, so mUpdateTimeTask runs
	 * there and may touch the views.
	 */
	private Handler mHandler = new Handler();
	public boolean Flag_show;
	TextView currentTimeText, durationText;
	LinearLayout bottomLayout;
	RelativeLayout upLayout;
	Notification popupNotification;
	Thread backgroundWatcher;
	PhoneStateListener phoneStateListener;
	boolean pausedByCall = false;
	/**
	 * Read from the settings on a fresh start; when true, minimizing switches to audio-only
	 * playback instead of just posting a notification and stopping.
	 */
	boolean backgroundPlayingPopup = false;
	/**
	 * Mode value shared across instances: the minimize button sets it to 9000, which makes the
	 * home-press and call handlers act on the audio player, and onStartCommand turns 10000 into 3
	 * after handling the restore.
	 */
	public static int start_service7 = 0;
	String videoUrl;
	public static AppSettings settings;
	SubtitleView subtitleView;
	TextView subtitleText;
	private boolean isShuffle = false;
	/**
	 * Count of tracks that sit ahead of the first timed-text track, used to convert between player
	 * track indices and positions in the subtitle dialog.
	 */
	int nonSubtitleTrackCount = 0;
	/**
	 * Labels for the subtitle dialog, with "Disable" always at position 0.
	 */
	ArrayList<String> subtitleTrackNames = new ArrayList<String>();
	Handler hideHandler = new Handler();
	Runnable hideControlsTask;
	/**
	 * Loop flag of the backgroundWatcher thread; the thread clears it after expanding, and
	 * minimizeMethod clears it to end a pending wait.
	 */
	Boolean watchingBackground = true;
	private InterstitialAd interstitialAdFB;
	HomeWatcher homeWatcher;
	private Notification notification;
	/**
	 * True means muted; each prepared listener reapplies it as volume 0 or full volume.
	 */
	public boolean flag_volume = false;
	/**
	 * Holds a track index in the player's track list, not a dialog position; 0 means no timed-text
	 * track was selected.
	 */
	int initialTrack = 1, selectedSubtitleIndex = 0;
	boolean internalSubtitles = false, subtitleEnabled = false;
	/**
	 * Set by the volume button so that the next prepare flips the mute state instead of reapplying
	 * it.
	 */
	boolean resumeOnStart = false, reloadingVideo = false;
	private Intent intent;
	private String url1 = null;

	// input libray
	InputLibraryConfig libraryConfig;

	/**
	 * Swaps the extension for .srt, so "/sdcard/Movies/clip.mp4" becomes
	 * "/sdcard/Movies/clip.srt"; a path with no dot makes lastIndexOf return -1 and substring
	 * throw StringIndexOutOfBoundsException.
	 */
	protected String getSubtitlePath(String path) {
		return path.substring(0, path.lastIndexOf(".")) + ".srt";
	}

	/**
	 * Returns false as soon as any check finds this package in the foreground, and true otherwise.
	 */
	static boolean isAppIsInBackground(Context context) {
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Above API 20 it scans running processes for one of foreground importance whose package
		// list holds this package; older versions instead compare the top activity of the most
		// recent task.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

			List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else {
			List<ActivityManager.RunningTaskInfo> taskInfo = am
					.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}
		}

		return isInBackground;
	}

	/**
	 * Compares the given name with the fully qualified class name of each running service, so a
	 * simple class name never matches.
	 */
	public static boolean isMyServiceRunning(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pressing Home shrinks or reactivates the popup through minimizeMethod, except when
	 * start_service7 is 9000, where only the audio player is left; long presses are ignored.
	 */
	private void startHomeWatcher() {
		homeWatcher = new HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				if (start_service7 != 9000) {
					minimizeMethod();
				}
			}

			@Override
			public void onHomeLongPressed() {

			}
		});
		homeWatcher.startWatch();
	}

	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

	/**
	 * Needs mInterstitialAd to exist first, which is why onCreate builds it with showAdmobFullAd
	 * before calling this.
	 */
	private void loadAdmobAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Loads a Facebook interstitial and reloads it after each dismissal, so showFBInterstitial has
	 * a fresh ad the next time; load errors are only logged.
	 */
	private void loadFBInterstitialAd() {

		interstitialAdFB = new InterstitialAd(this,
				getResources().getString(R.string.fb_interstitial));

		interstitialAdFB.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDismissed(Ad ad) {
				interstitialAdFB.loadAd();
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError error) {
				Log.e("abc", "bu" + error.getErrorCode() + error.getErrorMessage());
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});
		interstitialAdFB.loadAd();
	}

	/**
	 * Only builds and configures the AdMob interstitial with the unit id and a listener that loads
	 * a new ad after each close; it neither loads nor shows one.
	 */
	private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
		com.google.android.gms.ads.InterstitialAd interstitialAdmob = new com.google.android.gms.ads.InterstitialAd(
				this);
		interstitialAdmob.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitialAdmob.setAdListener(new AdListener() {
			public void onAdLoaded() {
			}

			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
				loadAdmobAd();
			}
		});
		return interstitialAdmob;
	}

	/**
	 * Shows the ad only when one has finished loading; otherwise the call does nothing and nothing
	 * is queued.
	 */
	private void showAdmobInterstitial() {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();

		}
	}

	private void showFBInterstitial() {
		if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
			interstitialAdFB.show();
		}
	}

	/**
	 * The id argument is ignored: the notification is always posted under notificationId (5), and
	 * tapping it opens StartServiceAppopenservice. previous_url_service5 must be non-null here,
	 * since new File(null) throws NullPointerException.
	 */
	protected Notification showNotification(int id_notification) {

		NotificationCompat.Builder nc = new NotificationCompat.Builder(this)
				.setContentTitle("Video Popup Player")
				.setContentText(new File(previous_url_service5).getName())
				.setTicker("Notification!").setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(this,
						notificationId, new Intent(this,StartServiceAppopenservice.class),
						PendingIntent.FLAG_UPDATE_CURRENT)).setOngoing(true)
				.setAutoCancel(false).setSmallIcon(R.drawable.notification);
		popupNotification = nc.build();
		// The ongoing and auto-cancel flags are added to the built notification on top of what the
		// builder set.
		popupNotification.flags = popupNotification.flags
				| Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.notify(notificationId, popupNotification);
		return popupNotification;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The order matters: settings must be loaded before inflateview reads them, and params must
	 * exist before inflateview adds the window and the drag listener captures it. mGestureDetector
	 * can come later because the touch listener only reads it when a touch arrives.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		utilities = new Utilities();
		ConAppopenService = this;
		settings = AppSettings.getSettings(this);
		loadFBInterstitialAd();
		mInterstitialAd = showAdmobFullAd();
		loadAdmobAd();
		libraryConfig = InputLibraryConfig.getSettings(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Both branches store the landscape view of the display; see displayWidth.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayWidth = windowManager.getDefaultDisplay().getWidth();
			displayHeight = windowManager.getDefaultDisplay().getHeight();
		} else {
			displayHeight = windowManager.getDefaultDisplay().getWidth();
			displayWidth = windowManager.getDefaultDisplay().getHeight();
		}
		orientationEnforcer = new ScreenOrientationEnforcer(this);

		// The overlay is a TYPE_PHONE window that is not focusable and has no layout limits, so it floats
		// over other apps without taking key focus.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		inflateview();
		startHomeWatcher();
		mGestureDetector = new GestureDetector(this,
				new MySimpleOnGestureListener());
		// From API 14 the service runs in the foreground under notification id 300, so the system
		// is less likely to kill it while the popup is showing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Notification note = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.notification)
					.setContentTitle("Video Popup player").build();
			note.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(300, note);

		}
		// Ringing or an active call pauses whichever player is in use, the audio player when
		// start_service7 is 9000 and the video otherwise, and marks pausedByCall; back at idle,
		// playback resumes only if a call caused the pause, so a video the user paused stays
		// paused.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					if (start_service7 == 9000) {
						if (audioUnsupported != null && !audioUnsupported) {
							if (audioPlayer != null && audioPlayer.isPlaying()) {
								pausedByCall = true;
								audioPlayer.pause();
							}
						}
					} else if ((videoView != null) && (videoView.isPlaying())) {
						pausedByCall = true;
						videoView.pause();
						playButton
								.setBackgroundResource(R.drawable.play_1);
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
					pausedByCall = false;
					if (start_service7 != 9000) {
						// When the call ends the video restarts if the call paused it. This
						// assumes videoView exists, which inflateview sets up in onCreate.
						videoView.start();
						playButton
								.setBackgroundResource(R.drawable.pause_1);
					} else if (audioUnsupported != null && !audioUnsupported) {
						if (audioPlayer != null) {
							audioPlayer.start();
						}
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					if (start_service7 == 9000) {
						if (audioUnsupported != null && !audioUnsupported) {
							if ((audioPlayer != null)
									&& (audioPlayer.isPlaying())) {
								pausedByCall = true;
								audioPlayer.pause();
							}
						}
					} else if ((videoView != null) && (videoView.isPlaying())) {
						pausedByCall = true;
						playButton
								.setBackgroundResource(R.drawable.play_1);
						videoView.pause();
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// The same listener object is unregistered in onDestroy with LISTEN_NONE.
		TelephonyManager mgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Stops the home watcher, the call listener and the seek-bar updates, which would otherwise
	 * keep running after the service ends.
	 */
	@Override
	public void onDestroy() {
		if (homeWatcher != null)
			homeWatcher.stopWatch();
		TelephonyManager mgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		// The list is built on the first info event of each player, so later events keep the
		// user's track choice.
		if (internalSubtitles && mp != trackPlayer) {
			trackPlayer = mp;
			MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();

			if (!subtitleTrackNames.isEmpty()) {
				subtitleTrackNames.clear();

			}

			// firstSubtitle stays true until the first timed-text track, so metadata, subtitle and
			// unknown tracks count toward nonSubtitleTrackCount only when they come before it,
			// while audio and video tracks always count.
			boolean firstSubtitle = true;
			selectedSubtitleIndex = 0;
			subtitleTrackNames.add(selectedSubtitleIndex, "Disable");
			nonSubtitleTrackCount = 0;

			for (int i = 0; i < trackInfo.length; i++) {
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					nonSubtitleTrackCount++;
				}

				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
					if (firstSubtitle) {
						nonSubtitleTrackCount++;
					}
				}

				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
					if (firstSubtitle) {
						nonSubtitleTrackCount++;
					}
				}

				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					// The list index and label are the track index minus audio and video tracks
					// seen so far (and any other track ahead of the first timed text), plus one
					// for "Disable" at 0. With one video and one audio track before it, timed text
					// at i=2 goes to slot 1 as "Track 1". This only lines up while every
					// timed-text track comes after the audio and video tracks.
					subtitleTrackNames
							.add(i
									- (nonSubtitleTrackCount - 1),
									"Track "
											+ (i - (nonSubtitleTrackCount - 1))
											+ " - [" + trackInfo[i].getLanguage()
											+ "]");
					if (firstSubtitle) {
						mp.selectTrack(i);
						firstSubtitle = false;
						selectedSubtitleIndex = i;
					}
				}

				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
					if (firstSubtitle) {
						nonSubtitleTrackCount++;
					}
				}

				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					nonSubtitleTrackCount++;

				}

			}

			// If no timed-text track was found, selectedSubtitleIndex is still 0 and the subtitle
			// text and button are hidden.
			if (selectedSubtitleIndex != 0) {
				subtitleText.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			} else {
				subtitleText.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);

			}
		}
		// Returning true marks every info event as handled.
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromTouch) {
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Starts the 20-second auto-hide of the controls on each start command;
			// hideControlsTask was created by inflateview in onCreate.
			hideHandler.postDelayed(hideControlsTask, 20000);
		} catch (Exception e) {
		}
		// setOnInfoListener is only registered from API 17, so older devices never build the
		// embedded track list.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(this);
		}

		try {
			// Picks up the list position chosen in the gallery grid; a failure leaves the previous
			// index.
			currentSongIndex = GridViewAdapterVideoNew.currentpos;
		} catch (Exception e) {
		}

		if (resumeOnStart) {
			videoView.start();
			playButton.setBackgroundResource(R.drawable.pause_1);
		}

		try {
			// Restore path: if background audio was in use, the window is added again, the audio
			// position is copied into pos6, the audio player is stopped and released, mute is
			// cleared and a full-display popup is shrunk; the video is then reloaded and resumed
			// at pos6.
			if (start_service7 == 10000) {
				if (backgroundPlayingPopup) {
					try {
						wm.addView(myView, params);
					} catch (WindowManager.BadTokenException e) {
					}
					pos6 = audioPlayer.getCurrentPosition();
					audioPlayer.stop();
					audioPlayer.release();
					if (flag_volume == true) {
						volumeButton
								.setBackgroundResource(R.drawable.volume_icon);
						flag_volume = false;
					}
					if (isExpanded) {
						minimizeMethod();
					}
				}
				videoView.setVideoURI(Uri.parse(previous_url_service5));
				videoView.seekTo(pos6);
				playButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();
				pos6 = 0;
				updateProgressBar();
			} else {
				// Fresh start: the URL comes from Appopen.url_app_video and is remembered in
				// previous_url_service5 for the notification, subtitles and later restores.
				videoUrl = Appopen.url_app_video;
				previous_url_service5 = videoUrl;
				videoView.setVideoURI(Uri.parse(videoUrl));
			}
		} catch (Exception e) {
		}

		try {
			// Turning 10000 into 3 makes later start commands take the fresh-start path;
			// backgroundPlayingPopup is reread from the settings only if the last audio attempt
			// had failed.
			if (start_service7 == 10000) {
				if (audioUnsupported != null && audioUnsupported) {
					backgroundPlayingPopup = settings
							.getbackgroundplayingPopup();
					audioUnsupported = false;
				}
				start_service7 = 3;

			} else {

				videoView.start();
				progressBar.setProgress(0);
				progressBar.setMax(100);

				updateProgressBar();

			}
		} catch (Exception e) {

		}

		// Runs once the video is ready: it attaches embedded or .srt subtitles, measures the
		// video, sizes the window and reapplies the mute state.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@SuppressLint("NewApi")
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				if (internalSubtitles) {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						attachTimedTextListener(mediaPlayer);
					}
				}
				// Subtitles come from an .srt file with the same base name as the video; when none
				// exists the view is hidden and given a null source.
				if (subtitleEnabled && previous_url_service5 != null) {
					if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service5))) {
						subtitleView.setVisibility(View.VISIBLE);
						subtitleView.setPlayer(mediaPlayer);
						subtitleView.setSubSource(getSubtitlePath(previous_url_service5),
								"application/x-subrip");
					} else {
						subtitleView.setText("");
						subtitleView.setVisibility(View.GONE);
						subtitleView.setPlayer(mediaPlayer);
						subtitleView.setSubSource(null, "application/x-subrip");

					}
				}
				videoHeight = mediaPlayer.getVideoHeight();
				videoWidth = mediaPlayer.getVideoWidth();
				// When the player reports a height of 0, float division gives Infinity, or NaN for
				// 0/0, rather than throwing.
				aspectRatio = (float) videoWidth / videoHeight;

				// In full-display mode the window first takes the display height and derives the
				// width; if that is too wide, width is capped and height derived instead. A 2.35:1
				// video on 1920x1080 gives a width of 2538, so it becomes 1920x817.
				if (isExpanded) {
					params.x = 0;
					params.y = 0;
					params.gravity = Gravity.CENTER;
					params.height = displayHeight;
					params.width = (int) ((params.height) * aspectRatio);
					if (params.width > displayWidth) {
						params.width = displayWidth;
						params.height = (int) ((params.width) / aspectRatio);
					}
					videoView.setFixedVideoSize(params.width, params.height);
					fullscreenButton
							.setBackgroundResource(R.drawable.screen_zoomout2);
					wm.updateViewLayout(myView, params);
				} else {

					// In popup mode the width is a fixed dp size, one for portrait and one for
					// landscape videos, and the height follows the aspect ratio.
					if (videoHeight > videoWidth) {
						params.width = dpToPx(StaaticVariable.Portrait_Width);
						params.height = (int) ((params.width) / aspectRatio);
						videoView.setFixedVideoSize(params.width, params.height);
						wm.updateViewLayout(myView, params);
					} else {
						params.width = dpToPx(StaaticVariable.Landscape_width);
						params.height = (int) ((params.width) / aspectRatio);
						videoView.setFixedVideoSize(params.width, params.height);
						wm.updateViewLayout(myView, params);
					}
				}
				// The mute state kept in flag_volume is applied to each new prepare.
				if (flag_volume) {
					mediaPlayer.setVolume(0, 0);
					volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
				} else {
					volumeButton.setBackgroundResource(R.drawable.volume_icon);
					mediaPlayer.setVolume(100, 100);
				}
				bottomLayout.setVisibility(View.VISIBLE);
				upLayout.setVisibility(View.VISIBLE);
			}
		});

		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the periodic update so it does not move the thumb while the user drags it.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the thumb position into milliseconds of the current duration, seeks there, then
		// restarts the updates; the removal just before it keeps two copies of the task from being
		// queued.
		mHandler.removeCallbacks(mUpdateTimeTask);
		videoView.seekTo(utilities.progressToTimer(seekBar.getProgress(),
				videoView.getDuration()));
		updateProgressBar();
	}

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@SuppressLint("InlinedApi")
	protected void showSubtitleTrackDialog() {
		// The dialog is shown from the service's context, so it gets a system alert window type
		// below instead of an activity window.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom));

		builder.setTitle("Subtitle track");
		String[] subtitleTrackCopy = new String[subtitleTrackNames.size()];
		subtitleTrackNames.toArray(subtitleTrackCopy);
		// Dialog positions and track indices differ by nonSubtitleTrackCount - 1; with one video
		// and one audio track, "Track 1" at position 1 maps to player track 2.
		builder.setSingleChoiceItems(subtitleTrackCopy, selectedSubtitleIndex
				- (nonSubtitleTrackCount - 1),

		new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {

				selectedSubtitleIndex = (which + (nonSubtitleTrackCount - 1));
				// Position 0 ("Disable") hides the subtitle text; any other position selects the
				// mapped track on trackPlayer, the player that onInfo last stored.
				if (which == 0) {
					subtitleText.setVisibility(View.GONE);
				} else {
					subtitleText.setVisibility(View.VISIBLE);
					trackPlayer.selectTrack(which
							+ (nonSubtitleTrackCount - 1));
				}

				dialog.dismiss();
			}

		});
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Shows the playback notification and moves the service to the foreground.
	 */
	protected Notification startForegroundNotification(int id_notification) {
		// Same content as showNotification, but passed to startForeground under the given id, with
		// request code 5 and a tap target that opens in a new task.
		Intent intent = new Intent(this, StartServiceAppopenservice.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationCompat.Builder nc = new NotificationCompat.Builder(this)
				.setContentTitle("Video Popup Player")
				.setContentText(new File(previous_url_service5).getName())
				.setTicker("Notification!").setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(this,
						5, intent, 0)).setOngoing(true)
				.setAutoCancel(false).setSmallIcon(R.drawable.notification);
		popupNotification = nc.build();
		startForeground(id_notification, popupNotification);
		return popupNotification;
	}

	/**
	 * Replays the video file as looping audio from pos6; exceptions are only printed, and
	 * isPlaying afterwards decides whether the switch worked.
	 */
	protected void startAudioPlayback() {
		audioPlayer = new MediaPlayer();
		try {
			audioPlayer.setDataSource(previous_url_service5);
			audioPlayer.prepare();
			audioPlayer.setLooping(true);
			audioPlayer.seekTo(pos6);
			audioPlayer.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// If prepare failed, the player is not started, and the else branch below treats this as
		// an unsupported format.

		if (audioPlayer.isPlaying()) {
			try {
				if (flag_volume == true) {
					audioPlayer.setVolume(0, 0);
				}
				// If the video was paused when minimized, the audio is paused right after starting
				// so the paused state carries over.
				if (videoView.isPlaying() == false) {
					audioPlayer.pause();
				}
			} catch (Exception e) {
			}
			startForegroundNotification(55);
		} else {
			audioUnsupported = true;
			showNotification(1);
			Toast.makeText(getApplicationContext(),
					"Audio Format Not Supported in background for this video.",
					Toast.LENGTH_LONG).show();
			audioPlayer.release();
			ConAppopenService = null;
			stopSelf();
		}
		// This toast is shown on both the success and the failure path.
		Toast.makeText(getApplicationContext(),
				"You can reopen the Popup From Notifications",
				Toast.LENGTH_LONG).show();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void attachTimedTextListener(MediaPlayer mPlayer) {
		// Writes each timed-text cue into subtitleText; a cue with no text clears it, and a null
		// cue leaves it unchanged.
		mPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
			@Override
			public void onTimedText(MediaPlayer mp, TimedText text) {
				if (text != null) {
					if (text.getText() != null) {
						subtitleText.setText(text.getText());
					} else {
						subtitleText.setText("");
					}
				}
			}
		});
	}

	public int dpToPx(int dp) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 1.5, 99 dp is 148.5 + 0.5, which becomes 149 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Builds the overlay window: it finds the views, chooses the subtitle settings, attaches
	 * click, error, completion, touch and scale handlers, and finally adds the window.
	 */
	public void inflateview() {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// A null root is passed because the overlay has no parent view; WindowManager becomes its
		// owner in addView.
		myView = layoutInflater.inflate(R.layout.pop_xml, null);
		mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());
		videoView = (VodView) myView.findViewById(R.id.videoView);
		progressBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
		currentTimeText = (TextView) myView.findViewById(R.id.mplayer_curpos);
		durationText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
		shuffleButton = (Button) myView.findViewById(R.id.suffle_btn);
		volumeButton = (Button) myView.findViewById(R.id.popup_btn);
		playButton = (Button) myView.findViewById(R.id.play_btn);
		bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
		upLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
		forwardButton = (Button) myView.findViewById(R.id.forword_btn);
		backwardButton = (Button) myView.findViewById(R.id.backword_btn);
		videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
		subtitleView = (SubtitleView) myView.findViewById(R.id.subs_box);
		subtitleText = (TextView) myView.findViewById(R.id.SubtitleTextView);
		subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
		forwardButton.setVisibility(View.GONE);
		backwardButton.setVisibility(View.GONE);

		progressBar.setOnSeekBarChangeListener(this);
		progressBar.setProgress(0);
		progressBar.setMax(100);

		fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);
        appButton = (Button) myView.findViewById(R.id.app);

		// Fills the time labels from videoView before any URI has been set; mUpdateTimeTask
		// overwrites them once playback runs.
		long totalDuration = videoView.getDuration();
		long currentDuration = videoView.getCurrentPosition();
		currentTimeText.setText("" + utilities.milliSecondsToTimer(currentDuration));
		durationText.setText("" + utilities.milliSecondsToTimer(totalDuration));
		// Only hides, and only when both bars are visible, so it never brings back controls the
		// user hid.
		hideControlsTask = new Runnable() {
			@Override
			public void run() {
				if (upLayout.isShown() && bottomLayout.isShown()) {
					togglevisibility();
				}
			}
		};

		// A restored popup takes its subtitle choices from the values saved at minimize; a fresh
		// one reads them from the settings and the gallery.
		if (start_service7 == 10000) {
			currentSongIndex = savedSongIndex;
			subtitleEnabled = savedSubtitle;
			internalSubtitles = savedInternalSubtitle;
		} else {
			backgroundPlayingPopup = settings.getbackgroundplayingPopup();
			subtitleEnabled = settings.getSubtitle();
			currentSongIndex = GridViewAdapterVideoNew.currentpos;
			internalSubtitles = settings.getInternalSubtitle();
		}

		if (subtitleEnabled) {
			subtitleView.setVisibility(View.VISIBLE);
		} else {
			if (internalSubtitles) {

			}

		}

		// Expanding is asynchronous: the app is opened, the controls are dimmed and disabled, and
		// a thread polls every 100 ms until StaaticVariable.isAppIsInBackground reports false,
		// then enlarges the window on the main thread. Tapping again while expanded shrinks it
		// through minimizeMethod.
		fullscreenButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (isExpanded) {
					minimizeMethod();
				} else {
					StaaticVariable.OpenApp(ConAppopenService);
					fullscreenButton.setClickable(false);
                    appButton.setClickable(false);
					minimizeButton.setClickable(false);
					backwardButton.setClickable(false);
					forwardButton.setClickable(false);
					playButton.setClickable(false);
					shuffleButton.setClickable(false);
					volumeButton.setClickable(false);
					crossButton.setClickable(false);
					fullscreenButton.setAlpha(.5f);
                    appButton.setAlpha(.5f);
					minimizeButton.setAlpha(.5f);
					backwardButton.setAlpha(.5f);
					forwardButton.setAlpha(.5f);
					playButton.setAlpha(.5f);
					shuffleButton.setAlpha(.5f);
					volumeButton.setAlpha(.5f);
					crossButton.setAlpha(.5f);
					watchingBackground = true;
					backgroundWatcher = new Thread(new Runnable() {
						@Override
						public void run() {
							while (watchingBackground) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (!StaaticVariable.isAppIsInBackground(getApplicationContext())) {

									// View and window changes have to run on the main thread, so
									// the thread posts them to the main looper.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@SuppressLint("NewApi")
										@Override
										public void run() {
											isExpanded = true;
											orientationEnforcer.start();
											videoFrame.setBackgroundResource(R.color.popup_background_transparent);
											params.x = 0;
											params.y = 0;
											params.gravity = Gravity.CENTER;
											// Same fit-to-display rule as in onPrepared, ending
											// with the controls re-enabled at full opacity.
											params.height = displayHeight;
											params.width = (int) ((params.height) * aspectRatio);
											if (params.width > displayWidth) {
												params.width = displayWidth;
												params.height = (int) ((params.width) / aspectRatio);
											}
											fullscreenButton
													.setBackgroundResource(R.drawable.screen_zoomout2);
											wm.updateViewLayout(myView,
													params);
											videoView.setFixedVideoSize(
													params.width,
													params.height);
											fullscreenButton.setClickable(true);
                                            appButton.setClickable(true);
											minimizeButton.setClickable(true);
											backwardButton.setClickable(true);
											forwardButton.setClickable(true);
											playButton.setClickable(true);
											shuffleButton.setClickable(true);
											volumeButton.setClickable(true);
											crossButton.setClickable(true);
											fullscreenButton.setAlpha(1);
                                            appButton.setAlpha(1);
											minimizeButton.setAlpha(1);
											backwardButton.setAlpha(1);
											forwardButton.setAlpha(1);
											playButton.setAlpha(1);
											shuffleButton.setAlpha(1);
											volumeButton.setAlpha(1);
											crossButton.setAlpha(1);
										}
									});
									watchingBackground = false;
									break;
								}
							}
						}
					});
					backgroundWatcher.start();
				}

			}
		});

		// On any playback error the popup is closed: the URL and instance reference are cleared,
		// the service stops and the window is removed. Returning true marks the error as handled,
		// so the completion listener is not called.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getApplicationContext(),
						"Video Format Not Supported. Playing Next Video",
						Toast.LENGTH_LONG).show();
				previous_url_service5 = null;
				ConAppopenService = null;
				stopSelf();
				wm.removeView(myView);
				return true;

			}
		});

		subtitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubtitleTrackDialog();
			}
		});

		// Completion only resets the icon; the video is not restarted.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setBackgroundResource(R.drawable.play_1);
			}
		});

        appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings.canDrawOverlays exists only from API 23, so older versions open the
                // gallery without the check; without the permission, a dialog is shown instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    intent = new Intent(AppopenService.this, GalleryActivityNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("flag", libraryConfig.get_Videocount_Type());
                    intent.putExtra("inputType", libraryConfig.get_Input_Type());
                    intent.putExtra("fullscreenmode", "popumode");
                    startActivity(intent);
                    showAdmobInterstitial();
                } else {
                    if (Settings.canDrawOverlays(AppopenService.this)) {
                        intent = new Intent(AppopenService.this, GalleryActivityNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("flag", libraryConfig.get_Videocount_Type());
                        intent.putExtra("inputType", libraryConfig.get_Input_Type());
                        intent.putExtra("fullscreenmode", "popumode");
                        startActivity(intent);
                        showAdmobInterstitial();

                    } else {
                        showAlertDialog(AppopenService.this, "Permission needed", getString(R.string.System_permission_dialog_message)
                        );
                    }
                }
            }
        });


		// Muting works by reloading the video at the current position and setting the volume in a
		// new prepared listener. That listener handles the .srt subtitles and the volume but not
		// the window sizing or the embedded timed text.
		volumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadingVideo = true;
				try {
					int pos = videoView.getCurrentPosition();
					Uri onlyUri = Uri.parse(previous_url_service5);
					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					videoView.setVideoURI(onlyUri);
					videoView.seekTo(pos);
					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				} catch (Exception e) {
				}
				videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(
									MediaPlayer mediaPlayer) {

								if (subtitleEnabled && previous_url_service5 != null) {
									if (StaaticVariable
											.isFileExist(getSubtitlePath(previous_url_service5))) {
										subtitleView
												.setVisibility(View.VISIBLE);
										subtitleView
												.setPlayer(mediaPlayer);
										subtitleView.setSubSource(
												getSubtitlePath(previous_url_service5),
												"application/x-subrip");
									} else {
										subtitleView.setText("");
										subtitleView
												.setVisibility(View.GONE);
										subtitleView
												.setPlayer(mediaPlayer);
										subtitleView.setSubSource(null,
												"application/x-subrip");
									}
								}

								// With reloadingVideo set the mute state flips: an unmuted video
								// is reloaded, set to volume 0 and flag_volume becomes true. Later
								// prepares just reapply the current state.
								if (reloadingVideo) {
									reloadingVideo = false;
									if (flag_volume) {
										volumeButton
												.setBackgroundResource(R.drawable.volume_icon);
										mediaPlayer.setVolume(100, 100);
										flag_volume = false;
									} else {
										mediaPlayer.setVolume(0, 0);
										volumeButton
												.setBackgroundResource(R.drawable.mute_blue_60);
										flag_volume = true;
									}
								} else {
									if (flag_volume) {
										mediaPlayer.setVolume(0, 0);
										volumeButton
												.setBackgroundResource(R.drawable.mute_blue_60);
									} else {
										volumeButton
												.setBackgroundResource(R.drawable.volume_icon);
										mediaPlayer.setVolume(100, 100);
									}
								}
							}
						});
			}

		});

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles play and pause, showing a loaded AdMob interstitial on either press.
				if (videoView.isPlaying()) {
					playButton.setBackgroundResource(R.drawable.play_1);
					videoView.pause();
					showAdmobInterstitial();
				} else {
					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
					showAdmobInterstitial();
				}
			}

		});

		// These two buttons are looked up after the fullscreen listener is attached; that listener
		// reads them only when clicked, so the order does no harm.
		minimizeButton = (Button) myView.findViewById(R.id.minimize);
		crossButton = (Button) myView.findViewById(R.id.cross);

		minimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the position, mode 9000 and the subtitle settings for a later restore, and
				// detaches the subtitle view from the player before the window goes away.
				hideHandler.removeCallbacks(hideControlsTask);
				try {
					if (isExpanded) {
						orientationEnforcer.stop();
					}
					pos6 = videoView.getCurrentPosition();
					start_service7 = 9000;
					savedSongIndex = currentSongIndex;
					savedSubtitle = subtitleEnabled;
					savedInternalSubtitle = internalSubtitles;
					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					// With background playback the window is removed and audio takes over, and the
					// service keeps running unless the audio fails; otherwise a notification is
					// posted and the service stops.
					if (backgroundPlayingPopup) {
						wm.removeView(myView);
						startAudioPlayback();
					} else {
						Toast.makeText(getApplicationContext(),
								"You can reopen the Popup From Notifications",
								Toast.LENGTH_LONG).show();
						showNotification(1);

						wm.removeView(myView);

					ConAppopenService = null;
					stopSelf();
					}
				} catch (Exception e) {
				}

			}

		});

		crossButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes for good: the URL is cleared, the window removed, a loaded Facebook
				// interstitial shown and the service stopped. An exception ends the handler at the
				// step that threw.
				hideHandler.removeCallbacks(hideControlsTask);
				try {
					if (isExpanded) {
						orientationEnforcer.stop();
					}
					previous_url_service5 = null;
					wm.removeView(myView);
					ConAppopenService = null;
					showFBInterstitial();
					stopSelf();
				} catch (Exception e) {
				}

			}

		});

		myView.setOnTouchListener(new View.OnTouchListener() {
			// paramsT is the same object as params, so a drag also moves the position that the
			// sizing code later reuses.
			WindowManager.LayoutParams paramsT = params;
			private double initialX;
			private double initialY;
			private double touchedX, touchedY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both gesture detectors see every event before the drag handling, so taps and
				// pinches work on the same view.
				mScaleGestureDetector.onTouchEvent(event);
				mGestureDetector.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchedX = paramsT.x;
					touchedY = paramsT.y;
					initialX = event.getRawX();
					initialY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// params.x and params.y are offsets from the centre because gravity is CENTER;
					// the new offset is the start offset plus the finger's movement in screen
					// pixels.
					paramsT.x = (int) (touchedX + (event.getRawX() - initialX));
					paramsT.y = (int) (touchedY + (event.getRawY() - initialY));
					// The limits keep the window centre within half a display of the screen
					// centre: expanded, with displayWidth 1920, an x of 1200 is clamped to 960. In
					// popup mode the two axes use the swapped values.
					if (isExpanded) {
						if (paramsT.y > (displayHeight / 2)) {
							paramsT.y = (displayHeight / 2);
						}
						if (paramsT.y < (-displayHeight / 2)) {
							paramsT.y = (-displayHeight / 2);
						}
						if (paramsT.x > (displayWidth / 2)) {
							paramsT.x = (displayWidth / 2);
						}
						if (paramsT.x < (-displayWidth / 2)) {
							paramsT.x = (-displayWidth / 2);
						}
					} else {
						if (paramsT.y > (displayWidth / 2)) {
							paramsT.y = (displayWidth / 2);
						}
						if (paramsT.y < (-displayWidth / 2)) {
							paramsT.y = (-displayWidth / 2);
						}
						if (paramsT.x > (displayHeight / 2)) {
							paramsT.x = (displayHeight / 2);
						}
						if (paramsT.x < (-displayHeight / 2)) {
							paramsT.x = (-displayHeight / 2);
						}
					}
					wm.updateViewLayout(myView, paramsT);
					break;
				}
				// Returning false lets the event also reach the view's own touch handling.
				return false;
			}
		});

		try {
			// A failed add is swallowed, leaving the service running with no visible window.
			wm.addView(myView, params);

		} catch (WindowManager.BadTokenException e) {
		} catch (Exception e) {
		}

	}

	/**
	 * Has two roles: when expanded it shrinks the window back to the popup size, centred;
	 * otherwise it re-enables the controls that the fullscreen button dimmed and cancels a pending
	 * expand.
	 */
	@SuppressLint("NewApi")
	public void minimizeMethod() {
		if (isExpanded) {

			isExpanded = false;
			// Ends orientationEnforcer, which the background watcher started when it expanded the
			// window.
			orientationEnforcer.stop();
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton
					.setBackgroundResource(R.drawable.screen_zoomin_popup);
			// Same sizing rule as the popup branch of onPrepared: a fixed dp width for portrait or
			// landscape videos, with the height taken from the aspect ratio.
			if (videoHeight > videoWidth) {

				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.width = dpToPx(StaaticVariable.Portrait_Width);
				params.height = (int) ((params.width) / aspectRatio);
				videoView.setFixedVideoSize(params.width, params.height);
				try {
					wm.updateViewLayout(myView, params);
				} catch (IllegalArgumentException e) {
				}
			} else {

				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.width = dpToPx(StaaticVariable.Landscape_width);
				params.height = (int) ((params.width) / aspectRatio);
				videoView.setFixedVideoSize(params.width, params.height);
				try {
					wm.updateViewLayout(myView, params);
				} catch (IllegalArgumentException e) {
				}
			}
		} else {

			fullscreenButton.setClickable(true);
            appButton.setClickable(true);
			minimizeButton.setClickable(true);
			backwardButton.setClickable(true);
			forwardButton.setClickable(true);
			playButton.setClickable(true);
			shuffleButton.setClickable(true);
			volumeButton.setClickable(true);
			crossButton.setClickable(true);
			fullscreenButton.setAlpha(1);
            appButton.setAlpha(1);
			minimizeButton.setAlpha(1);
			backwardButton.setAlpha(1);
			forwardButton.setAlpha(1);
			playButton.setAlpha(1);
			shuffleButton.setAlpha(1);
			volumeButton.setAlpha(1);
			crossButton.setAlpha(1);
			// The watcher checks the flag once per 100 ms pass, so it exits on its next pass
			// without expanding.
			if (backgroundWatcher != null && backgroundWatcher.isAlive()) {
				watchingBackground = false;
			}
		}
	}

	public void requestManageOverlayPermission() {
	}

	public void showAlertDialog(Context context, String title,
			CharSequence message) {
		// The dialog runs from a service, which is why its window type is changed below before it
		// is shown.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
				context, R.style.MyAlertDialogStyle));

		// Setting Dialog Title
		if (title != null) {
			alertDialog.setTitle(title);
		}

		// Setting Dialog Message

		alertDialog.setMessage(message);

		// "Cancel" is placed on the positive button and "Open Settings" on the negative one, which
		// calls requestManageOverlayPermission; with setCancelable(false) only a button closes it.
		alertDialog.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.setNegativeButton("Open Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestManageOverlayPermission();
					}
				});
		alertDialog.setCancelable(false);
		// Showing Alert Message: a Service has no window token, so the dialog gets a system
		// window type.
		AlertDialog dialog = alertDialog.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Update timer on seekbar
	 */
	public void updateProgressBar() {
		// The first tick is delayed 100 ms, and the task then posts itself again every 100 ms until
		// the service is destroyed.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Uses isShown, which also needs the view to be attached with visible ancestors, and hides all
	 * three controls only when both bars are showing; in every other case all three are shown.
	 */
	public void togglevisibility() {
		if (upLayout.isShown() && bottomLayout.isShown()) {
			upLayout.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			upLayout.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			playButton.invalidate();
			upLayout.invalidate();
			bottomLayout.invalidate();

		}
	}

	
	private GestureDetector mGestureDetector;

	/**
	 * A confirmed single tap, one that is not part of a double tap, restarts the 20-second hide
	 * timer and toggles the controls.
	 */
	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onSingleTapConfirmed(MotionEvent e) {
			hideHandler.removeCallbacks(hideControlsTask);
			hideHandler.postDelayed(hideControlsTask, 20000);
			togglevisibility();
			return true;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {

			return super.onDoubleTapEvent(e);
		}

	}

	private ScaleGestureDetector mScaleGestureDetector;

	/**
	 * Pinch resizing: the size starts from the window size at scale begin and is multiplied by
	 * each step's factor, for example 200x100 with factor 1.25 becomes 250x125. A new size is
	 * applied only while the width stays above the popup width for that orientation and the height
	 * stays below displayWidth.
	 */
	private class MyScaleGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener {

		private int mW;
		private int mH;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// See how much we are scaling by
			final float factor = detector.getScaleFactor();
			// The compound assignment casts back to int, so fractional pixels are dropped on every
			// step.
			mW *= factor;
			mH *= factor;
			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);

			if (videoHeight > videoWidth) {
				if (mW > dpToPx(StaaticVariable.Portrait_Width)
						&& mH < displayWidth) {

					params.width = mW;
					params.height = mH;
					videoView.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(
							params.width, params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();

					wm.updateViewLayout(myView, params);
				}
			} else {

				if (mW > dpToPx(StaaticVariable.Landscape_width)
						&& mH < displayWidth) {

					params.width = mW;
					params.height = mH;

					videoView.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(
							params.width, params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();

					wm.updateViewLayout(myView, params);

				}

			}

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			videoFrame
					.setBackgroundResource(R.color.popup_background_transparent);
			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);
			// Starts each pinch from the window's current size, so repeated pinches build on each
			// other.
			mW = myView.getWidth();
			mH = myView.getHeight();

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	/**
	 * Refreshes both time labels and the seek bar from the video, then posts itself again; only
	 * onStartTrackingTouch and onDestroy remove it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();

			durationText.setText("" + utilities.milliSecondsToTimer(totalDuration));
			currentTimeText.setText("" + utilities.milliSecondsToTimer(currentDuration));

			// Utilities turns the two times into the 0 to 100 value the seek bar uses, matching
			// the setMax(100) calls.
			int progress = utilities
					.getProgressPercentage(currentDuration, totalDuration);
			progressBar.setProgress(progress);
			mHandler.postDelayed(this, 100);
		}
	};

}
