/*
 * Checks single engine rules one at a time under Robolectric. The first two tests use the shared
 * Host, which runs frames and the main looper in place of a GL thread. The rules covered are a
 * window switch, asset reading, colour conversion and the background colour history, the text
 * texture built by SpriteFactory, how FPSThread hands over events, and the matrix Graphics builds
 * for an orthographic view. The tests that start a Host close it at the end, so the activity is
 * paused, stopped and destroyed before the next test.
 */
package com.ixnenex.particlesandbox;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.Matrix;
import android.os.Bundle;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.resource.Font;
import com.ixnenex.particlesandbox.engine.resource.Loader;
import com.ixnenex.particlesandbox.engine.resource.SpriteFactory;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.threads.FPSThread;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;
import com.ixnenex.particlesandbox.windows.load.LoadSandboxWindowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    @Test
    public void aWindowSwitchShowsTheNewWindowWithItsOrientationAndTellsTheOldOne() {
        Host host = new Host();
        // Runs 200 ms of frames so the title window resumes and its controller exists before it is
        // read.
        host.run(200);
        ControllerWindowFragment title = (ControllerWindowFragment) host.window();
        MainSandboxController titleGame = host.game();
        LoadSandboxWindowFragment next = new LoadSandboxWindowFragment();
        Bundle own = new Bundle();
        own.putString("own", "kept");
        next.setArguments(own);

        // The test expects the old controller to be dead at once, while the window itself changes
        // only after the looper has run.
        title.switchWindows(next, 1);
        assertEquals("the old window ends its session", MainSandboxController.GAME_STATE_DEAD, titleGame.getGameState());
        assertSame("the window changes once the new one exists", title, host.window());
        // These frames let the fragment change commit and the new window resume.
        host.run(200);
        assertSame(next, host.window());
        assertTrue(next.isResumed());
        // The orientation given to switchWindows is added to the new window's arguments, and the
        // next line shows that an argument set earlier survives, so the bundle is added to rather
        // than replaced.
        assertEquals(1, next.getArguments().getInt("requested_orientation"));
        assertEquals("kept", next.getArguments().getString("own"));
        // In Android, 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so Host turns the device to
        // portrait on a later frame.
        assertEquals(1, host.activity().getRequestedOrientation());
        host.close();
    }

    @Test
    public void assetsAreReadWithTheirLinesAndAMissingOneIsNull() {
        Host host = new Host();
        String shader = Loader.readFile(host.activity(), "shaders/color/color.fs");
        // The newline before the closing brace shows that readFile keeps line endings.
        assertTrue(shader.contains("gl_FragColor = vColor;\n}"));
        // A missing asset gives null rather than an exception.
        assertNull(Loader.listRawAsset(host.activity(), "none.pld"));
        host.close();
    }

    @Test
    public void coloursConvertAsTheViewsAndSavesUseThem() {
        // The byte -128 must come out as 0x80 in the lowest byte (-128 & 0xFF = 128), so each byte
        // is taken as 0..255 and not sign-extended.
        assertEquals("framebuffer bytes are signed", 0xFFFFFF80, new Color((byte) -1, (byte) -1, (byte) -128, (byte) -1).asARGB());
        // 0.2, 0.4 and 0.6 times 255 give 51, 102 and 153, which are 0x33, 0x66 and 0x99, so the
        // float and ARGB forms compare equal.
        assertEquals("a colour read back from the settings equals the one picked", new Color(0.2f, 0.4f, 0.6f), new Color(0xFF336699));

        PlayerSettings settings = new PlayerSettings();
        Color first = settings.getSandboxBackgroundColorHistoryList().get(0);
        // The same colour is added twice through both constructors; the newest goes first and the
        // old first entry moves only one place, so the repeat adds no second entry.
        settings.addSandboxBackgroundColor(new Color(0xFF336699));
        settings.addSandboxBackgroundColor(new Color(0.2f, 0.4f, 0.6f));
        assertEquals(new Color(0xFF336699), settings.getSandboxBackgroundColorHistoryList().get(0));
        assertEquals(first, settings.getSandboxBackgroundColorHistoryList().get(1));
    }

    @Test
    public void aStringTextureHoldsTheWholeTextBelowAndAboveItsBaseline() {
        Paint paint = new Paint();
        paint.setTextSize(40);
        Rect bounds = new Rect();
        // The ink box of "Ag" spans the top of the A and the descender of the g.
        paint.getTextBounds("Ag", 0, 2, bounds);
        Bitmap text = SpriteFactory.stringToTexture("Ag", new Font(Typeface.DEFAULT, 40)).getBitmaps()[0];
        // The texture is exactly as tall as the ink box, so nothing is cut off above or below the
        // baseline.
        assertEquals(bounds.height(), text.getHeight());
        // A row counts as inked when any pixel in it has a nonzero alpha.
        IntPredicate inked = y -> IntStream.range(0, text.getWidth()).anyMatch(x -> android.graphics.Color.alpha(text.getPixel(x, y)) > 0);
        assertTrue("the top of the A", inked.test(0));
        assertTrue("the foot of the g", inked.test(text.getHeight() - 1));
    }

    @Test
    public void anEventSetWhileTheLogicThreadRunsOneRunsNext() throws Exception {
        CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1), next = new CountDownLatch(1);
        FPSThread thread = new FPSThread(() -> { });
        // The first event blocks on release, so the test can set the next event while the first
        // one is still running.
        thread.setEvent(() -> {
            running.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        // Waits until the first event is running before it is replaced, for at most five seconds.
        assertTrue(running.await(5, TimeUnit.SECONDS));
        // An event set during a run must not be lost; it has to run once the current one returns.
        thread.setEvent(next::countDown);
        release.countDown();
        assertTrue(next.await(5, TimeUnit.SECONDS));
        // Stops the loop and joins for up to five seconds, so the thread does not outlive the
        // test.
        thread.setRunning(false);
        thread.join(5000);
    }

    @Test
    public void drawingMapsSurfacePixelsToTheScreen() {
        Graphics g = new Graphics();
        // The surface is 320 by 470 pixels, and the orthographic view maps those pixels to the
        // screen.
        g.onSurfaceChanged(320, 470);
        g.viewOrtho(320, 470);
        float[] ndc = new float[4];
        g.pushMatrix();
        // Moving the origin to the surface centre, (160, 235), must map it to normalized device
        // coordinates (0, 0).
        g.translate(160, 235, 0);
        Matrix.multiplyMV(ndc, 0, g.getMatrixManager().getMvpMatrix(), 0, new float[]{0, 0, 0, 1}, 0);
        assertArrayEquals(new float[]{0, 0, 0, 1}, ndc, 1e-5f);
        // After popMatrix the surface origin maps to (-1, 1), which is the top-left corner, so y
        // grows downwards.
        g.popMatrix();
        Matrix.multiplyMV(ndc, 0, g.getMatrixManager().getMvpMatrix(), 0, new float[]{0, 0, 0, 1}, 0);
        assertArrayEquals("the top left corner", new float[]{-1, 1, 0, 1}, ndc, 1e-5f);
    }
}
