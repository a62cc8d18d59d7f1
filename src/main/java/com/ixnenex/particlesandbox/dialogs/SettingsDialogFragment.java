/*
 * Shows a settings dialog whose accept button runs an optional callback and then dismisses the
 * dialog. Before the layout is inflated, onCreateView stores default values for two preference
 * keys if they are absent. Those values come from string-array resources. onResume sizes the
 * window from two dimension resources and swaps them when the device is not in portrait.
 */
package com.ixnenex.particlesandbox.dialogs;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.views.FadeButton;

public class SettingsDialogFragment extends EngineDialogFragment {

    private Runnable onAccept = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setDefaultValues();

        return inflater.inflate(R.layout.fragment_settings, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FadeButton fadeButton = view.findViewById(R.id.buttonAccept);

        fadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onAccept is read at click time, unlike a captured value, so setOnAccept can be
                // called at any point before the button is pressed.
                if(onAccept != null)
                    onAccept.run();

                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        int widthInPixels = getResources().getDimensionPixelSize(R.dimen.settings_dialog_width);
        int heightInPixels = getResources().getDimensionPixelSize(R.dimen.settings_dialog_height);

        // Only ORIENTATION_PORTRAIT keeps the resource values as they are. Any other reported
        // orientation takes the swapped branch, so a width of 300 and height of 500 become a
        // 500-wide, 300-tall window.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getDialog().getWindow().setLayout(widthInPixels, heightInPixels);
        }
        else {
            // Flip values for Landscape view.
            getDialog().getWindow().setLayout(heightInPixels, widthInPixels);
        }
    }

    public void setOnAccept(Runnable onAccept) {
        this.onAccept = onAccept;
    }

    /**
     * Each key is written only when missing, so a value the user already chose is never
     * overwritten. commit() writes synchronously, so the defaults are stored before inflation
     * continues.
     */
    private void setDefaultValues() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        if(!sharedPreferences.contains("fps_counter_position")) {
            String[] values = getResources().getStringArray(R.array.user_options_fps_position_values);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The first entry of the position values array is the default.
            editor.putString("fps_counter_position", values[0]);
            editor.commit();
        }

        if(!sharedPreferences.contains("sandbox_fps")) {
            String[] values = getResources().getStringArray(R.array.user_options_fps_values);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Index 2 picks the third entry, so the fps values array must hold at least three
            // items or this throws ArrayIndexOutOfBoundsException.
            editor.putString("sandbox_fps", values[2]);
            editor.commit();
        }
    }
}
