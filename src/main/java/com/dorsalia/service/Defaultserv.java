/*
 * Runs a foreground service that floats a draggable, pinch-resizable video window over other apps
 * through the WindowManager and plays entries of GridViewAdapterVideoNew.mGalleryModelList in it.
 * onCreate fixes the screen sizes and the shared LayoutParams, then inflateview builds and wires
 * the window. onStartCommand picks the URL, restores saved state and installs the prepared
 * listener that sizes the window to the video. Minimizing either hands playback to a separate
 * MediaPlayer for audio-only play or posts a reopen notification and stops. Static fields such as
 * pos5, start_service6, repeatCounter and the saved* values carry state from a minimize to a later
 * start command or a new instance.
 */
package com.dorsalia.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.TrackInfo;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.videopopupplayer.R;

import com.dorsalia.inputgallary.gallery.GalleryActivityNew;
import com.dorsalia.inputgallary.gallery.GridViewAdapterVideoNew;
import com.dorsalia.player.MainActivity;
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

/**
 * Receives info events from the video player to build the subtitle track list, and seek bar
 * callbacks for seeking; the info listener is attached in onStartCommand and the seek bar listener
 * in inflateview.
 */
public class Defaultserv extends Service implements
		OnInfoListener, OnSeekBarChangeListener{

	/**
	 * Playback position saved by the minimize button and when the popup takes over from the audio
	 * player; playAudioInBackground seeks the audio to it and a restore in onStartCommand seeks
	 * the video to it.
	 */
	public static int pos5;
	/**
	 * The live instance, set in onCreate and set back to null wherever the popup is torn down;
	 * fullscreen also passes it to StaaticVariable.OpenApp.
	 */
	public static Defaultserv ConDefSer;
	/**
	 * State code shared across instances: 1000 after a minimize, 2000 makes inflateview and
	 * onStartCommand restore the saved state, and 3 is written once a restore or a
	 * background-audio return is handled. The home key minimizes only while it is not 1000, and
	 * the call listener treats 1000 as audio-only play.
	 */
	public static int start_service6;
	public static int app_flag1;
	private Notification notification;
	private NotificationCompat.Builder builder;
	/**
	 * Repeat mode cycled by changeRepeatCounter: 0 stops after the item, 1 replays it, 2 walks the
	 * list and wraps to the start. Being static it survives a new instance; outside popup mode
	 * onStartCommand reads it from the intent extra.
	 */
	static int repeatCounter;
	ScreenOrientationEnforcer orientationEnforcer;
	protected boolean backgroundFlag = false;
	private String url1 = "";
	/**
	 * URL of the item now playing. Both notifications show its file name, the mute toggle and a
	 * restore reload it, and closing the popup or running off the end of the list sets it to null.
	 */
	public static String previous_url_service4;

	/**
	 * Built by showAdmobFullAd in onCreate and loaded again each time it is closed.
	 */
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * The one LayoutParams object for the overlay: drags change x and y, while the prepared
	 * listener, fullscreen, minimize and pinch code change the size and recenter it.
	 */
	private WindowManager.LayoutParams params;

	public static AppSettings settings;
	/**
	 * Audio-only player used while the popup is minimized with background play on; created in
	 * playAudioInBackground and released when the popup returns or the format fails.
	 */
	public MediaPlayer gMediaPlayer;
	private WindowManager wm;
	private View myView;
	VodView videoView;
	/**
	 * Last player whose tracks were listed in onInfo; showSubtitleDialog selects tracks on this
	 * player.
	 */
	MediaPlayer infoPlayer;
	SeekBar progressBar;
	TextView currentPositionText, maxPosText;

	Button repeatButton, volumeButton, playButton, backwordButton,
			forwordButton, fullscreenButton, subtitleButton, minimizeButton,
			crossButton, appButton;

	LinearLayout bottomLayout;
	RelativeLayout upLayout;
	RelativeLayout videoFrame;
	TextView subtitleText;
	String videoUrl;
	SubtitleView subtitleView;
	/**
	 * Offset from onInfo: one more than the gap between a player track index and its position in
	 * subtitleTrackNames.
	 */
	int subtitleTrackCount = 0;
	Notification foregroundNotification;

	HomeWatcher homeWatcher;
	Runnable hideControlsTask;

	int screenHeight;
	int screenWidth;
	int videoHeight;
	int videoWidth;
	float videoAspect;
	Thread fullscreenThread;
	PhoneStateListener phoneListener;

	String mode = "";
	ArrayList<String> subtitleTrackNames = new ArrayList<String>();
	/**
	 * Loop flag for fullscreenThread. The UI thread clears it in minimizeMethod to cancel a
	 * pending fullscreen switch, and the thread clears it itself once it has posted the switch.
	 */
	Boolean monitoring = true;

	/**
	 * When true, minimizing keeps the sound going through gMediaPlayer; inflateview reads it from
	 * settings unless a restore is under way.
	 */
	public boolean backgroundPlay = false;
	/**
	 * pausedByCall is set only when a call paused a player that was actually playing, so a video
	 * the user had paused is not started when the call ends.
	 */
	boolean fullscreen = false, pausedByCall = false;
	/**
	 * True means muted; every prepare of the popup and each start of gMediaPlayer applies it
	 * again.
	 */
	public boolean flag_volume = false;
	protected boolean pendingVisibility = false;
	private boolean isShuffle = false;

	/**
	 * Id and request code for the reopen notification from showNotification, apart from the
	 * foreground ids 300 and 44.
	 */
	protected int notificationId = 4;

	/**
	 * Compares serviceName with the class name of each running service the ActivityManager
	 * reports, so it must be the fully qualified class name; false when nothing matches.
	 */
	public static boolean isMyServiceRunning(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Steps the mode 0 to 1 to 2 and back to 0; a value outside that range is left as it is.
	 */
	private void changeRepeatCounter() {
		if (repeatCounter == 0)
			repeatCounter = 1;
		else if (repeatCounter == 1)
			repeatCounter = 2;
		else if (repeatCounter == 2)
			repeatCounter = 0;
		Log.e("DefaultServ", "repeatCounter==" + repeatCounter);
	}

	/**
	 * Requests a fresh ad into mInterstitialAd, which showAdmobFullAd must have built first.
	 */
	private void loadAdmobAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Creates the Facebook interstitial with the unit id from resources and loads it; the listener
	 * loads the next ad after each dismissal, so a later showFBInterstitial can find one loaded.
	 */
	private void loadFBInterstitialAd() {

		interstitialAdFB = new InterstitialAd(this, getResources().getString(
				R.string.fb_interstitial));
		interstitialAdFB.setAdListener(new InterstitialAdListener() {

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Load a new interstitial when the one currently displayed is
				// dismissed
				interstitialAdFB.loadAd();
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Ad failed to load
				Log.e("abc",
						"bu" + adError.getErrorCode() + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ad is loaded and ready to be displayed
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		interstitialAdFB.loadAd();
	}

	/**
	 * The home key while the popup is on screen (start_service6 not 1000) runs minimizeMethod,
	 * which leaves fullscreen or cancels a switch to it that is still waiting.
	 */
	private void startHomeWatcher() {
		homeWatcher = new HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				if (Defaultserv.start_service6 != 1000) {
					minimizeMethod();
				}

			}

			@Override
			public void onHomeLongPressed() {
			}
		});
		homeWatcher.startWatch();
	}

	private InterstitialAd interstitialAdFB;
	private int currentSongIndex = 0; // Next&Pre Integer
	/**
	 * Switches the background player to list entry pos: reset, a synchronous prepare of the new
	 * URL, then start. Setup exceptions are only printed, so a failed prepare shows up as a player
	 * that is not playing, which is handled like an unsupported format: the flag is set, the
	 * reopen notification is posted and the service stops.
	 */
	private void playAudiobyItsPosition(int pos) {

		url1 = GridViewAdapterVideoNew.mGalleryModelList.get(pos).url;
		currentSongIndex = pos;
		previous_url_service4 = url1;
		try {
			gMediaPlayer.reset();
			gMediaPlayer.setDataSource(previous_url_service4);
			gMediaPlayer.prepare();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		gMediaPlayer.start();

		if (gMediaPlayer.isPlaying()) {
			try {
				if (flag_volume) {
					gMediaPlayer.setVolume(0, 0);
				}
			} catch (Exception ev) {
			}
			// Keeps the foreground notification under id 44, now showing the new file name.
			startForegroundNotification(44);
		} else {
			audioUnsupported = true;
			showNotification(1);
			Toast.makeText(getApplicationContext(),
					"Audio Format Not Supported in background for this video.",
					Toast.LENGTH_LONG).show();
			// Cleared before stopSelf so no other code reaches this instance through the static
			// field.
			ConDefSer = null;
			stopSelf();
		}

	}

	/**
	 * Loads entry pos into the popup, resets the bar to 0 of 100 and starts playback and progress
	 * updates; the window is sized later, in preparedListener.
	 */
	private void playVideobyItsPosition(int pos) {

		// Playing an item clears the error state, so only the next backward press steps back.
		errorState = 1;
		url1 = GridViewAdapterVideoNew.mGalleryModelList.get(pos).url;
		currentSongIndex = pos;

		previous_url_service4 = url1;
		videoView.setVideoURI(Uri.parse(url1));

		progressBar.setProgress(0);
		progressBar.setMax(100);
		videoView.start();
		updateProgressBar();
		playButton.setBackgroundResource(R.drawable.pause_1);

	}

	/**
	 * Shows the icon for the current repeat mode; a value outside 0 to 2 leaves the icon
	 * unchanged.
	 */
	private void setRepeatButton() {
		if (repeatCounter == 0) {
			repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
		} else if (repeatCounter == 1) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
		} else if (repeatCounter == 2) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
		}
	}

	/**
	 * Builds the Google interstitial with the unit id from resources but neither loads nor shows
	 * it; onCreate stores the result and then calls loadAdmobAd. Closing the ad loads the next
	 * one.
	 */
	private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
		com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(
				Defaultserv.this);
		interstitial
				.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				loadAdmobAd();
			}
		});
		return interstitial;
	}

	/**
	 * Shows the ad only once it has finished loading, so a play or pause press with no ad ready
	 * does nothing more.
	 */
	private void showAdmobInterstitial() {

		if (mInterstitialAd != null) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}

	}

	private void showFBInterstitial() {
		if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
			interstitialAdFB.show();
		}
	}

	/**
	 * Posts a plain, non-foreground notification whose tap opens the StartDefaultService activity;
	 * it is used just before the service stops so the popup can be reopened. previous_url_service4
	 * must not be null, since its file name becomes the text.
	 */
	protected Notification showNotification(int notId) {

		Intent intent = new Intent(this, StartDefaultService.class);
		PendingIntent pIntent = PendingIntent
				.getActivity(this, notificationId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

		foregroundNotification = new NotificationCompat.Builder(this)
				.setContentTitle("Video Popup Player")
				.setContentText(new File(previous_url_service4).getName())
				.setTicker("Notification!").setWhen(System.currentTimeMillis())
				.setContentIntent(pIntent).setOngoing(true).setAutoCancel(false)
				.setSmallIcon(R.drawable.notification).build();

		foregroundNotification.flags = (foregroundNotification.flags
				| android.app.Notification.FLAG_ONGOING_EVENT | android.app.Notification.FLAG_AUTO_CANCEL);

		NotificationManager manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notificationId, foregroundNotification);
		return foregroundNotification;

	}

	/**
	 * Swaps the extension for .srt, so /videos/clip.mp4 gives /videos/clip.srt. The path needs a
	 * dot: with none, lastIndexOf returns -1 and substring throws.
	 */
	protected String getSubtitlePath(String path) {
		return path.substring(0, path.lastIndexOf(".")) + ".srt";
	}

	/**
	 * Starts a new MediaPlayer on the current URL at pos5, the position saved by the minimize
	 * button, after the overlay has been removed. If the popup video was paused, the audio is
	 * paused at once so the paused state carries over.
	 */
	protected void playAudioInBackground() {
		gMediaPlayer = new MediaPlayer();
		try {
			gMediaPlayer.setDataSource(previous_url_service4);
			gMediaPlayer.prepare();
			gMediaPlayer.seekTo(pos5);
			gMediaPlayer.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (gMediaPlayer.isPlaying()) {
			try {
				if (flag_volume) {
					gMediaPlayer.setVolume(0, 0);
				}
				if (!videoView.isPlaying()) {
					gMediaPlayer.pause();
				}
			} catch (Exception ev) {
			}
			startForegroundNotification(44);
			Toast.makeText(getApplicationContext(),
					"You can reopen the Popup From Notifications",
					Toast.LENGTH_LONG).show();

			// Follows the popup's completion rules for repeat modes 2 and 1 and skips entries
			// whose flag is set; in mode 0 the audio just ends.
			gMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					if (repeatCounter == 2) {
						if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
							Log.e("GridViewAds",
									"flag=="
											+ GridViewAdapterVideoNew.mGalleryModelList
													.get(
															currentSongIndex + 1)
													.getFlag()
											+ "and position=="
											+ currentSongIndex + "1");
							if (!GridViewAdapterVideoNew.mGalleryModelList.get(
									currentSongIndex + 1).getFlag()) {
								playAudiobyItsPosition(currentSongIndex + 1);
							} else {
								// With 5 entries at index 2 and entry 3 flagged, 2 < 3 so entry 4
								// plays; at index 3 with entry 4 flagged, the list wraps to 0.
								if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {
									playAudiobyItsPosition(currentSongIndex + 2);
								} else {
									playAudiobyItsPosition(0);
								}
							}
						} else {
							playAudiobyItsPosition(0);
						}
					} else if (repeatCounter == 1)
						playAudiobyItsPosition(currentSongIndex);

				}
			});

		} else {
			audioUnsupported = true;
			showNotification(1);
			Toast.makeText(getApplicationContext(),
					"Audio Format Not Supported in background for this video.",
					Toast.LENGTH_LONG).show();
			// The failed player is released here because nothing else will use it after stopSelf.
			gMediaPlayer.release();
			ConDefSer = null;
			stopSelf();
		}

	}

	/**
	 * Copies each timed-text cue from the player into subtitleText; a cue without text clears it,
	 * and a null cue is ignored.
	 */
	@SuppressLint("NewApi")
	protected void attachTimedTextListener(MediaPlayer player) {
		player.setOnTimedTextListener(new OnTimedTextListener() {
			@Override
			public void onTimedText(MediaPlayer mp, TimedText text) {
				if (text == null)
					return;
				if (text.getText() != null) {
					subtitleText.setText(text.getText());

				} else {
					subtitleText.setText("");

				}
			}
		});
	}

	/**
	 * Builds the ongoing notification that reopens the popup through StartDefaultService and makes
	 * it the foreground notification under notId.
	 */
	protected Notification startForegroundNotification(int notId) {
		Intent intent = new Intent(this, StartDefaultService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		foregroundNotification = new NotificationCompat.Builder(this)
				.setContentTitle("Video Popup Player")
				.setContentText(new File(previous_url_service4).getName())
				.setTicker("Notification!").setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(this, 5, intent, 0))
				.setOngoing(true).setAutoCancel(false)
				.setSmallIcon(R.drawable.notification).build();

		startForeground(notId, foregroundNotification);
		return foregroundNotification;
	}

	/**
	 * mHandler drives mUpdateTimeTask and mHandler1 the 20-second hide timer. Both are bound to
	 * the main looper, because the service is constructed on the main thread, so their tasks may
	 * touch views.
	 */
	private Handler mHandler = new Handler();
	private Handler mHandler1 = new Handler();

	/**
	 * Lists subtitleTrackNames as single choices and converts between list positions and player
	 * track indices with subtitleTrackCount - 1. Example: tracks video, audio, text, text give an
	 * offset of 1, so track 2 is list entry 1 and choosing entry 2 selects track 3. Entry 0,
	 * Disable, only hides subtitleText and leaves the track selected.
	 */
	protected void showSubtitleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setTitle("Subtitle track");

		String[] trackNameList = new String[subtitleTrackNames.size()];
		subtitleTrackNames.toArray(trackNameList);
		builder.setSingleChoiceItems(trackNameList, selectedSubtitleIndex
				- (subtitleTrackCount - 1),
				new AlertDialog.OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {
						selectedSubtitleIndex = (subtitleTrackCount - 1)
								+ which;
						if (which == 0) {
							subtitleText.setVisibility(View.GONE);
						} else {
							subtitleText.setVisibility(View.VISIBLE);
							infoPlayer.selectTrack(which
									+ (subtitleTrackCount - 1));
						}
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		// A service has no activity window to attach a dialog to, so the dialog gets a system
		// alert window type.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * selectedSubtitleIndex holds a player track index, not a list position; 0 means no track was
	 * chosen.
	 */
	int stateFlag = 1, selectedSubtitleIndex = 0;
	boolean hasInternalSubtitle = false;
	public boolean showSubtitle = false;
	boolean muteToggled = false;
	/**
	 * Main prepared listener, kept so the one-shot listener of the volume button can hand control
	 * back to it.
	 */
	OnPreparedListener preparedListener;
	/**
	 * Builds the overlay from pop_xml, wires every control and adds it to the window manager. wm,
	 * params and utilities must be set first: the view is added with params, the drag listener
	 * keeps a reference to that same object, and the time labels are formatted with utilities.
	 */
	public void inflateview(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myView = inflater.inflate(R.layout.pop_xml, null);

		mScaleGestureDetector = new ScaleGestureDetector(this,
				new MyScaleGestureListener());

		// parameters for layout (XML file)

		videoView = (VodView) myView.findViewById(R.id.videoView);

		progressBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
		currentPositionText = (TextView) myView
				.findViewById(R.id.mplayer_curpos);
		maxPosText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
		repeatButton = (Button) myView.findViewById(R.id.suffle_btn);
		volumeButton = (Button) myView.findViewById(R.id.popup_btn);
		playButton = (Button) myView.findViewById(R.id.play_btn);
		bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
		upLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
		forwordButton = (Button) myView.findViewById(R.id.forword_btn);
		backwordButton = (Button) myView.findViewById(R.id.backword_btn);
		videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
		subtitleView = (SubtitleView) myView.findViewById(R.id.subs_box);
		subtitleText = (TextView) myView.findViewById(R.id.SubtitleTextView);
		subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
		fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);
		progressBar.setOnSeekBarChangeListener(this);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		minimizeButton = (Button) myView.findViewById(R.id.minimize);
		crossButton = (Button) myView.findViewById(R.id.cross);
		appButton = (Button) myView.findViewById(R.id.app);

		// When called from onCreate no URI has been set yet, so these are initial labels that
		// mUpdateTimeTask later overwrites.
		long totalDuration = videoView.getDuration();
		long currentDuration = videoView.getCurrentPosition();
		currentPositionText.setText(""
				+ utilities.milliSecondsToTimer(currentDuration));
		maxPosText.setText("" + utilities.milliSecondsToTimer(totalDuration));
		fullscreenButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// A press in fullscreen shrinks the window back. Otherwise the app is brought up,
				// and the controls are disabled and dimmed until the switch completes or
				// minimizeMethod cancels it.
				if (fullscreen) {
					minimizeMethod();
				} else {

					StaaticVariable.OpenApp(ConDefSer);

					Toast.makeText(Defaultserv.this,
							getString(R.string.LandScapeToPortrait),
							Toast.LENGTH_LONG).show();

					fullscreenButton.setClickable(false);
					appButton.setClickable(false);
					minimizeButton.setClickable(false);
					backwordButton.setClickable(false);
					forwordButton.setClickable(false);
					playButton.setClickable(false);
					repeatButton.setClickable(false);
					volumeButton.setClickable(false);
					crossButton.setClickable(false);

					fullscreenButton.setAlpha(0.5f);
					appButton.setAlpha(0.5f);
					minimizeButton.setAlpha(0.5f);
					backwordButton.setAlpha(0.5f);
					forwordButton.setAlpha(0.5f);
					playButton.setAlpha(0.5f);
					repeatButton.setAlpha(0.5f);
					volumeButton.setAlpha(0.5f);
					crossButton.setAlpha(0.5f);

					monitoring = true;
					// Waits until the app comes to the foreground, then goes fullscreen
					fullscreenThread = new Thread(new Runnable() {
						public void run() {
							while (monitoring) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (!StaaticVariable.isAppIsInBackground(getApplicationContext())) {
									// View and window changes must run on the main thread, so the
									// polling thread posts them to the main looper.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										public void run() {

											fullscreen = true;
											orientationEnforcer.start();
											videoFrame.setBackgroundResource(R.color.popup_background_transparent);
											params.x = 0;
											params.y = 0;
											params.gravity = Gravity.CENTER;
											// The height fills the screen and the width follows
											// the aspect; if that is too wide, the width is
											// clamped. With a 1920 by 1080 screen, a 2.35 video
											// would be 2538 px wide, so it becomes 1920 by 817.
											params.height = screenHeight;
											params.width = (int) (params.height * videoAspect);
											if (params.width > screenWidth) {
												params.width = screenWidth;
												params.height = (int) (params.width / videoAspect);
											}
											fullscreenButton
													.setBackgroundResource(R.drawable.screen_zoomout2);
											wm.updateViewLayout(myView, params);
											videoView.setFixedVideoSize(
													params.width,
													params.height);

											fullscreenButton.setClickable(true);
											appButton.setClickable(true);
											minimizeButton.setClickable(true);
											backwordButton.setClickable(true);
											forwordButton.setClickable(true);
											playButton.setClickable(true);
											repeatButton.setClickable(true);
											volumeButton.setClickable(true);
											crossButton.setClickable(true);

											fullscreenButton.setAlpha(1.0f);
											appButton.setAlpha(1.0f);
											minimizeButton.setAlpha(1.0f);
											backwordButton.setAlpha(1.0f);
											forwordButton.setAlpha(1.0f);
											playButton.setAlpha(1.0f);
											repeatButton.setAlpha(1.0f);
											volumeButton.setAlpha(1.0f);
											crossButton.setAlpha(1.0f);
										}
									});

									// Cleared here as well, so the loop ends after a single post.
									monitoring = false;
									break;
								}
							}
						}
					});
					fullscreenThread.start();
				}
			}
		});

		// Hides the bars only if both are showing, so a timer that fires after the user has
		// already hidden them does not bring them back.
		hideControlsTask = new Runnable() {
			@Override
			public void run() {
				if (upLayout.isShown() && bottomLayout.isShown())
					togglevisibility();
			}
		};

		// 2000 means a restore: the index and subtitle flags come from the static copies saved at
		// minimize; otherwise they come from the gallery position and from settings.
		if (start_service6 == 2000) {

			currentSongIndex = savedSongIndex;
			showSubtitle = savedShowSubtitle;
			hasInternalSubtitle = savedInternalSubtitle;

		} else {
			currentSongIndex = GridViewAdapterVideoNew.currentpos;
			backgroundPlay = settings.getbackgroundplayingPopup();
			showSubtitle = settings.getSubtitle();
			hasInternalSubtitle = settings.getInternalSubtitle();
		}
		if (showSubtitle) {
			subtitleView.setVisibility(View.VISIBLE);
		} else if (hasInternalSubtitle) {
		}

		// Returning true marks the error as handled, so no completion callback follows. A
		// 1080-pixel-tall video retries the same item once; any other video skips to the next
		// item, or tears down the popup at the end of the list.
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				errorState = 2;
				if(videoHeight == 1080){
					// Cleared so that a second failure of the same item moves on to the next.
					videoHeight = 0;
					try {

						url1 = GridViewAdapterVideoNew.mGalleryModelList.get(
								currentSongIndex).url;

						Uri vidPlay = Uri.parse(url1);
						previous_url_service4 = url1;
						videoView.setVideoURI(vidPlay);

						progressBar.setProgress(0);
						progressBar.setMax(100);
						videoView.start();
						updateProgressBar();
					} catch (Exception e) {

					}
				}else{
				if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {

					try {

						url1 = GridViewAdapterVideoNew.mGalleryModelList.get(
								currentSongIndex + 1).url;
						currentSongIndex = currentSongIndex + 1;

						Uri vidPlay = Uri.parse(url1);
						previous_url_service4 = url1;
						videoView.setVideoURI(vidPlay);

						progressBar.setProgress(0);
						progressBar.setMax(100);
						videoView.start();
						updateProgressBar();
					} catch (Exception e) {

					}

				} else {
					previous_url_service4 = null;
					stopSelf();
					ConDefSer = null;
					wm.removeView(myView);
				}
				}
				return true;
			}
		});

		// Hides the bars and detaches the .srt view, then plays the next entry, skipping one whose
		// flag is set. Past the end, or when the only entry left is flagged, it wraps to entry 0.
		forwordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomLayout.setVisibility(View.GONE);
				upLayout.setVisibility(View.GONE);
				if (subtitleView != null) {
					subtitleView.setText("");
					subtitleView.setVisibility(View.GONE);
					subtitleView.setPlayer(null);
				}

				if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
						.size() - 1) {
					Log.e("GridViewAds",
							"flag=="
									+ GridViewAdapterVideoNew.mGalleryModelList
											.get(currentSongIndex + 1)
											.getFlag() + "and position=="
									+ currentSongIndex + "1");
					if (!GridViewAdapterVideoNew.mGalleryModelList.get(
							currentSongIndex + 1).getFlag()) {
						playVideobyItsPosition(currentSongIndex + 1);
					} else {

						// At index 3 of 5 with entry 4 flagged, 3 < 3 fails, so the list wraps to
						// entry 0.
						if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
								.size() - 2) {
							playVideobyItsPosition(currentSongIndex + 2);
						} else {
							Toast.makeText(Defaultserv.this,
									"First Video of Folder", Toast.LENGTH_SHORT)
									.show();
							playVideobyItsPosition(0);
						}
					}
				} else {
					Toast.makeText(Defaultserv.this, "First Video of Folder",
							Toast.LENGTH_SHORT).show();
					playVideobyItsPosition(0);
				}

			}
		});
		backwordButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomLayout.setVisibility(View.GONE);
				upLayout.setVisibility(View.GONE);
				if (subtitleView != null) {
					subtitleView.setText("");
					subtitleView.setVisibility(View.GONE);
					subtitleView.setPlayer(null);
				}


				// errorState 2 means the error listener ran after the last playVideobyItsPosition.
				// The index is reduced by one first, undoing the step its skip-ahead path makes.
				if(errorState == 2){
					currentSongIndex = currentSongIndex-1;
				}
				// At or before the first entry it wraps to the last one, or to the one before it
				// when the last is flagged.
				if (currentSongIndex <= 0) {
					Toast.makeText(Defaultserv.this, "Last Video of Folder",
							Toast.LENGTH_SHORT).show();
					if (GridViewAdapterVideoNew.mGalleryModelList.get(
							GridViewAdapterVideoNew.mGalleryModelList.size() - 1)
							.getFlag()) {
						playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
								.size() - 2);
					} else {
						playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
								.size() - 1);
					}
				} else {
					if (!GridViewAdapterVideoNew.mGalleryModelList.get(
							currentSongIndex - 1).getFlag()) {
						playVideobyItsPosition(currentSongIndex - 1);
					} else {
						// At index 1 with entry 0 flagged, it jumps to the last entry instead of
						// going to -1.
						if (currentSongIndex > 1) {
							playVideobyItsPosition(currentSongIndex - 2);
						} else {
							Toast.makeText(Defaultserv.this,
									"Last Video of Folder", Toast.LENGTH_SHORT)
									.show();
							playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
									.size() - 1);
						}
					}
				}

			}
		});
		repeatButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRepeatCounter();

				setRepeatButton();
			}
		});

		subtitleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubtitleDialog();
			}
		});
		// Uses the same next-entry rules as the forward button, without the toasts; mode 0 only
		// resets the play icon.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (repeatCounter == 2) {
					if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
							.size() - 1) {
						Log.e("GridViewAds",
								"flag=="
										+ GridViewAdapterVideoNew.mGalleryModelList
												.get(
														currentSongIndex + 1)
												.getFlag()
										+ "and position=="
										+ currentSongIndex + "1");
						if (!GridViewAdapterVideoNew.mGalleryModelList.get(
								currentSongIndex + 1).getFlag()) {
							playVideobyItsPosition(currentSongIndex + 1);
						} else {
							if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
									.size() - 2) {
								playVideobyItsPosition(currentSongIndex + 2);
							} else {
								playVideobyItsPosition(0);
							}
						}
					} else {
						playVideobyItsPosition(0);
					}
				} else if (repeatCounter == 1)
					playVideobyItsPosition(currentSongIndex);
				else {
					playButton.setBackgroundResource(R.drawable.play_1);
				}
			}
		});

		// Launches FirstScreen as a launcher-style start only when the app is reported to be in
		// the background; the new-task flag is required to start an activity from a service.
		appButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StaaticVariable.isAppIsInBackground(getApplicationContext())) {
					try {

						Intent myIntent = new Intent(Defaultserv.this,
								FirstScreen.class);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						myIntent.setAction(Intent.ACTION_MAIN);
						myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(myIntent);
					} catch (Exception e) {

					}
				}
			}
		});

		// Toggles mute by reloading the same URI at the current position, so the change takes
		// effect in the next prepare. A one-shot prepared listener repeats the .srt setup, flips
		// flag_volume because muteToggled is set, then restores preparedListener.
		volumeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				muteToggled = true;
				try {
					int curPos = videoView.getCurrentPosition();
					Uri vidPlay = Uri.parse(previous_url_service4);
					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					videoView.setVideoURI(vidPlay);
					videoView.seekTo(curPos);
					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				} catch (Exception e) {

				}
				videoView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (showSubtitle && previous_url_service4 != null) {

							if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service4))) {
								subtitleView.setVisibility(View.VISIBLE);
								subtitleView.setPlayer(mp);
								subtitleView
										.setSubSource(
												getSubtitlePath(previous_url_service4),
												"application/x-subrip");
							} else {
								subtitleView.setText("");
								subtitleView.setVisibility(View.GONE);
								subtitleView.setPlayer(mp);
								subtitleView.setSubSource(null,
										"application/x-subrip");
							}
						}

						if (muteToggled) {
							muteToggled = false;
							if (flag_volume) {
								volumeButton
										.setBackgroundResource(R.drawable.volume_icon);
								mp.setVolume(100, 100);
								flag_volume = false;
							} else {
								mp.setVolume(0, 0);
								volumeButton
										.setBackgroundResource(R.drawable.mute_blue_60);
								flag_volume = true;
							}
						} else {
							if (flag_volume) {
								mp.setVolume(0, 0);
								volumeButton
										.setBackgroundResource(R.drawable.mute_blue_60);
							} else {
								volumeButton
										.setBackgroundResource(R.drawable.volume_icon);
								mp.setVolume(100, 100);
							}
						}
						// Later prepares (another item) go to the main listener again, which sizes
						// the popup.
						videoView.setOnPreparedListener(preparedListener);
					}
				});

			}
		});
		// Toggles play and pause and shows a loaded Google interstitial on either press.
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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

		// Stops the hide timer, releases the orientation lock, saves the position, index and
		// subtitle flags into statics and sets start_service6 to 1000 for the later restore. With
		// background play the overlay goes away and the audio continues; without it a reopen
		// notification is posted and the service stops.
		minimizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mHandler1.removeCallbacks(hideControlsTask);
				try {
					if(fullscreen)
						orientationEnforcer.stop();

					pos5 = videoView.getCurrentPosition();
					start_service6 = 1000;

					savedSongIndex = currentSongIndex;
					savedShowSubtitle = showSubtitle;
					savedInternalSubtitle = hasInternalSubtitle;

					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					if (backgroundPlay) {
						wm.removeView(myView);
						playAudioInBackground();
					} else {
						Toast.makeText(getApplicationContext(),
								"You can reopen the Popup From Notifications",
								Toast.LENGTH_LONG).show();
						showNotification(1);
						wm.removeView(myView);
						ConDefSer = null;
						stopSelf();
					}

				} catch (Exception e) {

				}

			}
		});
		// Closes the popup for good: clears the URL, updates two GalleryActivityNew statics,
		// removes the overlay, shows a loaded Facebook interstitial and stops.
		crossButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler1.removeCallbacks(hideControlsTask);
				try {
					if(fullscreen)
						orientationEnforcer.stop();

						if (subtitleView != null) {
							subtitleView.setPlayer(null);
						}

						previous_url_service4 = null;
						GalleryActivityNew.flag_check_popup1 = 1;
						GalleryActivityNew.counter = GalleryActivityNew.counter - 1;
						wm.removeView(myView);
						ConDefSer = null;
						showFBInterstitial();

						stopSelf();

				} catch (Exception e) {
				}

			}
		});

		// Feeds each event to the pinch and tap detectors, then drags the window by the finger's
		// raw offset from where it went down.
		myView.setOnTouchListener(new View.OnTouchListener() {
			// This is the same object as params, so drags and the resize code edit one shared
			// LayoutParams.
			WindowManager.LayoutParams layoutParams = params;

			double x, y;
			double pressedX, pressedY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mScaleGestureDetector.onTouchEvent(event);
				mGestureDetector.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = layoutParams.x;
					y = layoutParams.y;
					pressedX = event.getRawX();
					pressedY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					layoutParams.x = (int) (x + (event.getRawX() - pressedX));
					layoutParams.y = (int) (y + (event.getRawY() - pressedY));
					// With CENTER gravity, x and y are offsets from the screen center, so clamping
					// to half a side keeps the window's center on screen. Fullscreen uses the
					// landscape sizes and the popup uses them swapped: for a 1920 by 1080 pair, y
					// stays within ±960 and x within ±540.
					if (fullscreen) {

						if (layoutParams.y > screenHeight / 2) {
							layoutParams.y = screenHeight / 2;
						}

						if (layoutParams.y < (-screenHeight / 2)) {
							layoutParams.y = -screenHeight / 2;
						}
						if (layoutParams.x > screenWidth / 2) {
							layoutParams.x = screenWidth / 2;
						}
						if (layoutParams.x < (-screenWidth / 2)) {
							layoutParams.x = -screenWidth / 2;
						}

					} else {
						if (layoutParams.y > screenWidth / 2) {
							layoutParams.y = screenWidth / 2;
						}

						if (layoutParams.y < (-screenWidth / 2)) {
							layoutParams.y = -screenWidth / 2;
						}

						if (layoutParams.x > screenHeight / 2) {
							layoutParams.x = screenHeight / 2;
						}
						if (layoutParams.x < (-screenHeight / 2)) {
							layoutParams.x = -screenHeight / 2;
						}

					}

					wm.updateViewLayout(myView, layoutParams);
					break;

				case MotionEvent.ACTION_UP:

					break;
				default:
					break;
				}
				// Returning false lets the view's own touch handling run after this listener.
				return false;
			}

		});

		// A BadTokenException, raised when the overlay window cannot be added, is ignored and the
		// popup does not appear.
		try {
			wm.addView(myView, params);
		} catch (android.view.WindowManager.BadTokenException e) {
		}
	}

	/**
	 * From fullscreen it returns the window to popup size. Otherwise it enables the controls again
	 * and stops fullscreenThread, which cancels a fullscreen switch still waiting for the app.
	 */
	@SuppressLint("NewApi")
	public void minimizeMethod() {
		if (fullscreen) { // If currently in fullscreen going to minimized

			fullscreen = false;
			orientationEnforcer.stop();
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);

			// A video taller than it is wide uses the portrait width, and the height follows from
			// the aspect: 300 px wide at aspect 0.5625 gives 533 px tall.
			if (videoHeight > videoWidth) {
				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.width = dpToPx(StaaticVariable.Portrait_Width);
				params.height = (int) (params.width / videoAspect);
				videoView.setFixedVideoSize(params.width, params.height);
				// updateViewLayout throws IllegalArgumentException when the view is not attached,
				// for example after minimize removed it; that case is ignored.
				try {
					wm.updateViewLayout(myView, params);
				} catch (IllegalArgumentException e1) {
				}
			} else {
				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.width = dpToPx(StaaticVariable.Landscape_width);
				params.height = (int) (params.width / videoAspect);
				videoView.setFixedVideoSize(params.width, params.height);
				try {
					wm.updateViewLayout(myView, params);
				} catch (IllegalArgumentException e1) {
				}
			}


		} else {

			fullscreenButton.setClickable(true);
			appButton.setClickable(true);
			minimizeButton.setClickable(true);
			backwordButton.setClickable(true);
			forwordButton.setClickable(true);
			playButton.setClickable(true);
			repeatButton.setClickable(true);
			volumeButton.setClickable(true);
			crossButton.setClickable(true);

			fullscreenButton.setAlpha(1.0f);
			appButton.setAlpha(1.0f);
			minimizeButton.setAlpha(1.0f);
			backwordButton.setAlpha(1.0f);
			forwordButton.setAlpha(1.0f);
			playButton.setAlpha(1.0f);
			repeatButton.setAlpha(1.0f);
			volumeButton.setAlpha(1.0f);
			crossButton.setAlpha(1.0f);

			if (fullscreenThread != null && fullscreenThread.isAlive()) {
				monitoring = false;
			}
		}
	}

	/**
	 * Adds 0.5 before truncating, which rounds to the nearest pixel: 201 dp at density 1.5 is
	 * 301.5, plus 0.5 gives 302.
	 */
	public int dpToPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Compares the default display's current width and height; equal sides give
	 * ORIENTATION_SQUARE.
	 */
	public int getScreenOrientation() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		if (display.getWidth() == display.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (display.getWidth() < display.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	/**
	 * Started-only service: returning null lets no client bind.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Sets up the ads, screen sizes, Utilities and overlay LayoutParams before inflateview, which
	 * needs them, then the home watcher, orientation lock, gestures, foreground state and call
	 * listener.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		utilities = new Utilities();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		settings = AppSettings.getSettings(this);

		loadFBInterstitialAd();
		mInterstitialAd = showAdmobFullAd();
		loadAdmobAd();
		// screenWidth ends up as the landscape width in either orientation, because in portrait
		// the display's width and height are swapped into it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		} else {
			screenHeight = windowManager.getDefaultDisplay().getWidth();
			screenWidth = windowManager.getDefaultDisplay().getHeight();
		}
		ConDefSer = this;

		// TYPE_PHONE lets the window float above other apps, FLAG_NOT_FOCUSABLE leaves key input
		// to the app below, and FLAG_LAYOUT_NO_LIMITS allows the window to extend past the screen
		// edges.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		inflateview();


		startHomeWatcher();

		orientationEnforcer = new ScreenOrientationEnforcer(this);

		// Created after inflateview; the touch listener reads it only when an event arrives.
		mGestureDetector = new GestureDetector(this,
				new MySimpleOnGestureListener());

		// On API 14 and later the service goes foreground at once under id 300 with just a title,
		// before any file is known.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Notification notification = new NotificationCompat.Builder(
					getApplicationContext())
					.setSmallIcon(R.drawable.notification)
					.setContentTitle("Video Popup Player").build();

			notification.flags |= android.app.Notification.FLAG_ONGOING_EVENT;
			startForeground(300, notification);
		}
		phoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				// A ringing or off-hook call pauses whichever player is active, depending on
				// whether the popup is minimized. When the call returns to idle, that player is
				// started again if the call paused it.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					if (start_service6 == 1000) {

						// gMediaPlayer is used only when background audio started without a format
						// failure.
						if ((audioUnsupported != null && !audioUnsupported)) {

							if (gMediaPlayer != null && gMediaPlayer.isPlaying()) {
								pausedByCall = true;
								gMediaPlayer.pause();
							}
						}
					} else {
						if (videoView != null && videoView.isPlaying()) {
							pausedByCall = true;
							videoView.pause();
							playButton
									.setBackgroundResource(R.drawable.play_1);
						}
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
					pausedByCall = false;
					if (start_service6 != 1000) {
						videoView.start();
						playButton.setBackgroundResource(R.drawable.pause_1);
					} else {
						if ((audioUnsupported != null && !audioUnsupported)) {
							if (gMediaPlayer != null) {
								gMediaPlayer.start();
							}
						}
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					if (start_service6 == 1000) {
						if ((audioUnsupported != null && !audioUnsupported)) {

							if (gMediaPlayer != null && gMediaPlayer.isPlaying()) {
								pausedByCall = true;
								gMediaPlayer.pause();
							}
						}
					} else {
						if (videoView != null && videoView.isPlaying()) {
							pausedByCall = true;
							playButton
									.setBackgroundResource(R.drawable.play_1);
							videoView.pause();
						}
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// Registered here and unregistered in onDestroy with LISTEN_NONE.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
			manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Copies taken by the minimize button that carry over into a new service instance; inflateview
	 * reads them when start_service6 is 2000.
	 */
	static int savedSongIndex = 0;
	static boolean savedInternalSubtitle = false;
	static boolean savedShowSubtitle = false;
	/**
	 * Set when background audio fails. onStartCommand then skips the audio handover, and on a
	 * restore it reloads backgroundPlay from settings and clears this flag.
	 */
	static Boolean audioUnsupported = false;

	/**
	 * Stops home watching, call listening and progress updates; removeCallbacks drops every
	 * pending post of mUpdateTimeTask.
	 */
	@Override
	public void onDestroy() {
		if (homeWatcher != null)
			homeWatcher.stopWatch();
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
			manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		mHandler.removeCallbacks(mUpdateTimeTask);

		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Builds the subtitle track list on the first info event of each player, so later events
		// keep the user's track choice. Audio and video tracks counted before a text track, and any
		// other track ahead of the first one, shift its list position, so index i maps to entry
		// i - (subtitleTrackCount - 1). The first text track found is selected automatically.
		if (hasInternalSubtitle && mp != infoPlayer) {
			// Recorded first, so later info events from the same player skip the rebuild.
			infoPlayer = mp;
			TrackInfo[] tracks = mp.getTrackInfo();

			if (!subtitleTrackNames.isEmpty()) {
				subtitleTrackNames.clear();
			}
			selectedSubtitleIndex = 0;
			subtitleTrackNames.add(0, "Disable");
			subtitleTrackCount = 0;
			boolean firstSubs = true;
			for (int i = 0; i < tracks.length; i++) {
				if (tracks[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					subtitleTrackCount++;
				}
				if (tracks[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
					if (firstSubs) {
						subtitleTrackCount++;
					}
				}

				if (tracks[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
					if (firstSubs) {
						subtitleTrackCount++;
					}
				}
				if (tracks[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					// The insert position comes from the offset counted so far: with video and
					// audio before it, track 2 lands at list position 1 as Track 1.
					subtitleTrackNames.add(i - (subtitleTrackCount - 1),
							"Track " + (i - (subtitleTrackCount - 1))
									+ " - [" + tracks[i].getLanguage()
									+ "]");
					if (firstSubs) {
						mp.selectTrack(i); // i shows index
						selectedSubtitleIndex = i;
						firstSubs = false;
					}
				}
				if (tracks[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
					if (firstSubs) {
						subtitleTrackCount++;
					}
				}
				if (tracks[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {

					subtitleTrackCount++;

				}

			}
			// The subtitle button and text show only when a track was selected automatically.
			if (selectedSubtitleIndex != 0) {
				subtitleText.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			} else {
				subtitleText.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
			}
		}
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	/**
	 * Prepares playback for each start request: a restore (start_service6 2000) resumes the saved
	 * URL at pos5, and any other start loads the gallery or main-player URL. Both paths take over
	 * from a background audio player first if one is running, then install the info and prepared
	 * listeners.
	 */
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mode = intent.getStringExtra("mode");
		// Hide the subtitles
		if (subtitleView != null) {
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
			subtitleView.setPlayer(null);
		}
		try {
			// The bars hide on their own 20 seconds after each start request unless a tap restarts
			// the timer.
			mHandler1.postDelayed(hideControlsTask, 20000);
		} catch (Exception e) {
		}
		// A video paused by a call resumes when the service is started again.
		if (pausedByCall) {
			videoView.start();
			playButton.setBackgroundResource(R.drawable.pause_1);
		}

		if (start_service6 == 2000) {
			if (backgroundPlay) {
				try {
					wm.addView(myView, params);
				} catch (android.view.WindowManager.BadTokenException e) {
				}
				// Takes the audio position so the video continues where the sound left off, then
				// releases the audio player; mute is reset to sound on.
				pos5 = gMediaPlayer.getCurrentPosition();
				gMediaPlayer.stop();
				gMediaPlayer.release();

				if (flag_volume) {
					volumeButton.setBackgroundResource(R.drawable.volume_icon);
					flag_volume = false;
				}

				if (fullscreen) {
					minimizeMethod();
				}

			}

			try {
				videoView.setVideoURI(Uri.parse(previous_url_service4));

				videoView.seekTo(pos5);
				playButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();

				updateProgressBar();
			} catch (Exception e) {

			}

		} else {
			currentSongIndex = GridViewAdapterVideoNew.currentpos;
			if (audioUnsupported != null && !audioUnsupported) {

				// A new start while minimized with background audio puts the overlay back and ends
				// the audio player.
				if (backgroundPlay && start_service6 == 1000) {
					wm.addView(myView, params);
					pos5 = gMediaPlayer.getCurrentPosition();
					gMediaPlayer.stop();
					gMediaPlayer.release();
				}
			}
			// The intent must carry a mode extra: popup plays GalleryActivityNew.videourl, and any
			// other value takes MainActivity.url and its repeat mode.
			if (mode
					.equals("popup")) {

				videoUrl = GalleryActivityNew.videourl;
				previous_url_service4 = videoUrl;
				videoView.setVideoURI(Uri.parse(videoUrl));

			} else {
				videoUrl = MainActivity.url;
				previous_url_service4 = videoUrl;
				repeatCounter = intent.getIntExtra("repeatCounter", 0);
				videoView.setVideoURI(Uri.parse(videoUrl));
			}
		}
		// A restore and a background-audio return both set start_service6 to 3, marking the
		// handover as done.
		if(start_service6 == 2000){
			if(audioUnsupported != null && audioUnsupported){
				backgroundPlay = settings.getbackgroundplayingPopup();
				audioUnsupported = false;
			}
			start_service6 = 3;
		}else {
		if ( backgroundPlay && start_service6 == 1000) {
			start_service6 = 3;
		}

			if (mode
					.equals("popup")) {
				videoView.start();
				progressBar.setProgress(0);
				progressBar.setMax(100);
				updateProgressBar();
			} else {
				// Outside popup mode, the popup continues from the main player's current position.
				videoView.seekTo(MainActivity.mVodView.getCurrentPosition());
				videoView.start();
				progressBar.setProgress(0);
				progressBar.setMax(100);
				updateProgressBar();
			}
		}

		// The info listener is attached only on API 17 and later.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(this);
		}

		// Runs on each prepare except a mute toggle: it attaches the embedded-subtitle listener
		// and the .srt sidecar when enabled, then sizes the window to the video before showing the
		// bars.
		videoView.setOnPreparedListener(preparedListener = new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				if (hasInternalSubtitle) {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						attachTimedTextListener(player);
					}
				}
				if (showSubtitle
						&& previous_url_service4 != null) {

					if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service4))) {
						subtitleView.setVisibility(View.VISIBLE);
						subtitleView.setPlayer(player);
						subtitleView.setSubSource(
								getSubtitlePath(previous_url_service4),
								"application/x-subrip");
					} else {
						subtitleView.setText("");
						subtitleView.setVisibility(View.GONE);
						subtitleView.setPlayer(player);
						subtitleView.setSubSource(null,
								"application/x-subrip");
					}
				}
				videoHeight = player.getVideoHeight();
				videoWidth = player.getVideoWidth();
				// Width over height, so 1280 by 720 gives 1.778; the window height is the chosen
				// width divided by this.
				videoAspect = (float) videoWidth / videoHeight;
				if (fullscreen) {
					params.x = 0;
					params.y = 0;
					params.gravity = Gravity.CENTER;
					params.height = screenHeight;
					params.width = (int) (params.height * videoAspect);
					if (params.width > screenWidth) {
						params.width = screenWidth;
						params.height = (int) (params.width / videoAspect);
					}
					videoView.setFixedVideoSize(params.width, params.height);
					fullscreenButton
							.setBackgroundResource(R.drawable.screen_zoomout2);
					wm.updateViewLayout(myView, params);
				}

				else {

					// A portrait video uses the portrait popup width; if that is 300 px, a 720 by
					// 1280 video gets 300 / 0.5625 = 533 px of height.
					if (videoHeight > videoWidth) {

						params.width = dpToPx(StaaticVariable.Portrait_Width);
						params.height = (int) (params.width / videoAspect);
						videoView.setFixedVideoSize(params.width, params.height);
						wm.updateViewLayout(myView, params);
					} else {
						params.width = dpToPx(StaaticVariable.Landscape_width);
						params.height = (int) (params.width / videoAspect);
						videoView.setFixedVideoSize(params.width, params.height);
						wm.updateViewLayout(myView, params);
					}
				}

				// The mute state kept in flag_volume is applied to each new prepare.
				if (flag_volume) {
					player.setVolume(0, 0);
					volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
				} else {
					volumeButton.setBackgroundResource(R.drawable.volume_icon);
					player.setVolume(100, 100);
				}
				bottomLayout.setVisibility(View.VISIBLE);
				upLayout.setVisibility(View.VISIBLE);

			}

		});
		setRepeatButton();
		return START_NOT_STICKY;
	}

	/**
	 * Stops the label and bar refreshes while the thumb is being dragged, so they do not move it
	 * back.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * Converts the released bar value into a position with utilities.progressToTimer, seeks there
	 * and restarts the refresh.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = videoView.getDuration();
		int currentPosition = utilities.progressToTimer(seekBar.getProgress(),
				totalDuration);
		videoView.seekTo(currentPosition);
		updateProgressBar();
	}

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * isShown also requires the parents to be visible; if only one bar is showing, both are made
	 * visible.
	 */
	public void togglevisibility() {
		if (upLayout.isShown() && bottomLayout.isShown()) {
			upLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			upLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			upLayout.invalidate();
			bottomLayout.invalidate();
		}
	}

	/**
	 * Posts the first refresh 100 ms later; the task then reposts itself.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Formats times and converts between positions and bar values; created in onCreate before
	 * inflateview uses it.
	 */
	Utilities utilities;

	/**
	 * 2 after the error listener runs, and 1 again after playVideobyItsPosition; the backward
	 * button reads it.
	 */
	int errorState = 1;

	/**
	 * This refreshes the time labels and the bar every 100 ms and reposts itself. It stops when
	 * the seek bar is touched and when the service is destroyed.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();
			maxPosText.setText("" + utilities.milliSecondsToTimer(totalDuration));
			currentPositionText.setText(""
					+ utilities.milliSecondsToTimer(currentDuration));
			int progress = utilities.getProgressPercentage(currentDuration,
					totalDuration);
			progressBar.setProgress(progress); // RefReshing the timer
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Grows or shrinks the popup with a pinch. mW and mH start from the video view's size and are
	 * multiplied by each event's factor, which is relative to the previous event, so the size
	 * accumulates; being ints, they truncate at each step, so 600 times 1.05 gives 630.
	 */
	private class MyScaleGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener {

		private int mW;
		private int mH;

		public boolean onScaleBegin(ScaleGestureDetector detector) {

			videoFrame.setBackgroundResource(R.color.popup_background_transparent);

			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);
			mW = videoView.getWidth();
			mH = videoView.getHeight();
			return true;
		}

		public boolean onScale(ScaleGestureDetector detector) {

			mW *= detector.getScaleFactor();
			mH *= detector.getScaleFactor();

			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);

			// A new size is applied only while the width is above the minimum popup width for the
			// video's shape and the height stays under screenWidth.
			if (videoHeight > videoWidth) {
				if (mW > dpToPx(StaaticVariable.Portrait_Width) && mH < screenWidth) {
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
				if (mW > dpToPx(StaaticVariable.Landscape_width) && mH < screenWidth) {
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

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}


	private GestureDetector mGestureDetector;

	/**
	 * Single taps toggle the bars and restart the 20-second hide timer; double taps keep the
	 * default behaviour.
	 */
	private class MySimpleOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return super.onDoubleTapEvent(event);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			mHandler1.removeCallbacks(hideControlsTask);
			mHandler1.postDelayed(hideControlsTask, 20000);
			togglevisibility();
			return true;
		}

	}
}
