/*
 * Covers saving and loading through the game's panels and the load window. Each test starts from a
 * fresh game with one horizontal Steel stroke. Saves are written to "sandbox_data/<name>.pjf" in
 * the app's files directory, and the test reads them back as JSON to check the size, particle data
 * and dates. Later tests go through the load window's list, card and delete, check that the name
 * dialog gives a single answer, check a save whose result arrives after its panel has closed, and
 * check that dialog buttons fit in landscape.
 */
package com.ixnenex.particlesandbox;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnenex.particlesandbox.dialogs.LoadSandboxCardDialogFragment;
import com.ixnenex.particlesandbox.util.DialogInputBox;
import com.ixnenex.particlesandbox.windows.GameWindowFragment;
import com.ixnenex.particlesandbox.windows.load.LoadSandboxWindowFragment;
import com.ixnenex.particlesandbox.windows.title.TitleWindowFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadJobsTest {
    private Host host;

    @Before
    public void start() {
        host = new Host();
        host.openGame();
        host.chooseParticle("Steel");
        // Draws a horizontal Steel stroke so the saved sandbox holds more than air and walls.
        host.stroke(100, 100, 220, 100);
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * The file a save of the given name writes.
     */
    private File saved(String name) {
        return new File(host.activity().getFilesDir(), "sandbox_data/" + name + ".pjf");
    }

    /**
     * Returns the first EditText found depth-first in the view tree, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The first tile's preview, once its sandbox has loaded and it shows. */
    private View loadedTile(RecyclerView tiles) {
        // Tiles appear asynchronously, so this waits until the first tile exists and its preview
        // is visible.
        assertTrue(host.waitFor(() -> tiles.getLayoutManager().findViewByPosition(0) != null
                && tiles.getLayoutManager().findViewByPosition(0).findViewById(R.id.sandboxViewer).getVisibility() == View.VISIBLE));
        return tiles.getLayoutManager().findViewByPosition(0).findViewById(R.id.sandboxViewer);
    }

    /** Save As, then the name typed into its dialog and Accept. */
    private void saveAs(String name) {
        // Panel 2 is the Save row opened by button(1, "Save").
        host.click(host.panel(2).requireView().findViewById(R.id.buttonSaveAs));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(name);
        host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs frames so the save and its toast can finish.
        host.run(300);
    }

    /** Saves the sandbox as "Box", then exits to the title. */
    private void saveBoxAndExit() {
        host.button(1, "Save");
        saveAs("Box");
        assertTrue(host.waitFor(() -> saved("Box").exists()));
        host.button(1, "Exit");
        host.answer(true);
        assertTrue(host.waitFor(() -> host.window() instanceof TitleWindowFragment));
    }

    @Test
    public void saveAsWritesTheNamedFileRejectsBadNamesAndSaveWritesAgain() throws Exception {
        host.button(1, "Save");
        // An empty name and a name containing a slash are each rejected with their own error
        // toast.
        saveAs("");
        assertEquals(host.activity().getString(R.string.error_empty), ShadowToast.getTextOfLatestToast());
        saveAs("a/b");
        assertEquals(host.activity().getString(R.string.error_invalid), ShadowToast.getTextOfLatestToast());
        // The directory already exists but holds no file, so neither rejected name wrote anything.
        assertEquals(0, new File(host.activity().getFilesDir(), "sandbox_data").list().length);

        saveAs("My Box");
        assertTrue(host.waitFor(() -> saved("My Box").exists()));
        assertEquals(host.activity().getString(R.string.sandbox_saved), ShadowToast.getTextOfLatestToast());
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved("My Box").toPath())));
        assertEquals(host.game().getSandboxWidth(), json.getInt("width"));
        String[] corner = json.getString("particleData").split(" ");
        // particleData holds signed bytes separated by spaces; each pair forms a little-endian
        // 16-bit index, low byte | high byte << 8, with both bytes masked to 0..255, so "5 0"
        // reads as 5. The corner is air in the file, although it is a wall in the game.
        assertEquals("the border's walls are not saved", host.natives().getAirParticleIndex(), (Byte.parseByte(corner[0]) & 0xff) | (Byte.parseByte(corner[1]) & 0xff) << 8);
        assertEquals("and stand again", host.natives().getWallParticleIndex(), host.natives().getParticleIndex(0, 0));
        long modified = json.getLong("dateModified");

        // Sleeps so the second save's dateModified can be later than the first.
        Thread.sleep(20);
        host.click(host.panel(2).requireView().findViewById(R.id.buttonSave));
        // A read can fail while the file is being rewritten, so an exception counts as not yet.
        assertTrue(host.waitFor(() -> {
            try {
                return new JSONObject(new String(Files.readAllBytes(saved("My Box").toPath()))).getLong("dateModified") > modified;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void aSaveThatEndsAfterItsPanelClosedStillSaves() throws Exception {
        host.button(1, "Save");
        host.click(host.panel(2).requireView().findViewById(R.id.buttonSaveAs));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("Box");
        // Uses performClick and a single idle instead of host.click, so no frames run and the
        // save's result has not been delivered yet.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The GL thread saves while the main looper holds what the save hands back.
        for (int i = 0; i < 500 && !saved("Box").exists(); i++)
            Thread.sleep(10);
        // Waits a little longer so the result is queued before the panel goes.
        Thread.sleep(300);
        host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back closes the Save panel before the looper has delivered the save's result.
        assertNull(host.panel(2));
        // The toast still appears, and the game counts itself as saved.
        assertTrue(host.waitFor(() -> host.activity().getString(R.string.sandbox_saved).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(host.game().isSavedSandbox());
    }

    @Test
    public void theNameDialogAnswersOnceForAButtonOrHide() {
        AtomicInteger accepted = new AtomicInteger(), cancelled = new AtomicInteger();
        DialogInputBox box = new DialogInputBox();
        // A hide before any show must call neither listener; the counts below stay at zero.
        box.hide();
        box.setOnAccept(new DialogInputBox.InputListener() {
            @Override
            public void run(String input) {
                accepted.incrementAndGet();
            }
        });
        box.setOnCancel(new DialogInputBox.InputListener() {
            @Override
            public void run(String input) {
                cancelled.incrementAndGet();
            }
        });
        box.show(host.activity(), "Name", "Box");
        host.run(100);
        host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(host.waitFor(() -> accepted.get() == 1));
        host.run(200);
        // Accept calls the accept listener once and the cancel listener never, even after more
        // frames.
        assertEquals(0, cancelled.get());

        box.show(host.activity(), "Name", "Box");
        host.run(100);
        // Hiding a shown dialog counts as cancel, and only once.
        box.hide();
        assertTrue(host.waitFor(() -> cancelled.get() == 1));
        host.run(200);
        assertEquals(1, cancelled.get());
    }

    @Test
    public void savedSandboxesAreListedLoadedAndDeleted() throws Exception {
        int steel = host.natives().getParticleIndexByName("Steel");
        // A copy of the cells, to compare with the sandbox after it is loaded.
        int[] drawn = host.natives().getParticleArray();
        int width = host.game().getSandboxWidth(), height = host.game().getSandboxHeight();
        saveBoxAndExit();
        // The creation date, which must survive the round trip.
        long created = new JSONObject(new String(Files.readAllBytes(saved("Box").toPath()))).getLong("dateCreated");

        host.click(R.id.buttonLoad);
        assertTrue(host.window() instanceof LoadSandboxWindowFragment);
        // The "no sandboxes" label is hidden while one save exists.
        assertEquals(View.GONE, host.view(R.id.textViewNoSandboxes).getVisibility());
        RecyclerView tiles = host.view(R.id.recyclerViewSandboxTiles);
        assertEquals(1, tiles.getAdapter().getItemCount());
        host.click(loadedTile(tiles));
        // Tapping the preview opens the card tagged "load_sandbox_dialog".
        LoadSandboxCardDialogFragment card = (LoadSandboxCardDialogFragment) host.activity().getSupportFragmentManager().findFragmentByTag("load_sandbox_dialog");
        assertEquals("Box", ((TextView) card.requireView().findViewById(R.id.textViewSandboxName)).getText().toString());
        assertEquals("Width: " + width, ((TextView) card.requireView().findViewById(R.id.textViewSandboxWidth)).getText().toString());
        assertEquals("Height: " + height, ((TextView) card.requireView().findViewById(R.id.textViewSandboxHeight)).getText().toString());

        host.click(card.requireView().findViewById(R.id.buttonLoad));
        assertTrue(host.waitFor(() -> host.window() instanceof GameWindowFragment && host.game().getLogicThread() != null));
        host.run(300);
        // A loaded sandbox starts paused.
        assertTrue(host.natives().isPaused());
        // The cells are equal one for one, border walls included.
        assertArrayEquals(drawn, host.natives().getParticleArray());
        assertEquals("the next save keeps the date it was created", created, host.game().getSandboxDateCreated());
        assertTrue(host.count(steel) > 0);

        host.button(1, "Exit");
        host.answer(true);
        assertTrue(host.waitFor(() -> host.window() instanceof TitleWindowFragment));
        host.click(R.id.buttonLoad);
        RecyclerView list = host.view(R.id.recyclerViewSandboxTiles);
        host.click(loadedTile(list));
        card = (LoadSandboxCardDialogFragment) host.activity().getSupportFragmentManager().findFragmentByTag("load_sandbox_dialog");
        // Delete asks for confirmation; once answered Yes, the file is gone and the list is empty.
        host.click(card.requireView().findViewById(R.id.buttonDelete));
        host.answer(true);
        assertFalse(saved("Box").exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theColourChooserAndTheLoadCardShowEveryButtonInLandscape() {
        saveBoxAndExit();
        // A phone-sized screen turned to landscape.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-land");
        // The configuration change creates the activity again.
        host.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
        host.run(200);

        host.click(R.id.buttonNew);
        host.click(R.id.buttonBackgroundColor);
        View chooser = host.activity().getSupportFragmentManager().findFragmentByTag("dialog").requireView();
        // The colour chooser's Cancel and Accept must be fully shown in landscape.
        for (int id : new int[]{R.id.buttonCancel, R.id.buttonAccept})
            assertTrue(host.showsInFull(chooser.findViewById(id)));
        host.click(chooser.findViewById(R.id.buttonCancel));
        // Closes the chooser, then leaves New Sandbox back to the title.
        host.click(R.id.buttonCancel);
        assertTrue(host.waitFor(() -> host.window() instanceof TitleWindowFragment));

        host.click(R.id.buttonLoad);
        host.click(loadedTile(host.view(R.id.recyclerViewSandboxTiles)));
        View card = host.activity().getSupportFragmentManager().findFragmentByTag("load_sandbox_dialog").requireView();
        // The load card's three buttons must be fully shown as well.
        for (int id : new int[]{R.id.buttonLoad, R.id.buttonDelete, R.id.buttonCancel})
            assertTrue(host.showsInFull(card.findViewById(id)));
    }
}
