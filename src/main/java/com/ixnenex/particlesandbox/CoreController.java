/*
 * Central controller for a particle sandbox. It ties a native simulation library to Java-side
 * rendering, input, menus and a fixed-rate game loop. One shared instance is created once the
 * native library is loaded. loadSave resets the native grid from a save, repaints every cell and
 * starts the update thread. A later startGameThread replaces that thread, and onPauseGame and
 * onResumeGame stop and restart it around the native pause hooks. On the rendering side, two RGBA
 * framebuffers hold the sandbox layer (A) and an overlay layer (B); the code composites them on
 * screen and merges them when reading pixels back.
 */
package com.ixnenex.particlesandbox;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.view.KeyEvent;

import com.ixnenex.engine.GameEngine;
import com.ixnenex.engine.Renderer;
import com.ixnenex.engine.graphics.AssetFiles;
import com.ixnenex.engine.graphics.Font;
import com.ixnenex.engine.graphics.FrameBuffer;
import com.ixnenex.engine.graphics.Texture;
import com.ixnenex.engine.graphics.TextureLoader;
import com.ixnenex.engine.util.Color;
import com.ixnenex.particlesandbox.particles.ParticleDefinition;
import com.ixnenex.particlesandbox.util.DisplayScale;
import com.ixnenex.particlesandbox.util.GameLoopThread;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CoreController {

    /**
     * Created in the static block below rather than inline, so the native library is already
     * loaded when the constructor calls nativeOnStart.
     */
    private static final CoreController instance;
    static {
        // Must run before the instance is built: every native method on this class, including
        // nativeOnStart in the constructor, needs the library loaded first.
        System.loadLibrary("native-binding");
        instance = new CoreController();
    }

    /**
     * Order matters: the save folder is made first, then the native side is started, then the Java
     * subsystems are created. The first step reads GameEngine's context, so the engine must
     * already exist when this class is first loaded.
     */
    public CoreController() {
        ensureSaveDirectory();
        this.nativeOnStart();
        this.initSubsystems();
    }

    public static CoreController getInstance() {
        return instance;
    }

    /**
     * The subsystem fields below stay null until initSubsystems runs, except menuStack, which
     * waits for initMenuStack.
     */
    private SceneState sceneState;
    private ParticleRegistry particleRegistry;
    private SimulationEngine simulation;
    private OverlayRenderer overlayRenderer;
    private ToolController toolController;
    private GameLoopThread gameThread;
    private SettingsStore settings;
    private InputState inputState;
    private ResourceLoader resourceLoader;
    private MenuStack menuStack;

    private String currentSaveName;
    private int saveVersion;
    /**
     * Mode 0 is treated as "land" when loadSave scales the pen size; any other value uses the
     * wider reference width.
     */
    private int gameMode;
    /**
     * Size of the sandbox grid in cells, copied from the loaded save. Cell (i, j) lives at index
     * j*gridWidth+i in the save's arrays.
     */
    private int gridWidth, gridHeight;
    /**
     * Chosen per load. When true, loadSave outlines the grid with wall or void particles; when
     * false, always with void.
     */
    private boolean borderVisible;

    private int defaultParticleIndex;
    private boolean fountainOn;

    private boolean wallsEnabled;
    private boolean presetParticles;
    private long saveTimestamp;

    private int toolMode, toolSubMode;
    private int selectedParticle, selectedEntity;

    /**
     * Pixel sizes scaled by the display scale; the fonts themselves are built at the unscaled
     * sizes.
     */
    private int smallTextSize, largeTextSize;
    private Font smallFont, largeFont;

    /**
     * A is the sandbox layer, and its texture id is passed to native code. B is an overlay
     * composited on top with alpha blending.
     */
    private FrameBuffer framebufferA, framebufferB;

    private void ensureSaveDirectory() {
        // Same folder that listSaveFiles reads. The result of mkdirs is ignored, so a failure to
        // create it only shows up later as a null listing.
        File dir = new File(GameEngine.getInstance().getContext().getFilesDir()+"/sandbox_data/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /*
     *
     * Getters
     *
     */

    public int getDefaultParticleIndex() {
        return defaultParticleIndex;
    }

    public boolean isFountainOn() {
        return fountainOn;
    }

    public int getToolMode() {
        return toolMode;
    }

    public int getToolSubMode() {
        return toolSubMode;
    }

    public int getSelectedParticle() {
        return selectedParticle;
    }

    public int getSelectedEntity() {
        return selectedEntity;
    }

    public FrameBuffer getFramebufferA() {
        return framebufferA;
    }

    public FrameBuffer getFramebufferB() {
        return framebufferB;
    }

    public Font getSmallFont() {
        return smallFont;
    }

    public Font getLargeFont() {
        return largeFont;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }

    public boolean isWallsEnabled() {
        return wallsEnabled;
    }

    public MenuStack getMenuStack() {
        return menuStack;
    }

    public SceneState getSceneState() {
        return this.sceneState;
    }

    public ToolController getToolController() {
        return this.toolController;
    }

    public GameLoopThread getGameThread() {
        return gameThread;
    }

    public SettingsStore getSettings() {
        return settings;
    }

    public InputState getInputState() {
        return inputState;
    }

    public SimulationEngine getSimulation() {
        return simulation;
    }

    public OverlayRenderer getOverlayRenderer() {
        return overlayRenderer;
    }

    /*
     *
     * Setters
     *
     */

    public void setCurrentSaveName(String saveName) {
        this.currentSaveName = saveName;
    }

    public void setPresetParticles(boolean presetParticles) {
        this.presetParticles = presetParticles;
    }

    public void setSaveVersion(int ver) {
        this.saveVersion = ver;
    }

    /**
     * Both buffers share one size and format (4 bytes per pixel). readScreenPixels relies on this,
     * since it indexes them with the same offsets. Only A's texture is handed to native code.
     */
    public void createFramebuffers(int width, int height) {
        framebufferA = new FrameBuffer(width, height, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        nativeSetFramebufferTextureId(framebufferA.getTextureId());
        framebufferB = new FrameBuffer(width, height, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
    }

    /**
     * Every key goes to the menu stack first. The back key then gets extra handling on the GL
     * thread.
     */
    public void handleKeyEvent(int keyCode, KeyEvent event) {
        if (menuStack != null) {
            menuStack.onKeyEvent(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Queued onto the surface view's event queue, so the menu change runs on the render
            // thread, not the UI thread. That is why the null check sits inside the Runnable: it
            // must hold when the Runnable runs, not when it is queued.
            GameEngine.getInstance().getSurfaceView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // initMenuStack may not have run yet.
                    if (menuStack == null) {
                        return;
                    }
                    // Back closes the top menu if one is open; otherwise it opens the game menu.
                    // Repeated presses therefore toggle between the game menu and no menu.
                    if (menuStack.size() > 0) {
                        menuStack.pop();
                    } else {
                        menuStack.push("game_menu");
                    }
                }
            });
        }
    }

    public void setSaveTimestamp(long timestamp) {
        this.saveTimestamp = timestamp;
    }

    /**
     * Rebuilds the whole scene from a save. The steps run in a fixed order: copy metadata, reset
     * the native grid, load the particle definitions, restore tool defaults, paint the cells, draw
     * the border and lock, then start the game thread. A game thread already running is not
     * stopped here.
     */
    public void loadSave(GameSaveData loadedSave, int loadedSaveNumber, boolean loadedSaveBorder) {
        borderVisible = loadedSaveBorder;
        currentSaveName = loadedSave.getName();
        saveVersion = loadedSave.getVersion();
        gameMode = loadedSave.getGameMode();
        gridWidth = loadedSave.getWidth();
        gridHeight = loadedSave.getHeight();

        Color bgColor = loadedSave.getBackgroundColor();
        this.setBackgroundColorRed(bgColor.getRed());
        this.setBackgroundColorGreen(bgColor.getGreen());
        this.setBackgroundColorBlue(bgColor.getBlue());

        // Registry is cleared before nativeStartGame so nothing from the previous save survives
        // into the new grid.
        ParticleRegistry particleReg = this.particleRegistry;
        particleReg.clear();

        this.nativeStartGame(loadedSave.getWidth(), loadedSave.getHeight());

        // Definitions are added between beginLoad and endLoad as one batch. The cells painted
        // below use indices from this set, so it must be complete before painting.
        simulation.beginLoad();

        for (ParticleDefinition particleDefinition : loadedSave.getParticleDefinitions()) {
            simulation.add(particleDefinition);
        }

        simulation.endLoad();

        defaultParticleIndex = getAirParticleIndex();
        fountainOn = false;
        saveTimestamp = loadedSave.getTimestamp();

        this.setPaused(false);
        this.setToggleFountain(false);
        this.setFountainMagnitude(0.0f);
        // Calls refreshWorldBackground right away, but the fill or preset copy below overwrites
        // that outline, which is why the border is drawn again afterwards.
        this.setWallsEnabled(true);
        this.setToolMode(0);
        this.setToolSubMode(0);
        this.setSelectedParticle(0);
        this.setSelectedEntity(0);

        boolean land = (gameMode == 0);

        // Scales a 48-cell pen to the grid against a reference width of 1440 in land mode or 2560
        // otherwise. Example: a 720-wide land grid gives 720/1440*48 = 24; a 1280-wide grid in the
        // other mode also gives 24. The cast truncates, so grids narrower than 1/48 of the
        // reference get pen size 0.
        this.setPenSize((int) (((float) gridWidth / (land ? 1440 : 2560)) * 48.0f));
        this.setSprayMagnitude(1.0f);

        // A non-null particle array means the save stores a painted scene; the fountain array is
        // read at the same indices, so it must be the same length.
        if (loadedSave.getParticleArray() != null) {
            presetParticles = true;

            int[] particleArray = loadedSave.getParticleArray();
            boolean[] fountainArray = loadedSave.getFountainArray();
            for (int i=0; i<gridWidth; i++) {
                for (int j=0; j<gridHeight; j++) {
                    // The fountain toggle is set to this cell's flag just before the cell is
                    // written, then reset to false after the loop. Example: on a 100-wide grid,
                    // cell (3, 2) reads index 2*100+3 = 203.
                    this.setToggleFountain(fountainArray[(j*gridWidth)+i]);
                    SandboxPainter.setParticle(i, j, particleArray[(j*gridWidth)+i]);
                }
            }

            this.setToggleFountain(false);
            // A preset scene starts paused. An empty grid stays unpaused, as set above.
            this.setPaused(true);
        } else {
            presetParticles = false;
            // Without a preset, the whole grid is filled with air.
            SandboxPainter.fillRect(0, 0, gridWidth, gridHeight, this.getAirParticleIndex());
        }

        if (borderVisible) {
            // refreshWorldBackground picks wall, because setWallsEnabled(true) ran above.
            refreshWorldBackground();
        } else {
            SandboxPainter.drawRect(0, 0, gridWidth, gridHeight, this.getVoidParticleIndex());
        }

        // Applies a lock over the full grid with the fill flag set.
        SandboxPainter.drawLock(0, 0, gridWidth, gridHeight, true);
        // Overrides the 1.0 set earlier, so a load always leaves the spray magnitude at 0.5.
        this.setSprayMagnitude(0.5f);
        this.startGameThread();
    }

    public void setDefaultParticleIndex(int particleIndex) {
        this.defaultParticleIndex = particleIndex;
    }

    /**
     * Rebuilds text sizes and framebuffers at the grid size, so gridWidth and gridHeight must
     * already be set by loadSave. The old framebuffers are not deleted here; destroyFramebuffers
     * does that.
     */
    public void resizeSandbox(int width, int height) {
        this.initTextSizes();
        this.createFramebuffers(gridWidth, gridHeight);
    }

    public void setFountainOn(boolean on) {
        fountainOn = on;
    }

    /**
     * Every subsystem object is constructed before simulation.init and overlayRenderer.init run,
     * so those init calls run only after all the other subsystems exist. Calling this again
     * replaces all of them with fresh instances.
     */
    public void initSubsystems() {
        this.sceneState = new SceneState();
        this.particleRegistry = new ParticleRegistry();
        this.toolController = new ToolController();
        this.settings = new SettingsStore();
        this.inputState = new InputState();
        this.resourceLoader = new ResourceLoader();
        this.simulation = new SimulationEngine();
        this.overlayRenderer = new OverlayRenderer();
        this.simulation.init();
        this.overlayRenderer.init();
    }

    /**
     * Requires createFramebuffers to have run; otherwise the fields are null and this throws.
     */
    public void destroyFramebuffers() {
        framebufferA.delete();
        framebufferB.delete();
    }

    /**
     * Repaints the grid outline at once, so the change shows without waiting for a reload.
     */
    public void setWallsEnabled(boolean enabled) {
        this.wallsEnabled = enabled;
        refreshWorldBackground();
    }

    public void setToolMode(int toolMode) {
        this.toolMode = toolMode;
    }

    public native void clearSandbox();

    public void initTextSizes() {
        // Example: a display scale of 1.5 gives smallTextSize 96 and largeTextSize 144, while the
        // fonts stay at 64 and 96.
        float ds = DisplayScale.getScale();
        smallTextSize = (int)(64.0f * ds);
        largeTextSize = (int)(ds * 96.0f);

        this.smallFont = new Font(Typeface.DEFAULT, 64);
        this.largeFont = new Font(Typeface.DEFAULT, 96);
    }

    public void setToolSubMode(int toolSubMode) {
        this.toolSubMode = toolSubMode;
    }

    /**
     * Requires initTextSizes to have created the fonts first.
     */
    public void releaseFonts() {
        this.smallFont.dispose();
        this.largeFont.dispose();
    }

    public void setSelectedParticle(int particleIndex) {
        this.selectedParticle = particleIndex;
    }

    /**
     * Loads each image from the assets, then registers it in sceneState under a string key. Other
     * code looks textures up by these keys, so renaming one breaks those lookups.
     */
    public void loadTextures() {
        // TOGGLE MENU BUTTON
        Texture toggleMenuImage = TextureLoader.load("textures/button_toggle_menu.png");
        // PARTICLE MENU BUTTON
        Texture particleMenuImage = TextureLoader.load("textures/button_particle_menu.png");
        // GAME MENU BUTTON
        Texture gameMenuImage = TextureLoader.load("textures/button_game_menu.png");
        // TOOLS MENU BUTTON
        Texture toolsMenuImage = TextureLoader.load("textures/button_tools_menu.png");
        // PLAY BUTTON
        Texture playButtonImage = TextureLoader.load("textures/button_play.png");
        // PAUSE BUTTON
        Texture pauseButtonImage = TextureLoader.load("textures/button_pause.png");
        // FOUNTAIN BUTTON
        Texture fountainButtonImage = TextureLoader.load("textures/button_fountain.png");
        // FOUNTAIN ON
        Texture fountainOnImage = TextureLoader.load("textures/button_toggle_on.png");
        // FOUNTAIN OFF
        Texture fountainOffImage = TextureLoader.load("textures/button_toggle_off.png");
        // PEN SIZE
        Texture penSizeImage = TextureLoader.load("textures/button_pen_size.png");
        // SPRAY CAN
        Texture sprayCanImage = TextureLoader.load("textures/button_spray_can.png");
        // EXIT GAME
        Texture exitGameImage = TextureLoader.load("textures/button_exit.png");
        // SAVE GAME
        Texture saveGameImage = TextureLoader.load("textures/button_save.png");
        // GEAR
        Texture gearImage = TextureLoader.load("textures/gear_icon.png");
        // HELP
        Texture helpImage = TextureLoader.load("textures/button_help.png");
        // BORDER ON
        Texture borderOnImage = TextureLoader.load("textures/button_border_on.png");
        // BORDER OFF
        Texture borderOffImage = TextureLoader.load("textures/button_border_off.png");
        // EYE
        Texture eyeImage = TextureLoader.load("textures/button_eye.png");
        // CLEAR SANDBOX
        Texture clearSandboxImage = TextureLoader.load("textures/button_clear_sandbox.png");
        // PARTICLE PEN TYPE
        Texture particlePenTypeImage = TextureLoader.load("textures/button_particle_pen_type.png");
        // PEN
        Texture penImage = TextureLoader.load("textures/button_pen.png");
        // FILL
        Texture fillImage = TextureLoader.load("textures/button_fill.png");
        // LINE
        Texture lineImage = TextureLoader.load("textures/button_line.png");
        // DASHED LINE
        Texture dashedLineImage = TextureLoader.loadFiltered("textures/dashed_line.png", 0x2600, 0x2600, 0x2802, 0x2803);
        // RECTANGLE
        Texture rectangleImage = TextureLoader.load("textures/button_rectangle.png");
        // LOCK
        Texture lockIconImage = TextureLoader.load("textures/lock_icon.png");
        // ENTITY BUTTON
        Texture entityButtonImage = TextureLoader.load("textures/button_entity.png");
        // ZOMBIE ICON
        Texture zombieIconImage = TextureLoader.load("textures/zombie_icon.png");
        // ZOMBIE IDLE
        Texture zombieIdleImage = TextureLoader.load("textures/entities/zombie/zombie_idle.png");
        // ZOMBIE FALL
        Texture zombieFallImage = TextureLoader.load("textures/entities/zombie/zombie_fall.png");
        // ZOMBIE REST
        Texture zombieRestImage = TextureLoader.load("textures/entities/zombie/zombie_rest.png");
        // ZOMBIE WALK GROUP
        Texture zombieWalk0Image = TextureLoader.load("textures/entities/zombie/zombie_walk_0.png");
        Texture zombieWalk1Image = TextureLoader.load("textures/entities/zombie/zombie_walk_1.png");
        Texture zombieWalk2Image = TextureLoader.load("textures/entities/zombie/zombie_walk_2.png");
        Texture zombieWalk3Image = TextureLoader.load("textures/entities/zombie/zombie_walk_3.png");
        // ZOMBIE FLAIL GROUP
        Texture zombieFlail0Image = TextureLoader.load("textures/entities/zombie/zombie_flail_0.png");
        Texture zombieFlail1Image = TextureLoader.load("textures/entities/zombie/zombie_flail_1.png");
        Texture zombieFlail2Image = TextureLoader.load("textures/entities/zombie/zombie_flail_2.png");
        Texture zombieFlail3Image = TextureLoader.load("textures/entities/zombie/zombie_flail_3.png");
        // ENTITY REMOVER
        Texture entityRemoverImage = TextureLoader.load("textures/entities/remover/remover.png");
        // LIGHTNING ORB
        Texture lightningOrbImage = TextureLoader.load("textures/entities/lightning_orb/lightning_orb.png");
        // PORTAL IN
        Texture portalInImage = TextureLoader.load("textures/entities/portal/portal_in.png");
        // PORTAL OUT
        Texture portalOutImage = TextureLoader.load("textures/entities/portal/portal_out.png");
        // ERASER
        Texture eraserImage = TextureLoader.load("textures/button_eraser.png");
        // HAND TOOL
        Texture handToolImage = TextureLoader.load("textures/button_hand.png");
        // ENTITY PLACER
        Texture entityPlacerImage = TextureLoader.load("textures/button_entity_placer.png");
        // ENTITY PEN TYPE
        Texture entityPenTypeImage = TextureLoader.load("textures/button_entity_pen_type.png");
        // RING
        Texture ringImage = TextureLoader.load("textures/ring.png");
        // Moves the ring's origin to its centre, so it is positioned around its midpoint rather
        // than its corner.
        ringImage.setOriginX(ringImage.getWidth() / 2);
        ringImage.setOriginY(ringImage.getHeight() / 2);

        // Keys are unique per texture here; putting the same key again replaces the earlier entry.
        sceneState.putTexture("TOGGLE_MENU_BUTTON", toggleMenuImage);
        sceneState.putTexture("PARTICLE_MENU_BUTTON", particleMenuImage);
        sceneState.putTexture("GAME_MENU_BUTTON", gameMenuImage);
        sceneState.putTexture("TOOLS_MENU_BUTTON", toolsMenuImage);
        sceneState.putTexture("PLAY_BUTTON", playButtonImage);
        sceneState.putTexture("PAUSE_BUTTON", pauseButtonImage);
        sceneState.putTexture("FOUNTAIN_BUTTON", fountainButtonImage);
        sceneState.putTexture("FOUNTAIN_ON", fountainOnImage);
        sceneState.putTexture("FOUNTAIN_OFF", fountainOffImage);
        sceneState.putTexture("PEN_SIZE", penSizeImage);
        sceneState.putTexture("SPRAY_CAN", sprayCanImage);
        sceneState.putTexture("EXIT", exitGameImage);
        sceneState.putTexture("SAVE", saveGameImage);
        sceneState.putTexture("GEAR", gearImage);
        sceneState.putTexture("HELP", helpImage);
        sceneState.putTexture("BORDER_ON", borderOnImage);
        sceneState.putTexture("BORDER_OFF", borderOffImage);
        sceneState.putTexture("EYE", eyeImage);
        sceneState.putTexture("CLEAR", clearSandboxImage);
        sceneState.putTexture("PARTICLE_PEN_TYPE", particlePenTypeImage);
        sceneState.putTexture("PEN", penImage);
        sceneState.putTexture("FILL", fillImage);
        sceneState.putTexture("LINE", lineImage);
        sceneState.putTexture("DASHED_LINE", dashedLineImage);
        sceneState.putTexture("RECTANGLE", rectangleImage);
        sceneState.putTexture("LOCK", lockIconImage);
        sceneState.putTexture("LOCK", lockIconImage);
        sceneState.putTexture("ENTITY_BUTTON", entityButtonImage);
        sceneState.putTexture("ZOMBIE_ICON", zombieIconImage);
        sceneState.putTexture("ZOMBIE_IDLE", zombieIdleImage);
        sceneState.putTexture("ZOMBIE_FALL", zombieFallImage);
        sceneState.putTexture("ZOMBIE_REST", zombieRestImage);
        sceneState.putTexture("ZOMBIE_WALK_0", zombieWalk0Image);
        sceneState.putTexture("ZOMBIE_WALK_1", zombieWalk1Image);
        sceneState.putTexture("ZOMBIE_WALK_2", zombieWalk2Image);
        sceneState.putTexture("ZOMBIE_WALK_3", zombieWalk3Image);
        sceneState.putTexture("ZOMBIE_FLAIL_0", zombieFlail0Image);
        sceneState.putTexture("ZOMBIE_FLAIL_1", zombieFlail1Image);
        sceneState.putTexture("ZOMBIE_FLAIL_2", zombieFlail2Image);
        sceneState.putTexture("ZOMBIE_FLAIL_3", zombieFlail3Image);
        sceneState.putTexture("ENTITY_REMOVER", entityRemoverImage);
        sceneState.putTexture("LIGHTNING_ORB", lightningOrbImage);
        sceneState.putTexture("PORTAL_IN", portalInImage);
        sceneState.putTexture("PORTAL_OUT", portalOutImage);
        sceneState.putTexture("ERASER", eraserImage);
        sceneState.putTexture("HAND", handToolImage);
        sceneState.putTexture("ENTITY_PLACER", entityPlacerImage);
        sceneState.putTexture("ENTITY_PEN_TYPE", entityPenTypeImage);
        sceneState.putTexture("RING", ringImage);
    }

    public void setSelectedEntity(int entityIndex) {
        this.selectedEntity = entityIndex;
    }

    /**
     * Until this runs, menuStack is null; handleKeyEvent, onPauseGame and onResumeGame all check
     * for that.
     */
    public void initMenuStack() {
        this.menuStack = new MenuStack();
    }

    public void onIdle() {

    }

    public void refreshWorldBackground() {
        // Outlines the grid bounds with wall particles when walls are enabled, otherwise with void
        // particles.
        int bgParticle = isWallsEnabled() ? getWallParticleIndex() : getVoidParticleIndex();
        SandboxPainter.drawRect(0, 0, gridWidth, gridHeight, bgParticle);
    }

    /**
     * Starts a fresh loop thread and makes it the current one. Any earlier thread notices it is no
     * longer gameThread at its next check and exits.
     */
    public void startGameThread() {
        // floor(16666.666 / 1000) = floor(16.666) = 16 ms per tick, just over 60 ticks a second.
        long period = (long)Math.floor(16666.666/1000.0);

        frameCounter = 0;
        fps = 0;
        frameIntervalMs = (int)period;
        lastFpsTime = System.currentTimeMillis();

        Runnable gameLoop = new Runnable() {
            @Override
            public void run() {
                GameLoopThread thisThread = (GameLoopThread)Thread.currentThread();

                // The loop ends when stopGameThread clears the running flag or a newer thread
                // replaces gameThread. Either way, the current iteration finishes first.
                while (thisThread.equals(gameThread) && thisThread.isRunning()) {
                    try {
                        // A task handed to the thread runs once, at the start of a tick, on the
                        // game thread itself, before that tick's update.
                        if (thisThread.getPendingTask() != null) {
                            thisThread.getPendingTask().run();
                            thisThread.setPendingTask(null);
                        }

                        long t0 = System.currentTimeMillis();
                        // When paused, only the simulation step is skipped. nativeBufferData still
                        // runs every tick, so the display keeps receiving data.
                        if (!isPaused()) {
                            nativeOnUpdate();
                            simulation.update();
                        }
                        nativeBufferData();
                        long t1 = System.currentTimeMillis();

                        long dt = t1 - t0;
                        // Sleeps for whatever the tick leaves. Example: 5 ms of work sleeps 11 ms;
                        // 20 ms of work gives a negative value and no sleep, so slow ticks run
                        // back to back.
                        long sleepMs = period - dt;

                        frameCounter++;
                        // fps becomes the number of ticks counted since the last second boundary,
                        // then the count restarts.
                        if (System.currentTimeMillis() - lastFpsTime >= 1000) {
                            fps = frameCounter;
                            frameCounter = 0;
                            lastFpsTime = System.currentTimeMillis();
                        }

                        if (sleepMs > 0) {
                            Thread.sleep(sleepMs);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        gameThread = new GameLoopThread(gameLoop);
        // A non-daemon thread keeps the process alive until stopGameThread ends it.
        gameThread.setDaemon(false);
        gameThread.start();
    }

    /**
     * Blocks until the loop exits, which can take up to one full tick including its sleep. If the
     * wait is interrupted, gameThread stays set.
     */
    public void stopGameThread() {
        if (gameThread != null) {
            gameThread.setRunning(false);
            try {
                gameThread.join();
                gameThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private int fps, frameCounter, frameIntervalMs;
    private long lastFpsTime;

    public void loadParticles() {
        AssetManager assets = GameEngine.getInstance().getContext().getAssets();
        // File names come from a list in the assets, in the order it gives. That order is passed
        // to native code unchanged.
        String[] particleFiles = AssetFiles.readLines("particle_load_order.pld").toArray(new String[0]);
        nativeLoadParticles(assets, particleFiles, "particle_data");
    }

    public void loadExplosions() {
        AssetManager assets = GameEngine.getInstance().getContext().getAssets();
        String[] explosionFiles = new String[0];
        try {
            // If the directory cannot be listed, the empty array set above is passed, so no
            // explosions are loaded rather than failing.
            explosionFiles = assets.list("explosion_data");
        } catch (IOException e) {
            e.printStackTrace();
        }
        nativeLoadExplosions(assets, explosionFiles, "explosion_data");
    }

    /**
     * Must run on the thread that owns the GL context. Reads both framebuffers and merges them
     * into one RGBA buffer the size of A. The returned buffer's position is left at its end after
     * the puts, so callers must rewind it before reading.
     */
    public ByteBuffer readScreenPixels() {
        ByteBuffer bufferA = ByteBuffer.allocateDirect(framebufferA.getWidth()*framebufferA.getHeight()*4);
        ByteBuffer bufferB = ByteBuffer.allocateDirect(framebufferB.getWidth()*framebufferB.getHeight()*4);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferA.getFramebufferId());
        GLES20.glReadPixels(0, 0, framebufferA.getWidth(), framebufferA.getHeight(), framebufferA.getFormat(), framebufferA.getType(), bufferA);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferB.getFramebufferId());
        GLES20.glReadPixels(0, 0, framebufferB.getWidth(), framebufferB.getHeight(), framebufferB.getFormat(), framebufferB.getType(), bufferB);

        // Rebinds the default framebuffer so later drawing goes to the screen, not to B.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        ((Buffer) bufferA).position(0);
        ((Buffer) bufferB).position(0);

        ByteBuffer mergedBuffer = ByteBuffer.allocateDirect(bufferA.capacity());

        // Take the overlay pixel where it is fully opaque, otherwise the sandbox pixel
        for (int i=0; i<bufferA.capacity()/4; i++) {
            // All four channels follow the same test on B's alpha byte, so a pixel is taken whole
            // from one layer, never blended. Example: an overlay pixel with alpha 0x80 yields the
            // sandbox pixel unchanged.
            byte backR = bufferB.get((i*4)+3) == (byte)0xFF ? bufferB.get(i*4) : bufferA.get(i*4);
            byte backG = bufferB.get((i*4)+3) == (byte)0xFF ? bufferB.get((i*4)+1) : bufferA.get((i*4)+1);
            byte backB = bufferB.get((i*4)+3) == (byte)0xFF ? bufferB.get((i*4)+2) : bufferA.get((i*4)+2);
            byte backA = bufferB.get((i*4)+3) == (byte)0xFF ? bufferB.get((i*4)+3) : bufferA.get((i*4)+3);
            mergedBuffer.put(backR);
            mergedBuffer.put(backG);
            mergedBuffer.put(backB);
            mergedBuffer.put(backA);
        }

        return mergedBuffer;
    }

    /**
     * These natives are implemented in the library loaded in the static block. Particle indices
     * passed to them come from lookups such as getAirParticleIndex or getParticleIndexByName.
     */
    public native void nativeLoadParticles(AssetManager assetManager, String[] files, String dataPath);

    public native void nativeLoadExplosions(AssetManager assetManager, String[] files, String dataPath);

    public native void nativeSetFramebufferTextureId(int framebufferTexId);

    public native void nativeStartGame(int width, int height);

    public native void nativeOnStart();

    public native void nativeOnPause();

    public native void nativeOnResume();

    public native void nativeOnRender();

    public native void nativeBufferData();

    public native void nativeOnUpdate();

    public native void nativeClearExplosions();

    /**
     * The drawing natives are static, so painters can call them without the instance; coordinates
     * are grid cells.
     */
    public static native void nativeFillCircle(int centerX, int centerY, int radius, int particleIndex);

    public static native void nativeFillRect(int x, int y, int w, int h, int particleIndex);

    public static native void nativeDrawRect(int x, int y, int w, int h, int particleIndex);

    public static native void nativeDrawLock(int x, int y, int w, int h, boolean fill);

    public static native void nativeFillTriangle(int x0, int y0, int x1, int y1, int x2, int y2, int particleIndex);

    public static native void nativeSetParticle(int x, int y, int particleIndex);

    public native int getAirParticleIndex();

    public native int getFireParticleIndex();

    public native int getWaterParticleIndex();

    public native int getSandParticleIndex();

    public native int getOilParticleIndex();

    public native int getWallParticleIndex();

    public native int getVoidParticleIndex();

    public native int getParticleIndex(int x, int y);

    public native float getPenSize();

    public native String getParticleName(int particleIndex);

    public native int getParticleIndexByName(String particleName);

    public native int getParticleColorRed(int particleIndex);

    public native int getParticleColorGreen(int particleIndex);

    public native int getParticleColorBlue(int particleIndex);

    public native boolean isLocked(int x, int y);

    public native float getBackgroundColorRed();

    public native float getBackgroundColorGreen();

    public native float getBackgroundColorBlue();

    public native void updateBackgroundColor(float red, float green, float blue);

    public native boolean getParticleSelectable(int particleIndex);

    public native boolean getToggleFountain();

    public native float getFountainMagnitude();

    public native float getSprayMagnitude();

    public native int getParticleDensity(int particleIndex);

    public native int getParticleGravity(int particleIndex);

    public native int getParticleCount();

    public native int[] getParticleArray();

    public native boolean[] getFountainArray();

    public native boolean isPaused();

    public native void setBackgroundColorRed(float red);

    public native void setBackgroundColorGreen(float green);

    public native void setBackgroundColorBlue(float blue);

    public native void setSprayMagnitude(float magnitude);

    public native void setFountainMagnitude(float magnitude);

    public native void setPaused(boolean paused);

    public native void setPenSize(float penSize);

    public native void setToggleFountain(boolean toggle);

    /**
     * Draws the sandbox layer opaque, then the overlay with standard alpha blending on top.
     * Blending is switched off afterwards so later draws are not blended.
     */
    public void renderFramebuffers() {
        Renderer renderer = GameEngine.getInstance().getRenderer();

        renderer.setColor(Color.DEFAULT);

        renderer.useShader(renderer.getShaderManager().getShader("DEFAULT TEXTURE SHADER"));

        // Two texels are taken off each dimension before computing the scale, so the scale is set
        // by the inner area. Example: a 102x52 buffer on a 1000x500 screen gives a view of 100x50
        // and a scale of 10 on both axes.
        int viewWidth = framebufferA.getWidth()-2, viewHeight = framebufferA.getHeight()-2;

        float width = (float) GameEngine.getInstance().getScreenWidth() / (float)viewWidth;
        float height = (float) GameEngine.getInstance().getScreenHeight() / (float)viewHeight;

        renderer.drawTexture(framebufferA.getTextureId(), framebufferA.getWidth(), framebufferA.getHeight(), -width, -height, width, height);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.drawTexture(framebufferB.getTextureId(), framebufferB.getWidth(), framebufferB.getHeight(), -width, -height, width, height);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public String[] listSaveFiles() {
        // java.io.File.list returns null if the folder is missing or unreadable, so callers must
        // handle null as well as an empty array.
        return new File(GameEngine.getInstance().getContext().getFilesDir()+"/sandbox_data/").list();
    }

    public ParticleRegistry getParticleRegistry() { return this.particleRegistry; }

    /**
     * The menu refreshes first. The loop is then stopped and joined before the native pause, so no
     * update runs while native state is paused. onResumeGame does the same steps in reverse order.
     */
    public void onPauseGame() {
        if (menuStack != null) {
            menuStack.refresh();
        }
        stopGameThread();
        this.nativeOnPause();
    }

    public void onResumeGame() {
        // Native state resumes before the loop restarts, so the first tick sees a resumed engine.
        this.nativeOnResume();
        startGameThread();
        if (menuStack != null) {
            menuStack.refresh();
        }
    }

    public String getCurrentSaveName() {
        return currentSaveName;
    }

    public int getSaveVersion() {
        return saveVersion;
    }

    public int getGameMode() {
        return gameMode;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public boolean hasPresetParticles() {
        return presetParticles;
    }

    public long getSaveTimestamp() {
        return saveTimestamp;
    }

}
