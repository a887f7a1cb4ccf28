package bravetor.videopopupplayer.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsalia.popupvideo.FirstScreen;

/**
 * On a connectivity change, lets the launcher screen switch between its online list and the
 * offline banner.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private final FirstScreen firstScreen;

	public NetworkChangeReceiver(FirstScreen firstScreen) {
		this.firstScreen = firstScreen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast it receives triggers the update; the intent is not read.
		firstScreen.setNetworkdetail();
	}
}
