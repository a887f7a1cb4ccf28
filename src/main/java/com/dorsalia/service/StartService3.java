package com.dorsalia.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the notification of a minimized serv3 popup: marks the reopen (600), starts the
 * service again, and closes without a screen.
 */
public class StartService3 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before startService, so the service reads the reopen value when it starts.
		serv3.start_service3 = 600;
		startService(new Intent(this, serv3.class));
		finish();
	}
}
