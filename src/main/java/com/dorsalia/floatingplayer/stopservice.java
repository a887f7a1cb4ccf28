/*
 * An activity with no screen of its own: it starts Defaultserv with a plain intent and finishes at
 * once.
 */
package com.dorsalia.floatingplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorsalia.service.Defaultserv;

public class stopservice extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(stopservice.this, Defaultserv.class);
		startService(intent);
		finish();
		
	}
}
