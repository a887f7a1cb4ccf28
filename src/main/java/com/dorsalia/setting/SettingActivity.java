/*
 * Reads the shared AppSettings instance once in onCreate, seeds six switches from it, and routes
 * every later toggle through one listener that matches the switch id to the corresponding setter,
 * which commits the value at once.
 */
package com.dorsalia.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;

import bravetor.videopopupplayer.R;

/**
 * One switch for each setting the player and the popups read; each shows the stored value and
 * stores a change.
 */
public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The shared instance is created with this activity as its context only if none exists
        // yet; otherwise the earlier one is reused.
        settings = AppSettings.getSettings(this);

        bind(R.id.switch_multiple_view, settings.getMultipleView());
        bind(R.id.switch_background_playing, settings.getbackgroundplaying());
        bind(R.id.switch_background_playing_popup, settings.getbackgroundplayingPopup());
        bind(R.id.switch_subtitle, settings.getSubtitle());
        bind(R.id.switch_internal_subtitle, settings.getInternalSubtitle());
        bind(R.id.switch_lockscreen, settings.getlockscreen());
    }

    private void bind(int id, boolean stored) {
        CompoundButton toggle = (CompoundButton) findViewById(id);
        // Set before the listener is attached, so seeding the stored value does not call
        // onCheckedChanged and write it back.
        toggle.setChecked(stored);
        toggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton toggle, boolean checked) {
        int id = toggle.getId();
        // A toggle whose id is none of these six falls through and stores nothing.
        if (id == R.id.switch_multiple_view) {
            settings.setMultipleView(checked);
        } else if (id == R.id.switch_background_playing) {
            settings.setbackgroundplaying(checked);
        } else if (id == R.id.switch_background_playing_popup) {
            settings.setbackgroundplayingPopup(checked);
        } else if (id == R.id.switch_subtitle) {
            settings.setSubtitle(checked);
        } else if (id == R.id.switch_internal_subtitle) {
            settings.setInternalSubtitle(checked);
        } else if (id == R.id.switch_lockscreen) {
            settings.setlockscreen(checked);
        }
    }
}
