package com.dorsalia.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorsalia.popupvideo.FirstScreen;

import java.io.File;
import java.util.List;

/**
 * Values and checks shared by the launcher screen and the popup services.
 */
public class StaaticVariable {

	/** Set when one of the launcher screen's buttons opened the gallery. */
	public static boolean firstActivitybuttonClicked = false;

	/** Width in dp of the small popup for a portrait video and for a landscape video. */
	public static int Portrait_Width = 150;
	public static int Landscape_width = 250;

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Brings the app to the front from a service: the launcher screen in a new task.
	 */
	public static void OpenApp(Context context) {
		Intent intent = new Intent(context, FirstScreen.class);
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
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT > 20) {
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
}
