package com.dorsalia.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the notification of a minimized Defaultserv popup: marks the reopen (2000), starts the
 * service again, and closes without a screen.
 */
public class StartDefaultService extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before startService, so the service sees the reopen value when it starts.
		Defaultserv.start_service6 = 2000;
		startService(new Intent(this, Defaultserv.class));
		finish();
	}
}
