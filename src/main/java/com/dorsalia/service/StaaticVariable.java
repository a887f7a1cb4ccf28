package com.dorsalia.service;

import android.content.Context;
import android.content.Intent;

import com.dorsalia.popupvideo.FirstScreen;

import java.io.File;

/**
 * Values and checks shared by the launcher screen and the popup services.
 */
public class StaaticVariable {

	/** Set when one of the launcher screen's buttons opened the gallery. */
	public static boolean firstActivitybuttonClicked = false;

	/** Width in dp of the small popup for a portrait video and for a landscape video. */
	public static int Portrait_Width = 150;
	/**
	 * serv2 converts both values with dpToPx; the height follows from the clip's aspect ratio.
	 */
	public static int Landscape_width = 250;

	public static boolean isFileExist(String path) {
		// Also true for a directory.
		return new File(path).exists();
	}

	/**
	 * Brings the app to the front from a service: the launcher screen in a new task.
	 */
	public static void OpenApp(Context context) {
		Intent intent = new Intent(context, FirstScreen.class);
		// A service has no task of its own, so starting an activity from it needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		context.startActivity(intent);
	}

	/**
	 * True unless one of this package's processes is foreground (API 21 and up) or the top task
	 * belongs to this package.
	 */
	public static boolean isAppIsInBackground(Context context) {
		return AppopenService.isAppIsInBackground(context);
	}
}
