package com.ixnenex.particlesandbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ixnenex.particlesandbox.engine.windows.WindowFragment;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app: run with "mvn -B test -Dtest=AppLauncher". It starts MainActivity under
 * Robolectric, plays the GL thread's part for a few seconds (see Host), prints which window shows
 * and what the sandbox holds each second, and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws IOException {
        Host host = new Host();
        for (int second = 1; second <= 5; second++) {
            host.run(1000);
            WindowFragment window = host.activity().getWindowFragment();
            System.out.println("after " + second + " s: " + window.getClass().getSimpleName());
            if (window instanceof ControllerWindowFragment) {
                NativeMethods natives = ((MainSandboxController) ((ControllerWindowFragment) window).getController()).getNativeMethods();
                int[] counts = new int[natives.getParticleCount()];
                for (int p : natives.getParticleArray())
                    counts[p]++;
                StringBuilder line = new StringBuilder("  sandbox:");
                for (int p = 0; p < counts.length; p++)
                    if (counts[p] > 0)
                        line.append(' ').append(natives.getParticleName(p)).append('=').append(counts[p]);
                System.out.println(line);
            }
        }
        // The GL surface lies under the window, as the display composes them.
        View content = host.activity().findViewById(android.R.id.content);
        Bitmap window = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(window));
        Bitmap shot = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        drawSandbox(host, canvas);
        canvas.drawBitmap(window, 0, 0, null);
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    /**
     * The display's part for the GL surface, which has no pixels here: the sandbox cells scaled to
     * the surface, its one-cell border off screen, as BasicCanvas draws them.
     */
    private static void drawSandbox(Host host, Canvas canvas) {
        MainSandboxController controller = (MainSandboxController) ((ControllerWindowFragment) host.activity().getWindowFragment()).getController();
        NativeMethods natives = controller.getNativeMethods();
        int w = controller.getSandboxWidth(), h = controller.getSandboxHeight();
        float cellW = (float) canvas.getWidth() / (w - 2), cellH = (float) canvas.getHeight() / (h - 2);
        int[] cells = natives.getParticleArray();
        Paint paint = new Paint();
        canvas.drawRGB((int) (natives.getBackgroundColorRed() * 255), (int) (natives.getBackgroundColorGreen() * 255), (int) (natives.getBackgroundColorBlue() * 255));
        for (int y = 1; y < h - 1; y++)
            for (int x = 1; x < w - 1; x++) {
                int p = cells[y * w + x];
                if (p == natives.getAirParticleIndex())
                    continue;
                paint.setColor(Color.rgb(natives.getParticleColorRed(p), natives.getParticleColorGreen(p), natives.getParticleColorBlue(p)));
                canvas.drawRect((x - 1) * cellW, (y - 1) * cellH, x * cellW, y * cellH, paint);
            }
    }
}
