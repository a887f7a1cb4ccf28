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
import android.media.AudioManager;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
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
import com.dorsalia.inputgallary.gallery.config.InputLibraryConfig;
import com.dorsalia.player.MainActivity;
import com.dorsalia.player.ScreenOrientationEnforcer;
import com.dorsalia.player.VodView;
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
 * The popup player, drawn over other apps as a TYPE_PHONE overlay window. start_service2 is its
 * launch state: 0 at first, 300 while minimized, 400 when reopened from the notification, and 3
 * once that reopen was handled. The play list and the starting index come from static fields of
 * GridViewAdapterVideoNew, which every skip reads again.
 */
public class serv2 extends Service implements OnInfoListener,
		OnSeekBarChangeListener {
	int displayMode = 1;
	/**
	 * Used as the notification id and as the request code of the reopen PendingIntent in
	 * showNotification. It differs from the foreground ids 22 and 500, so that notification stays
	 * separate.
	 */
	protected int notificationId = 2;
	/**
	 * These static copies outlive the service instance, so a reopen after stopSelf can read back
	 * the subtitle flags saved at minimize time.
	 */
	static boolean savedInternalSubtitle = false;
	static boolean savedSubtitleEnabled = false;
	public static AppSettings settings;
	ScreenOrientationEnforcer orientationEnforcer;
	@SuppressWarnings("deprecation")
	int screenWidth, screenHeight;
	@SuppressWarnings("deprecation")
	private static int aux1 = 0;
	/**
	 * The file playing now, shared with the notifications and the mute reload. It is set to null
	 * when the popup closes or the last item fails.
	 */
	public static String previous_url_service2;
	static int savedSongIndex = 0;
	/**
	 * Playback position in ms saved at minimize. onStartCommand resumes from it on reopen and then
	 * sets it back to 0.
	 */
	public static int pos = 0;
	private AudioManager mAudioManager;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	private ScaleGestureDetector mScaleGestureDetector;
	private View myView;
	private WindowManager wm;
	private WindowManager.LayoutParams params;
	public static int start_service2 = 0;
	/**
	 * True means muted. Every prepare and every background audio start reads it again.
	 */
	public boolean flag_volume;
	private Intent intent;
	private GestureDetector mGestureDetector;
	Runnable hideControlsTask;
	/**
	 * This service while the popup exists, and null after it closes. OpenApp starts the launcher
	 * screen from it.
	 */
	public static Context ConServ2;
	/**
	 * Static, and set on each prepare. onError reads videoHeight to decide on one retry, and the
	 * scale and minimize code compare the two to pick the portrait or landscape preset.
	 */
	public static int videoWidth, videoHeight;
	public boolean Flag_show;
	Thread progressThread;
	PhoneStateListener phoneStateListener;
	/**
	 * Set only when a call paused playback, so the end of a call resumes nothing that the user
	 * paused.
	 */
	boolean pausedByCall = false;

	HomeWatcher mHomeWatcher;
	/**
	 * Width divided by height of the current video, set on each prepare.
	 */
	float aspectRatio;
	Button galleryButton, forwardButton, backwardButton, repeatButton,
			muteButton, playButton, minimizeButton, crossButton,
			fullscreenButton,subtitleButton;
	MediaPlayer audioPlayer;
	// UI elements
	RelativeLayout videoFrame,topLayout;
	LinearLayout bottomLayout;
	SeekBar progressSeekBar;
	TextView currentPositionText, durationTextView, subtitleTextView;
	VodView vodView;
	private InterstitialAd interstitialAdFB;

	Utilities timeUtils;
	InputLibraryConfig libraryConfig;
	/**
	 * How many tracks come ahead of the first timed-text track, as counted in onInfo. List
	 * position p stands for track index p + offset - 1.
	 */
	int subtitleTrackOffset = 0;
	/**
	 * Runs on the main thread through mHandler and posts itself again every 100 ms, so it keeps
	 * running until onDestroy or onStartTrackingTouch removes it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			long totalDuration = vodView.getDuration();
			long currentDuration = vodView.getCurrentPosition();
			durationTextView.setText("" + timeUtils.milliSecondsToTimer(
					totalDuration));
			currentPositionText.setText(""
					+ timeUtils.milliSecondsToTimer(currentDuration));
			int progress = timeUtils.getProgressPercentage(
					currentDuration, totalDuration);
			progressSeekBar.setProgress(progress);
			mHandler.postDelayed(this, 100);
		}
	};
	/**
	 * "popup" when started from the gallery. Any other value means the main player, whose file and
	 * position are taken over.
	 */
	String launchMode = "";
	ArrayList<String> subtitleTrackNames = new ArrayList<String>();
	Boolean progressThreadRunning = true;
	/**
	 * When true, minimize keeps the file playing as audio and the service running. Otherwise
	 * minimize stops the service and leaves a notification.
	 */
	boolean backgroundPlayback = false;
	SubtitleView subtitleView;
	protected boolean playbackFlag = false;
	private int currentSongIndex = 0;
	private boolean isShuffle = false;
	private String url1 = "";

	// 0 = stop after current, 1 = repeat current, 2 = loop list
	private void changeRepeatCounter() {
		// Cycles 0 → 1 → 2 → 0. Any value outside this range stays as it is and never advances.
		if (repeatMode == 0) {
			repeatMode = 1;
		} else if (repeatMode == 1) {
			repeatMode = 2;
		} else if (repeatMode == 2) {
			repeatMode = 0;
		}
		

		Log.e("DefaultServ", "repeatCounter==" + repeatMode);
	}

	/**
	 * Scans all running services by class name. getRunningServices only reports the caller's own
	 * services on newer Android versions, which is enough for this check.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass, Context ctx) {
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * mInterstitialAd must already be built by showAdmobFullAd; onCreate does that right before
	 * the first load.
	 */
	private void loadAdmobAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Creates a new ad object on each call. The listener loads the next ad after each dismissal,
	 * so one can be ready for the next close.
	 */
	private void loadFBInterstitialAd() {
		interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
		interstitialAdFB.setAdListener(new InterstitialAdListener() {

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError error) {
				Log.e("abc", "bu" + error.getErrorCode() + error.getErrorMessage() );

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				interstitialAdFB.loadAd();

			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		// Loading runs in the background, and showFBInterstitial shows the ad only if it has
		// finished by then.
		interstitialAdFB.loadAd();
	}

	private void startHomeWatcher() {
		// Registered on this service and unregistered in onDestroy.
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				// While minimized (300) there is no overlay to shrink, so the home key is ignored.
				if (start_service2 != 300)
					minimizeMethod();

			}

			@Override
			public void onHomeLongPressed() {
			}
		});
		mHomeWatcher.startWatch();
	}

	// Initiates the audio playback while in background
	private void playAudiobyItsPosition(int audioClicked) {
		// The index must be valid for the shared gallery list; an out-of-range value throws before
		// any state is changed.
		url1 = GridViewAdapterVideoNew.mGalleryModelList.get(audioClicked).url;
		currentSongIndex = audioClicked;
		previous_url_service2 = url1;
		try {
			// reset lets the same MediaPlayer take the next file. prepare is synchronous, so the
			// main thread waits until the file is opened.
			audioPlayer.reset();
			audioPlayer.setDataSource(previous_url_service2);
			audioPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// start() runs even if prepare failed; isPlaying() is then false, and that leads to the
		// fallback path.
		audioPlayer.start();
		if (audioPlayer.isPlaying()) {
			try {
				if (flag_volume)
					audioPlayer.setVolume(0f, 0f);
			} catch (Exception e) {}
			// Posted again for every item, so the notification names the file now playing.
			startForegroundNotification(22);
		} else {
			// audioFallback tells the phone listener and the reopen path that no background audio
			// player is active.
			audioFallback = true;
			showNotification(1);
			Toast.makeText(getApplicationContext(),
					"Audio Format Not Supported in background for this video.",
					Toast.LENGTH_LONG).show();
			serv2.ConServ2 = null;
			stopSelf();
		}

	}

	/**
	 * Plays the gallery item at videoClicked in the popup. Any exception is swallowed, so an index
	 * out of range changes nothing but playbackErrorState.
	 */
	private void playVideobyItsPosition(int videoClicked) {

		// Playing an item clears the error state, so only the next previous press steps back.
		playbackErrorState = 1;
		try{
			url1 = GridViewAdapterVideoNew.mGalleryModelList.get(videoClicked).url;
			currentSongIndex = videoClicked;
			previous_url_service2 = url1;
			// Once this file is ready, the prepared listener sizes the popup and reapplies the
			// mute state.
			vodView.setVideoURI(Uri.parse(url1));
			progressSeekBar.setProgress(0);
			progressSeekBar.setMax(100);
			vodView.start();
			updateProgressBar();
			playButton.setBackgroundResource(R.drawable.pause_1);
		}catch(Exception e){

		}
	}

	/**
	 * Must run after each repeatMode change, since the button image is not tied to the field.
	 */
	private void setRepeatButton() { 

		if (repeatMode == 0)
		{
			repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
		} else if (repeatMode == 1) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
		} else if (repeatMode == 2) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
		}
	}

	/**
	 * Only builds and configures the ad. loadAdmobAd loads it and showAdmobInterstitial shows it.
	 */
	private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
		com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
				// Loads the next ad as soon as one is closed.
				loadAdmobAd();
			}

			@Override
			public void onAdOpened() {
			}
		});
		return interstitial;
	}

	private void showAdmobInterstitial() {
		// Shows the ad only once it has loaded; otherwise the call does nothing.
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
	 * Posts the reopen notification under notificationId. A tap starts StartService2, which sets
	 * start_service2 to 400 and starts this service again.
	 */
	protected Notification showNotification(int id) {

		// previous_url_service2 must be non-null here, because its file name goes into the text.
		Intent intent = new Intent(this, StartService2.class);
		// Instantiate the builder and set notification elements:
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle("Video Popup Player")
				.setContentText(new File(previous_url_service2).getName())
				.setTicker("Notification!")
				.setWhen(System.currentTimeMillis())
				.setContentIntent(
						PendingIntent.getActivity(this, notificationId, intent,
								PendingIntent.FLAG_UPDATE_CURRENT))
				.setOngoing(true)
				.setAutoCancel(false).setSmallIcon(R.drawable.notification);
		// Build the notification:
		currentNotification = builder.build();
		// Adding FLAG_AUTO_CANCEL conflicts with setAutoCancel(false) on the builder; the OR of
		// flags keeps both set.
		currentNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// notify with the same id replaces an earlier reopen notification instead of adding a new
		// one.
		notificationManager.notify(notificationId, currentNotification);
		return currentNotification;
	}

	protected String getSubtitlePath(String path) {
		String subtitle = null;
		// Replaces the last extension with .srt. Example: /a/b.mp4 becomes /a/b.srt. A path with
		// no dot gives index -1, and substring then throws.
		int lastDotIndex = path.lastIndexOf(".");
		subtitle = path.substring(0, lastDotIndex) + ".srt";
		return subtitle;
	}

	/**
	 * Continues the minimized video as audio only, from pos. A new MediaPlayer is made on every
	 * minimize, and the reopen path releases it.
	 */
	protected void startAudioPlayback() {
		audioPlayer = new MediaPlayer();
		try {
			audioPlayer.setDataSource(previous_url_service2);
			audioPlayer.prepare();
			// Resumes audio from the video position saved at minimize time.
			audioPlayer.seekTo(pos);
			audioPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
		// isPlaying is false both for a format the player can't play and for a failed prepare, so
		// both cases take the fallback below.
		if (audioPlayer.isPlaying()) {

			try {if (flag_volume)
				audioPlayer.setVolume(0f, 0f);
				// If the video was paused when minimized, the audio is prepared and positioned but
				// left paused.
				if(!vodView.isPlaying())
					audioPlayer.pause();
			} catch (Exception e) {}
			// Create Ongoing Notification for foreground service operation
			startForegroundNotification(22);
			Toast.makeText(getApplicationContext(),
					"You can reopen the Popup From Notifications",
					Toast.LENGTH_LONG).show();

			// Set only when the audio started. The loop and repeat rules match those of the
			// popup's completion listener.
			audioPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					// List loop skips the next entry when its flag is set, and wraps to 0 at the
					// end. Repeat mode 0 simply stops.
					if (serv2.repeatMode == 2) {

						if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1)) {
							Log.e("GridViewAds","flag=="+GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag()+"and position=="+currentSongIndex+"1");
							// Only one flagged entry in a row is skipped; two flagged entries in a
							// row would still be played.
							if(!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag())
								playAudiobyItsPosition(currentSongIndex + 1);
							else if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 2))
								playAudiobyItsPosition(currentSongIndex + 2);
							else
								playAudiobyItsPosition(0);
						} else {
							playAudiobyItsPosition(0);
						}

					} else if (serv2.repeatMode == 1) {
						// repeat one song
						playAudiobyItsPosition(currentSongIndex);
					}

				}

			});

		} else {
			audioFallback = true;

			showNotification(1);
			Toast.makeText(getApplicationContext(),
					"Audio Format Not Supported in background for this video.",
					Toast.LENGTH_LONG).show();
			audioPlayer.release();
			serv2.ConServ2 = null;
			stopSelf();
		}
	}

	/**
	 * Static, so the mode carries over to the next start of the service. Only a main-player launch
	 * overrides it, with its repeatCounter extra.
	 */
	static int repeatMode;
	/**
	 * The player whose tracks last filled subtitleTrackNames; the dialog selects tracks on it.
	 */
	MediaPlayer trackPlayer;

	/**
	 * Shows the player's timed-text cues in subtitleTextView. A cue with no text clears the view,
	 * and a null cue is ignored.
	 */
	@SuppressLint("NewApi")
	protected void setupTimedText(MediaPlayer vp) {
		
		
		vp.setOnTimedTextListener(new OnTimedTextListener() {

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

	/**
	 * Makes the service foreground with a notification that reopens the popup through
	 * StartService2; callers pass 22.
	 */
	protected Notification startForegroundNotification(int id) {
		Intent backintent = new Intent(serv2.this, StartService2.class);
		// NEW_TASK is needed to start an activity from a service context.
		backintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Instantiate the builder and set notification elements:
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle("Video Popup Player")
				.setContentText(new File(previous_url_service2).getName())
				.setTicker("Notification!")
				.setWhen(System.currentTimeMillis())
				.setContentIntent(
						PendingIntent.getActivity(this, 5, backintent, 0))
				.setOngoing(true)
				.setAutoCancel(false).setSmallIcon(R.drawable.notification);
		// Build the notification:
		currentNotification = builder.build();

		startForeground(id, currentNotification);
		return currentNotification;
	}


	/**
	 * Lists subtitleTrackNames, with entry 0 as "Disable"; choosing any other entry selects its
	 * track on trackPlayer.
	 */
	@SuppressLint("InlinedApi")
	protected void showSubtitleDialog() {
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		popupBuilder.setTitle("Subtitle track");
		String[] subtitleArray = new String[subtitleTrackNames.size()];
		subtitleTrackNames.toArray(subtitleArray);
		// The checked item is the raw track index minus (offset - 1), which is the reverse of the
		// mapping used when the list was built in onInfo.
		popupBuilder.setSingleChoiceItems(subtitleArray, selectedSubtitleTrack
				- (subtitleTrackOffset - 1), new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which == 0 is the "Disable" entry; it only hides the text and leaves the
				// previously selected track active in the player.
				selectedSubtitleTrack = subtitleTrackOffset - 1 + which;
				if (which == 0) {
					subtitleTextView.setVisibility(View.GONE);
				} else {
					subtitleTextView.setVisibility(View.VISIBLE);
					trackPlayer.selectTrack((subtitleTrackOffset - 1)
							+ which);
				}
				dialog.dismiss();
			}
		});
		AlertDialog popupSubtitleTrack = popupBuilder.create();
		// TYPE_SYSTEM_ALERT lets a dialog be shown from a Service, which has no activity window
		// token.
		popupSubtitleTrack.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// A tap outside the dialog closes it without a choice.
		popupSubtitleTrack.setCanceledOnTouchOutside(true);
		popupSubtitleTrack.show();
	}

	/**
	 * Raw track index of the chosen timed-text track, or 0 when none was found.
	 */
	int selectedSubtitleTrack = 0;

	boolean internalSubtitleEnabled = false, subtitleEnabled = false;

	/**
	 * Rounds to the nearest pixel. Example: 150 dp at density 2.0 gives 300 px, and 250 dp at
	 * density 2.625 gives 656.
	 */
	public int dpToPx(int dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Builds the popup view, wires every control and adds the overlay window. It runs once per
	 * service instance, from onCreate.
	 */
	public void inflateview() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// No parent is given because the view goes straight into a window, so params, not a parent
		// layout, set its size.
		myView = inflater.inflate(R.layout.pop_xml, null);
		mScaleGestureDetector = new ScaleGestureDetector(this,
				new MyScaleGestureListener());

		vodView = (VodView) myView.findViewById(R.id.videoView);
		progressSeekBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
		currentPositionText = (TextView) myView
				.findViewById(R.id.mplayer_curpos);
		durationTextView = (TextView) myView.findViewById(R.id.mplayer_maxpos);
		repeatButton = (Button) myView.findViewById(R.id.suffle_btn);
		muteButton = (Button) myView.findViewById(R.id.popup_btn);
		playButton = (Button) myView.findViewById(R.id.play_btn);

		bottomLayout = (LinearLayout)myView.findViewById(R.id.bottom_layout);
		topLayout = (RelativeLayout)myView.findViewById(R.id.up_layout);
		
		
		forwardButton = (Button) myView.findViewById(R.id.forword_btn);
		backwardButton = (Button) myView.findViewById(R.id.backword_btn);
		videoFrame = (RelativeLayout) myView.findViewById(com.facebook.ads.R.id.video_frame);
		
		
		fullscreenButton = (Button) myView
				.findViewById(R.id.fullscreenplayer);
		
		subtitleView = (SubtitleView) myView.findViewById(R.id.subs_box);
		subtitleTextView = (TextView) myView
				.findViewById(R.id.SubtitleTextView);
		subtitleButton = (Button) myView
				.findViewById(R.id.subtitle_btn);
		progressSeekBar.setOnSeekBarChangeListener(serv2.this);
		progressSeekBar.setProgress(0);
		progressSeekBar.setMax(100);
		galleryButton = (Button) myView.findViewById(R.id.app);
		long totalDuration = vodView.getDuration();
		currentPositionText.setText(""
				+ timeUtils.milliSecondsToTimer(vodView
						.getCurrentPosition()));
		durationTextView.setText("" + timeUtils.milliSecondsToTimer(totalDuration));
		// These results are discarded; the screen size actually used comes from onCreate.
		wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();

		// Hides the bars only when both are shown, so a late run never brings them back.
		hideControlsTask = new Runnable() {
	        public void run() {
	            if (topLayout.isShown() && bottomLayout.isShown()) {
	                togglevisibility();
	            }
	        }
	    };
	    
	    // A reopen restores the index and subtitle flags saved at minimize time; a fresh start
	    // reads them from settings and the gallery position.
	    if(start_service2==400){
	    	currentSongIndex=savedSongIndex;
	    	subtitleEnabled = savedSubtitleEnabled;
	    	internalSubtitleEnabled = savedInternalSubtitle;
	    	
	    }
	    else{
	    	
	    	backgroundPlayback = settings.getbackgroundplayingPopup();
	    	subtitleEnabled = settings.getSubtitle();
	    	currentSongIndex = GridViewAdapterVideoNew.currentpos;
	    	internalSubtitleEnabled = settings.getInternalSubtitle();
		}
		
	    if (subtitleEnabled) {
	    	subtitleView.setVisibility(View.VISIBLE);
	    }
	    else if(internalSubtitleEnabled){
	    	
	    }
	    
	   
		
		
		
		fullscreenButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// When fullscreen, the button shrinks the popup. Otherwise it first brings the app
				// to the front, because the popup is only enlarged once the app is in the
				// foreground.
				if (fullscreenMode) {
					minimizeMethod();
				} else {
					StaaticVariable.OpenApp(ConServ2);
					

					Toast.makeText(serv2.this, getString(R.string.LandScapeToPortrait),
							Toast.LENGTH_LONG).show();
				
					// disable all controls
					fullscreenButton.setClickable(false);
					galleryButton.setClickable(false);
					minimizeButton.setClickable(false);
					backwardButton.setClickable(false);
					forwardButton.setClickable(false);
					playButton.setClickable(false);
					repeatButton.setClickable(false);
					muteButton.setClickable(false);
					crossButton.setClickable(false);
					
					// Half alpha marks the controls as off until the popup is enlarged or
					// minimizeMethod turns them back on.
					fullscreenButton.setAlpha(0.5f);
					galleryButton.setAlpha(0.5f);
					minimizeButton.setAlpha(0.5f);
					backwardButton.setAlpha(0.5f);
					forwardButton.setAlpha(0.5f);
					playButton.setAlpha(0.5f);
					repeatButton.setAlpha(0.5f);
					muteButton.setAlpha(0.5f);
					crossButton.setAlpha(0.5f);

					// The polling thread waits in 100 ms steps until the app reaches the
					// foreground, then enlarges the popup on the main thread. Clearing
					// progressThreadRunning, as minimizeMethod does, ends the wait.
					progressThreadRunning = true;
					// waits until the app is in the foreground, then enlarges the popup
					progressThread = new Thread(new Runnable() {

						@Override
						public void run() {
							while (progressThreadRunning) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(!StaaticVariable.isAppIsInBackground(getApplicationContext())){
									// Views may only be changed on the main thread, so the resize
									// is posted to the main looper.
									new Handler(Looper.getMainLooper()).post(new Runnable() {

										@Override
										public void run() {
											fullscreenMode = true;
											orientationEnforcer.start();

											videoFrame.setBackgroundResource(R.color.popup_background_transparent);
											// Set these params to make it fullscreen
											params.x = 0;
											params.y = 0;  

											params.gravity = Gravity.CENTER;  
											params.height = screenHeight;
											// The same fit as in the prepared listener: the full
											// short side first, then the long side as a cap.
											params.width = (int) (params.height * aspectRatio);

											if (params.width > screenWidth) {
												params.width = screenWidth;
												params.height = (int) (params.width / aspectRatio);
											}

											fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
											wm.updateViewLayout(myView, params);		
											vodView.setFixedVideoSize(params.width, params.height);

											fullscreenButton.setClickable(true);
											galleryButton.setClickable(true);
											minimizeButton.setClickable(true);
											backwardButton.setClickable(true);
											forwardButton.setClickable(true);
											playButton.setClickable(true);
											repeatButton.setClickable(true);
											muteButton.setClickable(true);
											crossButton.setClickable(true);
											
											fullscreenButton.setAlpha(1f);
											galleryButton.setAlpha(1f);
											minimizeButton.setAlpha(1f);
											backwardButton.setAlpha(1f);
											forwardButton.setAlpha(1f);
											playButton.setAlpha(1f);
											repeatButton.setAlpha(1f);
											muteButton.setAlpha(1f);
											crossButton.setAlpha(1f);


										}
									});
									// Cleared after the post, so the loop ends after a single
									// resize.
									progressThreadRunning = false;
									break;
								}
							}
						}
					});
					progressThread.start();

				}
			}
		});

		vodView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				playbackErrorState = 2;
				// 1080-line videos are retried once at the same index; any other error skips to
				// the next item, or stops the service at the end of the list.
				if (videoHeight == 1080) {
					// Cleared so that a second failure of the same item moves on to the next.
					videoHeight = 0;
					try{
						url1 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex).url;
						Uri uri = Uri.parse(url1);
						previous_url_service2 = url1;
						vodView.setVideoURI(uri);
						progressSeekBar.setProgress(0);
						progressSeekBar.setMax(100);

						vodView.start();
						updateProgressBar();
					}catch(Exception e){
						
					}
				} else {
					if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList
							.size() - 1)) {
						try{
							url1 = GridViewAdapterVideoNew.mGalleryModelList.get(
									currentSongIndex + 1).url;
							currentSongIndex = currentSongIndex + 1;
							Uri uri = Uri.parse(url1);
							previous_url_service2 = url1;
							vodView.setVideoURI(uri);
							progressSeekBar.setProgress(0);
							progressSeekBar.setMax(100);

							vodView.start();
							updateProgressBar();
						}catch(Exception e){
							
						}
					} else {
						// A failure on the last item closes the popup and stops the service.
						previous_url_service2 = null;
						stopSelf();
						serv2.ConServ2 = null;
						wm.removeView(myView);
					}
				}
				return true;
			}
		});

		forwardButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The bars hide on each skip and come back when the prepared listener runs for the
				// next file.
				bottomLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);
				
				// Detached so the old cues stop; the prepared listener attaches the new player
				// when subtitles are on.
				if (subtitleView != null) {
					subtitleView.setText("");
					subtitleView.setVisibility(View.GONE);
					subtitleView.setPlayer(null);
				}
				
				// Goes to the next entry, skipping a flagged one once, and wraps to 0 at the end.
				// Example: with 5 items, index 3 and index 4 flagged, it wraps to 0 and shows the
				// toast.
				if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList
						.size() - 1)) {
					Log.e("GridViewAds","flag=="+GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag()+"and position=="+currentSongIndex+"1");
					
					if(!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag())
					{
						playVideobyItsPosition(currentSongIndex + 1);
					}
					else
					{
						if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList
								.size() - 2))
							playVideobyItsPosition(currentSongIndex + 2);
						else
						{
							Toast.makeText(serv2.this,
									"First Video of Folder",
									Toast.LENGTH_LONG).show();
							playVideobyItsPosition(0);
						}
					}
						
				} else {
					Toast.makeText(serv2.this,
							"First Video of Folder", Toast.LENGTH_LONG)
							.show();
					playVideobyItsPosition(0);

				}
			}
		});

		backwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);
				
				if (subtitleView != null) {
					subtitleView.setText("");
					subtitleView.setVisibility(View.GONE);
					subtitleView.setPlayer(null);
				}
				
				// After a playback error the index is stepped back by one first, so the previous
				// press lands on the intended item.
				if(playbackErrorState == 2)
					currentSongIndex = currentSongIndex-1;
				// The mirror of forward: it steps to the previous entry, skipping a flagged one
				// once, and wraps to the last entry at the start. Example: index 1 with index 0
				// flagged wraps to the last entry.
				if (currentSongIndex > 0) {
					try{
						if(!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex-1).getFlag())
						{
						playVideobyItsPosition(currentSongIndex - 1);
						}
					else
					{
						if (currentSongIndex >1)
							playVideobyItsPosition(currentSongIndex - 2);
						else
						{
							Toast.makeText(serv2.this,
									"Last Video of Folder",
									Toast.LENGTH_LONG).show();
							playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
									.size() - 1);
						}
					}
					}catch(Exception e){}
				} else {
					Toast.makeText(serv2.this,
							"Last Video of Folder", Toast.LENGTH_LONG)
							.show();
					// Wrapping to the end skips a flagged last entry; a one-item list with a flag
					// gives index -1.
					if(GridViewAdapterVideoNew.mGalleryModelList.get(GridViewAdapterVideoNew.mGalleryModelList
							.size() - 1).getFlag())
						playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
								.size() - 2);
					else
						playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
								.size() - 1);
				}
			}
		});

		repeatButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				changeRepeatCounter();
				setRepeatButton();
			}
		});

		subtitleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showSubtitleDialog();
			}
		});
		vodView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer vp) {
				// The same skip and wrap rule as the forward button, without the toast. Repeat
				// mode 0 only shows the play icon.
				if (repeatMode == 2) {

					if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList
							.size() - 1)) {
						Log.e("GridViewAds","flag=="+GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag()+"and position=="+currentSongIndex+"1");
						if(!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag())
							playVideobyItsPosition(currentSongIndex + 1);
						else if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList
								.size() - 2))
							playVideobyItsPosition(currentSongIndex + 2);
						else
							playVideobyItsPosition(0);
					} else {
						playVideobyItsPosition(0);
					}

				} else if (repeatMode == 1) {
					// repeat one song
					playVideobyItsPosition(currentSongIndex);
				} else
					playButton.setBackgroundResource(R.drawable.play_1);

			}

		});
		galleryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Below API 23 the overlay permission is granted at install. From 23 on,
				// Settings.canDrawOverlays must be true before the gallery opens.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
				intent = new Intent(serv2.this,
						GalleryActivityNew.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// These extras tell the gallery that it was opened from the popup.
				intent.putExtra("flag",
						libraryConfig
								.get_Videocount_Type());
				intent.putExtra("inputType",
						libraryConfig.get_Input_Type());
				intent.putExtra("fullscreenmode", "popumode");
				startActivity(intent);
				showAdmobInterstitial();
				}
				else if(Settings.canDrawOverlays(serv2.this)){
					intent = new Intent(serv2.this,
							GalleryActivityNew.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("flag",
							libraryConfig
									.get_Videocount_Type());
					intent.putExtra("inputType",
							libraryConfig.get_Input_Type());
					intent.putExtra("fullscreenmode", "popumode");
					startActivity(intent);
					showAdmobInterstitial();
				}
				else{
					showAlertDialog(serv2.this,"Permission needed", getString(R.string.System_permission_dialog_message));
				}
			}
		});

		muteButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {

				// Set before the reload, so the one-shot prepared listener below flips the mute
				// state rather than reapplying it.
				muteRequested = true;

				try {
					// Read before setVideoURI loads the file again and loses the old position.
					int currentPosition = vodView.getCurrentPosition();
					Uri uri = Uri.parse(previous_url_service2);
					if (subtitleView != null)
						subtitleView.setPlayer(null);
					vodView.setVideoURI(uri);
					vodView.seekTo(currentPosition);
					playButton.setBackgroundResource(R.drawable.pause_1);
					vodView.start();
				} catch (Exception e) {
				}

				// The mute toggle reloads the video so the volume can be applied on the new
				// player. muteRequested tells this listener to flip the state instead of
				// re-applying it.
				vodView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer vp) {

						if (subtitleEnabled
								&& previous_url_service2 != null) {
							if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service2))){
									subtitleView.setVisibility(View.VISIBLE);
									subtitleView.setPlayer(vp);
									subtitleView.setSubSource(
											getSubtitlePath(previous_url_service2),
											"application/x-subrip");
								} else {
									subtitleView.setText("");
									subtitleView.setVisibility(View.GONE);
									subtitleView.setPlayer(vp);
									subtitleView.setSubSource(null,
											"application/x-subrip");
								}
						}
                    
						if (muteRequested == true) {
							muteRequested = false;
							if (flag_volume) {
								muteButton
										.setBackgroundResource(R.drawable.volume_icon);
								// setVolume expects 0.0 to 1.0; 100 is clamped to full volume.
								vp.setVolume(100, 100);
								flag_volume = false;
							} else {
								vp.setVolume(0f, 0f);
								muteButton.setBackgroundResource(R.drawable.mute_blue_60);
								flag_volume = true;
							}
						} else {
							if (flag_volume) {
								vp.setVolume(0f, 0f);
								muteButton.setBackgroundResource(R.drawable.mute_blue_60);
							} else {
								muteButton.setBackgroundResource(R.drawable.volume_icon);
								vp.setVolume(100, 100);
							}
						}
						// Later prepares (another item) go to the main listener again, which sizes
						// the popup.
						vodView.setOnPreparedListener(preparedListener);
					}
				});

			}
		});

		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (vodView.isPlaying()) {
					playButton.setBackgroundResource(R.drawable.play_1);
					vodView.pause();
					showAdmobInterstitial();
				} else {
					playButton.setBackgroundResource(R.drawable.pause_1);
					vodView.start();
					showAdmobInterstitial();
				}
			}
		});

		minimizeButton = (Button) myView.findViewById(R.id.minimize);
		crossButton = (Button) myView.findViewById(R.id.cross);
		minimizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The auto-hide task is cancelled so it doesn't run on a popup that is being
				// removed.
				mHandler1.removeCallbacks(hideControlsTask);
			
				try{
					if (fullscreenMode) {
						orientationEnforcer.stop();
					}
					// Read while the video is still loaded. startAudioPlayback seeks to it, and a
					// reopen resumes from it.
					pos = vodView.getCurrentPosition();
					// 300 marks the service as minimized; other handlers check for it to route
					// calls and home-key handling.
					start_service2 = 300;
					// Saved in statics because, without background playback, the service stops;
					// the next instance reads them back when start_service2 is 400.
					savedSongIndex = currentSongIndex;
					savedSubtitleEnabled = subtitleEnabled;
					savedInternalSubtitle = internalSubtitleEnabled;
					
					if (subtitleView != null)
						subtitleView.setPlayer(null);
					
					// With background playback the service keeps running with audio. Without it,
					// only the notification is left to reopen the popup.
					if (backgroundPlayback) {
						wm.removeView(myView);
						startAudioPlayback();
					} else {
						Toast.makeText(getApplicationContext(),
								"You can reopen the Popup From Notifications",
								Toast.LENGTH_LONG).show();
						showNotification(1);
						wm.removeView(myView);
						serv2.ConServ2 = null;
						stopSelf();
					}
					
				}catch(Exception e){}
				
			}
		});

		crossButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) {
			mHandler1.removeCallbacks(hideControlsTask);
			
				try{
				if (fullscreenMode) {
					orientationEnforcer.stop();
				}
				if (subtitleView != null)
                    subtitleView.setPlayer(null);
				GalleryActivityNew.servic2 = true;
				previous_url_service2 = null;
				GalleryActivityNew.flag_check_popup3 = 3;
				// The static gallery counter is decremented once per close; it must stay paired
				// with its increment elsewhere.
				GalleryActivityNew.counter--;
				wm.removeView(myView);
				serv2.ConServ2 = null;
				showFBInterstitial();
				stopSelf();
				}catch(Exception e){}
				
			}
		});

		GalleryActivityNew.servic1 = false;
		GalleryActivityNew.servic2 = false;
		GalleryActivityNew.servic3 = true;

		// A drag moves the popup by the finger's offset from ACTION_DOWN, so it follows the finger
		// from wherever it started.
		myView.setOnTouchListener(new View.OnTouchListener() {
			double startParamX, startParamY;
			double touchX, touchY;
			// This holds the same object as params, so drag changes also move the popup for later
			// layout updates.
			WindowManager.LayoutParams layoutParams = params;

			public boolean onTouch(View myView, MotionEvent motionEvent) {
				// Both detectors see every event before the drag handling, so pinch and tap work
				// on the same view.
				mScaleGestureDetector.onTouchEvent(motionEvent);
				mGestureDetector.onTouchEvent(motionEvent);
				switch (motionEvent.getAction()) {

				case MotionEvent.ACTION_DOWN:

					startParamX = layoutParams.x;
					startParamY = layoutParams.y;
					// Raw screen coordinates are used, so the popup moving under the finger
					// doesn't change the offset it is moved by.
					touchX = motionEvent.getRawX();
					touchY = motionEvent.getRawY();

					break;

				case MotionEvent.ACTION_MOVE:

					layoutParams.x = (int) (startParamX + (motionEvent
							.getRawX() - touchX));
					layoutParams.y = (int) (startParamY + (motionEvent
							.getRawY() - touchY));

					// When fullscreen, the offset is clamped to half the long and short sides.
					// When small, the axes are swapped, so x is bounded by screenHeight / 2.
					if (fullscreenMode) {
						if ((layoutParams.y) > screenHeight / 2) {
							layoutParams.y = screenHeight / 2;
						}
						if ((layoutParams.y) < (-screenHeight / 2)) {
							layoutParams.y = -screenHeight / 2;
						}
						if ((layoutParams.x) > (screenWidth / 2)) {
							layoutParams.x = screenWidth / 2;
						}
						if ((layoutParams.x) < -(screenWidth / 2)) {
							layoutParams.x = -(screenWidth / 2);
						}
					} else {
						if ((layoutParams.y) > screenWidth / 2) {
							layoutParams.y = screenWidth / 2;
						}
						if ((layoutParams.y) < (-screenWidth / 2)) {
							layoutParams.y = -screenWidth / 2;
						}
						if ((layoutParams.x) > (screenHeight / 2)) {
							layoutParams.x = screenHeight / 2;
						}
						if ((layoutParams.x) < -(screenHeight / 2)) {
							layoutParams.x = -(screenHeight / 2);
						}
					}
					wm.updateViewLayout(myView, layoutParams);
					break;
				}
				// Returning false lets the child buttons still receive the touch.
				return false;
			}
		});
		try
		{
			// A BadTokenException leaves the popup not shown, without any message.
			wm.addView(myView, params);
		}
		catch(BadTokenException e)
		{
			
		}

	}

	/**
	 * Shrinks a fullscreen popup to its preset size. When it is not fullscreen, this only turns
	 * the controls back on and ends the wait for the foreground.
	 */
	@SuppressLint("NewApi")
	public void minimizeMethod() {

		if (fullscreenMode) {

			fullscreenMode = false;
			orientationEnforcer.stop();
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
			
			// Shrinking back uses the dp preset width for the clip's orientation; the height
			// follows the aspect ratio.
			if (videoHeight > videoWidth) {
				params.x = 0;
				params.y = 0;

				params.gravity = Gravity.CENTER;
				params.width = dpToPx(StaaticVariable.Portrait_Width);
				// Example: 150 dp at density 2.0 gives a width of 300 px, and a ratio of 0.5625
				// then gives a height of 533.
				params.height = (int) (params.width / aspectRatio);

				vodView.setFixedVideoSize(params.width, params.height);

				try {
					// updateViewLayout throws IllegalArgumentException when the view is not in the
					// window manager, as after it was removed; that case is ignored.
					wm.updateViewLayout(myView, params);
				} catch (IllegalArgumentException e) {
				}

			} else {

				params.x = 0;
				params.y = 0;

				params.gravity = Gravity.CENTER;
				params.width = dpToPx(StaaticVariable.Landscape_width);
				// Example: 250 dp at density 2.0 gives a width of 500 px, and a ratio of 1.777
				// then gives a height of 281.
				params.height = (int) (params.width / aspectRatio);
				vodView.setFixedVideoSize(params.width, params.height);

				try {
					wm.updateViewLayout(myView, params);
				} catch (IllegalArgumentException e) {
				}
			}
		} else {

			// enable all controls
			fullscreenButton.setClickable(true);
			galleryButton.setClickable(true);
			minimizeButton.setClickable(true);
			backwardButton.setClickable(true);
			forwardButton.setClickable(true);
			playButton.setClickable(true);
			repeatButton.setClickable(true);
			muteButton.setClickable(true);
			crossButton.setClickable(true);
			
			fullscreenButton.setAlpha(1f);
			galleryButton.setAlpha(1f);
			minimizeButton.setAlpha(1f);
			backwardButton.setAlpha(1f);
			forwardButton.setAlpha(1f);
			playButton.setAlpha(1f);
			repeatButton.setAlpha(1f);
			muteButton.setAlpha(1f);
			crossButton.setAlpha(1f);
			
			// stop the waiting thread
			if (progressThread != null && progressThread.isAlive())
				progressThreadRunning = false;
		}
	}




	/**
	 * A started-only service; binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timeUtils = new Utilities();
		// Set first, because the controls built in inflateview pass it to OpenApp.
		ConServ2 = this;
		settings = AppSettings.getSettings(this);
		loadFBInterstitialAd();
		mInterstitialAd = showAdmobFullAd();
		// The first AdMob ad loads here, and each close loads the next one.
		loadAdmobAd();
		libraryConfig = InputLibraryConfig.getSettings(this);

		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// screenWidth always holds the long side and screenHeight the short side, whichever
		// orientation the service starts in; the fullscreen and drag-clamp maths relies on this.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = mWindowManager.getDefaultDisplay().getWidth();
			screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		} else {
			// Example: a portrait 1080x1920 display gives screenHeight 1080 and screenWidth 1920.
			screenHeight = mWindowManager.getDefaultDisplay().getWidth();
			screenWidth = mWindowManager.getDefaultDisplay().getHeight();
		}
		orientationEnforcer = new ScreenOrientationEnforcer(this);

		
		// TYPE_PHONE with FLAG_NOT_FOCUSABLE draws the popup over other apps without taking key
		// focus. FLAG_LAYOUT_NO_LIMITS lets it be dragged partly off screen.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		// With CENTER gravity, x and y are offsets from the screen centre, which is why the drag
		// clamp is plus or minus half a side.
		params.gravity = Gravity.CENTER;
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		// inflateview reads wm, params, settings and timeUtils, so it must run after all of them
		// are assigned.
		inflateview();
		startHomeWatcher();
		// The touch listener installed in inflateview calls mGestureDetector, which is only
		// assigned here. This is safe only because touches cannot arrive before onCreate returns.
		mGestureDetector = new GestureDetector(this,
				new MySimpleOnGestureListener());

		
		// A placeholder foreground notification with id 500 keeps the service from being killed
		// while the popup is shown. startForegroundNotification later replaces it with id 22.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Notification notification=new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.notification).setContentTitle("Video Popup player").build();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(500, notification);
		}
		
		// While minimized (start_service2 == 300) only the background audio player is paused or
		// resumed; otherwise the popup video is.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				if (state == TelephonyManager.CALL_STATE_RINGING) {


					if (start_service2 == 300) {
						if (audioFallback != null
								&& audioFallback == false) {
							if (audioPlayer != null
									&& audioPlayer.isPlaying()) {
								pausedByCall = true;
								audioPlayer.pause();
							}
						}

					} else {
						if (vodView != null && vodView.isPlaying()) {
							pausedByCall = true;
							vodView.pause();
							playButton.setBackgroundResource(R.drawable.play_1);
						}
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
					pausedByCall = false;
					if (start_service2 != 300) {
						// On return to idle the video starts again if the call paused it.
						vodView.start();
						playButton.setBackgroundResource(R.drawable.pause_1);

					} else {
						if (audioFallback != null
								&& audioFallback == false) {
							if (audioPlayer != null) {
								audioPlayer.start();
							}
						}
					}

				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					// An outgoing or answered call pauses playback the same way as a ringing one.
					if (start_service2 == 300) {
						if (audioFallback != null
								&& audioFallback == false) {
							if (audioPlayer != null
									&& audioPlayer.isPlaying()) {
								pausedByCall = true;
								audioPlayer.pause();
							}
						}

					} else {
						if (vodView != null && vodView.isPlaying()) {
							pausedByCall = true;
							playButton.setBackgroundResource(R.drawable.play_1);
							vodView.pause();
						}
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			// Removed again in onDestroy with LISTEN_NONE.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	
	
	@Override
	public void onDestroy() {

		if (mHomeWatcher != null) {
			mHomeWatcher.stopWatch();
		}
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// Stops the 100 ms update loop, which would otherwise keep running after the service is
		// gone.
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
		
		// This is diagnostic logging only; no cleanup depends on the result.
		if (isMyServiceRunning(serv2.class, getApplicationContext())) {
			Log.i("jj", "onStartCommand: "
					+ isMyServiceRunning(serv2.class, getApplicationContext()));
		}

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(MediaPlayer vp, int what, int extra) {

		// Builds the track chooser on the first info event of each player, so later events keep
		// the user's track choice. Entry 0 is always "Disable", and subtitleTrackOffset counts the
		// audio and video tracks seen so far and any other track ahead of the first text track.
		if (internalSubtitleEnabled && vp != trackPlayer) {
			trackPlayer = vp;
			TrackInfo[] info = vp.getTrackInfo();
			if (!subtitleTrackNames.isEmpty())
				subtitleTrackNames.clear();

			selectedSubtitleTrack = 0;
			subtitleTrackNames.add(0, "Disable");
			subtitleTrackOffset = 0;
			boolean firstSubFound = true;
			for (int i = 0; i < info.length; i++) {

				if (info[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					subtitleTrackOffset++;
				}
				if (info[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
					if (firstSubFound) {
						subtitleTrackOffset++;
					}
				}
				if (info[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
					if (firstSubFound) {
						subtitleTrackOffset++;
					}
				}
				if (info[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					// The list position is the track index minus (offset - 1). Example: tracks
					// [video, audio, text] give offset 2 at index 2, so the entry goes to position
					// 1 right after "Disable". The add fails if the tracks do not come in that
					// order.
					subtitleTrackNames
							.add(i - (subtitleTrackOffset - 1), "Track "
									+ (i - (subtitleTrackOffset - 1))
									+ " - " + "["
									+ info[i].getLanguage() + "]");
					// Only the first timed-text track is selected automatically.
					// selectedSubtitleTrack keeps its raw track index, and the dialog maps it back
					// to a list position.
					if (firstSubFound) {
						vp.selectTrack(i);
						selectedSubtitleTrack = i;
						firstSubFound = false;
					}
				}
				if (info[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
					if (firstSubFound) {
						subtitleTrackOffset++;
					}
				}
				if (info[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					subtitleTrackOffset++;
				}
			}

			// selectedSubtitleTrack stays 0 only when no timed-text track exists, which hides both
			// the text view and the subtitle button.
			if (selectedSubtitleTrack != 0) {
				subtitleTextView.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			} else {
				subtitleTextView.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
			}
		}

		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i("jj", "onLowMemory: ");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Every start command detaches the subtitle view, and the prepared listener attaches it
		// again for the new file.
		if (subtitleView != null) {
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
			subtitleView.setPlayer(null);
		}

		// intent is dereferenced without a null check; with START_NOT_STICKY the system does not
		// redeliver a null intent after a kill, so every start comes from an explicit startService
		// call.
		launchMode = intent.getStringExtra("mode");

		try {
			// The controls hide 20 s after a start unless a tap restarts the timer.
			mHandler1.postDelayed(hideControlsTask,20000);
		}catch(Exception e){}
		try {
			// start_service2 == 400 means the popup is being reopened after a minimize; the
			// minimize button sets start_service2 to 300, so the 400 value must be set by code
			// that reopens the popup.
			if (start_service2 == 400) {
				// When background audio was playing, the overlay was removed at minimize time, so
				// it must be re-added before the video can render again.
				if (backgroundPlayback) {
					try
					{
						wm.addView(myView, params);
					}
					catch (BadTokenException e)
					{
						
					}
					// The audio position is read before stop() and release(), since the player can
					// no longer report it afterwards; the video then resumes from this value.
					pos = audioPlayer.getCurrentPosition();
					audioPlayer.stop();
					audioPlayer.release();
					if (flag_volume) {
						muteButton
								.setBackgroundResource(R.drawable.volume_icon);
						flag_volume = false;
					}
                    
					// Reopening always starts in the small popup size, so a fullscreen state left
					// over from before the minimize is collapsed here.
					if (fullscreenMode) {
						minimizeMethod();
					}
				}
				
				// The reopened popup loads the saved file and resumes from pos.
				vodView.setVideoURI(Uri.parse(previous_url_service2));
				vodView.seekTo(pos);
				
				playButton.setBackgroundResource(R.drawable.pause_1);
				vodView.start();
				// pos is cleared only after seekTo has used it, so a later fresh start does not
				// inherit an old resume point.
				pos = 0;
				updateProgressBar();
			} else {
				if (launchMode.equals("popup")) {
					String url;
					// GalleryActivityNew.videourl must hold the chosen file before a "popup"
					// start.
					url = GalleryActivityNew.videourl;
					previous_url_service2 = url;
					vodView.setVideoURI(Uri.parse(url));
				} else {

					String url;
					// MainActivity.url is the main player's file; its position is taken over
					// below.
					url = MainActivity.url;
					previous_url_service2 = url;
					// Only the main-player launch path carries a repeat mode; the popup launch
					// keeps whatever repeatMode is already set in the static field.
					repeatMode = intent.getIntExtra("repeatCounter", 0);
					vodView.setVideoURI(Uri.parse(url));
				}
			}
		} catch (Exception e) {

		}
		try {
			if (start_service2 == 400) {
				// audioFallback is true when background audio failed on the last minimize. The
				// background playback preference is reloaded so the next minimize tries audio
				// again.
				if (audioFallback != null && audioFallback == true) {
					backgroundPlayback = settings.getbackgroundplayingPopup();
					audioFallback = false;
				}

				// State 3 marks the reopen as consumed, so a later start command without a
				// minimize takes the normal launch path.
				start_service2 = 3;

			} else {

				if (launchMode.equals("popup")) {
					vodView.start();
					progressSeekBar.setProgress(0);
					progressSeekBar.setMax(100);
					updateProgressBar();
				} else {
					// continue from the position reached in the main player
					vodView.seekTo(MainActivity.mVodView.getCurrentPosition());

					vodView.start();

					progressSeekBar.setProgress(0);
					progressSeekBar.setMax(100);
					updateProgressBar();
				}

			}

		} catch (Exception e) {

		}

		// The info listener is what builds the internal subtitle track list; it is only attached
		// from API 17 onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			vodView.setOnInfoListener(this);
		}

		// Installed on every start command, so it replaces any prepared listener set earlier by
		// the mute button.
		vodView.setOnPreparedListener(preparedListener = new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer vp) {

				// Timed-text callbacks need API 16 (JELLY_BEAN).
				if (internalSubtitleEnabled
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setupTimedText(vp);
				}

				if (subtitleEnabled && previous_url_service2 != null) 
				{
					if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service2))) 
					{
						subtitleView.setVisibility(View.VISIBLE);
						subtitleView.setPlayer(vp);
						subtitleView.setSubSource(getSubtitlePath(previous_url_service2),"application/x-subrip");
					} 

					else 
					{

						subtitleView.setText("");
						subtitleView.setVisibility(View.GONE);
						subtitleView.setPlayer(vp);
						subtitleView.setSubSource(null,"application/x-subrip");

					}
				}

				// Static copies, read later by onError, the scale listener and minimizeMethod.
				videoHeight = vp.getVideoHeight();
				videoWidth = vp.getVideoWidth();
				// Example: 1920x1080 gives aspectRatio 1.777. A height of 0 before the size is
				// known gives Infinity or NaN.
				aspectRatio = (videoWidth / (float) videoHeight);
				
				// fullscreenMode is true while the popup is enlarged to fullscreen.
				// The video is fitted to screenHeight first, then to screenWidth if it would
				// overflow. Example: screen 1920x1080, ratio 1.777 gives width 1919 and height
				// 1080; ratio 2.4 gives width 2592, which is capped to 1920, giving height 800.
				if (fullscreenMode) {
					
					
					params.x = 0;
					params.y = 0;
					params.gravity = Gravity.CENTER;
					params.height = screenHeight;
					params.width = (int) (params.height * aspectRatio);
					if (params.width > screenWidth) {
						params.width = screenWidth;
						params.height = (int) (params.width / aspectRatio);
					}
					vodView.setFixedVideoSize(params.width, params.height);
					fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
					wm.updateViewLayout(myView, params);
				} else {
					// Portrait clips use the Portrait_Width dp preset and landscape clips use
					// Landscape_width. The height follows from the aspect ratio, so the popup
					// never letterboxes.
					if (videoHeight > videoWidth) {

						params.width = dpToPx(StaaticVariable.Portrait_Width);
						params.height = (int) (params.width / aspectRatio);

						vodView.setFixedVideoSize(params.width, params.height);
						wm.updateViewLayout(myView, params);

					} else {

						params.width = dpToPx(StaaticVariable.Landscape_width);
						params.height = (int) (params.width / aspectRatio);

						vodView.setFixedVideoSize(params.width, params.height);
						wm.updateViewLayout(myView, params);

					}
				}

				// Each new prepare applies the mute state kept in flag_volume.
				if (flag_volume) {
					vp.setVolume(0f, 0f);
					muteButton.setBackgroundResource(R.drawable.mute_blue_60);
				} else {
					muteButton.setBackgroundResource(R.drawable.volume_icon);
					vp.setVolume(100, 100);
				}

				// Shown on each prepare, which undoes the hide done by the skip buttons and the
				// pinch.
				bottomLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				

			}
		});

		// Resynced on every start, since repeatMode may have come from the intent.
		setRepeatButton();

		// START_NOT_STICKY: if the process is killed, the service is not recreated.
		return Service.START_NOT_STICKY;
	}

	

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The loop stops while the thumb is dragged, so it doesn't pull the thumb away from the
		// finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// The seek target is the seek bar's 0–100 progress scaled by progressToTimer to a position
		// within the clip's duration.
		int totalDuration = vodView.getDuration();
		// Example: progress 40 on a 200000 ms clip seeks to 80000 ms.
		int currentPosition = timeUtils.progressToTimer(seekBar.getProgress(),
				totalDuration);
		vodView.seekTo(currentPosition);
		updateProgressBar();

	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	boolean fullscreenMode = false;

	protected boolean playbackLocked = false;
	boolean muteRequested = false;
	OnPreparedListener preparedListener;

	/**
	 * Both handlers are created with the service on the main thread, so their tasks run there and
	 * may change views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Static, so it survives a stopSelf; true after background audio failed.
	 */
	static Boolean audioFallback = false;
	/**
	 * 1 while items play normally, 2 after a playback error.
	 */
	int playbackErrorState = 1;

	private Handler mHandler1 = new Handler();
	Notification currentNotification;

	private Notification notification;
	
	private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		private int mW;
		private int mH;

		@Override
		@SuppressLint("NewApi")
		public boolean onScale(ScaleGestureDetector detector) {
			// mW and mH are ints, so each step truncates. Example: 300 × 1.05 gives 315.
			mW *= detector.getScaleFactor();
			mH *= detector.getScaleFactor();
			
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			
			if (videoHeight > videoWidth) {
				// The size is only applied when growing past the preset width and below the short
				// screen side; anything outside that range is ignored.
				if (mW > dpToPx(StaaticVariable.Portrait_Width) && mH < screenWidth) {

					
					params.width = mW;
					params.height = mH;

					vodView.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(params.width, params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();

					wm.updateViewLayout(myView, params);
				}
			}

			else {
				if (mW > dpToPx(StaaticVariable.Landscape_width) && mH < screenWidth) {
					
					
					params.width = mW;
					params.height = mH;

					vodView.setFixedVideoSize(params.width, params.height);

					videoFrame.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(params.width, params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();

					wm.updateViewLayout(myView, params);
				}
			}
			
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			
			// The start size is taken from the video view at each gesture start, so a pinch
			// continues from the current size.
			mW = vodView.getWidth();
			mH = vodView.getHeight();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
	
	private class MySimpleOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Each tap restarts the 20-second auto-hide timer.
			mHandler1.removeCallbacks(hideControlsTask);
	        mHandler1.postDelayed(hideControlsTask, 20000);
			
			togglevisibility();
			return true;
		}

	}
	
	
	
	/**
	 * isShown is false when either bar is hidden, so a mixed state turns both bars on.
	 */
	public void togglevisibility() {
		if (topLayout.isShown() && bottomLayout.isShown() ) {
			
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
						
		} else {
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
					
			topLayout.invalidate();
			bottomLayout.invalidate();
			 
		}

	}
	
	public void requestManageOverlayPermission() {
	}

	public void showAlertDialog(Context context, String title, CharSequence message) {
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));

	        if (title != null) {
	            alertDialog.setTitle(title);
	        }

	        alertDialog.setMessage(message);
	        alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });
	        alertDialog.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	requestManageOverlayPermission();

	            }
	        });
	        // Not cancelable, so Back or a tap outside doesn't close it; only a button does.
	        alertDialog.setCancelable(false);
	        AlertDialog dialog = alertDialog.create();
	        // A Service has no window token, so the dialog gets a system window type.
	        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        dialog.show();
	}
	
	public void updateProgressBar() 
	{
		// The update task re-posts itself every 100 ms. Calling this twice without removing the
		// task first runs two update loops at once.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}
}
