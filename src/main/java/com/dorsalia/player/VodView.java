/*
 * VideoView subclass that adds setFixedVideoSize, which sets the SurfaceHolder buffer to a fixed
 * size; the constructors only pass their arguments to VideoView.
 */
package com.dorsalia.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VodView extends VideoView {

	public VodView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("unused")
	public VodView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFixedVideoSize(int surfaceWidth, int surfaceHeight) {
	    getHolder().setFixedSize(surfaceWidth, surfaceHeight);
	}

	@SuppressWarnings("unused")
	public VodView(Context context) {
		super(context);
	}
}
