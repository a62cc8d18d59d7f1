/*
 * Goes through the New Sandbox window opened from the title: the size slider, the orientation
 * dialog and the background colour chooser, then Create. It checks that the game that starts
 * carries each choice. The size label is two numbers joined by " - ", and the test splits it to
 * see the orientation swap them. A second test cancels back to the title.
 */
package com.ixnenex.particlesandbox;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.viewmodels.NewSandboxWindowFragmentViewModel;
import com.ixnenex.particlesandbox.views.ColorViewer;
import com.ixnenex.particlesandbox.windows.GameWindowFragment;
import com.ixnenex.particlesandbox.windows.NewSandboxWindowFragment;
import com.ixnenex.particlesandbox.windows.title.TitleWindowFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NewSandboxJobTest {
    private Host host;

    @Before
    public void start() {
        host = new Host();
        host.click(R.id.buttonNew);
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * The size label, such as "100 - ..." with the second number depending on the orientation.
     */
    private String size() {
        return ((TextView) host.view(R.id.textViewSize)).getText().toString();
    }

    /**
     * Both the orientation dialog and the colour dialog are found by the fragment tag "dialog".
     */
    private View dialogView(int id) {
        return ((DialogFragment) host.activity().getSupportFragmentManager().findFragmentByTag("dialog")).requireView().findViewById(id);
    }

    /**
     * Taps a view at its own coordinates with a press and a release at the same point, then runs
     * frames.
     */
    private void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        host.run(50);
    }

    /**
     * The view model holds the choices, so they can be read after the dialog closes.
     */
    private NewSandboxWindowFragmentViewModel model() {
        return (NewSandboxWindowFragmentViewModel) ((NewSandboxWindowFragment) host.window()).getModel();
    }

    @Test
    public void theOptionsChosenMakeTheGame() {
        assertTrue(host.window() instanceof NewSandboxWindowFragment);
        host.slide(host.view(R.id.seekBarSandboxSize), 0f);
        String smallest = size();
        // The smallest size starts at 100 and the largest at 300.
        assertTrue(smallest.startsWith("100 - "));
        host.slide(host.view(R.id.seekBarSandboxSize), 1f);
        assertTrue(size().startsWith("300 - "));
        String[] portrait = size().split(" - ");

        host.click(R.id.buttonOrientation);
        host.click(dialogView(R.id.buttonLandscape));
        // Landscape swaps the two numbers, and Portrait swaps them back.
        assertEquals(portrait[1] + " - " + portrait[0], size());
        host.click(R.id.buttonOrientation);
        host.click(dialogView(R.id.buttonPortrait));
        assertEquals(portrait[0] + " - " + portrait[1], size());
        host.click(R.id.buttonOrientation);
        // The test ends in landscape, which the game must report as orientation 1 and as width
        // greater than height.
        host.click(dialogView(R.id.buttonLandscape));

        host.click(R.id.buttonBackgroundColor);
        ColorViewer newColor = (ColorViewer) dialogView(R.id.colorViewerNewColor);
        TableRow recent = (TableRow) ((TableLayout) dialogView(R.id.colorViewTable)).getChildAt(0);
        // Tapping the first recent colour copies it into the new colour viewer.
        host.click(recent.getChildAt(0));
        assertEquals(((ColorViewer) recent.getChildAt(0)).getDisplayColor(), newColor.getDisplayColor());
        View hue = dialogView(R.id.colorHueChooser), saturation = dialogView(R.id.colorSaturationChooser);
        touch(hue, hue.getWidth() / 2f, hue.getHeight() / 3f);
        touch(saturation, saturation.getWidth() - 1, 0);
        Color chosen = newColor.getDisplayColor();
        // The touches on the hue and saturation choosers must give a near pure green: red and blue
        // below 0.1 and green above 0.9.
        assertTrue(chosen.getRed() < 0.1f && chosen.getGreen() > 0.9f && chosen.getBlue() < 0.1f);
        // Both dialog buttons must be fully visible and tall enough for their text.
        assertTrue(host.showsInFull((TextView) dialogView(R.id.buttonCancel)));
        assertTrue(host.showsInFull((TextView) dialogView(R.id.buttonAccept)));
        host.click(dialogView(R.id.buttonAccept));
        assertEquals(chosen, model().getSandboxBackgroundColor());

        int width = model().getSandboxWidth(), height = model().getSandboxHeight();
        assertTrue(width > height);
        host.click(R.id.buttonAccept);
        // Create has finished only when the game window shows and its logic thread exists.
        assertTrue(host.waitFor(() -> host.window() instanceof GameWindowFragment && host.game().getLogicThread() != null));
        assertEquals(width, host.game().getSandboxWidth());
        assertEquals(height, host.game().getSandboxHeight());
        assertEquals(1, host.game().getSandboxOrientation());
        // The background colour in the native state matches the chosen one to within 0.01.
        assertEquals(chosen.getRed(), host.natives().getBackgroundColorRed(), 0.01f);
        assertEquals(chosen.getGreen(), host.natives().getBackgroundColorGreen(), 0.01f);
        // The border is made of walls, using the same 2w + 2h - 4 count as the clear test.
        assertEquals(2 * width + 2 * height - 4, host.count(host.natives().getWallParticleIndex()));
        int[] cells = host.natives().getParticleArray();
        // The first and last entries of the w * h cell array are opposite corners, and both must
        // be walls.
        assertEquals(host.natives().getWallParticleIndex(), cells[0]);
        assertEquals(host.natives().getWallParticleIndex(), cells[width * height - 1]);
    }

    @Test
    public void cancelReturnsToTheTitle() {
        host.click(R.id.buttonCancel);
        // Cancel returns to the title.
        assertTrue(host.waitFor(() -> host.window() instanceof TitleWindowFragment));
    }
}
