package com.ixnenex.particlesandbox.game_controllers;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixnenex.particlesandbox.AnimationManager;
import com.ixnenex.particlesandbox.AppPurchaseManager;
import com.ixnenex.particlesandbox.CanvasManager;
import com.ixnenex.particlesandbox.Constants;
import com.ixnenex.particlesandbox.EntityManager;
import com.ixnenex.particlesandbox.GlobalThreadState;
import com.ixnenex.particlesandbox.NativeMethods;
import com.ixnenex.particlesandbox.PanelManager;
import com.ixnenex.particlesandbox.ParticleCache;
import com.ixnenex.particlesandbox.ParticleLoader;
import com.ixnenex.particlesandbox.PenTypeManager;
import com.ixnenex.particlesandbox.PlayerSettings;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.Sandbox;
import com.ixnenex.particlesandbox.SandboxCache;
import com.ixnenex.particlesandbox.SandboxLoaderManager;
import com.ixnenex.particlesandbox.ToolController;
import com.ixnenex.particlesandbox.canvases.BasicCanvas;
import com.ixnenex.particlesandbox.canvases.Canvas;
import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.HiveCore;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.engine.resource.Loader;
import com.ixnenex.particlesandbox.threads.FPSThread;
import com.ixnenex.particlesandbox.threads.LogicThread;
import com.ixnenex.particlesandbox.threads.ThreadManager;
import com.ixnenex.particlesandbox.util.DisplayHelper;
import com.ixnenex.particlesandbox.util.ParticleModel;
import com.ixnenex.particlesandbox.util.ParticleNameFetcher;
import com.ixnenex.particlesandbox.util.SignalManager;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Manages the main activity user controller.
 */
public class MainSandboxController extends Controller {

    /**
     * Session states kept in gameState. Only startApplication sets STARTED, and endSession sets
     * DEAD.
     */
    public static final int GAME_STATE_DEAD = 0;
    public static final int GAME_STATE_STARTED = 1;

    /**
     * Pen modes for entities, kept in entityPenType.
     */
    public static final int ENTITY_PEN_TYPE_PLACER = 0;
    public static final int ENTITY_PEN_TYPE_MOVER = 1;
    public static final int ENTITY_PEN_TYPE_ERASER = 2;

    /**
     * Pen modes for particles, kept in particlePenType.
     */
    public static final int PARTICLE_PEN_TYPE_PEN = 0;
    public static final int PARTICLE_PEN_TYPE_LINE = 1;
    public static final int PARTICLE_PEN_TYPE_RECTANGLE = 2;
    public static final int PARTICLE_PEN_TYPE_FILL = 3;

    public static final int PLACING_PARTICLES = 0;
    public static final int PLACING_ENTITIES = 1;

    private NativeMethods nativeMethods;
    private Sandbox currentSandbox;
    private ThreadManager threadManager;
    private LogicThread logicThread;
    private SandboxLoaderManager sandboxLoaderManager;
    private EntityManager entityManager;
    private PanelManager panelManager;
    private AppPurchaseManager appPurchaseManager;
    private AnimationManager animationManager;
    private SandboxCache sandboxCache;
    private SignalManager signalManager;
    private CanvasManager canvasManager;
    private PenTypeManager penTypeManager;
    private ParticleLoader particleLoader;
    private ParticleNameFetcher particleNameManager;
    private PlayerSettings playerSettings;
    private ParticleCache particleCache;

    private boolean isSavedSandbox;
    private boolean isHoldingFinger;

    private LruCache<String, Bitmap> bitmapLruCache;

    private int particlePenType, entityPenType, placeIndex, selectedEntityIndex, selectedParticleIndex;
    private long sandboxDateCreated;
    private int surfaceWidth = 0, surfaceHeight = 0;
    private float touchX, touchY;

    private int gameState;
    private boolean border;

    public MainSandboxController() {
        this(null);
    }

    /**
     * Creates a new main sandbox controller instance.
     */
    public MainSandboxController(Sandbox sandbox) {
        // The sandbox may be null here. It must be set before startSession or any method that
        // reads sandbox size or name.
        this.currentSandbox = sandbox;
    }

    /**
     * Called when the controller is created.
     */
    @Override
    public void onCreate() {

        // The controller starts dead, and only startApplication moves it to started.
        gameState = GAME_STATE_DEAD;
        nativeMethods = new NativeMethods();

        // Create the sandbox data directory.
        createSandboxDataDirectory(getWindowFragment().getContext());

        // Initialize components and manager objects.
        sandboxLoaderManager = new SandboxLoaderManager(this);
        particleNameManager = new ParticleNameFetcher(this);
        sandboxCache = new SandboxCache();
        particleLoader = new ParticleLoader(this);
        entityManager = new EntityManager();
        signalManager = new SignalManager();
        penTypeManager = new PenTypeManager(this);
        playerSettings = new PlayerSettings();
        canvasManager = new CanvasManager();
        threadManager = new ThreadManager();

        // Load the player settings file.
        playerSettings.readSettingsFile(getWindowFragment().getContext());

        // Start the native subsystems.
        getNativeMethods().nativeOnStart();

        // Without a sizeOf override, LruCache counts entries, so this holds at most 20 bitmaps.
        bitmapLruCache = new LruCache<>(20);
    }

    /**
     * Called when the view is created.
     */
    @Override
    public void onViewCreated() {
        // Explosion data is sent to native code on every view creation.
        loadExplosionData(getWindowFragment().getContext());
        // Load and cache all particle metadata in the sandbox.
        if (particleCache == null) {
            particleCache = new ParticleCache();
            loadParticleData(getWindowFragment().getContext());
        }
        // Load particle (bitmap) data to the native memory.
        Collection<ParticleModel> values = getParticleCache().getParticleModelMap().values();
        ArrayList<ParticleModel> particleObjects = new ArrayList<>(values);
        particleLoader.bufferParticlesToNative(particleObjects);
        // Generate the particle name list.
        getParticleNameManager().generateParticleNameList();
    }

    /**
     * Called when the controller is destroyed.
     */
    @Override
    public void onDestroy() {
        // Only a started session is ended, which keeps endSession from running twice.
        if (gameState == GAME_STATE_STARTED)  {
            endSession();
        }
    }

    /**
     * Called whenever the controller is updated.
     */
    @Override
    public void onUpdate() {
        // If we are holding the screen, then create a new event
        // to perform the current pen function.
        if (isHoldingFinger()) {
            if (getLogicThread() != null) {
                // A motion event is queued only when the logic thread has none pending. A held
                // finger therefore adds at most one motion per update and never calls setEvent
                // over a queued press or release.
                if (getLogicThread().getEvent() == null) {
                    // touchX and touchY are read when the runnable runs, not when it is created,
                    // so the latest touch position is used.
                    Runnable runnable = () -> getPenTypeManager().onMotion(touchX, touchY);
                    getLogicThread().setEvent(runnable);
                }
            }
        }
        // Call and update the current software pen's state.
        getPenTypeManager().onUpdate();
    }

    /**
     * Called when the shader's canvas, surface, or context
     * is created or changed.
     *
     * @param graphics The graphics instance.
     */
    @Override
    public void onSurfaceChanged(Graphics graphics, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // Set the current orthographic view port.
        graphics.viewOrtho(width, height);
        // If we have an sandbox we have to recreate the framebuffer.
        if (getCurrentSandbox() != null) {
            // The canvas is rebuilt at the sandbox size, not the surface size.
            createCanvas(getSandboxWidth(), getSandboxHeight());
        }
    }

    /**
     * Called when the screen orientation changes.
     *
     * @param graphics The graphics instance.
     * @param width The new surface width.
     * @param height The new surface height.
     */
    @Override
    public void onOrientationChanged(Graphics graphics, int width, int height) {
        // End the running session when the orientation changes.
        if (gameState == GAME_STATE_STARTED) {
            endSession();
        }
    }

    /**
     * Called to listen for touch events.
     *
     * @param view The view instance.
     */
    @Override
    public void attachTouchListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                // Only DOWN and UP queue events. MOVE just updates touchX and touchY, which
                // onUpdate turns into motion events while the finger is held.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Create a runnable with the pen
                        // called method.
                        Runnable runnable = () -> {
                            getPenTypeManager().onPressed(touchX, touchY);
                            // Set inside the runnable, after onPressed has run, so onUpdate cannot
                            // queue a motion event ahead of the press.
                            isHoldingFinger = true;
                        };
                        // Start an event with our created
                        // runnable instance.
                        if (getLogicThread() != null) {
                            getLogicThread().setEvent(runnable);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Cleared here on the touch thread at once, which stops onUpdate from
                        // queuing more motion before the release runs.
                        isHoldingFinger = false;
                        // Create a runnable with the pen
                        // called method.
                        Runnable runnableRel = new Runnable() {
                            @Override
                            public void run() {
                                // Cleared again on the logic thread, after a press that was still
                                // running when the finger lifted has set it.
                                isHoldingFinger = false;
                                getPenTypeManager().onReleased(touchX, touchY);
                            }
                        };
                        // Start an event with our created
                        // runnable instance.
                        if (getLogicThread() != null) {
                            getLogicThread().setEvent(runnableRel);
                        }
                        break;
                }
                // Returning true for ACTION_DOWN is what makes Android deliver the later MOVE and
                // UP events to this listener.
                return true;
            }
        });
    }

    /**
     * Called to stop listening for touch events.
     *
     * @param view The view instance.
     */
    @Override
    public void detachTouchListener(View view) {

    }

    /**
     * Called to listen for key down presses. Back closes the top panel layer, or opens the menu
     * when no panel is open.
     *
     * @param keyCode The key code.
     * @param keyEvent The key event.
     */
    public void onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return;
        }
        EngineActivity engineActivity = getWindowFragment().getEngineActivity();
        for (int layer = 3; layer >= 1; layer--) {
            if (PanelManager.getPanel(engineActivity, layer) != null) {
                PanelManager.removePanel(engineActivity, layer);
                return;
            }
        }
        getWindowFragment().getView().findViewById(R.id.buttonMenuToggle).performClick();
    }

    /**
     * Called when the shader's canvas, surface, or context
     * is created.
     *
     * @param graphics The graphics instance.
     */
    @Override
    public void onSurfaceCreated(Graphics graphics) {

    }

    /**
     * Called when the shader's canvas, surface, or context
     * is destroyed.
     *
     * @param graphics The graphics instance.
     */
    @Override
    public void onSurfaceDestroyed(Graphics graphics) {

    }

    /**
     * Called when the controller should begin
     * rendering graphics on the surface.
     *
     * @param graphics The graphics instance.
     */
    @Override
    public void onDraw(Graphics graphics) {
        if (gameState == GAME_STATE_STARTED) {
            // Read into a local once, because stopLogicThread can set the field to null between
            // the checks below.
            LogicThread logicThread = this.logicThread;
            if (logicThread != null) {
                if (logicThread.isRunning()) {
                    // Call the native render loop.
                    getNativeMethods().nativeOnRender();
                    // Draw the sandbox to the screen.
                    displayCanvas(graphics);
                    // Call the active software pen's on draw method.
                    getPenTypeManager().onDraw(graphics);
                }
            }
        }
    }

    /**
     * Called when the application is paused.
     */
    @Override
    public void onPause() {
        // Native code is paused before the logic thread stops. The thread is rebuilt in onResume
        // only when a session is running.
        getNativeMethods().nativeOnPause();
        stopLogicThread();
    }

    /**
     * Called when the application resumes.
     */
    @Override
    public void onResume() {
        // No thread is started unless a session is running, so a dead session stays idle after
        // resume.
        if (getGameState() == GAME_STATE_STARTED) {
            startLogicThread();
            getNativeMethods().nativeOnResume();
        }
    }

    /**
     * Called when the controller is started.
     */
    @Override
    public void onStart() {
    }

    /**
     * Called when the controller is stopped.
     */
    @Override
    public void onStop() {

    }

    /**
     * Called when we start the game session.
     */
    @Override
    public void startSession() {
        startApplication();
    }

    /**
     * Called when we end the game session.
     */
    @Override
    public void endSession() {
        // Marked dead first, so onDraw stops rendering and onResume will not restart the thread
        // while native code is ending the game.
        setGameState(GAME_STATE_DEAD);
        getNativeMethods().nativeOnPause();
        // Stop the logic thread from calling the native funcs.
        stopLogicThread();
        // End the application by calling a native function.
        getNativeMethods().nativeEndGame();
    }


    /**
     * Draws the sandbox's border.
     */
    public void drawBorder() {
        NativeMethods nativeMethods = getNativeMethods();
        // The wall particle is used when the border is on. Otherwise the void particle is drawn
        // over the same edge, which removes the border.
        int particleIndex = hasBorder() ? nativeMethods.getWallParticleIndex() :
                                           nativeMethods.getVoidParticleIndex();
        ToolController.drawRect(0, 0,
                getSandboxWidth(), getSandboxHeight(), particleIndex);
    }

    /**
     * Loads and starts the application.
     */
    private void startApplication() {
        // Set first: onDraw and onResume both check this state.
        gameState = GAME_STATE_STARTED;
        NativeMethods nativeMethods = getNativeMethods();

        // The background colour is passed to native code before nativeStartGame builds the
        // sandbox.
        nativeMethods.setBackgroundColorRed(currentSandbox.getBackgroundColor().getRed());
        nativeMethods.setBackgroundColorGreen(currentSandbox.getBackgroundColor().getGreen());
        nativeMethods.setBackgroundColorBlue(currentSandbox.getBackgroundColor().getBlue());
        // Initialize a starting sandbox with a specified width and height.
        nativeMethods.nativeStartGame(currentSandbox.getWidth(), currentSandbox.getHeight());

        // Set the default particle to be used.
        selectedParticleIndex = nativeMethods.getAirParticleIndex();
        // We arent holding down the finger.
        isHoldingFinger = false;
        // Remember when the current sandbox was created.
        sandboxDateCreated = currentSandbox.getDateCreated();
        // Unpause to perform simulating.
        nativeMethods.setPaused(false);
        // Do not have the flow of particles flowing.
        nativeMethods.setToggleFountain(false);
        // No force is going to be applied to particles.
        nativeMethods.setFountainMagnitude(0f);
        // Enable the sandbox border.
        setBorder(true);
        // Sets the index of the selected entity.
        setSelectedEntityIndex(0);
        // Place particles, not entities.
        setPlaceIndex(PLACING_PARTICLES);
        // Set the default particle pen type to use.
        setParticlePenType(MainSandboxController.PARTICLE_PEN_TYPE_PEN);
        // Set the default entity pen type to use.
        setEntityPenType(MainSandboxController.ENTITY_PEN_TYPE_PLACER);

        // Set the default radius of pen manipulation.
        nativeMethods.setPenSize(

                DisplayHelper.calculatePenSize(getWindowFragment().getEngineActivity(),
                        currentSandbox.getWidth(), currentSandbox.getHeight(), 0.25F)

        );
        // Set the spray magnitude while drawing.
        nativeMethods.setSprayMagnitude(1f);

        // Load the saved particle data if there is any,
        // otherwise fill the sandbox with air.
        if (currentSandbox.getParticleData() != null) {
            isSavedSandbox = true;
            int[] particleData = currentSandbox.getParticleData();
            boolean[] fountainData = currentSandbox.getFountainData();
            for (int x = 0; x < getSandboxWidth(); ++x) {
                for (int y = 0; y < getSandboxHeight(); ++y) {
                    // Cells are stored row by row, so a cell's index is y * width + x. For a width
                    // of 100, cell (3, 2) is at 203. Both saved arrays must hold at least width *
                    // height entries, and fountain data must exist whenever particle data does.
                    nativeMethods.setToggleFountain(fountainData[(y * getSandboxWidth()) + x]);
                    // The fountain toggle is set to this cell's saved flag just before the cell's
                    // particle is placed.
                    ToolController.setParticle(x, y, particleData[(y * getSandboxWidth()) + x]);
                }
            }
            // Clears the toggle so drawing after loading starts with the fountain off, as set
            // earlier in this method.
            nativeMethods.setToggleFountain(false);
            // A loaded sandbox starts paused, while a new one was unpaused above.
            nativeMethods.setPaused(true); // Start a loaded sandbox paused.
        } else {
            // A new sandbox is filled with air over its full width and height before the border
            // and lock pass below.
            isSavedSandbox = false;
            ToolController.fillRect(0, 0, getSandboxWidth(),
                    getSandboxHeight(),
                    nativeMethods.getAirParticleIndex());
        }
        // Draw the border of the sandbox.
        drawBorder();
        // Lock all drawn particles.
        ToolController.drawLock(0, 0, getSandboxWidth(), getSandboxHeight(), true);
        // Spray magnitude is 1 while the sandbox is filled, bordered and locked, then 0.5 for the
        // player's drawing.
        nativeMethods.setSprayMagnitude(0.5f);

        // Create a new frame buffer for the size of our sandbox.
        // This will create the initial main surface.
        getWindowFragment().getEngineSurfaceView().queueEvent(
                new Runnable() {
                    @Override
                    public void run() {
                        createCanvas(
                                getSandboxWidth(),
                                getSandboxHeight());
                    }
                }
        );
    }

    private void setOrientation() {
        // Portrait maps to portrait and landscape to sensor landscape. Any other value falls back
        // to fixed landscape.
        int orientation = getSandboxOrientation();
        int screenOrientation;
        switch (orientation) {
            case Sandbox.ORIENTATION_PORTRAIT:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Sandbox.ORIENTATION_LANDSCAPE:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            default:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
        }
        // The orientation is stored on the core and also requested from the activity.
        HiveCore.getCore().setScreenOrientation(screenOrientation);
        HiveCore.getCore().getEngineActivity().setRequestedOrientation(screenOrientation);
    }

    /**
     * Creates the sandbox canvas with the new default framebuffer.
     *
     * @param width The width of the framebuffer.
     * @param height The height of the framebuffer.
     */
    public void createCanvas(int width, int height) {
        // The linear setting selects linear filtering. Any other value selects nearest.
        int filter = getPlayerSettings().getMagnificationFilter() == PlayerSettings.MAGNIFICATION_FILTER_LINEAR ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        BasicCanvas canvas = new BasicCanvas(this, width, height, filter, filter);
        // Stored under the same key that getFramebufferPixelData reads back.
        getCanvasManager().add("Basic Canvas", canvas);
        // Native rendering targets this canvas's texture, so the id must be passed on each time a
        // canvas is built.
        getNativeMethods().nativeSetFramebufferTextureId(canvas.getTextureId());
    }

    /**
     * Deletes the current sandbox canvas.
     */
    public void deleteCanvas() {
        canvasManager.delete();
    }

    /**
     * Gets the pixels from the framebuffer image.
     *
     * @return The current framebuffer image pixels.
     */
    public ByteBuffer getFramebufferPixelData() {
        // Needs a current GL context and an existing "Basic Canvas", so call it only on the render
        // thread after createCanvas.
        Canvas basicCanvas = getCanvasManager().get("Basic Canvas");
        // Four bytes per pixel. A 320 × 240 canvas needs 307,200 bytes, and the data format read
        // below must match that size.
        ByteBuffer srcRgbaBuffer = ByteBuffer.allocateDirect(basicCanvas.getWidth() *
                basicCanvas.getHeight() * 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
                basicCanvas.getFramebufferId());
        GLES20.glReadPixels(0, 0,
                basicCanvas.getWidth(), basicCanvas.getHeight(),
                basicCanvas.getDataFormat(), basicCanvas.getDataType(), srcRgbaBuffer);
        // Binding 0 returns rendering to the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        ((Buffer) srcRgbaBuffer).position(0);
        ByteBuffer destRgbaBuffer = ByteBuffer.allocateDirect(srcRgbaBuffer.capacity());
        int index = 0;
        // Absolute gets leave the source position alone, while relative puts advance the
        // destination. The returned buffer's position ends at its capacity, so callers must rewind
        // or flip it before reading relatively.
        while (index < srcRgbaBuffer.capacity() / 4) {
            byte r = srcRgbaBuffer.get(index * 4);
            byte g = srcRgbaBuffer.get(index * 4 + 1);
            byte b = srcRgbaBuffer.get(index * 4 + 2);
            byte a = srcRgbaBuffer.get(index * 4 + 3);
            destRgbaBuffer.put(r);
            destRgbaBuffer.put(g);
            destRgbaBuffer.put(b);
            destRgbaBuffer.put(a);
            ++index;
        }
        return destRgbaBuffer;
    }

    /**
     * Draws the sandbox to the screen.
     *
     * @param graphics The graphics instance.
     */
    public void displayCanvas(Graphics graphics) {
        canvasManager.display(graphics);
    }

    /**
     * Starts and initializes the game logic thread.
     */
    @Override
    public void startLogicThread() {
        // Declare the runnable task instance with the logic.
        Runnable logicRunnableTask = () -> {
            NativeMethods nativeMethods = getNativeMethods();

            // Calls our native update loop.
            if (!nativeMethods.isPaused()) {
                nativeMethods.nativeOnUpdate();
            }
            nativeMethods.nativeBufferData();
        };

        // Declare the frames per second event
        // that shows the current FPS on screen.
        View view = getWindowFragment().getView();
        // This callback runs off the UI thread, so the TextView is updated through view.post. The
        // view is captured once, when the thread starts.
        FPSThread.OnFpsCheckEvent onFpsCheckEvent = (thread, displayFPS) -> {
            if (view != null) {
                view.post(() -> {
                    TextView textViewFPS = view.findViewById(R.id.textViewFPS);
                    if (textViewFPS != null) {
                        if (thread != null) {
                            textViewFPS.setText(String.valueOf(thread.getDisplayFPS()));
                        }
                    }
                });
            }
        };

        // Reassign and create a new thread instance.
        logicThread = new LogicThread(logicRunnableTask);
        logicThread.setOnFpsCheck(onFpsCheckEvent);
        // setFramesPerSecond reads the logicThread field, so it must follow the assignment above.
        setFramesPerSecond(getPlayerSettings().getFramesPerSecond());
        // Dont set the logic thread to a daemon.
        logicThread.setDaemon(false);
        // Give the thread the maximum priority.
        logicThread.setPriority(Thread.MAX_PRIORITY);
        // Add the thread to the global thread state.
        GlobalThreadState.register(logicThread);
        // Start the simulation logic on the
        // new separate logic thread.
        logicThread.start();
    }

    /**
     * Stops the running game logic thread.
     */
    @Override
    public void stopLogicThread() {
        GlobalThreadState.unregister(logicThread);
        if (logicThread != null) {
            if (logicThread.isRunning()) {
                // Finish the logic loop.
                try {
                    // Clearing the running flag ends the loop, and the interrupt wakes a sleeping
                    // thread. Join then waits for the current tick to finish before the field is
                    // cleared.
                    logicThread.setRunning(false);
                    logicThread.interrupt();
                    logicThread.join();
                    // If the join is interrupted, this line is skipped and the field keeps the old
                    // thread, so isLogicThreadStopped still reports false.
                    logicThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the simulation's frames per second.
     *
     * @param desiredFPS The game loop's desired frames per second.
     */
    public void setFramesPerSecond(int desiredFPS) {
        // Requires a logic thread, so call it only after startLogicThread has assigned one.
        logicThread.setDesiredFPS(desiredFPS);
    }

    /**
     * Displays a message asking the player to obtain the full version of the application.
     */
    public void displayPurchaseMessage() {
        // The dialog is built and shown on the UI thread, because callers may be on the logic or
        // GL thread.
        HiveCore.getCore().getEngineActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(HiveCore.getCore().getEngineActivity());
                String messageInfo = HiveCore.getCore().getEngineActivity().getResources().getString(R.string.full_version_info_message);
                String positiveMessage = HiveCore.getCore().getEngineActivity().getResources().getString(R.string.yes);
                String negativeMessage = HiveCore.getCore().getEngineActivity().getResources().getString(R.string.no);
                dialog.setMessage(messageInfo);
                dialog.show();
            }
        });
    }

    /**
     * Loads and caches all particle metadata.
     *
     * @param context The Android context.
     */
    public void loadParticleData(Context context) {

        // The load order comes from the listed asset, and the paths are passed on in that order.
        final String[] particleDataPaths = Loader.listRawAsset(context,
                Constants.PARTICLE_LOAD_ORDER_FILE_NAME).toArray(new String[]{});

        // Get the metadata for the pre-buffered particles.
        Collection<ParticleModel> particleObjects = particleLoader
                .loadParticles(context, particleDataPaths);
        for (ParticleModel particleModel : particleObjects) {
            // Keyed by name. Two models with the same name leave only the later one.
            particleCache.getParticleModelMap()
                    .put(particleModel.getName(), particleModel);
        }
    }

    /**
     * Loads explosion metadata data.
     *
     * @param context The Android context.
     */
    public void loadExplosionData(Context context) {
        AssetManager assetManager = context.getAssets();
        // If listing fails, native code receives an empty path array instead of null.
        String[] explosionDataPaths = {};
        try {
            explosionDataPaths = assetManager
                    .list(Constants.EXPLOSION_DATA_DIRECTORY_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Load the data to a native vector that holds the explosion
        // data to be used programmatically.
        getNativeMethods()
                .nativeLoadExplosions(assetManager, explosionDataPaths,
                        Constants.EXPLOSION_DATA_DIRECTORY_NAME);
    }

    /**
     * Lists all files in the sandbox save directory.
     *
     * @param context The Android context.
     * @return The file names.
     */
    public String[] listSandboxes(Context context) {
        // File.list returns null when the directory does not exist or cannot be read, and the
        // names come in no guaranteed order.
        return new File(
                context.getFilesDir() + "/sandbox_data/")
                .list();
    }

    /**
     * Creates a saved sandbox data directory.
     *
     * @param context The Android context.
     */
    private void createSandboxDataDirectory(Context context) {
        File sandboxDataDirectory = new File(context.getFilesDir() + "/sandbox_data/");
        // Created only when absent. An existing directory and its saves are left untouched.
        if (!sandboxDataDirectory.exists()){
            sandboxDataDirectory.mkdirs();
        }
    }

    /**
     * Gets the player's settings.
     *
     * @return The player's settings.
     */
    public PlayerSettings getPlayerSettings() {
        return playerSettings;
    }

    /**
     * Gets the panel manager.
     *
     * @return The panel manager.
     */
    public PanelManager getPanelManager() {
        return panelManager;
    }


    /**
     * Gets the sandbox loader manager.
     *
     * @return The sandbox loader manager.
     */
    public SandboxLoaderManager getSandboxLoaderManager() {
        return sandboxLoaderManager;
    }

    /**
     * Gets the pen type manager.
     *
     * @return The pen type manager.
     */
    public PenTypeManager getPenTypeManager() {
        return penTypeManager;
    }


    /**
     * Gets the particle name manager.
     *
     * @return The particle name manager.
     */
    public ParticleNameFetcher getParticleNameManager() {
        return particleNameManager;
    }

    /**
     * Gets the entity manager.
     *
     * @return The entity manager.
     */
    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * Gets the app purchase manager.
     *
     * @return The app purchase manager.
     */
    public AppPurchaseManager getAppPurchaseManager() {
        return appPurchaseManager;
    }

    /**
     * Gets the animation manager.
     *
     * @return The animation manager.
     */
    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    /**
     * Gets the signal manager.
     *
     * @return The signal manager.
     */
    public SignalManager getSignalManager() {
        return signalManager;
    }

    /**
     * Gets the sandbox file cache.
     *
     * @return The sandbox file cache.
     */
    public SandboxCache getSandboxCache() {
        return sandboxCache;
    }

    /**
     * Gets the native methods.
     *
     * @return The native methods.
     */
    public NativeMethods getNativeMethods() {
        return nativeMethods;
    }

    /**
     * Gets the surface width.
     *
     * @return The surface width.
     */
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    /**
     * Gets the surface height.
     *
     * @return The surface height.
     */
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    /**
     * Gets the game state.
     *
     * @return The game's state.
     */
    public int getGameState() {
        return gameState;
    }

    /**
     * Sets the game state.
     *
     * @param gameState The game's state.
     */
    public void setGameState(int gameState) {
        this.gameState = gameState;
    }

    /**
     * Determines whether the logic thread is stopped.
     *
     * @return The stopped state of the logic thread.
     */
    public boolean isLogicThreadStopped() {
        // Stopped means no thread object is held, not that a held thread has finished.
        return getLogicThread() == null;
    }

    /**
     * Gets the logic thread.
     *
     * @return The logic thread instance.
     */
    public LogicThread getLogicThread() {
        return logicThread;
    }

    /**
     * Gets the current opened sandbox.
     *
     * @return The current opened sandbox.
     */
    public Sandbox getCurrentSandbox() {
        return currentSandbox;
    }

    /**
     * Sets the current opened sandbox.
     *
     * @param sandbox The currently opened sandbox.
     */
    public void setCurrentSandbox(Sandbox sandbox) {
        currentSandbox = sandbox;
    }

    /**
     * Sets the sandbox to have a border.
     *
     * @param border The sandbox has a border state.
     */
    public void setBorder(boolean border) {
        // Draws at once, so a current sandbox must be set first.
        this.border = border;
        drawBorder();
    }

    /**
     * Determines whether the sandbox has a border.
     *
     * @return Does the sandbox have a border.
     */
    public boolean hasBorder() {
        return border;
    }

    /**
     * Sets the sandbox name.
     *
     * @param name The sandbox name.
     */
    public void setSandboxName(String name) {
        getCurrentSandbox().setName(name);
    }

    /**
     * Gets the sandbox name.
     *
     * @return The sandbox name.
     */
    public String getSandboxName() {
        return getCurrentSandbox().getName();
    }

    /**
     * Sets the sandbox version.
     *
     * @param version The sandbox version.
     */
    public void setSandboxVersion(int version) {
        getCurrentSandbox().setVersion(version);
    }

    /**
     * Gets the sandbox version.
     *
     * @return The sandbox version.
     */
    public int getSandboxVersion() {
        return getCurrentSandbox().getVersion();
    }

    /**
     * Gets the sandbox orientation.
     *
     * @return The sandbox's orientation.
     */
    public int getSandboxOrientation() {
        return getCurrentSandbox().getOrientation();
    }

    /**
     * Gets the sandbox width.
     *
     * @return The sandbox width.
     */
    public int getSandboxWidth() {
        return getCurrentSandbox().getWidth();
    }

    /**
     * Gets the sandbox height.
     *
     * @return The sandbox height.
     */
    public int getSandboxHeight() {
        return getCurrentSandbox().getHeight();
    }

    /**
     * An opened sandbox is a saved sandbox being loaded from a file.
     * @param savedSandbox Was the sandbox opened from a save file.
     */
    public void setSavedSandbox(boolean savedSandbox) {
        this.isSavedSandbox = savedSandbox;
    }

    /**
     * Determines whether an opened sandbox is a saved sandbox
     * loaded from a file.
     *
     * @return Did the sandbox load from a saved file.
     */
    public boolean isSavedSandbox() {
        return isSavedSandbox;
    }

    /**
     * Sets the date and time of the current sandbox creation.
     *
     * @param time The creation time.
     */
    public void setSandboxDateCreated(long time) {
        this.sandboxDateCreated = time;
    }

    /**
     * Gets the date and time of the current sandbox creation.
     *
     * @return The creation time.
     */
    public long getSandboxDateCreated() {
        return sandboxDateCreated;
    }

    /**
     * Sets the current selected particle.
     *
     * @param particleIndex The particle index.
     */
    public void setSelectedParticleIndex(int particleIndex) {
        this.selectedParticleIndex = particleIndex;
    }

    /**
     * Gets the current selected particle.
     *
     * @return The particle index.
     */
    public int getSelectedParticleIndex() {
        return selectedParticleIndex;
    }

    /**
     * Sets whether we are holding our finger on the screen.
     *
     * @param isHoldingFinger Is the finger on the screen.
     */
    public void setIsHoldingFinger(boolean isHoldingFinger) {
        this.isHoldingFinger = isHoldingFinger;
    }

    /**
     * Checks whether we are holding our finger on the screen.
     *
     * @return Is the finger on the screen.
     */
    public boolean isHoldingFinger() {
        return isHoldingFinger;
    }

    /**
     * Sets the selected entity index.
     *
     * @param selectedEntityIndex The selected entity index.
     */
    public void setSelectedEntityIndex(int selectedEntityIndex) {
        this.selectedEntityIndex = selectedEntityIndex;
    }

    /**
     * Gets the selected index of the current entity.
     */
    public int getSelectedEntityIndex() {
        return selectedEntityIndex;
    }

    /**
     * Sets the grid position to place entities on.
     *
     * @param placeIndex The place index.
     */
    public void setPlaceIndex(int placeIndex) {
        this.placeIndex = placeIndex;
    }

    /**
     * The grid position to place entities on.
     *
     * @return The place index.
     */
    public int getPlaceIndex() {
        return placeIndex;
    }

    /**
     * Sets the current pen type to be used to manipulate particles.
     *
     * @param penType The current pen type.
     */
    public void setParticlePenType(int penType) { particlePenType = penType; }

    /**
     * Gets the current pen type being used to manipulate particles.
     *
     * @return The current pen type.
     */
    public int getParticlePenType() {
        return particlePenType;
    }

    /**
     * Sets the current pen type to be used to manipulate entities.
     *
     * @param penType The current pen type.
     */
    public void setEntityPenType(int penType) {
        entityPenType = penType;
    }

    /**
     * Gets the current pen type being used to manipulate entities.
     *
     * @return The current pen type.
     */
    public int getEntityPenType() {
        return entityPenType;
    }

    /**
     * Gets the canvas manager.
     *
     * @return The canvas manager.
     */
    public CanvasManager getCanvasManager() {
        return canvasManager;
    }

    /**
     * Sets the current particle cache.
     *
     * @param particleCache The particle cache.
     */
    public void setParticleCache(ParticleCache particleCache) {
        this.particleCache = particleCache;
    }

    /**
     * Gets the particle cache containing all particle metadata.
     *
     * @return The particle cache.
     */
    public ParticleCache getParticleCache() {
        return particleCache;
    }

    /**
     * Gets the bitmap cache.
     *
     * @return The bitmap LRU cache.
     */
    public LruCache<String, Bitmap> getBitmapCache() {
        return bitmapLruCache;
    }
}
