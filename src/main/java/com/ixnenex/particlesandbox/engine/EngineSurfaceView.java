/*
 * Provides a GLSurfaceView that acts as its own renderer. The constructor sends touches to the
 * core's touch manager, asks for an OpenGL ES 2 context with 8-bit colour channels, 16-bit depth
 * and 8-bit stencil, and registers itself. On the GL thread, surface creation builds a new
 * Graphics object and initialises its shaders. Each callback then forwards to the window fragment
 * of the hosting EngineActivity: creation, size change, and for every frame an update followed by
 * a draw. The same Graphics instance is handed to the fragment on each call until the surface is
 * created again.
 */
package com.ixnenex.particlesandbox.engine;

import android.content.Context;
import android.content.ContextWrapper;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.engine.windows.WindowFragment;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * View that the entire application is drawn on
 * Manager setup and clean up for graphics / drawing
 */
public class EngineSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public static final int DEFAULT_RED_BIT_SIZE = 8;
    public static final int DEFAULT_GREEN_BIT_SIZE = 8;
    public static final int DEFAULT_BLUE_BIT_SIZE = 8;
    public static final int DEFAULT_ALPHA_BIT_SIZE = 8;
    public static final int DEFAULT_DEPTH_BIT_SIZE = 16;
    public static final int DEFAULT_STENCIL_BIT_SIZE = 8;


    /**
     * This stays null until the first onSurfaceCreated, so getGraphics returns null before the GL
     * thread has run that callback.
     */
    private Graphics graphics = null;

    public EngineSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.setOnTouchListener(HiveCore.getCore().getTouchManager());

        // The client version and the config chooser have to be set before setRenderer, which
        // starts the GL thread.
        this.setEGLContextClientVersion(2);
        setEGLConfigChooser(DEFAULT_RED_BIT_SIZE, DEFAULT_GREEN_BIT_SIZE, DEFAULT_BLUE_BIT_SIZE, DEFAULT_ALPHA_BIT_SIZE, DEFAULT_DEPTH_BIT_SIZE, DEFAULT_STENCIL_BIT_SIZE);
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        graphics = new Graphics();
        graphics.initShaders(getContext());

        WindowFragment windowFragment = getWindowFragment();
        windowFragment.onSurfaceCreated(graphics);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Graphics learns the new size before the fragment's handler runs.
        graphics.onSurfaceChanged(width, height);

        WindowFragment windowFragment = getWindowFragment();
        windowFragment.onSurfaceChanged(graphics, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The update runs before the draw in every frame, so each drawn frame reflects that
        // frame's update.
        WindowFragment windowFragment = getWindowFragment();
        windowFragment.onUpdate();
        windowFragment.onDraw(graphics);
    }

    /**
     * A view's context can be a ContextWrapper around the activity, so this unwraps base contexts
     * until it finds an AppCompatActivity. It returns null if the chain ends without one.
     */
    private AppCompatActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    private WindowFragment getWindowFragment() {
        // The cast throws ClassCastException if the hosting activity is an AppCompatActivity but
        // not an EngineActivity.
        EngineActivity engineActivity = (EngineActivity) getActivity();

        if(engineActivity != null)
            return engineActivity.getWindowFragment();

        return null;
    }

    public Graphics getGraphics() {
        return graphics;
    }
}
