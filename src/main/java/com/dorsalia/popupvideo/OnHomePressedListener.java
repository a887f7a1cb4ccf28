package com.dorsalia.popupvideo;

/**
 * Told by HomeWatcher when the Home key or the recent-apps key is pressed.
 */
public interface OnHomePressedListener {
    /**
     * Called on the main thread from HomeWatcher's receiver.
     */
    void onHomePressed();

    void onHomeLongPressed();
}
