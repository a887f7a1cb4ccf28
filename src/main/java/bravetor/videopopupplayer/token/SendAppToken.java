/*
 * Registers a device token with a remote service on a background thread and keeps the outcome in
 * fields rather than returning it. doInBackground passes its arguments to sendToken, which posts
 * the app id and token as a URL-encoded form, stores the HTTP status code, then reads the response
 * body and parses it into jsonResponse. onPostExecute forwards to handleResult, which only runs
 * the base post-execute step.
 */
package bravetor.videopopupplayer.token;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import bravetor.videopopupplayer.parser.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendAppToken extends AsyncTask<String, Void, Void> {

	Context context;
	InputStream inputStream;
	int statusCode;
	JSONObject jsonResponse;

	public SendAppToken(Context con) {
		context = con;
	}

	private String url_g = "http://appservice.example/service/Gstore/register_token";

	/**
	 * Takes the token from the first argument, so the task must be run with at least one string.
	 * Every path returns null; callers see the outcome only through statusCode and jsonResponse.
	 */
	protected Void sendToken(String... params) {
		String deviceToken = params[0];
		Log.i("Token", deviceToken);
		HttpClient client_g = new DefaultHttpClient();
		HttpPost post = new HttpPost(url_g);

		HttpResponse response_g;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("app_id", Utils.APP_ID));
			nameValuePairs.add(new BasicNameValuePair("device_token",
					deviceToken));

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response_g = client_g.execute(post);

			StatusLine statusLine = response_g.getStatusLine();
			statusCode = statusLine.getStatusCode();

		} catch (Exception e) {

			// A failure while building or sending the request ends the task here, before any body
			// is read, so statusCode and jsonResponse keep their earlier values.
			Log.e("Fail 1", e.toString());
			return null;
		}

		try {
			inputStream = response_g.getEntity().getContent();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream, "iso-8859-1"), 8);
			StringBuilder sb_g = new StringBuilder();
			String line = null;
			// readLine drops line terminators, so the body is rebuilt as one joined string before
			// parsing.
			while ((line = reader.readLine()) != null) {
				sb_g.append(line);
				System.out.println(sb_g);
			}

			inputStream.close();
			// A body that is not valid JSON throws here, and jsonResponse keeps its earlier value,
			// which is null on a fresh task.
			jsonResponse = new JSONObject(sb_g.toString());

		} catch (Exception e) {

		}

		return null;
	}

	protected void handleResult(Void result) {
		super.onPostExecute(result);

	}

	@Override
	protected Void doInBackground(String... params) {

		return sendToken(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		handleResult(result);
	}

}
