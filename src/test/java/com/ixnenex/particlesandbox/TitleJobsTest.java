/*
 * Tests what launch shows: the title window in place of the boot window, hidden system bars, and a
 * title sandbox whose top row has water, sand and oil fountains and whose letters are drawn in
 * Wall. Other tests touch the title sandbox to draw fire and long-press the version label. Each
 * test gets a new Host that has not been run; the first test runs it before reading the grid.
 */
package com.ixnenex.particlesandbox;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnenex.particlesandbox.windows.BootWindowFragment;
import com.ixnenex.particlesandbox.windows.title.TitleWindowFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TitleJobsTest {
    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void launchShowsTheTitleSandboxWithFountainsAndTheTitleInWall() {
        assertFalse(host.window() instanceof BootWindowFragment);
        assertTrue(host.window() instanceof TitleWindowFragment);
        int bars = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Masking with both flags checks only the two bars, whatever other visibility bits are
        // set.
        assertEquals("the system bars are hidden", bars, host.activity().getWindow().getDecorView().getSystemUiVisibility() & bars);
        host.run(300);
        NativeMethods n = host.natives();
        int w = host.game().getSandboxWidth(), h = host.game().getSandboxHeight();
        // The shorter side of the title sandbox is 100 cells.
        assertEquals(100, Math.min(w, h));
        boolean[] fountains = n.getFountainArray();
        int[] cells = n.getParticleArray();
        for (int particle : new int[]{n.getWaterParticleIndex(), n.getSandParticleIndex(), n.getOilParticleIndex()}) {
            int onTop = 0;
            // Row 1 spans indices w to 2w − 1; fountain cells there holding the particle are
            // counted, and each particle needs more than w/4, e.g. more than 25 when w is 100.
            for (int x = 0; x < w; x++)
                if (fountains[w + x] && cells[w + x] == particle)
                    onTop++;
            assertTrue(onTop > w / 4);
        }
        int border = 2 * w + 2 * h - 4;
        // The border accounts for 2w + 2h − 4 wall cells, so at least 100 more wall cells are
        // needed for the letters.
        assertTrue("title letters in wall", host.count(n.getWallParticleIndex()) > border + 100);

        // The counts are taken once; waitFor then requires each particle to grow by more than 50
        // past them.
        int water = host.count(n.getWaterParticleIndex()), sand = host.count(n.getSandParticleIndex()), oil = host.count(n.getOilParticleIndex());
        assertTrue("the fountains keep adding particles", host.waitFor(() -> host.count(n.getWaterParticleIndex()) > water + 50
                && host.count(n.getSandParticleIndex()) > sand + 50 && host.count(n.getOilParticleIndex()) > oil + 50));
    }

    @Test
    public void touchingTheTitleSandboxDrawsFire() {
        int fire = host.natives().getFireParticleIndex();
        float x = 160, y = 420;
        // No fire exists before the touch, so all fire counted afterward came from the tap.
        assertEquals(0, host.count(fire));
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        host.touch(MotionEvent.ACTION_UP, x, y);
        // A down and an up at the same screen point must leave more than 10 fire cells within 8 of
        // that point.
        assertTrue(host.countNear(fire, x, y, 8) > 10);
    }

    @Test
    public void versionLabelShowsTheVersionAndItsCodeOnALongPress() {
        TextView version = host.view(R.id.textViewVersion);
        assertEquals("3.5.0", version.getText().toString());
        // A long press must show the version code in a toast.
        version.performLongClick();
        assertEquals("Version Code: 25", ShadowToast.getTextOfLatestToast());
    }
}
