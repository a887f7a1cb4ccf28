package bravetor.videopopupplayer.parser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String preferences of the launcher, such as the cached promoted-app reply.
 */
public class PreferencesUtils {

	private static PreferencesUtils instance;
	private final SharedPreferences preferences;

	private PreferencesUtils(Context context) {
		preferences = context.getSharedPreferences("app_list_prefs", Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesUtils getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton never holds the first caller's
			// activity.
			instance = new PreferencesUtils(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns "" when the key was never set.
	 */
	public String getPrefString(String key) {
		return preferences.getString(key, "");
	}

	public void setPrefString(String key, String value) {
		// commit writes synchronously; AppListTask calls this off the main thread.
		preferences.edit().putString(key, value).commit();
	}
}
