/*
 * Takes a video URI from the launching intent and makes sure storage, phone-state and overlay
 * permissions are in place. It then saves the file path in url_app_video and, when a path is
 * found, starts AppopenService before closing. On Android M and later, onCreate calls
 * requestPermissionsIfNeeded; once both runtime permissions are held, checkOverlayPermission
 * either starts the service or shows a dialog leading to the overlay settings screen. Denials come
 * back through onRequestPermissionsResult, which records them in FirstScreen's static flags and
 * the shared never-ask-again flag before handlePermissionResult acts on them. Returns from
 * settings screens land in onActivityResult, which repeats the matching check. Below M the service
 * starts at once.
 */
package com.dorsalia.appopen;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import bravetor.videopopupplayer.R;

import com.dorsalia.popupvideo.FirstScreen;
import com.dorsalia.popupvideo.GetterSetterForPermissions;
import com.dorsalia.service.AppopenService;

public class Appopen extends Activity {
	/**
	 * Set by startPopupService and handed on only through this static field, since the service
	 * intent carries no data.
	 */
	public static String url_app_video;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Request codes matched in onActivityResult: this one for the overlay settings screen, the
	 * next for the app details screen.
	 */
	private int REQUEST_OVERLAY_PERMISSION = 101;
	private int REQUEST_RUNTIME_PERMISSION = 202;
	GetterSetterForPermissions permissionHelper;

	/**
	 * Returns null when the query finds no row, the provider has no data column, or the resolver
	 * gives no cursor (a file:// URI).
	 */
	public static String getRealPathFromURI(Context context,
			Uri contentUri) {
		Cursor cursor = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		cursor = context.getContentResolver().query(contentUri, proj, null,
				null, null);
		String path = null;
		if (cursor == null) {
			return null;
		}
		try {
			// The column index is checked because a provider may not offer the file-path column; a
			// missing column gives -1.
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column);
			}
		} finally {
			cursor.close();
		}
		return path;
	}
	
	/**
	 * Request code for the combined storage and phone-state request, matched in
	 * onRequestPermissionsResult.
	 */
	private int PERMISSION_CODE = 21;
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isReadPhoneStateAllowed() {
        int result = ContextCompat.checkSelfPermission(Appopen.this, READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    private boolean isWriteExternalAllowed() {
        int result = ContextCompat.checkSelfPermission(Appopen.this, WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    private void requestStoragePermission() {
            // Asks for both permissions in this order, so onRequestPermissionsResult reads
            // grantResults[0] as storage and grantResults[1] as phone state.
            ActivityCompat.requestPermissions(Appopen.this, new String[]{WRITE_EXTERNAL_STORAGE,READ_PHONE_STATE},PERMISSION_CODE );
    }

    void requestPermissionsIfNeeded() {
        if(isReadPhoneStateAllowed() && isWriteExternalAllowed()) {
            checkOverlayPermission();
        }
        else{
        	// Once the user has chosen not to be asked again, the system request would be refused
        	// without showing anything, so the app-settings dialog is shown instead.
        	if(permissionHelper.isNeverAskAgain()){
        		showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
        	}else{
        		requestStoragePermission();
        	}
        }
    }
    
	void checkOverlayPermission(){
		// Below M this does nothing, so callers must start the service themselves there, as
		// onCreate does.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (Settings.canDrawOverlays(this)) {
				startPopupService();
			} else {
				showAlertDialog(this, "Permission needed",
						getString(R.string.System_permission_dialog_message));
			}
		}
	}
	/**
	 * Falls back to the URI's own path when the media store has no data column for it; a failed
	 * lookup leaves url_app_video null, and the service starts only when it is not null.
	 */
	void startPopupService() {
		try {
			Intent intent = getIntent();
			Uri uri = intent.getData();
			url_app_video = getRealPathFromURI(getApplicationContext(), uri);
			if(url_app_video==null) {
				url_app_video = uri.getPath();
			}
		} catch (Exception e) {
			url_app_video = null;
		}

		if (url_app_video != null) {
			startService(new Intent(Appopen.this, AppopenService.class));
			
		}
		// Runs whether or not the service started, so the activity closes after every call.
		finish();
	}

	/**
	 * Example: storage denied with a rationale still available and phone state granted sets only
	 * Write_storage_granted, so the third branch shows the storage toast and closes. With no flag
	 * set and never-ask-again unset, it moves on to the overlay check. Both flags are cleared at
	 * the end, so the next result starts fresh.
	 */
	Void handlePermissionResult() {
		Log.e("ToastShow","ToastShow Write_storage_granted=="+FirstScreen.Write_storage_granted+" Read_State_granted=="+FirstScreen.Read_State_granted);
		if (FirstScreen.Write_storage_granted && FirstScreen.Read_State_granted) {
			Toast.makeText(this,
					"Video Popup needs Read Phone State and  Write Storage Permissions to work.", Toast.LENGTH_LONG)
					.show();
			finish();
		} else if (FirstScreen.Read_State_granted) {
			Toast.makeText(this,
					"Video Popup needs Read Phone State Permission to work.", Toast.LENGTH_LONG)
					.show();
			finish();
		} else if (FirstScreen.Write_storage_granted) {
			Toast.makeText(this,
					"Video Popup needs Write Storage Permission to work.", Toast.LENGTH_LONG)
					.show();
			finish();
		}else if (!permissionHelper.isNeverAskAgain()){
			checkOverlayPermission();
		}
		FirstScreen.Write_storage_granted=false;
		FirstScreen.Read_State_granted=false;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The outcome rests on canDrawOverlays, not on resultCode, because the user may or may not
		// have turned on the switch in settings.
		if (requestCode == REQUEST_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(this)) {
				startPopupService();
			} else {
				Toast.makeText(Appopen.this,
						"Popup mode cannot be used without this Permission",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
		if (requestCode == REQUEST_RUNTIME_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// After a return from the app details screen, any missing permission shows the same
			// dialog again, leaving the user to grant or cancel.
			if(isReadPhoneStateAllowed() && isWriteExternalAllowed()) {
				checkOverlayPermission();
			}else{
				showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
			}
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before requestPermissionsIfNeeded reads it later in onCreate.
		permissionHelper=GetterSetterForPermissions.getInstance();
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissionsIfNeeded();
		} else
			startPopupService();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	  @Override
	  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        if (requestCode == PERMISSION_CODE) {
	        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		} else {
        			// A false rationale after a denial means the system will not ask again. In
        			// that case the never-ask-again flag is set and the settings dialog is shown;
        			// a true rationale only records the denial for handlePermissionResult.
        			if(ActivityCompat.shouldShowRequestPermissionRationale(Appopen.this,WRITE_EXTERNAL_STORAGE)) {
        				FirstScreen.Write_storage_granted =true;
        			}else {
        				permissionHelper.setNeverAskAgain(true);
        				showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
        			}
        		}
	        	
	        	if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
        		} else {
        			if(ActivityCompat.shouldShowRequestPermissionRationale(Appopen.this,READ_PHONE_STATE)) {
        				FirstScreen.Read_State_granted =true;
        			}else if(!permissionHelper.isNeverAskAgain()) {
        				// A never-ask-again set just above has already shown the dialog.
        				permissionHelper.setNeverAskAgain(true);
        				showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
        			}
        		}
	        	// Example: storage permanently denied and phone state granted leaves both flags
	        	// false and never-ask-again set, so handlePermissionResult does nothing and the
	        	// settings dialog decides what happens next.
	        	handlePermissionResult();
	        }
	    }
	
	public void requestManageOverlayPermission(){		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (!Settings.canDrawOverlays(this)){
				// The package URI opens the overlay screen for this app, and the result comes back
				// to onActivityResult under REQUEST_OVERLAY_PERMISSION.
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
			}
		}
	}
	/**
	 * The positive slot holds Cancel, which closes the activity with a toast, and the negative
	 * slot holds Open Settings. Because the dialog is not cancelable, back or an outside touch
	 * cannot close it without a choice.
	 */
	public void showAlertDialog(Activity _activity, String title,
			CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new android.view.ContextThemeWrapper(_activity,
						R.style.MyAlertDialogStyle));
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
				Toast.makeText(Appopen.this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show(); 
				finish();
			}
		});
		builder.setNegativeButton("Open Settings",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestManageOverlayPermission();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}
	
    /**
     * Mirrors showAlertDialog, but Open Settings opens this app's details screen and returns under
     * REQUEST_RUNTIME_PERMISSION. An exception from show is dropped, and then no dialog appears.
     */
    public void showAlertDialogWriteStorage(Activity _activity, String title, CharSequence message) {
        dialogBuilder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(_activity, R.style.MyAlertDialogStyle));
        if (title != null) dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        dialogBuilder.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, REQUEST_RUNTIME_PERMISSION);
            }
        });
        dialogBuilder.setCancelable(false);
        try{
        	dialogBuilder.show();
        }catch(Exception e){}
    }
}
