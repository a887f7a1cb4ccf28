package com.dorsalia.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the notification of a minimized serv2 popup: marks the reopen (400), starts the
 * service again, and closes without a screen.
 */
public class StartService2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// serv2's onStartCommand and inflateview read 400 as a reopen after a minimize.
		serv2.start_service2 = 400;
		startService(new Intent(this, serv2.class));
		finish();
	}
}
