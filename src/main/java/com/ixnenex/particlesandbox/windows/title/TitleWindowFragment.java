/*
 * The title menu window shows the app version and sends its buttons to the new-sandbox window, the
 * load window or a settings dialog. When the session starts, it draws the particle title into the
 * controller's current sandbox. Settings accepted in the dialog are read back from the default
 * shared preferences. They are then applied to the running controller and to the player settings,
 * which are written to file.
 */
package com.ixnenex.particlesandbox.windows.title;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.Sandbox;
import com.ixnenex.particlesandbox.dialogs.SettingsDialogFragment;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.views.FadeButton;
import com.ixnenex.particlesandbox.windows.NewSandboxWindowFragment;
import com.ixnenex.particlesandbox.windows.SandboxMenuWindowFragment;
import com.ixnenex.particlesandbox.windows.load.LoadSandboxWindowFragment;

public class TitleWindowFragment extends SandboxMenuWindowFragment {
    public TitleWindowFragment() {
        super();
        // The controller class set here is what later casts of getController to
        // MainSandboxController depend on.
        this.setLayoutId(R.layout.title_window);
        this.setControllerClass(MainSandboxController.class);
        this.setTouchAllowed(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String versionCode = "25";
        MainSandboxController sandboxController = (MainSandboxController) this.getController();

        TextView textViewVersion = view.findViewById(R.id.textViewVersion);
        textViewVersion.setLongClickable(true);
        // A long press shows the version code as a toast; returning false reports the long click
        // as not consumed.
        textViewVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(requireContext(), "Version Code: " + versionCode, Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        String versionName = "3.5.0";
        textViewVersion.setText(versionName);
        textViewVersion.setDrawingCacheEnabled(true);

        FadeButton buttonNewSandbox = view.findViewById(R.id.buttonNew);
        // Each press builds a fresh window fragment rather than reusing an earlier one.
        buttonNewSandbox.setOnClickListener(newView -> switchWindows(new NewSandboxWindowFragment()));

        FadeButton buttonLoadSandbox = view.findViewById(R.id.buttonLoad);
        buttonLoadSandbox.setOnClickListener(loadView -> switchWindows(new LoadSandboxWindowFragment()));

        FadeButton buttonOptions = view.findViewById(R.id.buttonSettings);
        buttonOptions.setOnClickListener(v -> {
            FragmentManager fragmentManager = this.requireActivity().getSupportFragmentManager();
            String tag = "settings_dialog_fragment";

            // A fragment already added under this tag means the dialog is open, so repeated taps
            // do not stack a second one.
            Fragment dialogFragment = fragmentManager.findFragmentByTag(tag);
            if (dialogFragment!=null) {
                return;
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            final SettingsDialogFragment settingsDialogFragment = new SettingsDialogFragment();
            // Back presses and outside touches do not dismiss it, so it closes only through its
            // own controls.
            settingsDialogFragment.setCancelable(false);
            settingsDialogFragment.setOnAccept(() -> {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.requireActivity());
                // The frame rate is stored as a string that defaults to "60"; parseInt throws
                // NumberFormatException if the stored value is not a number.
                String sandboxFps = sharedPref.getString("sandbox_fps", "60");
                int framesPerSecond = Integer.parseInt(sandboxFps);
                // The live controller gets the value so it takes effect now, and the player
                // settings get it so the write below persists it.
                sandboxController.setFramesPerSecond(framesPerSecond);
                sandboxController.getPlayerSettings().setFramesPerSecond(framesPerSecond);

                sandboxController.getPlayerSettings().writeSettingsFile(getContext());
            });
            // Added by tag with no container, which is how a dialog fragment is shown through a
            // transaction; this same tag is what the duplicate check above looks up.
            fragmentTransaction.add(settingsDialogFragment, tag);
            fragmentTransaction.commit();
        });
    }

    @Override
    public void onPostSessionStart() {
        // The cast relies on the controller class set in the constructor, and the title is stamped
        // into whichever sandbox the controller currently holds.
        MainSandboxController mainSandboxController = (MainSandboxController) this.getController();
        Sandbox sandbox = mainSandboxController.getCurrentSandbox();
        ParticleTitle particleTitle = this.requireView().findViewById(R.id.particleTitle);
        particleTitle.drawTitle(mainSandboxController, sandbox);
    }
}
