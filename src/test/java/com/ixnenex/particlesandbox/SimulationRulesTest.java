/*
 * Checks the native simulation's physics and drawing tools on a 30×30 sandbox with walls around
 * it. Setup pauses the title, starts the small grid, turns fountain marking off, sets spray to
 * full, fills the grid with Air, draws a Wall border and locks it. Tests then place particles with
 * the static fill tools, advance the grid with steps, and read the result with count. Several
 * tests restart the grid with nativeStartGame and draw the wall border again before each new case.
 */
package com.ixnenex.particlesandbox;

import com.ixnenex.particlesandbox.engine.resource.Loader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/**
 * The rules of the native simulation, with the app's own particle data as the title window
 * loads it, on a small sandbox of the test's own while the title's simulation is paused.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulationRulesTest {
    private static final int W = 30, H = 30;
    private Host host;
    private NativeMethods n;

    @Before
    public void start() {
        host = new Host();
        n = host.natives();
        // From here on, each step below comes from steps or a direct nativeOnUpdate call, so step
        // counts in the tests are exact.
        n.setPaused(true);
        n.nativeStartGame(W, H);
        // With the toggle off, the drawing calls below place particles without marking fountain
        // cells.
        n.setToggleFountain(false);
        // At spray magnitude 0 the fill tools place nothing, as the tools test shows, so setup
        // sets it to 1 to make fills complete.
        n.setSprayMagnitude(1f);
        NativeMethods.nativeFillRect(0, 0, W, H, p("Air"));
        NativeMethods.nativeDrawRect(0, 0, W, H, p("Wall"));
        // Locking the border keeps the fill tools from writing over the walls; the tools test
        // checks this with a circle drawn across the left edge.
        NativeMethods.nativeDrawLock(0, 0, W, H, true);
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * The name is looked up again on every call, including once for each cell that count visits.
     */
    private int p(String name) {
        return n.getParticleIndexByName(name);
    }

    private void steps(int count) {
        for (int i = 0; i < count; i++)
            n.nativeOnUpdate();
    }

    /**
     * Both bounds are inclusive; for example, 1 to W - 2 on each axis covers the 28×28 = 784 cells
     * inside the border.
     */
    private int count(String name, int x0, int y0, int x1, int y1) {
        int c = 0;
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++)
                if (n.getParticleIndex(x, y) == p(name))
                    c++;
        return c;
    }

    @Test
    public void theDataLoadsAsTheProgramLoadsIt() {
        List<String> files = Loader.listRawAsset(host.activity(), "particle_load_order.pld");
        // The native side must have loaded one particle for each file listed in the load-order
        // asset.
        assertEquals(files.size(), n.getParticleCount());
        String[] names = {"Acid", "Air", "Fire", "Hydrogen", "Iron Bar", "Iron Powder", "Napalm", "Oil", "Plant", "Salt", "Sand",
                "Steam", "Stone", "Void", "Water", "Wood", "Magma", "Ice", "Corrosive Gas", "Wax", "Gun Powder", "Steel",
                "Caesium Powder", "Caesium Bar", "Snow", "Coal", "Methane", "Strong Fuse", "White Phosphorus", "Red Phosphorus", "Fly", "Fire Fly"};
        for (String name : names)
            assertTrue(name, p(name) >= 0 && n.getParticleSelectable(p(name)));
        // Wall is used for borders and title letters but must not be offered to the player.
        assertFalse(n.getParticleSelectable(n.getWallParticleIndex()));
        // Every selectable particle needs a display name, or the chooser would have nothing to
        // show for it.
        for (int i = 0; i < n.getParticleCount(); i++)
            if (n.getParticleSelectable(i))
                assertNotNull(host.game().getParticleNameManager().getParticleName(host.activity(), i));
    }

    @Test
    public void particlesFallPileSpreadAndRiseByWeight() {
        // A 2-wide, 12-tall block at x 14–15, y 1–12 holds 24 sand cells; all 24 must still be
        // there after settling.
        NativeMethods.nativeFillRect(14, 1, 2, 12, p("Sand"));
        steps(120);
        assertEquals(24, count("Sand", 1, 1, W - 2, H - 2));
        // At least 4 grains must reach the bottom row at y 28, and none may stay at y 1–16; an
        // unspread 24-cell column would stand 12 rows tall.
        assertTrue("a pile, not a column", count("Sand", 1, H - 2, W - 2, H - 2) >= 4 && count("Sand", 1, 1, W - 2, H - 14) == 0);

        n.nativeStartGame(W, H);
        NativeMethods.nativeDrawRect(0, 0, W, H, p("Wall"));
        NativeMethods.nativeFillRect(14, 1, 2, 12, p("Water"));
        steps(300);
        assertTrue("water spreads flat", count("Water", 1, H - 2, W - 2, H - 2) >= 20);

        n.nativeStartGame(W, H);
        NativeMethods.nativeDrawRect(0, 0, W, H, p("Wall"));
        // Oil fills rows 24–28 at the bottom, and water fills rows 19–23 above it.
        NativeMethods.nativeFillRect(1, H - 6, W - 2, 5, p("Oil"));
        NativeMethods.nativeFillRect(1, H - 11, W - 2, 5, p("Water"));
        steps(400);
        assertEquals(W - 2, count("Water", 1, H - 2, W - 2, H - 2));
        // After 400 steps water must cover the whole 28-cell bottom row, and no oil may remain in
        // rows 25–28, so the denser water has sunk below it.
        assertEquals(0, count("Oil", 1, H - 5, W - 2, H - 2));
    }

    @Test
    public void particlesReactToWhatTheyTouch() {
        // A row of fire at y 19 lies between steel below and water above; one update must already
        // give some steam.
        NativeMethods.nativeFillRect(5, 20, 10, 1, p("Steel"));
        NativeMethods.nativeFillRect(5, 19, 10, 1, p("Fire"));
        NativeMethods.nativeFillRect(5, 18, 10, 1, p("Water"));
        n.nativeOnUpdate();
        assertTrue("water on fire gives steam", count("Steam", 1, 1, W - 2, H - 2) > 0);

        n.nativeStartGame(W, H);
        // Void at (10,10) has sand on its right and steel on its left; only the sand must be
        // consumed, leaving Air.
        NativeMethods.nativeFillRect(10, 10, 1, 1, p("Void"));
        NativeMethods.nativeFillRect(11, 10, 1, 1, p("Sand"));
        NativeMethods.nativeFillRect(9, 10, 1, 1, p("Steel"));
        n.nativeOnUpdate();
        assertEquals(p("Air"), n.getParticleIndex(11, 10));
        assertEquals(p("Steel"), n.getParticleIndex(9, 10));

        n.nativeStartGame(W, H);
        // A 20×20 wood block covers 5–24 on both axes (400 cells), with steel buried at (17,17)
        // near the powder.
        NativeMethods.nativeFillRect(5, 5, 20, 20, p("Wood"));
        NativeMethods.nativeFillRect(17, 17, 1, 1, p("Steel"));
        // Fire beside the powder only: with wood below, neither can move, so it blasts on the first step.
        NativeMethods.nativeFillRect(15, 15, 1, 1, p("Gun Powder"));
        NativeMethods.nativeFillRect(14, 15, 1, 1, p("Fire"));
        NativeMethods.nativeFillRect(16, 15, 1, 1, p("Fire"));
        steps(6);
        // The 7×7 area from 12 to 18 around the powder must hold no wood after 6 steps.
        assertEquals("the blast clears its area", 0, count("Wood", 12, 12, 18, 18));
        assertEquals("a strong particle survives", p("Steel"), n.getParticleIndex(17, 17));
        // More than 150 of the 400 wood cells must survive, so the blast stays local.
        assertTrue("what lies beyond stays", count("Wood", 5, 5, 24, 24) > 150);
    }

    @Test
    public void theToolsHonourLocksSprayAndFountains() {
        assertEquals("outside the grid stops the fill tool", -1, n.getParticleIndex(-1, 0));
        // Row H lies just outside the grid, yet isLocked reports it as locked.
        assertTrue(n.isLocked(0, H));
        // A radius-4 circle centred on the locked left border fills the interior cell (2,10) but
        // leaves the wall at (0,10).
        NativeMethods.nativeFillCircle(0, 10, 4, p("Sand"));
        assertEquals(p("Wall"), n.getParticleIndex(0, 10));
        assertEquals(p("Sand"), n.getParticleIndex(2, 10));

        n.setSprayMagnitude(0f);
        NativeMethods.nativeFillRect(10, 10, 5, 5, p("Steel"));
        NativeMethods.nativeFillTriangle(10, 10, 20, 10, 10, 20, p("Steel"));
        NativeMethods.nativeSetParticle(10, 10, p("Steel"));
        // With spray at 0, the rectangle, triangle and single-cell tools all place no steel.
        assertEquals(0, count("Steel", 0, 0, W - 1, H - 1));
        NativeMethods.nativeDrawRect(0, 0, W, H, p("Void"));
        // drawRect still covers every border cell, despite spray 0 and the lock: 2·30 + 2·30 − 4 =
        // 116, with each corner counted once.
        assertEquals(2 * W + 2 * H - 4, count("Void", 0, 0, W - 1, H - 1));
        n.setSprayMagnitude(1f);
        NativeMethods.nativeDrawRect(0, 0, W, H, p("Wall"));

        // While the toggle is on, setting a particle also marks its cell as a fountain, and the
        // mark stays after the toggle is turned off.
        n.setToggleFountain(true);
        n.setFountainMagnitude(100f);
        NativeMethods.nativeSetParticle(15, 1, p("Water"));
        n.setToggleFountain(false);
        // Cells are stored row by row, so index W + 15 is column 15 of row 1.
        assertTrue(n.getFountainArray()[W + 15]);
        steps(60);
        // After 60 steps the fountain cell still holds water and has produced more than 20 water
        // cells.
        assertEquals(p("Water"), n.getParticleIndex(15, 1));
        assertTrue(count("Water", 1, 1, W - 2, H - 2) > 20);

        n.clearSandbox();
        assertEquals(2 * W + 2 * H - 4, count("Wall", 0, 0, W - 1, H - 1));
        // Clearing keeps the 116 wall border cells, turns all 784 interior cells to Air and
        // removes every fountain mark.
        assertEquals((W - 2) * (H - 2), count("Air", 1, 1, W - 2, H - 2));
        for (boolean fountain : n.getFountainArray())
            assertFalse(fountain);

        n.setToggleFountain(true);
        NativeMethods.nativeFillRect(1, 15, W - 2, 1, p("Air"));
        n.setToggleFountain(false);
        NativeMethods.nativeSetParticle(15, 10, p("Sand"));
        steps(60);
        // Row 15 becomes an Air fountain; the single grain dropped at (15,10) must pass through
        // it, and exactly one grain must end up in rows 16–28.
        assertEquals("sand falls through air drawn as a fountain", 1, count("Sand", 1, 16, W - 2, H - 2));
    }
}
