package com.ixnenex.particlesandbox.dialogs;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.ixnenex.particlesandbox.R;

/**
 * Shows the settings that the app reads from the default shared preferences.
 */
public class SettingsPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
