package com.dorsalia.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the notification of a minimized serv popup: marks the reopen (200), starts the
 * service again, and closes without a screen.
 */
public class StartService extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before startService, so the service reads the reopen value when it starts.
		serv.start_service1 = 200;
		startService(new Intent(this, serv.class));
		finish();
	}
}
