/*
 * Robolectric tests that drive the settings dialog through its own widgets and then check the
 * effects on the running sandbox, the saved JSON file, the shared preferences and the game screen.
 * Helpers are used in order: openSettings clicks the settings button and returns the preference
 * screen, choose picks list entries on it, and accept confirms. Every helper finds the dialog by
 * the tag "settings_dialog_fragment". The persistence test skips the dialog: it writes the
 * settings file itself and builds a new Host to read it back.
 */
package com.ixnenex.particlesandbox;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.ixnenex.particlesandbox.dialogs.SettingsDialogFragment;
import com.ixnenex.particlesandbox.panels.PanelParticleChooser;
import com.ixnenex.particlesandbox.panels.PanelParticlePenType;
import com.ixnenex.particlesandbox.windows.GameWindowFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Host host;

    @Before
    public void start() {
        host = new Host();
        host.run(200);
    }

    @After
    public void stop() {
        // Closes whichever Host is current at teardown, including one built partway through a
        // test.
        host.close();
    }

    private PreferenceFragmentCompat openSettings() {
        host.click(R.id.buttonSettings);
        SettingsDialogFragment dialog = (SettingsDialogFragment) host.activity().getSupportFragmentManager().findFragmentByTag("settings_dialog_fragment");
        // Assumes the preference screen is the dialog's first child fragment; get(0) throws if no
        // child fragment has been added yet.
        return (PreferenceFragmentCompat) dialog.getChildFragmentManager().getFragments().get(0);
    }

    private void accept() {
        // The dialog must still be showing: findFragmentByTag would return null here and the next
        // line would fail.
        SettingsDialogFragment dialog = (SettingsDialogFragment) host.activity().getSupportFragmentManager().findFragmentByTag("settings_dialog_fragment");
        host.click(dialog.requireView().findViewById(R.id.buttonAccept));
    }

    /** Picks an entry of a list preference from the list that its dialog shows. */
    private void choose(PreferenceFragmentCompat settings, String key, int entry) {
        settings.findPreference(key).performClick();
        // Clicking a list preference opens an AlertDialog, and running the host first lets it show
        // before getLatestDialog reads it.
        host.run(100);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs the row's view, so it is built from the adapter with entry as
        // both position and id; for example, entry 1 picks the second item listed.
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        // Runs the host again so the list dialog can close and the new value is stored before the
        // caller goes on.
        host.run(100);
    }

    @Test
    public void changedFramesPerSecondReachTheRunningSandboxAndTheSettingsFile() throws Exception {
        PreferenceFragmentCompat settings = openSettings();
        // Entry 1 of the frames-per-second list is the one the asserts below expect to read as 30.
        choose(settings, "sandbox_fps", 1);
        accept();
        assertNull(host.activity().getSupportFragmentManager().findFragmentByTag("settings_dialog_fragment"));
        // The running logic thread must take the new rate without a restart.
        assertEquals(30, host.game().getLogicThread().getDesiredFPS());
        File file = new File(host.activity().getFilesDir(), "user_settings.json");
        assertEquals(30, new JSONObject(new String(Files.readAllBytes(file.toPath()))).getInt("framesPerSecond"));
    }

    @Test
    public void theMagnificationFilterAndTheFpsCounterFlagAreKeptAfterARestart() {
        PlayerSettings settings = host.game().getPlayerSettings();
        settings.setMagnificationFilter(PlayerSettings.MAGNIFICATION_FILTER_LINEAR);
        settings.setDisplayFramesPerSecond(true);
        // Writes the file directly, so the dialog and its preferences play no part in this test.
        settings.writeSettingsFile(host.activity());
        host.close();
        // The new Host is not run before the asserts, so the values must already be loaded when it
        // is constructed.
        host = new Host();
        assertEquals(PlayerSettings.MAGNIFICATION_FILTER_LINEAR, host.game().getPlayerSettings().getMagnificationFilter());
        assertTrue(host.game().getPlayerSettings().getDisplayFramesPerSecond());
    }

    @Test
    public void theFpsCounterAndPanelSettingsReachTheGame() {
        PreferenceFragmentCompat settings = openSettings();
        settings.findPreference("show_fps_counter").performClick();
        // Entry 2, the third position, is the one expected to give the counter a horizontal bias
        // of 1.0 below.
        choose(settings, "fps_counter_position", 2);
        settings.findPreference("hide_on_particle_select").performClick();
        settings.findPreference("hide_on_tool_select").performClick();
        accept();
        // The default passed is true, so the assert passes only if the key was actually written as
        // false, not merely left absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.activity()).getBoolean("hide_on_particle_select", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.activity()).getBoolean("hide_on_tool_select", true));

        host.click(R.id.buttonNew);
        // Starting a new game through the new-game dialog loads the saved settings into a fresh
        // game window.
        host.click(R.id.buttonAccept);
        assertTrue(host.waitFor(() -> host.window() instanceof GameWindowFragment));
        TextView fps = host.view(R.id.textViewFPS);
        assertEquals(View.VISIBLE, fps.getVisibility());
        // The counter must show a positive integer with no leading zero; for example "60" matches,
        // but "0" and an empty text do not.
        assertTrue(host.waitFor(() -> fps.getText().toString().matches("[1-9][0-9]*")));
        assertEquals(1.0f, ((androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) fps.getLayoutParams()).horizontalBias, 0f);

        // With both hide options now off, choosing a particle or a pen type must leave its panel
        // open.
        host.chooseParticle("Sand");
        assertTrue("the chooser stays open", host.panel(2) instanceof PanelParticleChooser);
        host.choosePenType("Line");
        assertTrue("the pen types stay open", host.panel(3) instanceof PanelParticlePenType);
    }
}
