package bravetor.videopopupplayer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bravetor.videopopupplayer.R;
import bravetor.videopopupplayer.parser.Utils;

/**
 * Shows the privacy policy page (Utils.privacyPolicy, from the app service) in a WebView.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		WebView webView = (WebView) findViewById(R.id.web_view);
		// Keeps followed links inside this view instead of handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		// privacyPolicy stays null until an app-service reply carries privacy_link.
		webView.loadUrl(Utils.privacyPolicy);
	}
}
