/*
 * Lets the user browse or record videos or images and either play one right away or gather several
 * clips into a reorderable strip. onCreate reads the launching intent's "flag" (single or multy)
 * and "inputType" (video or image) and wires the views. A spinner switches between a folder list
 * (initVideo) and a flat list of all media (allVideoShow, then setAdapter). Camera captures are
 * written to the file held in videoUri and come back through onActivityResult, which checks the
 * length and passes the path to selectSingleOrMulti. Chosen clips sit in the static
 * selectedVideoPathLocal list, which is also handed to the drag-and-drop grid adapter. Facebook
 * and AdMob interstitials load at start, reload after each close, and are shown only if already
 * loaded.
 */
package com.dorsalia.inputgallary.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.videopopupplayer.R;

import com.dorsalia.inputgallary.dynamicgrid.DynamicGridView;
import com.dorsalia.setting.AppSettings;
import com.dorsalia.setting.SettingActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryActivityNew extends Activity{

	public RecyclerView imagegrid;
	public DynamicGridView gridView;
	public Spinner gallerySpinner;
	public Button btnBack;
	public BucketGridAdapterVideoNew mBucketAdaptervideo;
	public GridViewAdapterVideoNew mGridAdapterVideo;
	public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2;
	public Cursor videoCursor;
	public TextView currentPath;
	/**
	 * Gallery screen; the activity keeps a static reference to itself in navigation so static
	 * helpers such as dpToPx can reach resources.
	 */
	public int BucketId = 0;
	public String inputType;
	public List<String> Spinnervalue = new ArrayList<>();
	public DragDropGripAdapterNew gridAdaptor;

	public String videoPath;
	public Uri videoUri;
	public String camVideoFile;
	public File dir;
	/**
	 * Summed duration in milliseconds of the clips recorded into selectedVideoPathLocal;
	 * deleteMergeSegment subtracts a removed clip's length.
	 */
	public long TotalTime = 0;
	public String isHalfviewVisibleflag;
	/**
	 * Set from the "fullscreenmode" extra in onCreate; both flags are cleared when the back
	 * handlers leave the screen.
	 */
	public static boolean FullScreenMode = false;
	public static boolean PopupMode = false;
	public boolean mIsFromVideo;
	int selectedPosition=0;
	public int gridCol=2;
	/**
	 * Clips picked for merging, in strip order; the drag grid adapter gets this same list, so
	 * reordering it here reorders the grid.
	 */
	public static int counter = 0;
	public RelativeLayout myHalfview;
	public TextView tv_videoCounter;
	/**
	 * Back handlers finish the screen only when this is 1; any other value sends them back to the
	 * folder list instead.
	 */
	public static int isBucketload =2;
	/**
	 * Set first in onCreate; dpToPx and several toasts read it, so they need onCreate to have run.
	 */
	public static GalleryActivityNew navigation = null;
	Button settingBtn, sizeChangeBtn,upgradeBtn;
	public ArrayList<BucketEntry> mBucketEntryList=new ArrayList<>();
	/**
	 * Static, so it outlives this activity; clearArrayLists empties it on each onCreate.
	 */
	public static ArrayList<String> selectedVideoPath = new ArrayList<>();
	public static ArrayList<CustomListCutInfo> selectedVideoPathLocal = new ArrayList<>();

	public static boolean servic1=true, servic2=false,servic3 = false;
	public static int flag_check_popup1=0,flag_check_popup2=0,flag_check_popup3=0,flag_check_popup4=0;
	String fullScreenModeValue;
	/**
	 * Path of the last single-mode capture, set just before GridViewAdapterVideoNew.play().
	 */
	public static String videourl;
	public static AppSettings settings;
	Button doneBtn;
	public Button videocaptureBtn;
	RelativeLayout relativeLayout;
	/**
	 * 0 means the strip panel is at its base height, 1 means it has been grown by 300 pixels.
	 */
	int halfviewState=0;
	private LinearLayout.LayoutParams lp;
	private InterstitialAd interstitialAdFB;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// navigation must be assigned before AppSettings and anything else that reads it.
		navigation = this;
		settings = AppSettings.getSettings(navigation);
		// The title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery_new);
		loadFBInterstitialAd();
		mInterstitialAdMob = showAdmobFullAd();
		loadAdmobAd();

		// View lookups come first because changeViewAccordingtoFlags and the spinner setup
		// dereference these fields.
		setViewIds();

		clearArrayLists();
		// This fills Spinnervalue, so it has to run before gallarySelectionSpinner builds the
		// spinner adapter from that list.
		changeViewAccordingtoFlags();
		isBucketload = 2;

		gallarySelectionSpinner();
		dyanmicGridViewCode();
		// If the "fullscreenmode" extra is missing, equals throws a NullPointerException that the
		// empty catch swallows, so both static flags keep whatever they held before.
		try {
			fullScreenModeValue = getIntent().getStringExtra("fullscreenmode");
			if (fullScreenModeValue.equals("fullscreen")) {
				FullScreenMode = true;
			} else {
				PopupMode = true;
				FullScreenMode = false;
			}

				}
		catch (Exception e){

		}
		settings = AppSettings.getSettings(GalleryActivityNew.this);
		sizeChangeBtn. setOnClickListener(new View. OnClickListener() {

				public void onClick(View v) {
					// Toggles the strip height by 300 pixels each tap, flipping the arrow drawable
					// to match; two taps bring it back to its start height.
					if (halfviewState==0) {
						halfviewState = 1;
						sizeChangeBtn.setBackgroundResource(R.drawable.thumb_output_segment_bg_doun);

						LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams)
								myHalfview.getLayoutParams();
						layoutParams.height += 300;
						myHalfview.setLayoutParams(layoutParams);
					}
					else {

						halfviewState=0;
						sizeChangeBtn.setBackgroundResource(R.drawable.thumb_output_segment_bg_up);

						lp =  (LinearLayout.LayoutParams)
								myHalfview.getLayoutParams();
						lp.height -= 300;
						myHalfview.setLayoutParams(lp);
					}
				}
		});
		doneBtn .setOnClickListener(new View. OnClickListener() {
			public void onClick(View v) {
				// Merging needs at least two clips. The loop joins segment names with "###" after
				// each, so clips a and b give "a###b###".
				if(selectedVideoPathLocal.size() >= 2) {
					currentPath.setText(navigation.getResources().getString(R.string.MergeVideo).toUpperCase());
					String xy = "";
					for (int i = 0; i < selectedVideoPathLocal.size(); i++) {
						xy = xy + selectedVideoPathLocal.get(i).getSegmentname() + "###";

					}

				}else{

					Toast.makeText(navigation, navigation.getResources().getString(R.string.gallery_merge_video_toast),Toast.LENGTH_LONG).show();
				}
			}
		});

		videocaptureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only "video" and "image" launch the camera; any other inputType does nothing on
				// tap.
				if(inputType.equals("video")){
					captureVideo();
				}else if(inputType.equals("image")){
					captureImage();
				}
			}
		});
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GalleryActivityNew.this,SettingActivity.class));
				showAdmobInterstitial();
			}
		});
		upgradeBtn .setOnClickListener(new View. OnClickListener() {

			public void onClick(View v) {
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Mirrors onBackPressed: at state 1 it leaves and drops the selection, otherwise
				// it reloads the folder list and selects the folder entry again.
				if (isBucketload == 1) {
					PopupMode=false;
					FullScreenMode = false;
					finish();
					selectedVideoPathLocal.clear();
				}
				else {
					showFBInterstitial();
					initVideo();
					gallerySpinner.setVisibility(View.VISIBLE);
					gallerySpinner.setSelection(adapter.getCount() - 1);
					if(isHalfviewVisibleflag.equals("multy"))
						currentPath.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
					else
						currentPath.setText(getResources().getString(R.string.GalleryText));
				}
			}
		});
	}

	/**
	 * Builds a timestamped .jpg path in the recordings folder and asks for a photo there; the
	 * result arrives in onActivityResult under the shared request code.
	 */
	private void captureImage(){

		dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + navigation.getResources().getString(R.string.CamerarecordingsfolderName));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		camVideoFile = dir.getAbsolutePath() + "/" + navigation.getResources().getString(R.string.CamerarecordingsvideoOrImageName) + System.currentTimeMillis() + ".jpg";
		File file = new File(camVideoFile);
		// The first attempt targets the system Camera app; if launching fails, the catch sends the
		// same intent with no package so any camera app can answer.
		try {
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			videoUri = Uri.fromFile(file);
			intent1.setPackage(getCamPackage());
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			startActivityForResult(intent1, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
		} catch (Exception e) {
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			videoUri = Uri.fromFile(file);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			startActivityForResult(intent1, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
		}

	}
	/**
	 * Same flow as captureImage but with an .mp4 file and the video capture action.
	 */
	private void captureVideo(){
		dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + navigation.getResources().getString(R.string.CamerarecordingsfolderName));
		if (!dir.exists()){
			 dir.mkdirs();
		}
		camVideoFile = dir.getAbsolutePath() + "/" + navigation.getResources().getString(R.string.CamerarecordingsvideoOrImageName) + System.currentTimeMillis()+".mp4";
		File file = new File(camVideoFile);
		try{
			Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			videoUri = Uri.fromFile(file);
			intent1.setPackage(getCamPackage());
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			startActivityForResult(intent1, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
		}catch(Exception e){
			Intent intent1=new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			videoUri=Uri.fromFile(file);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			startActivityForResult(intent1, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
		}
	}

	// Package name of the preinstalled system app labelled "Camera", or "" if none
	public String getCamPackage(){
		// Scans every installed application and returns the first whose system flag is set and
		// whose label matches "Camera" ignoring case.
		final PackageManager pm = getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i = 0; i < packages.size(); i++) {
			if(((packages.get(i).flags & ApplicationInfo.FLAG_SYSTEM)==1) && packages.get(i).loadLabel(pm).toString().equalsIgnoreCase("Camera")){
				return packages.get(i).packageName;
			}
		}
		return "";
	}

	private void setViewIds() {
		// Column count for the output list comes from resources, so it can differ by screen
		// configuration.
		gridCol=getResources().getInteger(R.integer.column_count_outputlist);
		myHalfview = (RelativeLayout)findViewById(R.id.halfview);
		tv_videoCounter=(TextView)findViewById(R.id.tv_videoCounter);
		videocaptureBtn = (Button)findViewById(R.id.cameraBtn);
		doneBtn =(Button) findViewById(R.id.doneBtn);
		relativeLayout=(RelativeLayout)findViewById(R.id.relative1);
		sizeChangeBtn = (Button)findViewById(R.id.btnViewSizeChange);
		imagegrid = (RecyclerView)findViewById(R.id.gridview12);
		gridView=(DynamicGridView)findViewById(R.id.dynamic_grid);
		gallerySpinner=(Spinner)findViewById(R.id.gallery_spinner);
		settingBtn=(Button)findViewById(R.id.setting);
		currentPath = (TextView) findViewById(R.id.txt);
		btnBack = (Button)findViewById(R.id.btn);
		upgradeBtn = (Button)findViewById(R.id.btnupgrade);
		// One column, so the media list shows as a single vertical list.
		GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
		imagegrid.setLayoutManager(layoutManager);
		imagegrid.setHasFixedSize(true);

	}

	private void clearArrayLists() {
		selectedVideoPath.clear();
		selectedVideoPathLocal.clear();
	}

	/**
	 * Both extras are read with no default, so a missing "flag" or "inputType" makes the equals
	 * calls below throw.
	 */
	private void changeViewAccordingtoFlags() {
		isHalfviewVisibleflag = getIntent().getStringExtra("flag");
		inputType = getIntent().getStringExtra("inputType");
		if(isHalfviewVisibleflag.equals("multy")){
			myHalfview.setVisibility(View.VISIBLE);
		}else{
			myHalfview.setVisibility(View.GONE);
			// With the strip hidden, the list layout's margins are zeroed so it fills the space
			// the strip would use.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)relativeLayout.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			params.bottomMargin = 0;
			relativeLayout.setLayoutParams(params);
		}
		// The folder entry is always added last, which is why the spinner selects getCount() - 1
		// to land on it.
		if(inputType.equals("video")){
			Spinnervalue.add(getResources().getString(R.string.VideogalleryString));
			Spinnervalue.add(getResources().getString(R.string.FolderString));
		}else{
			Spinnervalue.add(getResources().getString(R.string.ImagegalleryString));
			Spinnervalue.add(getResources().getString(R.string.FolderString));
		}
	}

	/**
	 * Converts density-independent pixels to pixels, rounding to nearest. With density 2.75, 10 dp
	 * gives 10 * 2.75 + 0.5 = 28.0, so 28.
	 */
	public static int dpToPx(int dp) {
		float scale = navigation.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	private void dyanmicGridViewCode() {
		// The adapter is given selectedVideoPathLocal itself, so list changes show after
		// notifyDataSetChanged.
		gridAdaptor			= new DragDropGripAdapterNew(GalleryActivityNew.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
		gridView.setAdapter(gridAdaptor);
		gridView.setOnDropListener(new DynamicGridView.OnDropListener()
		{
			@Override
			public void onActionDrop()
			{
				// On drop the grid leaves edit mode and the adapter is set again so cells redraw
				// in the new order held in selectedVideoPathLocal.
				gridView.stopEditMode();
				if(null != gridAdaptor)
				{
					gridView.setAdapter(gridAdaptor);
					gridAdaptor.notifyDataSetChanged();
				}
				else
				{
					gridAdaptor = new DragDropGripAdapterNew(GalleryActivityNew.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
					gridView.setAdapter(gridAdaptor);
					gridAdaptor.notifyDataSetChanged();
				}

			}
		});

		gridView.setOnDragListener(new DynamicGridView.OnDragListener()
		{
			@Override
			public void onDragStarted(int position)
			{
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition)
			{
				// Moves the dragged item by swapping neighbours one step at a time. Moving 0 to 2
				// in [A,B,C] gives [B,A,C], then [B,C,A], so the items between shift back by one.
				if(oldPosition != newPosition)
				{
					if(oldPosition < newPosition)
					{
						for(int k = oldPosition ; k < newPosition ; k++)
						{
							Collections.swap(selectedVideoPathLocal, k, k + 1);
						}
					}
					else
					{
						for(int k = oldPosition ; k > newPosition ; k--)
						{
							Collections.swap(selectedVideoPathLocal, k, k - 1);
						}
					}
				}
				selectedPosition=newPosition;


			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
				// A long press starts drag mode at the pressed cell; returning true consumes the
				// event so no click follows.
				gridView.startEditMode(position);
				return true;
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition=position;
				gridAdaptor.notifyDataSetChanged();

			}
		});
	}

	public Gallery_spinner_adapterNew adapter;
	private void gallarySelectionSpinner() {
		adapter = new Gallery_spinner_adapterNew(this,Spinnervalue,R.layout.spinner_items);
		adapter.setDropDownViewResource(R.layout.speener_new_adapter);
		gallerySpinner.setAdapter(adapter);
		// Selecting the last entry, the folder entry, makes the listener below load the folder
		// list on first show.
		gallerySpinner.setSelection(adapter.getCount()-1);
		gallerySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The check compares against the literal "Folder", not the resource string; any
				// entry that doesn't match it shows every media file instead.
				if(Spinnervalue.get(position).equals("Folder")){
					initVideo();
					gallerySpinner.setVisibility(View.VISIBLE);
					if(isHalfviewVisibleflag.equals("multy"))
						currentPath.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
					else
						currentPath.setText(getResources().getString(R.string.GalleryText));
				}else{
					allVideoShow("",0);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Lists video folders, newest first, with one BucketEntry per row. contains skips entries
	 * equal to ones already held, and the list is never cleared, so each call only adds.
	 */
	private void initVideo() {
		videoCursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]
						{
								MediaStore.Video.Media.BUCKET_ID,
								MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
								MediaStore.Video.Media.DATA

						}, null, null,MediaStore.Video.Media.DATE_TAKEN + " DESC");
		// A null cursor leaves the grid as it was.
		if (videoCursor != null) {
			while (videoCursor.moveToNext()) {
				BucketEntry entry = new BucketEntry(videoCursor.getInt(0),
						videoCursor.getString(1), videoCursor.getString(2), false);
				if (!mBucketEntryList.contains(entry)) {
					mBucketEntryList.add(entry);
				}
			}
			videoCursor.close();
			Log.e("count", " " + mBucketEntryList.size());
			mBucketAdaptervideo = new BucketGridAdapterVideoNew(GalleryActivityNew.this, 0, mBucketEntryList, true);
			imagegrid.setAdapter(mBucketAdaptervideo);
		}
	}
	private void allVideoShow(String bucketName, int bucketId) {

		try {
			// Picks the video or image table by inputType; sorting uses the DATE_TAKEN column name
			// for both.
			Uri uri = inputType.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			videoCursor=getContentResolver().query(uri
					, new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns._ID}, null, null,MediaStore.Video.Media.DATE_TAKEN + " DESC");
			// setAdapter copies each path into its own list, so the cursor can be closed right
			// after.
			setAdapter(videoCursor, bucketName,bucketId);
			videoCursor.close();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * True only when there is an active network that reports connected.
	 */
	private boolean isOnline() {

		ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void selectOnevideo() {
		// Plays the recording as a tapped video plays in this mode: full screen or in a popup.
		videourl = videoPath;
		GridViewAdapterVideoNew.play();
	}

	/**
	 * At 10 clips, further additions are refused with a toast.
	 */
	private void selectMultivideo() {
		if(selectedVideoPathLocal.size()>=10){
			Toast.makeText(navigation, getResources().getString(R.string.merge_max_video_alert), Toast.LENGTH_LONG).show();
		}
		else{
			// Both branches do the same thing: append the clip, rebuild the adapter, and set the
			// counter, e.g. " 3 Clip". The id is the current time in ms cast to int, which keeps
			// its low 32 bits.
			if (gridAdaptor!=null){
				gridAdaptor =null;
				selectedVideoPathLocal.add(new CustomListCutInfo(videoPath, (int) System.currentTimeMillis()));
				gridAdaptor = new DragDropGripAdapterNew(navigation, selectedVideoPathLocal,getResources().getInteger(R.integer.column_count));
				gridView.setAdapter(gridAdaptor);
				tv_videoCounter.setText(" "+selectedVideoPathLocal.size()+" Clip");
				gridAdaptor.notifyDataSetChanged();
			}else{
				selectedVideoPathLocal.add(new CustomListCutInfo(videoPath, (int) System.currentTimeMillis()));
				gridAdaptor = new DragDropGripAdapterNew(navigation, selectedVideoPathLocal,getResources().getInteger(R.integer.column_count));
				gridView.setAdapter(gridAdaptor);
				tv_videoCounter.setText(" "+selectedVideoPathLocal.size()+" Clip");
				gridAdaptor.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Copies every row's file path into MediaModel items, leaving out paths ending in ".flv", and
	 * shows them; an empty cursor gives a toast and leaves the list unchanged.
	 */
	private void setAdapter(Cursor mCursor,String name,int bucketId) {
		if(inputType.equals("video")){

		}
		Log.i("jj", "setAdapter: getCount"+mCursor.getCount());
		if(mCursor.getCount() > 0) {
			ArrayList<MediaModel> mediaList=new ArrayList<>();
			int fileCOlumn_i=0;
			for(int i=0;i<mCursor.getCount();i++) {
				mCursor.moveToPosition(i);
				fileCOlumn_i = mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				Log.i("jj", "setAdapter: "+mCursor.getString(fileCOlumn_i).toString());
				if(!mCursor.getString(fileCOlumn_i).toString().endsWith(".flv")) {
					mediaList.add(new MediaModel(mCursor.getString(fileCOlumn_i).toString(), false));
				}
			}
			// BucketGridAdapterVideoNew.context is a static value read from that class at this
			// moment.
			mGridAdapterVideo = new GridViewAdapterVideoNew(GalleryActivityNew.this, 0, mediaList, false, BucketGridAdapterVideoNew.context,name,bucketId);
			imagegrid.setAdapter(mGridAdapterVideo);
		}else{
			Toast.makeText(GalleryActivityNew.this,getResources().getString(R.string.gallery_no_video_toast),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * "single" plays at once, "multy" adds to the strip; "" or any other value does nothing.
	 */
	private void selectSingleOrMulti() {

			if(isHalfviewVisibleflag.equals("single")){
				selectOnevideo();
			}else if(isHalfviewVisibleflag.equals("multy")){
				selectMultivideo();
			}else if(isHalfviewVisibleflag.equals("")){

			}

	}
	/**
	 * Divides pixels by densityDpi / 160. At 480 dpi, 300 px gives 300 / 3 = 100 dp.
	 */
	public float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return px / (metrics.densityDpi / 160f);
	}
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// The path comes from videoUri, set before the camera launched, not from the
				// returned intent, so a null data intent doesn't matter here.
				final String u = videoUri.getPath();
				videoPath = u.trim();
				Log.e("GalleryActivity", "u="+u);
				Log.e("GalleryActivity", "videoPath="+videoPath);

				long timeInmillisec = 0;

				// Any failure reading the duration is logged and leaves timeInmillisec at 0, which
				// counts as too short for video.
				try {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
						retriever.setDataSource(videoPath);
						String duration = retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						timeInmillisec = Long.parseLong(duration);
					} finally {
						retriever.release();
					}
					Log.e("GalleryActivity", "timeInmillisec="+timeInmillisec);
				} catch (Exception e1) {
					Log.e("GalleryActivity", "exception e1="+e1);
				}
				if(inputType.equals("video")){
					// Clips under one second are refused: an 800 ms recording opens the retry
					// dialog instead of being selected.
					if(timeInmillisec >= 1000) {
							// Only a clip that selectMultivideo adds counts toward TotalTime.
							int clips = selectedVideoPathLocal.size();
							selectSingleOrMulti();
							if(selectedVideoPathLocal.size() > clips)
								TotalTime += timeInmillisec;
					}
					else
						alertDialogCamera();
				}else if(inputType.equals("image")){
					selectSingleOrMulti();
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getResources().getString(R.string.gallery_recording_cancle),Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getResources().getString(R.string.gallery_recording_failed),Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Yes re-records into a fixed folder and file prefix without choosing a camera package; the
	 * result returns to onActivityResult under the same request code and is checked again.
	 */
	public void alertDialogCamera(){
		AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivityNew.this);
		builder.setTitle("Info");
		builder.setMessage("Pl.Record another video. Video should be more than 1 second.");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Videditor_CamCapture";
				dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				camVideoFile = dir.getAbsolutePath() + "/Vid_Cam" + System.currentTimeMillis() + ".mp4";
				File file = new File(camVideoFile);
				Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				videoUri = Uri.fromFile(file);
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
				startActivityForResult(intent1, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
				dialog.cancel();
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert11 = builder.create();
		alert11.setIcon(R.drawable.info);
		alert11.show();
	}

	@Override
	public void onBackPressed() {
		// At state 1, leaves the screen after clearing the modes and selection; otherwise shows a
		// Facebook interstitial if ready and returns to the folder list.
		if (isBucketload == 1) {
			PopupMode=false;
			FullScreenMode = false;
			selectedVideoPathLocal.clear();
			super.onBackPressed();
		} else {
			showFBInterstitial();
			initVideo();
			gallerySpinner.setVisibility(View.VISIBLE);
			gallerySpinner.setSelection(adapter.getCount() - 1);
			if(isHalfviewVisibleflag.equals("multy"))
				currentPath.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
			else
				currentPath.setText(getResources().getString(R.string.GalleryText));
		}
	}

	/**
	 * Removes the clip at the given index and subtracts its duration from TotalTime; if reading
	 * the length fails, TotalTime keeps the old sum.
	 */
	public void deleteMergeSegment(int mergeDeletePos) {
		CustomListCutInfo customListInfo = selectedVideoPathLocal.remove(mergeDeletePos) ;
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(customListInfo.getSegmentname());
				long TotalTimeSize = Long.parseLong(retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				TotalTime -= TotalTimeSize;
			} finally {
				retriever.release();
			}
		} catch (Exception e) {

		}
		// The adapter is rebuilt and re-set instead of only notified, and the clip counter is
		// updated to the new size.
		gridAdaptor =null;
		gridAdaptor = new DragDropGripAdapterNew(GalleryActivityNew.this, selectedVideoPathLocal,
				getResources().getInteger(R.integer.column_count));
		gridView.setAdapter(gridAdaptor);
		tv_videoCounter.setText(" "+selectedVideoPathLocal.size()+" Clip");
		gridAdaptor.notifyDataSetChanged();

		// Shifts selectedPosition to follow the removal. If an earlier item went, the index drops
		// by one. If the selected item itself went, it resets to 0. The last check then keeps
		// the index inside the shorter list; with an empty list it is 0.
		if( selectedPosition <=  selectedVideoPathLocal.size()){
			if(mergeDeletePos <  selectedPosition){
				 selectedPosition--;
			}else if(mergeDeletePos == selectedPosition){
				selectedPosition = 0;
			}
			if(selectedPosition <= 0){
				 selectedPosition = 0;
			}
		}else{
			 selectedPosition = 0;
		}

		if(selectedPosition >= selectedVideoPathLocal.size()){
			 selectedPosition = 0;
		}

		if(selectedVideoPathLocal.size() > 0){
		}
	}
	/**
	 * The Facebook interstitial reloads after each dismissal, so a later showFBInterstitial can
	 * find one ready; load errors are only logged.
	 */
	private void loadFBInterstitialAd() {
		interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
		interstitialAdFB.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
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

			}
		});
		interstitialAdFB.loadAd();
	}

	/**
	 * Builds the AdMob interstitial and its listener but doesn't load it; loadAdmobAd loads it and
	 * is also called again on each close.
	 */
	private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {

		com.google.android.gms.ads.InterstitialAd interstitalAd = new com.google.android.gms.ads.InterstitialAd(this);
		interstitalAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitalAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadAdmobAd();
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {

			}
		});
		return interstitalAd;
	}
	/**
	 * Dereferences mInterstitialAdMob, so it must run after the field is assigned in onCreate.
	 */
	private void loadAdmobAd() {
		mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
	}
	/**
	 * Shows only an ad that has finished loading; otherwise the call does nothing.
	 */
	private void showFBInterstitial() {
		if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
			interstitialAdFB.show();
		}
	}

	/**
	 * Same rule as showFBInterstitial: an AdMob ad is shown only once it has loaded.
	 */
	private void showAdmobInterstitial() {
		if (mInterstitialAdMob!=null && mInterstitialAdMob.isLoaded())
			mInterstitialAdMob.show();
	}
}
