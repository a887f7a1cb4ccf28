/*
 * Keeps two string settings, the input kind and the video count mode, in a private
 * SharedPreferences file that is reached through one lazily created instance. The values of
 * inputType and videocountType are used as the preference keys, so each getter reads the key
 * "video" or "single" and falls back to that same word when nothing was stored.
 */
package com.dorsalia.inputgallary.gallery.config;

import android.content.Context;
import android.content.SharedPreferences;

public class InputLibraryConfig {

    private static InputLibraryConfig config;
    String inputType = "video";
    String videocountType = "single";
    private String VIDEO_TEXT_SETTINGS = "InputLibrarySettings";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public InputLibraryConfig(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(VIDEO_TEXT_SETTINGS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * The Context passed on the first call is the one whose preferences every later call uses.
     */
    public static InputLibraryConfig getSettings(Context context) {
        if (config == null) {
            config = new InputLibraryConfig(context);
        }
        return config;
    }

    public String get_Input_Type() {
        return appSharedPrefs.getString(inputType, "video");
    }

    public String get_Videocount_Type() {
        return appSharedPrefs.getString(videocountType, "single");
    }

    public void set_Input_Type(String Input_Type) {
        // commit writes synchronously, so a get right after this call sees the new value.
        prefsEditor.putString(inputType, Input_Type).commit();
    }

    public void set_Videocount_Type(String Videocount_Type) {
        prefsEditor.putString(videocountType, Videocount_Type).commit();
    }
}
