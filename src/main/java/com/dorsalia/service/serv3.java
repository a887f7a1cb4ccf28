/*
 * Plays video in a floating overlay window owned by a Service, with its own controls, dragging,
 * pinch resizing, a fullscreen switch, subtitles and an optional background audio mode. onCreate
 * sets up the overlay layout params, calls inflateview to inflate the layout and wire every
 * control, registers home-press and call-state listeners, and goes foreground. onStartCommand then
 * loads a URL from the gallery, from MainActivity, or from the state saved on minimize, and
 * installs the prepared listener that sizes the window to the video's aspect ratio. Next/previous,
 * error recovery and completion all index GridViewAdapterVideoNew.mGalleryModelList and skip a
 * single entry whose flag is true. Static fields such as start_service3, previous_url_service3,
 * pos2 and the saved* values carry state between starts: minimize stores them and sets
 * start_service3 to 500, and a start with 600 restores them.
 */
package com.dorsalia.service;

import android.annotation.SuppressLint;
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
import android.media.MediaPlayer.OnTimedTextListener;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class serv3 extends Service implements MediaPlayer.OnInfoListener,OnSeekBarChangeListener{

	/**
	 * Static handle to the running instance, used as the Context for settings and gesture
	 * detectors; the close, minimize, error and fallback paths set it to null.
	 */
	public static Context ConServ3;
	public boolean Flag_show;
	/**
	 * Mode shared across starts: minimize sets 500 (overlay removed, audio or notification only),
	 * 600 makes inflateview and onStartCommand restore the saved state, and onStartCommand then
	 * turns 600 into 3 so later starts take the fresh path.
	 */
	public static int start_service3;
	/**
	 * Snapshot taken by the minimize button and read back by inflateview when start_service3 is
	 * 600.
	 */
	static int savedSongIndex = 0;
	static boolean savedInternalSubtitle=false;
	static boolean savedSubtitle=false;

	/**
	 * 0 stops at the end and shows the play icon, 1 replays the current entry, 2 moves through the
	 * list and wraps to index 0; static, so the choice outlives the service instance.
	 */
	static int repeatMode;
	public static String url_service3 = "";
	/**
	 * URL of the entry now loaded; the volume reload, subtitle path, notifications and background
	 * audio all read it, and close sets it to null.
	 */
	public static String previous_url_service3;

	/**
	 * Playback position in milliseconds handed between the overlay video and the background audio
	 * player.
	 */
	public static int pos2 = 0;
	MediaPlayer audioPlayerBg;
	/**
	 * Set to true when background audio could not start; boxed, so every read checks for null
	 * first, and the 600 restore path sets it back to false.
	 */
	static Boolean audioOnlyFallback=false;
	private WindowManager wm;
	private View myView;
	private WindowManager.LayoutParams params;
	public static int app_flag1 = 0;
	public static AppSettings settings;
	Notification notificationObj;
	/**
	 * After onCreate, screenWidth holds the landscape (longer) side and screenHeight the shorter
	 * one, whatever the orientation at start-up.
	 */
	int screenWidth,screenHeight;
	int videoHeight;
	int videoWidth;
	/**
	 * Width over height of the current video, set by the prepared listeners; fullscreen and popup
	 * sizing divide or multiply by it.
	 */
	float aspectRatio;
	RelativeLayout videoFrame;
	ScreenOrientationEnforcer orientationEnforcer;
	HomeWatcher mHomeWatcher;
	InputLibraryConfig libraryConfig;
	
	//ui variables
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	VodView videoView;
	SeekBar seekBar;
	TextView subtitleTextView;
	LinearLayout bottomLayout;
	RelativeLayout upLayout;
	Button forwardButton, backwardButton, repeatButton, closeButton,
			volumeButton, playButton, minimizeButton,appButton,fullscreenButton,subtitleButton;
	TextView curPosText, maxPosText;
	Thread orientationThread;
	PhoneStateListener phoneListener;
	/**
	 * True only while playback was paused by a ringing or answered call, so an idle call state
	 * resumes only what the call itself paused.
	 */
	boolean pausedByCall = false;
	/**
	 * Hides the controls; onStartCommand and single taps post it 20 seconds ahead on mHandler1.
	 */
	Runnable hideControlsTask;
	SubtitleView subtitleView;
	
	private InterstitialAd interstitialAdFB;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

	/**
	 * Offset between player track indices and subtitle dialog slots, built in onInfo: audio and
	 * video tracks always add to it, the other non-text kinds only before the first timed-text
	 * track.
	 */
	int subtitleTrackCount=0;
	String playMode = "";
	ArrayList<String> subtitleTrackNames = new ArrayList<String>();
	Utilities utilities;
	/**
	 * Loop flag of orientationThread; the thread clears it after its one post, and minimizeMethod
	 * clears it to stop a waiting thread.
	 */
	Boolean running=true;
	/**
	 * Read from settings on a fresh start; when true, minimize keeps playing the sound through
	 * audioPlayerBg instead of stopping the service.
	 */
	boolean backgroundPlayback=false;
	protected boolean active = false;
	private int currentSongIndex = 0;

	/**
	 * 2 after a playback error and 1 after playVideobyItsPosition; the backward button uses 2 to
	 * step currentSongIndex back first, since the error listener may already have advanced it.
	 */
	int playbackState=1;

	boolean fullscreenMode=false;

	/**
	 * True means muted; each prepared listener applies it to the new MediaPlayer, and the volume
	 * button's listener flips it.
	 */
	public boolean flag_volume;
	protected boolean paused = false;
	protected int notificationId = 3;
	private Intent intent;
	private boolean isShuffle = false;
	private Notification notification;


	/**
	 * mHandler runs the progress updater and mHandler1 the control-hiding task, so each can be
	 * cancelled without touching the other.
	 */
	private Handler mHandler = new Handler();
	private Handler mHandler1 = new Handler();
	/**
	 * Refreshes both time labels and the seek bar from the video view, then posts itself again 100
	 * ms later, so it keeps going until removed from mHandler.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();

			maxPosText.setText("" + utilities.milliSecondsToTimer(totalDuration));
			curPosText.setText(""+ utilities.milliSecondsToTimer(currentDuration));

			// The seek bar max is 100, so the progress is a percentage of the total duration.
			int progress = utilities.getProgressPercentage(currentDuration,totalDuration);
			seekBar.setProgress(progress);

			mHandler.postDelayed(this, 100);
		}
	};
	/**
	 * Started-only service: returning null means no client can bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	int startOffset=1;
	int subtitleTrackIndex=0;
	boolean internalSubtitles=false;
	boolean subtitleEnabled=false;
	/**
	 * Order matters here: ads and settings first, then screen size and params, then inflateview
	 * (which needs params and wm), then the home watcher, gesture detector, foreground
	 * notification and call listener.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		utilities = new Utilities();
		ConServ3 = this;
		settings= AppSettings.getSettings(ConServ3);
		
		loadFBInterstitialAd();
		// The ad object must exist before loadAdmobAd, which calls loadAd on mInterstitialAd.
		mInterstitialAd=showAdmobFullAd();
		loadAdmobAd();
		
		//library config
		libraryConfig= InputLibraryConfig.getSettings(serv3.this);
		
		//get screen width and screen height
		WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Swaps the display sizes in portrait so that screenWidth is the landscape width; for a
		// 1080x1920 portrait display, screenWidth becomes 1920 and screenHeight 1080.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		}
		else
		{
			screenHeight = windowManager.getDefaultDisplay().getWidth();
			screenWidth = windowManager.getDefaultDisplay().getHeight();
		}
		//instantiate orientation enforcer for fullscreen mode
		orientationEnforcer=new ScreenOrientationEnforcer(serv3.this);
		
		//PopUp Window for display video
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
				PixelFormat.TRANSLUCENT);
		// With CENTER gravity, params.x and params.y are offsets from the screen centre, which is
		// why the drag clamp and fullscreen sizing reset them to 0 and limit them to half a
		// screen.
		params.gravity = Gravity.CENTER;
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		//inflate view layout and add it to window manager
		inflateview();

		// Home presses leave fullscreen through minimizeMethod, which uses the views inflateview
		// has just bound.
		startHomeWatcher();

		//initialize gesture detector for tapping to toggle the controls
		mGestureDetector = new GestureDetector(ConServ3, new MySimpleOnGestureListener());

		// Makes the service foreground with notification id 600 so the overlay playback keeps
		// running with no activity visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Notification n = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.notification)
					.setContentTitle("Video Popup player")
					.build();
			n.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(600, n);
		}

		//handle incoming call
		phoneListener = new PhoneStateListener(){
			@Override 
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing or an answered call pauses the active player. When the call goes idle,
				// playback resumes if the call paused it.
				if (state == TelephonyManager.CALL_STATE_RINGING) {  
					// 500 means the overlay is gone and only the background audio player can be
					// playing.
					if (start_service3 == 500) {

						// A true fallback flag means audioPlayerBg was released, so it is left
						// alone.
						if (audioOnlyFallback!=null && (!audioOnlyFallback)) {
							if (audioPlayerBg != null && audioPlayerBg.isPlaying()) { pausedByCall = true; audioPlayerBg.pause(); }
						}
					} else {
						if (videoView != null && videoView.isPlaying()) {
							pausedByCall = true;
							videoView.pause();
							playButton.setBackgroundResource(R.drawable.play_1);
						}
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) { 
					// Cleared before resuming so a later idle state without a new call does not
					// restart playback.
					pausedByCall = false;
					if (start_service3 != 500) {
						videoView.start();
						playButton.setBackgroundResource(R.drawable.pause_1);
					} else {
						if (audioOnlyFallback!=null && (!audioOnlyFallback)) {
							if (audioPlayerBg != null) audioPlayerBg.start();
						}
					}


				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					if (start_service3 == 500) {
						if (audioOnlyFallback!=null && (!audioOnlyFallback)) {
							if (audioPlayerBg != null && audioPlayerBg.isPlaying()) { pausedByCall = true; audioPlayerBg.pause(); }
						}
					} else {
						if (videoView != null && videoView.isPlaying()) {
							pausedByCall = true;
							playButton.setBackgroundResource(R.drawable.play_1);
							videoView.pause();
						}
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		// Unregistered again in onDestroy with LISTEN_NONE.
		if (telephonyManager != null) telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Inflates pop_xml, binds every control, picks the saved or configured index and subtitle
	 * settings, attaches all listeners and finally adds the view to the window with params;
	 * onCreate must have set params and wm before calling it.
	 */
	public void inflateview() {

		//inflate myView here
		myView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_xml, null);

		// Fed from the overlay's touch listener, so pinching resizes the popup.
		mScaleGestureDetector = new ScaleGestureDetector(ConServ3, new MyScaleGestureListener());
		videoView = (VodView) myView.findViewById(R.id.videoView);
		seekBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
		curPosText = (TextView) myView.findViewById(R.id.mplayer_curpos);
		maxPosText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
		repeatButton = (Button) myView.findViewById(R.id.suffle_btn);
		volumeButton = (Button) myView.findViewById(R.id.popup_btn);
		playButton = (Button) myView.findViewById(R.id.play_btn);

		bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
		upLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);

		forwardButton = (Button) myView.findViewById(R.id.forword_btn);
		backwardButton = (Button) myView.findViewById(R.id.backword_btn);
		videoFrame=(RelativeLayout) myView.findViewById(com.facebook.ads.R.id.video_frame);
		fullscreenButton= (Button) myView.findViewById(R.id.fullscreenplayer);
		subtitleView= (SubtitleView) myView.findViewById(R.id.subs_box);
		
		subtitleTextView= (TextView) myView.findViewById(R.id.SubtitleTextView);
		subtitleButton= (Button) myView.findViewById(R.id.subtitle_btn);
		
		// This service is the seek bar's listener; the seek itself happens in onStopTrackingTouch.
		seekBar.setOnSeekBarChangeListener(serv3.this);
		seekBar.setProgress(0);
		// A max of 100 makes progress a percentage, matching utilities.getProgressPercentage and
		// progressToTimer.
		seekBar.setMax(100);
		
		appButton = (Button) myView.findViewById(R.id.app);
		
		long totalDuration = videoView.getDuration();
		long currentDuration = videoView.getCurrentPosition();

		curPosText.setText(""+ utilities.milliSecondsToTimer(currentDuration));
		maxPosText.setText("" + utilities.milliSecondsToTimer(totalDuration));

		// Hides only when both bars are shown, so a late run never reveals controls the user has
		// hidden.
		hideControlsTask = new Runnable() {
			public void run() {
				if (upLayout.isShown() && bottomLayout.isShown())
					togglevisibility();
			}
		};

		// On a 600 restore, index and subtitle flags come from the minimize snapshot; otherwise
		// they come from settings and the gallery's current position, and backgroundPlayback is
		// read only on this fresh path.
		if (start_service3 == 600) {
			currentSongIndex = savedSongIndex;
			subtitleEnabled=savedSubtitle;
			internalSubtitles=savedInternalSubtitle;
		} else {
			backgroundPlayback=settings.getbackgroundplayingPopup();
			subtitleEnabled=settings.getSubtitle();
			currentSongIndex = GridViewAdapterVideoNew.currentpos;
			internalSubtitles=settings.getInternalSubtitle();
		}
		
		if(subtitleEnabled)
		{
			subtitleView.setVisibility(View.VISIBLE);
		}
		else if(internalSubtitles)
		{
		}
		
		fullscreenButton.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("NewApi") 
			@Override
			public void onClick(View v) {
				
				// A second press while fullscreen returns to the popup size through
				// minimizeMethod.
				if(fullscreenMode)
				{
					minimizeMethod();
				}
				else
				{
					// Brings the app to the front, then dims and disables every control until the
					// background thread sees the app in the foreground.
					StaaticVariable.OpenApp(ConServ3);
					Toast.makeText(serv3.this, getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
					fullscreenButton.setClickable(false);
					appButton.setClickable(false);
					minimizeButton.setClickable(false);
					backwardButton.setClickable(false);
					forwardButton.setClickable(false);
					playButton.setClickable(false);
					repeatButton.setClickable(false);
					volumeButton.setClickable(false);
					closeButton.setClickable(false);
					fullscreenButton.setAlpha(0.5f);
					appButton.setAlpha(0.5f);
					minimizeButton.setAlpha(0.5f);
					backwardButton.setAlpha(0.5f);
					forwardButton.setAlpha(0.5f);
					playButton.setAlpha(0.5f);
					repeatButton.setAlpha(0.5f);
					volumeButton.setAlpha(0.5f);
					closeButton.setAlpha(0.5f);
					running=true;
					// Polls every 100 ms on its own thread; once the app is no longer in the
					// background, it posts the fullscreen layout to the main looper, because views
					// may only be changed there, and stops.
					orientationThread=new Thread(new Runnable() {
			            public void run() {
			                while (running) {
				                try {
				                    Thread.sleep(100);
				                } catch (InterruptedException e) {
				                    e.printStackTrace();
				                }
				                if (!StaaticVariable.isAppIsInBackground(getApplicationContext())) {
				                	new Handler(Looper.getMainLooper()).post(new Runnable() {
				                        @Override
				                        public void run() {
				                        	fullscreenMode=true;
				                        	orientationEnforcer.start();
				                        	videoFrame.setBackgroundResource(R.color.popup_background_transparent);
				                    		
				                    		// Fits the window to the screen height first and
				                    		// shrinks to the width if needed: with screenWidth
				                    		// 1920 and screenHeight 1080, a 4:3 video gets
				                    		// 1440x1080, and a 2.33 aspect video gets 2520 wide,
				                    		// so it is cut to 1920x822.
				                    		params.x = 0;
				        					params.y = 0;
				        					params.gravity=Gravity.CENTER;

				        							
				        					params.height =screenHeight;
					        				params.width=(int)(params.height*aspectRatio);
					        				
											if(params.width>screenWidth)
					        				{
					        					params.width=screenWidth;
					        					params.height=(int)(params.width/aspectRatio);
					        				}
											fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
											wm.updateViewLayout(myView,params);
											videoView.setFixedVideoSize(params.width, params.height);

											fullscreenButton.setClickable(true);
											appButton.setClickable(true);
											minimizeButton.setClickable(true);
											backwardButton.setClickable(true);
											forwardButton.setClickable(true);
											playButton.setClickable(true);
											repeatButton.setClickable(true);
											volumeButton.setClickable(true);
											closeButton.setClickable(true);
											fullscreenButton.setAlpha(1.0f);
											appButton.setAlpha(1.0f);
											minimizeButton.setAlpha(1.0f);
											backwardButton.setAlpha(1.0f);
											forwardButton.setAlpha(1.0f);
											playButton.setAlpha(1.0f);
											repeatButton.setAlpha(1.0f);
											volumeButton.setAlpha(1.0f);
											closeButton.setAlpha(1.0f);
				                        }
				                    });
				                	// One post is enough, so the loop ends after the first
				                	// foreground check that succeeds.
				                	running=false;
			                	}
				            }
			            }
			        });
					orientationThread.start();
				}
						
				
		
			}
		});

		// Hides the controls and detaches subtitles before loading the next entry, so the old
		// subtitle file is not shown over the new video.
		forwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				bottomLayout.setVisibility(View.GONE);
				upLayout.setVisibility(View.GONE);
				
				if(subtitleView!=null)
				{
					subtitleView.setText("");
					subtitleView.setVisibility(View.GONE);
					subtitleView.setPlayer(null);
				}
				
				// A flagged next entry is skipped by going two ahead; if there is no entry two
				// ahead, playback wraps to index 0. With 5 entries at index 3 and entry 4 flagged,
				// 3 < 3 fails and index 0 plays.
				if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1))
				{
					Log.e("GridViewAds","flag=="+ GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position=="+ currentSongIndex + "1");
					
					if(GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()==false)
					{
						playVideobyItsPosition(currentSongIndex + 1);
					}
					else
					{

						if(currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size()-2))
						{
							playVideobyItsPosition(currentSongIndex + 2);
						}
						else
						{
							Toast.makeText(serv3.this, "First Video of Folder", Toast.LENGTH_LONG).show();
							playVideobyItsPosition(0);
						}
					}

				} 
				else
				{
					Toast.makeText(serv3.this, "First Video of Folder", Toast.LENGTH_LONG).show();
					playVideobyItsPosition(0);
				}
			}
		});

		backwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomLayout.setVisibility(View.GONE);
				upLayout.setVisibility(View.GONE);
				
				if(subtitleView!=null)
				{
					subtitleView.setText("");
					subtitleView.setVisibility(View.GONE);
					subtitleView.setPlayer(null);
				}
				
				// After an error the error listener may have moved currentSongIndex on, so it is
				// stepped back once before choosing the previous entry.
				if (playbackState==2) {
					currentSongIndex = currentSongIndex-1;
				}

				// At the start of the list playback wraps to the last entry, or to the second-last
				// when the last is flagged; with 5 entries and entry 4 flagged, index 3 plays.
				if (currentSongIndex <= 0) {
					Toast.makeText(serv3.this, "Last Video of Folder", Toast.LENGTH_LONG).show();

					if (GridViewAdapterVideoNew.mGalleryModelList.get(GridViewAdapterVideoNew.mGalleryModelList.size()-1).getFlag()==false)
					{
						playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size()-1);
					}
					else
					{
						playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size()-2);
					}
				}
				else
				{
					// A flagged previous entry is skipped by going two back; from index 1 with
					// entry 0 flagged there is nothing two back, so playback wraps to the last
					// entry.
					if(GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex-1).getFlag()==false)
					{
						playVideobyItsPosition(currentSongIndex-1);
					}
					else
					{
						if(currentSongIndex>1)
						{
							playVideobyItsPosition(currentSongIndex-2);
						}
						else
						{
							Toast.makeText(serv3.this, "Last Video of Folder", Toast.LENGTH_LONG).show();
							playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size()-1);
						}
					}

				}
			}
		});

		repeatButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cycles the mode first so the icon shows the new value.
				changeRepeatCounter();
				setRepeatButton();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Marks the error state that the backward button checks.
				playbackState=2;

				// videoHeight is what the last prepare reported; a 1080-high video gets one reload
				// of the same entry, and the cleared height sends a second failure to the next
				// entry.
				if(videoHeight == 1080){
					// Cleared so that a second failure of the same entry moves on to the next.
					videoHeight = 0;
					try {
						url1 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex).url;
						Uri uri = Uri.parse(url1);
						previous_url_service3 = url1;
						videoView.setVideoURI(uri);
						seekBar.setProgress(0);
						seekBar.setMax(100);
						videoView.start();
						updateProgressBar();
					} catch (Exception e) {
					}
				}
				else{
					if(currentSongIndex<(GridViewAdapterVideoNew.mGalleryModelList.size()-1)){
						try {
							// The URL is read before the index moves, so if get throws,
							// currentSongIndex is left unchanged; this path does not check the
							// next entry's flag.
							url1 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).url;
							currentSongIndex=currentSongIndex+1;
							Uri uri = Uri.parse(url1);
							previous_url_service3 = url1;
							videoView.setVideoURI(uri);
							seekBar.setProgress(0);
							seekBar.setMax(100);
							videoView.start();
							updateProgressBar();
						} catch (Exception e) {
						}
					}
					else{
						// At the last entry there is nothing left to try, so the overlay is
						// removed and the service stops.
						previous_url_service3 = null;
						stopSelf();
						ConServ3 = null;
						wm.removeView(myView);
					}
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		subtitleButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showSubtitleTrackDialog();
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer vp) {

				// Mode 2 steps forward like the next button, skipping one flagged entry, but wraps
				// to index 0 without a toast.
				if (repeatMode == 2) 
				{
					if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1))
					{
						Log.e("GridViewAds","flag=="+GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()+ "and position=="+currentSongIndex + "1");

						if(((GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()==false)))
						{
							playVideobyItsPosition(currentSongIndex + 1);
						}
						else
						{

							if(currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size()-2))
							{
								playVideobyItsPosition(currentSongIndex + 2);
							}
							else
							{
								playVideobyItsPosition(0);
							}
						}
					} 
					else 
					{
						playVideobyItsPosition(0);
					}

				} 
				else if (repeatMode == 1) {
					// Mode 1 reloads the same entry from the start.
					playVideobyItsPosition(currentSongIndex);
				} else {
					// Mode 0 just leaves playback stopped and shows the play icon.
					playButton.setBackgroundResource(R.drawable.play_1);
				}
			}
		});
		appButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// Below Android M no overlay permission is checked; from M on the gallery opens
				// only if this app may draw overlays, else a dialog explains why.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) 
				{
					intent = new Intent(serv3.this, GalleryActivityNew.class);
					// NEW_TASK is needed to start an activity from a Service context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("flag",libraryConfig.get_Videocount_Type());
					intent.putExtra("inputType", libraryConfig.get_Input_Type());
					intent.putExtra("fullscreenmode", "popumode");
					startActivity(intent);
					showAdmobInterstitial();
					
				}
				else if (Settings.canDrawOverlays(serv3.this))
				{
					intent = new Intent(serv3.this,GalleryActivityNew.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("flag",libraryConfig.get_Videocount_Type());
					intent.putExtra("inputType", libraryConfig.get_Input_Type());
					intent.putExtra("fullscreenmode", "popumode");
					startActivity(intent);
					showAdmobInterstitial();
				}
				else
				{
					showAlertDialog(serv3.this,"Permission needed", getString(R.string.System_permission_dialog_message));
				}
			}
		});
		volumeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reload below creates a new MediaPlayer, so the mute change is applied in a
				// one-shot prepared listener, and this flag tells it to flip the state instead of
				// just reapplying it.
				volumeToggleRequested=true;
				try {
					int videoPosition;
					// The position is read before setVideoURI, since loading the URI starts again
					// from the beginning.
					videoPosition = videoView.getCurrentPosition();

					// When previous_url_service3 is null, the parse fails and the empty catch
					// swallows it, but the listener below is still installed.
					Uri uri = Uri.parse(previous_url_service3);
					if(subtitleView!=null)
					{
						subtitleView.setPlayer(null);
					}
					videoView.setVideoURI(uri);
					videoView.seekTo(videoPosition);

					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
					
				} catch (Exception e) {}
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer vp) {
						// Same subtitle attach as the main prepared listener, since the new player
						// needs the subtitle view bound to it again.
						if(subtitleEnabled && previous_url_service3!=null)
						{
							if(StaaticVariable.isFileExist(subtitlePathFor(previous_url_service3)))
							{
								subtitleView.setVisibility(View.VISIBLE);
								subtitleView.setPlayer(vp);
								subtitleView.setSubSource(subtitlePathFor(previous_url_service3),"application/x-subrip");
							}	
							else
							{
								subtitleView.setText("");
								subtitleView.setVisibility(View.GONE);
								subtitleView.setPlayer(vp);
								subtitleView.setSubSource(null,"application/x-subrip");
							}
						}
						// Flips flag_volume and the icon on the new player, and clears the request
						// so the reinstalled main listener only reapplies it.
						if (volumeToggleRequested) {
							volumeToggleRequested = false;
							if (flag_volume) {
								volumeButton
									.setBackgroundResource(R.drawable.volume_icon);
								vp.setVolume(100f, 100f);
								flag_volume = false;
							}
							else {
								vp.setVolume(0, 0);
								volumeButton
									.setBackgroundResource(R.drawable.mute_blue_60);
								flag_volume = true;
							}
						} else {
							// Without a pending request the stored mute state is applied
							// unchanged.
							if (flag_volume) {
								vp.setVolume(0, 0);
								volumeButton
									.setBackgroundResource(R.drawable.mute_blue_60);
							}
							else {
								volumeButton
									.setBackgroundResource(R.drawable.volume_icon);
								vp.setVolume(100f, 100f);
							}
						}
						// Later prepares (another entry) go to the main listener again, which sizes
						// the popup.
						videoView.setOnPreparedListener(preparedListener);
					}
				});

			}

		});

		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Either way, an AdMob interstitial is shown if one has loaded.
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

		// These two are bound after the fullscreen listener that uses them, which is fine since
		// that listener only runs on a later click.
		minimizeButton = (Button) myView.findViewById(R.id.minimize);
		closeButton = (Button) myView.findViewById(R.id.cross);

		// Saves position, index and subtitle flags, and sets 500 so a later 600 start can restore
		// them; it then either keeps the sound in audioPlayerBg or leaves a notification and
		// stops. Any exception is swallowed.
		minimizeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the hide timer, which would otherwise touch the removed overlay.
				mHandler1.removeCallbacks(hideControlsTask);

				try {
					if(fullscreenMode)
					{
						orientationEnforcer.stop();
					}
					pos2 = videoView.getCurrentPosition();
					start_service3 = 500;
					savedSongIndex = currentSongIndex;
					savedSubtitle=subtitleEnabled;
					savedInternalSubtitle=internalSubtitles;
                    
					if(subtitleView!=null)
					{
						subtitleView.setPlayer(null);
					}
					
					// In background mode the service keeps running, so the same myView is added
					// back when the next start restores it.
					if (backgroundPlayback) {
						wm.removeView(myView);
						
						startAudioPlayback();
					} else {
						Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications",
								Toast.LENGTH_LONG).show();
						showNotification(1);
						wm.removeView(myView);
						ConServ3 = null;
						stopSelf();
					}
				} catch (Exception e) {
				}
			}
		});

		// Tears everything down: stops the orientation enforcer, detaches subtitles, resets the
		// gallery's static flags and counter, removes the overlay, shows a com.facebook.ads
		// interstitial if loaded and stops the service.
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mHandler1.removeCallbacks(hideControlsTask);
				try {
					if(fullscreenMode)
					{
						orientationEnforcer.stop();
					}
					if(subtitleView!=null)
					{
						subtitleView.setPlayer(null);
					}
					
					GalleryActivityNew.servic3 = true;
					previous_url_service3 = null;
					GalleryActivityNew.flag_check_popup4 = 0;
					GalleryActivityNew.counter--;
					wm.removeView(myView);
					ConServ3 = null;
					showFBInterstitial();
					stopSelf();
				} catch (Exception e) {
				}

			}
		});
		// Each inflate clears all three gallery service flags; close then sets servic3 back to
		// true.
		GalleryActivityNew.servic1 = false;
		GalleryActivityNew.servic2 = false;
		GalleryActivityNew.servic3 = false;
		myView.setOnTouchListener(new View.OnTouchListener() {
			// paramsT is the same object as params, so a drag also moves the offsets that the
			// sizing code reads and resets.
			WindowManager.LayoutParams paramsT = params;
			private double downX;
			private double downY;
			private double downRawX;
			private double downRawY;
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both detectors see every event before the drag logic, so pinches and taps work
				// alongside dragging.
				mScaleGestureDetector.onTouchEvent(event);
				mGestureDetector.onTouchEvent(event);

				switch (event.getAction()) {
				// Records the window offset and the raw screen touch point at the start of the
				// drag.
				case MotionEvent.ACTION_DOWN: {
					downX = paramsT.x;
					downY = paramsT.y;

					downRawX = event.getRawX();
					downRawY = event.getRawY();
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// Raw coordinates are used because the window moves under the finger, which
					// would shift view-relative coordinates.
					double XDiff = event.getRawX() - downRawX;
					double YDiff = event.getRawY() - downRawY;

					paramsT.x = (int) (downX + XDiff);
					paramsT.y = (int) (downY + YDiff);

					// Keeps the offset within half a screen of the centre; fullscreen limits y by
					// screenHeight and x by screenWidth, the popup swaps them. With 1920x1080,
					// fullscreen y stays within ±540 and x within ±960, while the popup gets ±960
					// and ±540.
					if(fullscreenMode)
					{
						if(paramsT.y > screenHeight / 2) {
							paramsT.y = screenHeight / 2;  
						}
						if(paramsT.y < -screenHeight / 2) {
							paramsT.y = -screenHeight / 2; 
						}
						if(paramsT.x > screenWidth / 2) {
							paramsT.x = screenWidth / 2;  
						}
						if(paramsT.x < -screenWidth / 2) {
							paramsT.x = -screenWidth / 2;  
						}
					}
					else
					{
						if(paramsT.y > screenWidth / 2) {
							paramsT.y = screenWidth / 2;  
						}
						if(paramsT.y < -screenWidth / 2) {
							paramsT.y = -screenWidth / 2;  
						}

						if(paramsT.x > screenHeight / 2) {
							paramsT.x = screenHeight / 2;  
						}
						if(paramsT.x < -screenHeight / 2) {
							paramsT.x = -screenHeight / 2;  
						}
					}
					wm.updateViewLayout(myView, paramsT);
					break;
				}
				default:
					break;
				}
				// Returning false also leaves the event to the view's own handling.
				return false;
			}
		});

		try {
			// An add failure is ignored and the service keeps running without a visible overlay.
			wm.addView(myView, params);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the overlay-permission dialog shown from the gallery button when drawing over other
	 * apps is not allowed.
	 */
	public void showAlertDialog(Context context, String title, CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.MyAlertDialogStyle));

		if (title != null) {
			builder.setTitle(title);
		}

		builder.setMessage(message);

		builder.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
		});

		builder.setNegativeButton("Open Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestManageOverlayPermission();
					}
		});

        // Not cancelable, so only its two buttons close it.
        builder.setCancelable(false);
        
		AlertDialog dialog = builder.create();
		// A Service has no window token, so the dialog gets a system window type.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	public void requestManageOverlayPermission() {}
	
	@SuppressLint("NewApi")
	protected void 	setupSubtitleListener(MediaPlayer vp)
	{
		vp.setOnTimedTextListener(new OnTimedTextListener()
			{

				@Override
				public void onTimedText(MediaPlayer mp, TimedText text)
				{
					if (text != null) {
					if (text.getText() != null) {
						subtitleTextView.setText(text.getText());
					} else {
						subtitleTextView.setText("");
					}
				}
				}
				
		});
	}
	/**
	 * Builds an ongoing notification named after the current file, whose tap opens StartService3,
	 * and makes the service foreground with the given id; for a URL such as
	 * /sdcard/Movies/clip.mp4 the text is clip.mp4.
	 */
	protected Notification startForegroundNotification(int id) {
		Intent mainIntent = new Intent(this, StartService3.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationObj = new NotificationCompat.Builder(this)
			.setContentTitle("Video Popup Player")
			.setContentText(new File(previous_url_service3).getName())
			.setTicker("Notification!")
			.setWhen(System.currentTimeMillis())
			.setContentIntent(PendingIntent.getActivity(this, 5, mainIntent, 0))
			.setOngoing(true)
			.setAutoCancel(false)
			.setSmallIcon(R.drawable.notification)
			.build();
		startForeground(id, notificationObj);
		return notificationObj;
	
	}
	
	/**
	 * Posts a notification under notificationId through NotificationManager instead of
	 * startForeground, so it is not tied to the service and stays after stopSelf; FLAG_AUTO_CANCEL
	 * lets a tap remove it.
	 */
	protected Notification showNotification(int id) {
		notificationObj = new NotificationCompat.Builder(this)
			.setContentTitle("Video Popup Player")
			.setContentText(new File(previous_url_service3).getName())
			.setTicker("Notification!")
			.setWhen(System.currentTimeMillis())
			.setContentIntent(PendingIntent.getActivity(this, notificationId,
														new Intent(this, StartService3.class), PendingIntent.FLAG_UPDATE_CURRENT))
			.setOngoing(true)
			.setAutoCancel(false)
			.setSmallIcon(R.drawable.notification)
			.build();
		notificationObj.flags |= Notification.FLAG_AUTO_CANCEL |
			Notification.FLAG_ONGOING_EVENT;
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(notificationId, notificationObj);
		return notificationObj;
		
		
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(MediaPlayer vp, int what, int extra)
	{
		// The list is built on the first info event of each player, so later events keep the
		// user's track choice.
		if (internalSubtitles && vp != trackPlayer) {
			// Remembers the player being listed, so the dialog selects tracks on the same
			// instance.
			trackPlayer = vp;
			MediaPlayer.TrackInfo[] infos = vp.getTrackInfo();
			if (!subtitleTrackNames.isEmpty()) {
				subtitleTrackNames.clear();
			}
			// Resets the slot list and offset so a new player's tracks do not mix with the old
			// one's; slot 0 is always Disable.
			subtitleTrackIndex = 0;
			subtitleTrackNames.add(0,"Disable");
			subtitleTrackCount = 0;
			boolean firstSubFound = true;
			// audio and video tracks, and any other track ahead of the first timed text track, are
			// counted to offset the timed text track positions
			for (int i = 0;i < infos.length;i++) {

				if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					subtitleTrackCount++;
				}
				if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
					if (firstSubFound) {
						subtitleTrackCount++;
					}
				}
				if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
					if (firstSubFound) {
						subtitleTrackCount++;
					}
				}
				if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					// The counted tracks come before the timed-text tracks in the list, so
					// subtracting (subtitleTrackCount - 1) turns a player track index into a
					// dialog slot that starts at 1. Slot 0 is kept for "Disable". Example: tracks
					// [video, audio, timedtext] give i=2 and count=2, so the name goes to slot 1,
					// "Track 1".
					subtitleTrackNames.add(i - (subtitleTrackCount - 1), "Track " + (i - (subtitleTrackCount - 1)) + " - [" + infos[i].getLanguage() + "]");
					if (firstSubFound) {
						// The first timed-text track found is selected right away, so subtitles
						// show without opening the dialog.
						vp.selectTrack(i);
						subtitleTrackIndex = i;
						firstSubFound = false;
					}
				}
				if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
					if (firstSubFound) {
						subtitleTrackCount++;
					}
				}
				if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					subtitleTrackCount++;
				}
			}
			// A non-zero index means a timed-text track was selected, so the text view and track
			// button are shown; otherwise both are hidden.
			if (subtitleTrackIndex != 0) {
				subtitleTextView.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			} else {
				subtitleTextView.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
			}
		}
		// Returning true tells the video view the info event was handled.
		return true;
	}

	/**
	 * Left empty: the position is applied only when the drag ends, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// Stops the 100 ms updater so it does not pull the thumb back while the user drags.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Converts the percentage back to milliseconds of the current duration, seeks, and
		// restarts the updater that was removed on touch.
		int totalDuration = videoView.getDuration();
		int currentPosition = utilities.progressToTimer(seekBar.getProgress(), totalDuration);

		videoView.seekTo(currentPosition);
		updateProgressBar();
	}

	/**
	 * Set by the volume button and consumed by its one-shot prepared listener.
	 */
	boolean volumeToggleRequested=false;
	/**
	 * Kept in a field so the volume button's one-shot listener can reinstall it after its own run.
	 */
	MediaPlayer.OnPreparedListener preparedListener;
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Detaches subtitles from the previous player before a new URI is loaded.
		if(subtitleView!=null)
		{
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
			subtitleView.setPlayer(null);
		}
		playMode = intent.getStringExtra("mode");
		try {
			// The controls hide after 20 seconds unless a tap reposts this task.
			mHandler1.postDelayed(hideControlsTask, 20000);
		} catch (Exception e) {}
		try {
			if (start_service3 == 600) {
				// Background mode kept this instance alive, so the removed overlay is added back,
				// the audio position is taken over and the audio player released; the mute flag is
				// reset to sound on and a fullscreen window goes back to popup size.
				if (backgroundPlayback) {
					try {
						wm.addView(myView, params);
					} catch (BadTokenException e) {
					}
					pos2 = audioPlayerBg.getCurrentPosition();
					
					audioPlayerBg.stop();
					audioPlayerBg.release();

					if (flag_volume) {
						volumeButton.setBackgroundResource(R.drawable.volume_icon);
						flag_volume = false;
					}
					if(fullscreenMode)
			        {
			        	minimizeMethod();
			        }
				}
				// Both restore cases reload the saved URL at the saved position.
				videoView.setVideoURI(Uri.parse(previous_url_service3));
				videoView.seekTo(pos2);
				playButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();
				updateProgressBar();
			} else {
				// "popup" takes the URL from the gallery; any other mode takes MainActivity's URL
				// and its repeat mode, defaulting to 0.
				if (playMode.equals("popup")) {
					currentUrl=GalleryActivityNew.videourl;
					
					previous_url_service3=currentUrl;
					url_service3=currentUrl;
					videoView.setVideoURI(Uri.parse(currentUrl));
				} else {
					currentUrl=MainActivity.url;
					
					previous_url_service3=currentUrl;
					url_service3=currentUrl;
					repeatMode=intent.getIntExtra("repeatCounter", 0);
					
					videoView.setVideoURI(Uri.parse(currentUrl));
				}
			}
		} catch (Exception e) {}
		
		try
		{
			if (start_service3 == 600) 
			{
				// A restore after failed background audio rereads the setting and clears the
				// fallback flag.
				if(audioOnlyFallback!=null && audioOnlyFallback)
				{
					backgroundPlayback=settings.getbackgroundplayingPopup();
					audioOnlyFallback=false;
				}
				// Moves off 600 so the next start is treated as fresh.
				start_service3 = 3;
			}
			else {
				if (playMode.equals("popup")) {
					videoView.start();
					seekBar.setProgress(0);
					seekBar.setMax(100);
					updateProgressBar();
				} else {
							// Continues from the position MainActivity's player had reached.
							videoView.seekTo(MainActivity.mVodView.getCurrentPosition());
							videoView.start();
							seekBar.setProgress(0);
							seekBar.setMax(100);
							updateProgressBar();
				}
				
			}
			
		}
		catch(Exception e) {}
				
		// VideoView's setOnInfoListener exists only from API 17, so older devices get no internal
		// track list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(serv3.this);
		}
		// Runs for every new URI: it attaches subtitles, records the video size, resizes the
		// window for fullscreen or popup, applies the mute state and shows the controls.
		videoView.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer vp)
			{
				if (internalSubtitles && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setupSubtitleListener(vp);
					
				}
				if(subtitleEnabled && previous_url_service3!=null)
				{
					if(StaaticVariable.isFileExist(subtitlePathFor(previous_url_service3)))
					{
						subtitleView.setVisibility(View.VISIBLE);
						subtitleView.setPlayer(vp);
						subtitleView.setSubSource(subtitlePathFor(previous_url_service3),"application/x-subrip");
					}	
					else
					{
						subtitleView.setText("");
						subtitleView.setVisibility(View.GONE);
						subtitleView.setPlayer(vp);
						subtitleView.setSubSource(null,"application/x-subrip");
					}
				}
				// The error listener compares this height with 1080 to decide on a reload of the
				// same entry.
				videoHeight = vp.getVideoHeight();
				videoWidth = vp.getVideoWidth();
				// The float cast keeps the fraction: 1920x1080 gives 1.777..., not 1.
				aspectRatio=(float)videoWidth/videoHeight;

				if(fullscreenMode)
		        {
					params.x = 0;
					params.y = 0;
					params.gravity=Gravity.CENTER;

							
					params.height =screenHeight;
    				params.width=(int)(params.height*aspectRatio);
    				
					if(params.width>screenWidth)
    				{
    					params.width=screenWidth;
    					params.height=(int)(params.width/aspectRatio);
    				}
    				
    				videoView.setFixedVideoSize(params.width, params.height);
    				
    				fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
    				wm.updateViewLayout(myView,params);
		        }
		        else
		        {
					// Portrait videos get the portrait popup width and landscape ones the
					// landscape width, with the height from the aspect ratio; a 300 px width with
					// a 16:9 video gives a height of 168.
					if(videoHeight>videoWidth)
					{
	    				params.width=dpToPx(StaaticVariable.Portrait_Width);
	    				params.height=(int)(params.width/aspectRatio);
	    				
	    				videoView.setFixedVideoSize(params.width, params.height);
	    				wm.updateViewLayout(myView,params);
					}
					else
					{
	    				params.width=dpToPx(StaaticVariable.Landscape_width);;
	    				params.height=(int)(params.width/aspectRatio);
	    				
	    				videoView.setFixedVideoSize(params.width, params.height);
	    				wm.updateViewLayout(myView,params);
					}
		        }

				//set up volume: the mute state kept in flag_volume
				if (flag_volume) {
					vp.setVolume(0, 0);
					volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
				} else {
					volumeButton.setBackgroundResource(R.drawable.volume_icon);
					vp.setVolume(100f, 100f);
				}
				
				// Controls are shown after each prepare, even if they were hidden before the
				// switch.
				bottomLayout.setVisibility(View.VISIBLE);
				upLayout.setVisibility(View.VISIBLE);
			}		
		});


		// repeatMode is static, so the icon shows the mode kept from earlier starts.
		setRepeatButton();
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return START_NOT_STICKY;

	}
	
	/**
	 * Swaps the file extension for .srt, so /sdcard/a/movie.mp4 looks for /sdcard/a/movie.srt; a
	 * URL with no dot makes lastIndexOf return -1, and substring then throws.
	 */
	protected String subtitlePathFor(String url)
	{
		return url.substring(0,url.lastIndexOf("."))+".srt";
	}
	
	/**
	 * The player whose tracks onInfo last listed; the track dialog calls selectTrack on it.
	 */
	MediaPlayer trackPlayer;
	@SuppressLint({"NewApi", "InlinedApi"}) protected void showSubtitleTrackDialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialogCustom));
			builder.setTitle("Subtitle track");
		String[] names=new String[subtitleTrackNames.size()];
		subtitleTrackNames.toArray(names);
			// The checked slot maps the player index back through the offset: index 2 with a count
			// of 2 checks slot 1.
			builder.setSingleChoiceItems(names, subtitleTrackIndex-(subtitleTrackCount - 1), new DialogInterface.OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(DialogInterface dialog, int which) {
					// Choosing slot 0 only hides the text view and leaves the player's track
					// selected; any other slot selects player track (count - 1) + slot.
					subtitleTrackIndex = (subtitleTrackCount - 1) + which;
					if (which == 0) {
						subtitleTextView.setVisibility(View.GONE);

					} else {
						subtitleTextView.setVisibility(View.VISIBLE);
						trackPlayer.selectTrack((subtitleTrackCount - 1) + which);
					}
					dialog.dismiss();
				}
			});
			AlertDialog dialog= builder.create();
			// A Service has no window token, so this dialog also uses the system alert window
			// type.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(true);
			dialog.show();
	}
	
	@Override
	public void onDestroy()
	{
		// Releases the home watcher, the call listener and the progress updater, which would
		// otherwise outlive the service.
		if(mHomeWatcher!=null)
		{
			mHomeWatcher.stopWatch();
		}
		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		if (telephonyManager != null) telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}

	String currentUrl;
	
	private String url1 = "";
	/**
	 * Opens the current URL in a new MediaPlayer, prepares it synchronously, seeks to pos2 and
	 * starts it; whether it is then playing decides between background mode and the fallback.
	 */
	protected void startAudioPlayback()
	{
		audioPlayerBg = new MediaPlayer();
		try {

			audioPlayerBg.setDataSource(previous_url_service3);
			audioPlayerBg.prepare();
			audioPlayerBg.seekTo(pos2);
			audioPlayerBg.start();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		if(audioPlayerBg.isPlaying())
		{
			try{ if (flag_volume) {
					audioPlayerBg.setVolume(0, 0);
				}
				// A video that was paused in the overlay stays paused as audio.
				if(!videoView.isPlaying())
				{
					audioPlayerBg.pause();
				}
			}
			catch(Exception e){}
			// Id 33 replaces the foreground notification used while the overlay was shown.
			startForegroundNotification(33);
			Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications",
						   Toast.LENGTH_LONG).show();
			// Same list rules as the video completion listener, but mode 0 does nothing.
			audioPlayerBg.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						if (repeatMode == 2) {
							if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1)) {
								Log.e("GridViewAds","flag=="+GridViewAdapterVideoNew.mGalleryModelList.get(
										currentSongIndex + 1).getFlag()+"and position=="+currentSongIndex+"1");

								if (((GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()==false)))
								{
									playAudiobyItsPosition(currentSongIndex + 1);
								} else {

									if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size()-2)) {
										playAudiobyItsPosition(currentSongIndex + 2);
									} else {
										playAudiobyItsPosition(0);

									}
								}
							}
							else {
								playAudiobyItsPosition(0);
							}
						}
						else if (repeatMode == 1) {
							playAudiobyItsPosition(currentSongIndex);
						}

					}
				});

		}
		else
		{
			// The fallback leaves a reopen notification and stops; a later 600 start sees the flag
			// and rereads the background setting.
			audioOnlyFallback=true;
			showNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.",Toast.LENGTH_LONG).show();
			audioPlayerBg.release();
            ConServ3 = null;
            stopSelf();
		}

	     }

	/**
	 * Reuses audioPlayerBg with reset() for the given list entry; whether it is then playing
	 * decides between a refreshed foreground notification and the same fallback as
	 * startAudioPlayback.
	 */
	private void playAudiobyItsPosition(int pos)
	{
		url1 = GridViewAdapterVideoNew.mGalleryModelList.get(pos).url;
		currentSongIndex = pos;

		previous_url_service3 = url1;
		try{
	    	audioPlayerBg.reset();
	        audioPlayerBg.setDataSource(previous_url_service3);
	        audioPlayerBg.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		audioPlayerBg.start();
		if (audioPlayerBg.isPlaying()) {
	        	try{ if (flag_volume) {
					audioPlayerBg.setVolume(0, 0);
				}
				}catch(Exception e){}
				startForegroundNotification(33);
		}
		else
		{
			audioOnlyFallback=true;
			showNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.",Toast.LENGTH_LONG).show();
            ConServ3 = null;
            stopSelf();
		}
	}

	/**
	 * The single entry point for video list moves: it updates index and URL together, reloads the
	 * view, resets the seek bar to 0 of 100, restarts the updater and shows the pause icon.
	 */
	private void playVideobyItsPosition(int pos)
	{
		// Playing an entry clears the error state, so only the next backward press steps back.
		playbackState=1;
		url1 = GridViewAdapterVideoNew.mGalleryModelList.get(pos).url;
		currentSongIndex = pos;
		previous_url_service3 = url1;
		videoView.setVideoURI(Uri.parse(url1));
		seekBar.setProgress(0);
		seekBar.setMax(100);
		videoView.start();
		updateProgressBar();
		playButton.setBackgroundResource(R.drawable.pause_1);
	}

	public void togglevisibility() {

		// isShown is false while the overlay is detached or a parent is hidden, so the branch then
		// shows both bars.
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

	public void updateProgressBar() {
		// The first tick is 100 ms out; after that mUpdateTimeTask reposts itself.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}
	
	/**
	 * Two roles: in fullscreen it returns to the centred popup size (width from the orientation's
	 * dp width, height from the aspect ratio); otherwise it re-enables the controls that the
	 * fullscreen button disabled and stops a waiting orientation thread.
	 */
	@SuppressLint("NewApi")
	public void minimizeMethod()
	{
		if(fullscreenMode)
		{
			fullscreenMode=false;

			orientationEnforcer.stop();
			
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
			
			if (videoHeight > videoWidth) {
				params.x = 0;
				params.y = 0;
				params.gravity=Gravity.CENTER;

				params.width=dpToPx(StaaticVariable.Portrait_Width);
				params.height = (int) (params.width/aspectRatio);
				videoView.setFixedVideoSize(params.width, params.height);
				try {
					// updateViewLayout throws IllegalArgumentException when the overlay is not
					// attached, which is ignored here.
					wm.updateViewLayout(myView, params);
				} catch (IllegalArgumentException e) {

				}
			} else {
				params.x = 0;
				params.y = 0;
				params.gravity=Gravity.CENTER;


				params.width=dpToPx(StaaticVariable.Landscape_width);
				params.height = (int) (params.width / aspectRatio);
				videoView.setFixedVideoSize(params.width, params.height);
				try {
					wm.updateViewLayout(myView, params);
				} catch (IllegalArgumentException e) {
				}
			}
		}
		else
		{
			fullscreenButton.setClickable(true);
			appButton.setClickable(true);
			minimizeButton.setClickable(true);
			backwardButton.setClickable(true);
			forwardButton.setClickable(true);
			playButton.setClickable(true);
			repeatButton.setClickable(true);
			volumeButton.setClickable(true);
			closeButton.setClickable(true);
			fullscreenButton.setAlpha(1.0f);
			appButton.setAlpha(1.0f);
			minimizeButton.setAlpha(1.0f);
			backwardButton.setAlpha(1.0f);
			forwardButton.setAlpha(1.0f);
			playButton.setAlpha(1.0f);
			repeatButton.setAlpha(1.0f);
			volumeButton.setAlpha(1.0f);
			closeButton.setAlpha(1.0f);
			if(orientationThread!=null && orientationThread.isAlive())
			{
				running=false;
			}
		}
	}

	/**
	 * Cycles 0 to 1 to 2 and back to 0; any other value is left unchanged.
	 */
	private void changeRepeatCounter() {
		if (repeatMode == 0) {
			repeatMode = 1;
		} else if (repeatMode == 1) {
			repeatMode = 2;
		} else if (repeatMode == 2) {
			repeatMode = 0;
		}
		Log.e("DefaultServ", "repeatCounter==" + repeatMode);
	}
	public int dpToPx(int dp)
	{
		// Adding 0.5 before truncating rounds to the nearest pixel: 150 dp at density 2.75 is
		// 412.5, which becomes 413.
		return (int)(dp * (getResources().getDisplayMetrics().density) + 0.5f);
	}
	
	private void setRepeatButton() {
		if (repeatMode == 0) {
			repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
		} else if (repeatMode == 1) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
		} else if (repeatMode == 2) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
		}
	}

	/**
	 * Scales from the size the video view had at gesture start; the compound assignment truncates
	 * each scaled product to int, so 400 times 1.1 gives 440.
	 */
	private class MyScaleGestureListener implements
		ScaleGestureDetector.OnScaleGestureListener {
		private int mW;
		private int mH;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mW *= detector.getScaleFactor();
			mH *= detector.getScaleFactor();
			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);
			if(videoHeight>videoWidth)
	        {
				// The new size is applied only when the width stays above the minimum popup width
				// for the orientation and the height stays below screenWidth.
				if(mW>dpToPx(StaaticVariable.Portrait_Width)&&mH<screenWidth)
	     	    {
	     	   	 	params.width=mW;
	     	   	 	params.height=mH;
	     	   	 	videoView.setFixedVideoSize(params.width, params.height);
	     	   	 	videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
	     	   	 	videoFrame.requestLayout( ) ;
	     	   	 	videoFrame.invalidate();
	     	   	 	wm.updateViewLayout(myView, params);
	     	    }
	        }
	        else
	        {
	        	if(mW>dpToPx(StaaticVariable.Landscape_width)&&mH<screenWidth)
	        	{
	        		params.width=mW;
		    	 	params.height=mH;
		    	 	videoView.setFixedVideoSize(params.width, params.height);
		    	 	videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
		    	 	videoFrame.requestLayout( ) ;
		    	 	videoFrame.invalidate();
		    	 	wm.updateViewLayout(myView, params);
	        	}
	        }
			return true;

		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Hides the controls and captures the start size for onScale.
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);
			mW = videoView.getWidth();
	        mH = videoView.getHeight();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			
		}
	}
	private class MySimpleOnGestureListener extends
		GestureDetector.SimpleOnGestureListener {
		

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Each single tap restarts the 20-second hide timer before toggling.
			mHandler1.removeCallbacks(hideControlsTask);
			mHandler1.postDelayed(hideControlsTask, 20000);

			togglevisibility();

			return true;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
	       return super.onDoubleTapEvent(e);
	    }
	}
	/**
	 * On a home press the window leaves fullscreen, unless the overlay is already minimized (500).
	 */
	private void startHomeWatcher()
	{
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

				@Override
				public void onHomePressed() {
					if (start_service3 != 500)
					{
						minimizeMethod();
					}

				}

				@Override
				public void onHomeLongPressed() {}
			});
		mHomeWatcher.startWatch();
	}
	
	//Ad Work
	
	private void loadFBInterstitialAd()
	{
		// Creates the com.facebook.ads interstitial with the configured placement; close shows it
		// only if it has loaded.
		interstitialAdFB = new InterstitialAd(this,getResources().getString(R.string.fb_interstitial));

		interstitialAdFB.setAdListener(new InterstitialAdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Ad error callback
				Log.e("abc", "bu" + error.getErrorCode()+error.getErrorMessage());

			}

			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Reloads after each dismissal so the next close has a fresh ad.
				interstitialAdFB.loadAd();}

			@Override
			public void onInterstitialDisplayed(Ad ad) {}

			@Override
			public void onLoggingImpression(Ad ad) {}
		});

		interstitialAdFB.loadAd();
	}

	private void showFBInterstitial()
	{
		// Show the ad
		if(interstitialAdFB!= null && interstitialAdFB.isAdLoaded() )
		{
			interstitialAdFB.show();
		}
	}

	//admob Full screen
	private void showAdmobInterstitial()
	{
		// Shows only an ad that has finished loading; otherwise nothing happens.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
	}

	/**
	 * Creates and configures the AdMob interstitial without loading it; onCreate calls loadAdmobAd
	 * right after, and every close loads the next one.
	 */
	private com.google.android.gms.ads.InterstitialAd showAdmobFullAd()
	{
		// Create the InterstitialAd and set the adUnit Id.
		com.google.android.gms.ads.InterstitialAd fullAd = new com.google.android.gms.ads.InterstitialAd(this);

		fullAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		fullAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
				}

				@Override
				public void onAdClosed()
				{
					loadAdmobAd();
				}

				@Override
				public void onAdOpened()
				{
				}
				});

		return fullAd;

	}

	private void loadAdmobAd()
	{
		com.google.android.gms.ads.AdRequest adRequest_full = new com.google.android.gms.ads.AdRequest.Builder().build();
		// Needs mInterstitialAd to have been assigned already, which onCreate does just before the
		// first call.
		mInterstitialAd.loadAd(adRequest_full);
	}
	
}
