package com.dorsalia.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the notification of a minimized AppopenService popup: marks the reopen (10000), starts the
 * service again, and closes without a screen.
 */
public class StartServiceAppopenservice extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before startService, so the service sees this reopen value as it starts.
		AppopenService.start_service7 = 10000;
		startService(new Intent(this, AppopenService.class));
		finish();
	}
}
