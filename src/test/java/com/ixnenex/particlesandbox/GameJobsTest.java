/*
 * Plays the game the way a user would, through menu panels, touches, sliders and dialogs. Each
 * test starts from a fresh game opened with New Sandbox and Create, and closes the activity
 * afterwards. Touches are given in surface pixels, and Host.countNear turns them into sandbox
 * cells and counts a square around that cell, so the checks do not depend on the sandbox size.
 * Wherever the simulation must move particles, the test uses waitFor, which keeps running frames
 * for up to ten seconds instead of waiting a fixed time.
 */
package com.ixnenex.particlesandbox;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnenex.particlesandbox.panels.PanelHelp;
import com.ixnenex.particlesandbox.panels.PanelParticleChooser;
import com.ixnenex.particlesandbox.windows.title.TitleWindowFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    private Host host;

    @Before
    public void start() {
        host = new Host();
        host.openGame();
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Looks up the particle index from the name shown in the game.
     */
    private int index(String name) {
        return host.natives().getParticleIndexByName(name);
    }

    /**
     * Sends both the press and the release of the back key, then runs frames so the panel change
     * takes effect.
     */
    private void back() {
        host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run(100);
    }

    @Test
    public void backClosesTheTopPanelOrOpensTheMenu() {
        // Opens the menu row at layer 1, then the Particles row at layer 2.
        host.button(1, "Particles");
        // Back removes only the topmost panel.
        back();
        assertNull(host.panel(2));
        assertNotNull(host.panel(1));
        // A second back closes the menu and shows its toggle button again.
        back();
        assertNull(host.panel(1));
        assertEquals(View.VISIBLE, host.view(R.id.buttonMenuToggle).getVisibility());
        // With no panel open, back opens the menu instead of leaving the activity.
        back();
        assertNotNull(host.panel(1));
        assertEquals(View.GONE, host.view(R.id.buttonMenuToggle).getVisibility());
        assertFalse(host.activity().isFinishing());
    }

    @Test
    public void aDrawnPowderFalls() {
        host.chooseParticle("Sand");
        int sand = index("Sand");
        host.stroke(160, 100);
        // Records how much sand landed around the tapped point, within 8 cells.
        int top = host.countNear(sand, 160, 100, 8);
        assertTrue(top > 0);
        // The sand must leave the drawn spot, and at least as many cells of it must gather near
        // the bottom of the surface.
        assertTrue(host.waitFor(() -> host.countNear(sand, 160, 100, 8) == 0 && host.countNear(sand, 160, 460, 12) >= top));
    }

    @Test
    public void eachPenTypePutsTheParticleWhereTheTouchWent() {
        host.chooseParticle("Steel");
        int steel = index("Steel");

        host.stroke(60, 60, 260, 60);
        // The drag has only two touch points, at 60 and 260, so steel at x 160 shows that the
        // cells between the touch points were filled.
        assertTrue(host.countNear(steel, 160, 60, 2) > 5);

        host.choosePenType("Line");
        host.stroke(60, 160, 260, 160);
        assertTrue(host.countNear(steel, 160, 160, 2) > 5);
        // Fifty pixels above the line, within 10 cells, there must be no steel, so the line pen
        // writes only along its path.
        assertEquals(0, host.countNear(steel, 160, 110, 10));

        host.choosePenType("Rectangle");
        host.stroke(100, 260, 220, 360);
        // More than 100 of the 17 by 17 cells around the rectangle's centre are steel, and none
        // lie below it.
        assertTrue(host.countNear(steel, 160, 310, 8) > 100);
        assertEquals(0, host.countNear(steel, 160, 400, 4));

        host.choosePenType("Fill");
        // The cells inside the one-cell border.
        int interior = (host.game().getSandboxWidth() - 2) * (host.game().getSandboxHeight() - 2);
        // The tap falls below the rectangle, and the fill spreads from there.
        host.stroke(160, 440);
        // Radius 4 gives a 9 by 9 square of 81 cells; both far corners must be steel throughout,
        // which shows the fill reached them.
        assertTrue(host.waitFor(() -> host.countNear(steel, 20, 20, 4) == 81 && host.countNear(steel, 300, 440, 4) == 81));
        // Afterwards air covers less than a tenth of the interior.
        assertTrue(host.count(host.natives().getAirParticleIndex()) < interior / 10);
    }

    @Test
    public void aChosenParticleIsWhatTheNextStrokeDraws() {
        host.chooseParticle("Wood");
        // Choosing a tile closes the panels.
        assertNull("the panels close after a choice", host.panel(1));
        assertEquals(index("Wood"), host.game().getSelectedParticleIndex());
        host.stroke(160, 200);
        assertTrue(host.countNear(index("Wood"), 160, 200, 8) > 5);
    }

    @Test
    public void penSizeAndSprayChangeWhatAStrokeWrites() {
        host.chooseParticle("Steel");
        int steel = index("Steel");
        host.button(1, "Tools");
        host.button(2, "Spray Magnitude");
        // The slider is dragged to the end of its track, and the spray magnitude reads back as
        // exactly 1.
        host.slide(host.panel(3).requireView().findViewById(R.id.seekBar), 1f);
        assertEquals(1f, host.natives().getSprayMagnitude(), 0f);
        host.button(2, "Pen Size");
        // The pen size is set to its smallest value before the first stroke.
        host.slide(host.panel(3).requireView().findViewById(R.id.seekBar), 0f);
        host.stroke(80, 100);
        int small = host.countNear(steel, 80, 100, 20);

        host.slide(host.panel(3).requireView().findViewById(R.id.seekBar), 1f);
        host.stroke(240, 100);
        int large = host.countNear(steel, 240, 100, 20);
        // The smallest pen still writes at least one cell, and the largest writes more than ten
        // times as many.
        assertTrue(small >= 1 && large > 10 * small);

        host.button(2, "Spray Magnitude");
        // With the spray magnitude at 0 the stroke writes nothing.
        host.slide(host.panel(3).requireView().findViewById(R.id.seekBar), 0f);
        host.stroke(160, 300);
        assertEquals(0, host.countNear(steel, 160, 300, 20));
    }

    @Test
    public void fountainOnMakesDrawnCellsFountains() {
        host.chooseParticle("Water");
        host.button(1, "Tools");
        host.button(2, "Fountain");
        // The Fountain panel shows a checkbox as well as its slider.
        CheckBox toggle = host.panel(3).requireView().findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        host.click(toggle);
        host.slide(host.panel(3).requireView().findViewById(R.id.seekBar), 0.5f);
        assertTrue(host.natives().getToggleFountain());
        // Half the track gives a magnitude of about 50; the test allows 48 to 52.
        assertEquals(50f, host.natives().getFountainMagnitude(), 2f);
        host.stroke(160, 100);
        int fountains = 0;
        // Counts the cells marked as fountains after the stroke.
        for (boolean f : host.natives().getFountainArray())
            if (f) fountains++;
        assertTrue(fountains > 5);
        int water = host.count(index("Water"));
        // The water count must grow by more than 20 past the count just after drawing, so the
        // fountain cells keep making water.
        assertTrue(host.waitFor(() -> host.count(index("Water")) > water + 20));
    }

    @Test
    public void clearEmptiesTheSandboxButTheBorderAndBorderTogglesIt() {
        host.chooseParticle("Steel");
        host.stroke(160, 200);
        int w = host.game().getSandboxWidth(), h = host.game().getSandboxHeight();
        // There are 2w + 2h - 4 border cells because the four corners are counted only once; for
        // example, w = 100 and h = 150 give 496.
        int border = 2 * w + 2 * h - 4;
        host.button(1, "Tools");
        host.button(2, "Clear");
        // Clear asks for confirmation, which is answered Yes.
        host.answer(true);
        assertTrue(host.waitFor(() -> host.count(index("Steel")) == 0));
        assertEquals(border, host.count(index("Wall")));
        // Everything except the border is air.
        assertEquals(w * h - border, host.count(host.natives().getAirParticleIndex()));

        // Border swaps the wall border for a void border, and a second press brings the walls
        // back.
        host.button(2, "Border");
        assertEquals(0, host.count(index("Wall")));
        assertEquals(border, host.count(index("Void")));
        host.button(2, "Border");
        assertEquals(border, host.count(index("Wall")));
    }

    @Test
    public void playPauseStopsAndRestartsTheSimulation() {
        host.chooseParticle("Sand");
        // The game starts running, so the first press of Play pauses it.
        host.button(1, "Play");
        assertTrue(host.natives().isPaused());
        host.stroke(160, 100);
        int drawn = host.countNear(index("Sand"), 160, 100, 6);
        // Half a second of frames must leave the drawn sand where it was.
        host.run(500);
        assertEquals(drawn, host.countNear(index("Sand"), 160, 100, 6));
        host.button(1, "Play");
        assertFalse(host.natives().isPaused());
        // Once unpaused, the sand leaves the drawn spot.
        assertTrue(host.waitFor(() -> host.countNear(index("Sand"), 160, 100, 6) == 0));
    }

    @Test
    public void helpShowsTheHelpPanel() {
        host.button(1, "Help");
        assertTrue(host.panel(2) instanceof PanelHelp);
        // The help panel is placed at layer 2 and is on screen.
        assertTrue(host.panel(2).requireView().isShown());
    }

    @Test
    public void exitReturnsToTheTitleAlsoWithAPanelOpen() {
        // The particle chooser is still open at layer 2 when Exit is pressed.
        host.button(1, "Particles");
        assertTrue(host.panel(2) instanceof PanelParticleChooser);
        host.button(1, "Exit");
        host.answer(true);
        assertTrue(host.waitFor(() -> host.window() instanceof TitleWindowFragment));
        host.run(300);
        // Returning to the title removes both panel layers.
        assertNull(host.panel(1));
        assertNull(host.panel(2));
        // host.count now reads the title window's own sandbox, which holds water.
        assertTrue(host.count(index("Water")) > 0);
    }
}
