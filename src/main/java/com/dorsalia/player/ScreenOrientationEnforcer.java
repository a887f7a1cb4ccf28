package com.dorsalia.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * <p>
 * Allows to force the application to allow a defined screen orientation
 * </p>
 */
public class ScreenOrientationEnforcer {

    private final WindowManager windows;
    private final View view;

    /**
     * Instantiate an orientation enforcer
     *
     * @param context
     *            is the application context
     */
    public ScreenOrientationEnforcer(Context context) {
        windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new View(context);
    }

    // layout parameter to force screen orientation
    private WindowManager.LayoutParams generateLayout() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A zero-size, fully transparent overlay that only carries screenOrientation.
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.width = 0;
        params.height = 0;
        params.format = PixelFormat.TRANSPARENT;
        params.alpha = 0.0f;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        return params;
    }

    /**
     * Start the screen orientation enforcer
     */
    public void start() {
        // addView failures, such as a missing window permission, are ignored, so the orientation
        // is simply not enforced.
        try {
            windows.addView(view, generateLayout());
            view.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    /**
     * Stop the screen orientation enforcer
     */
    public void stop() {
        // Before KITKAT isAttachedToWindow is unavailable, so removeView is called directly and
        // throws if start() never attached the view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            windows.removeView(view);
        } else {
            if (view.isAttachedToWindow()) {
                windows.removeView(view);
            }
        }
    }
}
