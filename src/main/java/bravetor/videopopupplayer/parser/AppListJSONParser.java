package bravetor.videopopupplayer.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a promoted-app list from the app service off the main thread and hands the parsed
 * "data" list to the caller's AppListListener on the main thread, or null when the fetch or the
 * parse fails.
 */
public class AppListJSONParser {

	/**
	 * Both run on the main thread. apps is null when the fetch or the parse failed.
	 */
	public interface AppListListener {
		void OnAppListReceived(ArrayList<AppList> apps);

		void OnAppListReceivedExit(ArrayList<AppList> apps);
	}

	/**
	 * The splash list; its reply is also stored under "splash1_json" for offline starts. The
	 * context must be the AppListListener.
	 */
	public void SelectAllApps(Context context, String url) {
		new AppListTask(context, url, true).execute();
	}

	/**
	 * The exit list. The context must be the AppListListener.
	 */
	public void SelectAllAppsExit(Context context, String url) {
		new AppListTask(context, url, false).execute();
	}

	/**
	 * Each element must be a JSON object. A missing key gives "" for that field.
	 */
	public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray array) {
		ArrayList<AppList> appList = new ArrayList<AppList>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			AppList app = new AppList();
			app.setAppName(obj.optString("app_name"));
			app.setAppIcon(obj.optString("app_icon"));
			app.setAppLink(obj.optString("app_link"));
			appList.add(app);
		}
		return appList;
	}

	private class AppListTask extends AsyncTask<Void, Void, ArrayList<AppList>> {

		private final Context context;
		private final String url;
		private final boolean splash;

		AppListTask(Context context, String url, boolean splash) {
			this.context = context;
			this.url = url;
			this.splash = splash;
		}

		@Override
		protected ArrayList<AppList> doInBackground(Void... params) {
			try {
				// readUrl throws on a status other than 200 or after a 15 s timeout. The catch
				// below turns every failure into null.
				String json = readUrl(url);
				JSONObject obj = new JSONObject(json);
				ArrayList<AppList> apps = SetAppListPropertiesFromJSONArray(obj.getJSONArray("data"));
				// The cache is written only after "data" has parsed, so a bad reply never replaces
				// a good one.
				if (splash) {
					PreferencesUtils.getInstance(context).setPrefString("splash1_json", json);
				}
				// An empty or missing link leaves the earlier value in place.
				if (!TextUtils.isEmpty(obj.optString("ac_link"))) {
					Utils.accountLink = obj.optString("ac_link");
				}
				if (!TextUtils.isEmpty(obj.optString("privacy_link"))) {
					Utils.privacyPolicy = obj.optString("privacy_link");
				}
				return apps;
			} catch (Exception e) {
				Log.e("AppListJSONParser", "" + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<AppList> apps) {
			// The cast fails if the context given to SelectAllApps or SelectAllAppsExit is not an
			// AppListListener.
			AppListListener listener = (AppListListener) context;
			if (splash) {
				listener.OnAppListReceived(apps);
			} else {
				listener.OnAppListReceivedExit(apps);
			}
		}
	}

	private static String readUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets its '\n' back, so the text ends with one; the JSON parser skips
				// it.
				sb.append(line).append('\n');
			}
			reader.close();
			return sb.toString();
		} finally {
			// Runs on every path, both after the read and after the status error.
			connection.disconnect();
		}
	}
}
