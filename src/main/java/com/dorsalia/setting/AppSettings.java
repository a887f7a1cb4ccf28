package com.dorsalia.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings, kept in the "AppSettings" preferences file and shared through one lazily
 * created instance. Every value is false / 0 until it is set.
 */
public class AppSettings {

    /**
     * One instance per process. It keeps the preferences of the context passed on the first call,
     * and later contexts are ignored.
     */
    private static AppSettings settings;
    private String APP_SETTINGS = "AppSettings";
    private SharedPreferences appSharedPrefs;
    /**
     * One editor is shared by every setter. Each setter commits straight away, so the value has
     * been written when the setter returns.
     */
    private SharedPreferences.Editor prefsEditor;

    public AppSettings(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Created on the first call. Later calls return that same instance whatever context they pass.
     */
    public static AppSettings getSettings(Context context) {
        if (settings == null) {
            settings = new AppSettings(context);
        }
        return settings;
    }

    /** Several popups at once (serv, serv2, serv3) instead of the single Defaultserv popup. */
    public boolean getMultipleView() {
        // The key strings must match between each getter and its setter. Renaming a key leaves the
        // stored value behind, and the getter falls back to false.
        return appSharedPrefs.getBoolean("multipleView", false);
    }

    public void setMultipleView(boolean multipleView) {
        // commit() writes synchronously, so calling a setter on the main thread blocks it until
        // the write finishes.
        prefsEditor.putBoolean("multipleView", multipleView).commit();
    }

    /** Audio goes on in the background when the full-screen player is left with Back. */
    public boolean getbackgroundplaying() {
        return appSharedPrefs.getBoolean("backgroundPlaying", false);
    }

    public void setbackgroundplaying(boolean backgroundPlaying) {
        prefsEditor.putBoolean("backgroundPlaying", backgroundPlaying).commit();
    }

    /** Audio goes on in the background when a popup is minimized. */
    public boolean getbackgroundplayingPopup() {
        return appSharedPrefs.getBoolean("backgroundPlayingPopup", false);
    }

    public void setbackgroundplayingPopup(boolean backgroundPlayingPopup) {
        prefsEditor.putBoolean("backgroundPlayingPopup", backgroundPlayingPopup).commit();
    }

    /** Shows the .srt file beside the video. */
    public boolean getSubtitle() {
        return appSharedPrefs.getBoolean("subtitle", false);
    }

    public void setSubtitle(boolean subtitle) {
        prefsEditor.putBoolean("subtitle", subtitle).commit();
    }

    /** Shows the video's own subtitle tracks. */
    public boolean getInternalSubtitle() {
        return appSharedPrefs.getBoolean("internalSubtitle", false);
    }

    public void setInternalSubtitle(boolean internalSubtitle) {
        prefsEditor.putBoolean("internalSubtitle", internalSubtitle).commit();
    }

    public boolean getLog() {
        return appSharedPrefs.getBoolean("log", false);
    }

    /** Leaving the full-screen player opens the lock-screen player. */
    public boolean getlockscreen() {
        return appSharedPrefs.getBoolean("lockscreen", false);
    }

    public void setlockscreen(boolean lockscreen) {
        prefsEditor.putBoolean("lockscreen", lockscreen).commit();
    }

    public void setEnable(boolean enable) {
        prefsEditor.putBoolean("enable", enable).commit();
    }

    public void setDayCount(int dayCount) {
        prefsEditor.putInt("dayCount", dayCount).commit();
    }
}
