/*
 * Tests two window rules. First, recreating a window after a configuration change keeps the same
 * MainSandboxController and points it at the new fragment. Second, a slider panel changes the pen
 * size only when the user moves the slider, not when the panel shows a value it reads. Setup runs
 * each new Host before the test starts.
 */
package com.ixnenex.particlesandbox;

import android.widget.SeekBar;

import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.windows.title.TitleWindowFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WindowRulesTest {
    private Host host;

    @Before
    public void start() {
        host = new Host();
        host.run(200);
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void aWindowKeepsItsControllerWhenItIsCreatedAgain() {
        MainSandboxController game = host.game();
        TitleWindowFragment before = (TitleWindowFragment) host.window();
        RuntimeEnvironment.setQualifiers("+land");
        // Switching the qualifiers to landscape and delivering the configuration change through
        // the activity controller recreates the window fragment.
        host.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
        // The sandbox is ready once the logic thread exists again and the grid is wider than it is
        // tall.
        assertTrue(host.waitFor(() -> host.game().getLogicThread() != null && host.game().getSandboxWidth() > host.game().getSandboxHeight()));
        assertNotSame(before, host.window());
        // The controller must survive the recreation, and it must refer to the new fragment, not
        // the old one.
        assertSame(game, host.game());
        assertSame(host.window(), game.getWindowFragment());
    }

    @Test
    public void aSliderPanelTakesOnlyTheUsersMoves() {
        host.openGame();
        host.button(1, "Tools");
        host.button(2, "Pen Size");
        float penSize = host.natives().getPenSize();
        // Moves the slider to 33% of its range, as a user would.
        host.slide(host.panel(3).requireView().findViewById(R.id.seekBar), 0.33f);
        // With a delta of 0.5, the pen size must change by more than 0.5.
        assertNotEquals(penSize, host.natives().getPenSize(), 0.5f);
        penSize = host.natives().getPenSize();
        host.button(2, "Pen Size");
        // After the two presses, a pen size panel shows again at level 3, and its slider is read
        // fresh from there.
        host.button(2, "Pen Size");
        SeekBar slider = host.panel(3).requireView().findViewById(R.id.seekBar);
        // The slider must show about 33 (within 2) from the stored pen size.
        assertEquals(33, slider.getProgress(), 2);
        // A delta of 0 means that showing the stored value must not change the pen size, even by
        // rounding.
        assertEquals("showing the value does not write it back", penSize, host.natives().getPenSize(), 0f);
    }
}
