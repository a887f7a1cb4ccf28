package bravetor.videopopupplayer.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * App-wide values of the app service: the app id sent with the token, the two promoted-app lists'
 * URLs and the lists and links last received from them.
 */
public class Utils {

	public static final String APP_ID = "bravetor.videopopupplayer";

	public static String strURLSplashHalf = "http://appservice.example/service/Gstore/splash_apps";
	public static String strURLExitHalf = "http://appservice.example/service/Gstore/exit_apps";

	/**
	 * Both lists start empty. ExitActivity shows exitAppLists as it is at that moment.
	 */
	public static ArrayList<AppList> splashAppLists = new ArrayList<AppList>();
	public static ArrayList<AppList> exitAppLists = new ArrayList<AppList>();

	/**
	 * Both stay null until a reply carries ac_link or privacy_link.
	 */
	public static String accountLink;
	public static String privacyPolicy;

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean CheckNet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// With no network the NetworkInfo is null, hence the check.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
