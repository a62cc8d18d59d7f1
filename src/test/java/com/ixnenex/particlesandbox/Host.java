package com.ixnenex.particlesandbox;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnenex.particlesandbox.activities.MainActivity;
import com.ixnenex.particlesandbox.panels.Panel;
import com.ixnenex.particlesandbox.panels.PanelButtonRow;
import com.ixnenex.particlesandbox.windows.GameWindowFragment;
import com.ixnenex.particlesandbox.engine.EngineSurfaceView;
import com.ixnenex.particlesandbox.engine.windows.WindowFragment;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric and plays the part of the GL thread, which Robolectric does not
 * run: a window that shows the surface gets onSurfaceCreated and onSurfaceChanged once it has
 * resumed and the surface has its size, then onDrawFrame every frame, while the main looper runs
 * what was posted to it. It also turns the device when the activity asks for an orientation.
 */
public class Host {
    public final ActivityController<MainActivity> controller;
    private WindowFragment surfaceWindow;
    private EngineSurfaceView surface;

    public Host() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        frame();
    }

    public MainActivity activity() {
        return controller.get();
    }

    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        rotateAsRequested();
        MainActivity activity = activity();
        WindowFragment window = activity.getWindowFragment();
        EngineSurfaceView view = activity.getEngineSurfaceView();
        if (window != null && window.isUseSurface() && window.isResumed() && view.getWidth() > 0) {
            if (window != surfaceWindow || view != surface) {
                surfaceWindow = window;
                surface = view;
                view.onSurfaceCreated(null, null);
                view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
            }
            view.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device turns to the orientation the activity asks for, and the activity is created
     * again in it.
     */
    private void rotateAsRequested() {
        int requested = activity().getRequestedOrientation();
        int current = activity().getResources().getConfiguration().orientation;
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && current != Configuration.ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
        } else if (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && current != Configuration.ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers("+port");
        } else {
            return;
        }
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames for the given time, at about 60 a second. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Frames until the condition holds; false if it did not within ten seconds. */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            run(20);
        }
        return true;
    }

    /** Ends the activity, which stops its logic thread. */
    public void close() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public WindowFragment window() {
        return activity().getWindowFragment();
    }

    public MainSandboxController game() {
        return (MainSandboxController) ((ControllerWindowFragment) window()).getController();
    }

    public NativeMethods natives() {
        return game().getNativeMethods();
    }

    public <T extends View> T view(int id) {
        return activity().findViewById(id);
    }

    public void click(View view) {
        view.performClick();
        run(100);
    }

    public void click(int id) {
        click(view(id));
    }

    public int count(int particle) {
        int n = 0;
        for (int p : natives().getParticleArray())
            if (p == particle)
                n++;
        return n;
    }

    /** How many cells within r cells of the cell under a surface point hold the particle. */
    public int countNear(int particle, float x, float y, int r) {
        MainSandboxController game = game();
        int cx = (int) (x * game.getSandboxWidth() / game.getSurfaceWidth());
        int cy = (int) (y * game.getSandboxHeight() / game.getSurfaceHeight());
        int n = 0;
        for (int j = cy - r; j <= cy + r; j++)
            for (int i = cx - r; i <= cx + r; i++)
                if (natives().getParticleIndex(i, j) == particle)
                    n++;
        return n;
    }

    /**
     * A touch at a point of the surface, sent through the activity's window as the screen sends
     * it; each step waits for the logic thread to take it.
     */
    public void touch(int action, float x, float y) {
        int[] origin = new int[2];
        activity().getEngineSurfaceView().getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, origin[0] + x, origin[1] + y, 0);
        activity().dispatchTouchEvent(event);
        event.recycle();
        run(150);
    }

    /** Presses at one point, moves through the others and lifts at the last. */
    public void stroke(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** From the title window: New Sandbox, then Create; returns once the game runs. */
    public void openGame() {
        click(R.id.buttonNew);
        click(R.id.buttonAccept);
        if (!waitFor(() -> window() instanceof GameWindowFragment && game().getLogicThread() != null))
            throw new AssertionError("the game window did not start");
        run(100);
    }

    public Panel panel(int layer) {
        return PanelManager.getPanel(activity(), layer);
    }

    /** Clicks the button of a panel row by its title; the menu row is opened first if needed. */
    public void button(int layer, String title) {
        if (layer == 1 && panel(1) == null)
            click(R.id.buttonMenuToggle);
        PanelButtonRow row = (PanelButtonRow) panel(layer);
        String[] titles = activity().getResources().getStringArray(row.getTitleArrayId());
        LinearLayout buttons = row.requireView().findViewById(R.id.linearLayoutButtons);
        int index = java.util.Arrays.asList(titles).indexOf(title);
        // The row holds its buttons in reverse order, after the spaces that pad it.
        click(buttons.getChildAt(buttons.getChildCount() - 1 - index));
    }

    /** Menu, Particles, then the tile with the particle's name. */
    public void chooseParticle(String name) {
        button(1, "Particles");
        RecyclerView tiles = panel(2).requireView().findViewById(R.id.recyclerViewParticleTiles);
        waitFor(() -> tiles.getAdapter().getItemCount() == natives().getParticleCount() - 1);
        for (int position = 0; position < tiles.getAdapter().getItemCount(); position++) {
            tiles.scrollToPosition(position);
            run(20);
            View tile = tiles.getLayoutManager().findViewByPosition(position);
            if (((TextView) tile.findViewById(R.id.textViewParticleName)).getText().toString().equals(name)) {
                click(tile);
                return;
            }
        }
        throw new AssertionError("no tile for " + name);
    }

    /** Menu, Tools, Pen Type, then the pen type. */
    public void choosePenType(String title) {
        button(1, "Tools");
        button(2, "Pen Type");
        button(3, title);
    }

    /** Drags a slider's thumb to a share of its track, as a finger does. */
    public void slide(SeekBar seekBar, float share) {
        float x = seekBar.getPaddingLeft() + share * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        float y = seekBar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            seekBar.dispatchTouchEvent(event);
            event.recycle();
        }
        run(100);
    }

    /** Whether the button shows whole, tall enough for its word, once its dialog scrolls to it. */
    public boolean showsInFull(TextView button) {
        button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
        Rect shown = new Rect();
        return button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight() && shown.width() == button.getWidth()
                && button.getHeight() >= button.getLineHeight() + button.getPaddingTop() + button.getPaddingBottom();
    }

    /** Answers the Yes/No dialog on screen. */
    public void answer(boolean yes) {
        int which = yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which));
    }
}
