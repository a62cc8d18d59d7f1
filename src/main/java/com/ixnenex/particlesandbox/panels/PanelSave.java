/*
 * Shows the save panel, which pauses the simulation while open, offers Save and Save As, and
 * previews the last saved sandbox. onCreate keeps the caller's earlier pause flag in a
 * PanelSaveViewModel and forces a pause; onPause puts that flag back and onResume pauses again.
 * Save goes straight to save() once the sandbox has a file; otherwise Save As asks for a name and
 * validateSandboxName checks it. save() writes the file on the engine surface view's queue with
 * the border stripped, then refreshes the status text and preview through setSaveState on the UI
 * thread.
 */
package com.ixnenex.particlesandbox.panels;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.ixnenex.particlesandbox.NativeMethods;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.Sandbox;
import com.ixnenex.particlesandbox.SandboxLoaderManager;
import com.ixnenex.particlesandbox.ToolController;
import com.ixnenex.particlesandbox.engine.EngineSurfaceView;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.util.DialogInputBox;
import com.ixnenex.particlesandbox.viewmodels.PanelSaveViewModel;
import com.ixnenex.particlesandbox.views.FadeButton;
import com.ixnenex.particlesandbox.views.SandboxViewer;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;
import com.ixnenex.particlesandbox.windows.GameWindowFragment;

import java.io.File;

public class PanelSave extends Panel {

    public PanelSave() {
        layerId = 2;
        largePanel = true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry a "paused" flag. If getArguments() returned null this line
        // would throw, so the panel has to be created with a bundle.
        Bundle bundle = getArguments();
        boolean paused = bundle.getBoolean("paused");

        // Remembers the pause state from before the panel opened, so resumePauseState can restore
        // it when the panel pauses.
        PanelSaveViewModel panelSaveViewModel = ViewModelProviders.of(this).get(PanelSaveViewModel.class);
        panelSaveViewModel.setPaused(paused);

        //Pause
        EngineActivity engineActivity = (EngineActivity)getActivity();
        GameWindowFragment fragment = (GameWindowFragment) engineActivity.getWindowFragment();
        MainSandboxController mainController = (MainSandboxController) fragment.getController();
        // The cast assumes the window fragment is a GameWindowFragment holding a
        // MainSandboxController. The pause is forced whatever the earlier state was.
        mainController.getNativeMethods().setPaused(true);
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_panel_save_sandbox, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        //Save button
        FadeButton buttonSave = view.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        //Save As button
        FadeButton buttonSaveAs = view.findViewById(R.id.buttonSaveAs);
        buttonSaveAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveAs();
            }
        });

        EngineActivity engineActivity = (EngineActivity)getActivity();
        MainSandboxController controller = (MainSandboxController) ((GameWindowFragment) engineActivity.getWindowFragment()).getController();

        SandboxViewer sandboxViewer = view.findViewById(R.id.sandboxViewer);
        // The viewer is given the engine's native methods before setSaveState buffers any preview
        // data into it.
        sandboxViewer.setNativeMethods(controller.getNativeMethods());

        //Update the UI to say the sandbox has been saved
        if(controller.isSavedSandbox())
            setSaveState(engineActivity);
    }


    @Override
    public void onPause() {
        // Restores the earlier pause state before the fragment pauses, so leaving the panel lets
        // the simulation run again if it was running when the panel opened.
        resumePauseState();
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPause restored the earlier state, so the pause is forced again while the panel shows.
        MainSandboxController mainController = (MainSandboxController) ((GameWindowFragment) ((EngineActivity) getActivity()).getWindowFragment()).getController();
        mainController.getNativeMethods().setPaused(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * The instanceof check skips the restore when the activity's window fragment is no longer a
     * GameWindowFragment, where the casts below would fail.
     */
    private void resumePauseState() {

        EngineActivity engineActivity = (EngineActivity)getActivity();

        //Restore the paused state from before the panel was opened
        if(engineActivity.getWindowFragment() instanceof GameWindowFragment) {

            MainSandboxController mainController = (MainSandboxController) ((GameWindowFragment) engineActivity.getWindowFragment()).getController();

            PanelSaveViewModel panelSaveViewModel = ViewModelProviders.of(this).get(PanelSaveViewModel.class);

            boolean paused = panelSaveViewModel.isPaused();
            mainController.getNativeMethods().setPaused(paused);
        }
    }


    /**
     * Save falls back to the Save As dialog until the controller reports the sandbox as saved.
     * After that it rewrites the existing file without asking for a name.
     */
    private void onSave() {

        EngineActivity engineActivity = (EngineActivity)getActivity();
        GameWindowFragment fragment = (GameWindowFragment) engineActivity.getWindowFragment();
        MainSandboxController mainController = (MainSandboxController) fragment.getController();

        if(!mainController.isSavedSandbox()) {

            //Sandbox has never been saved, so ask for a name first
            onSaveAs();
        }else{
            save();
        }
    }


    private void onSaveAs() {
        showEnterNameDialog();
    }


    /**
     * The dialog opens prefilled with the current sandbox name. validateSandboxName rejects names
     * whose file already exists, so accepting the unchanged name of a sandbox that already has a
     * file shows the already-exists error; rewriting that file goes through Save instead.
     */
    private void showEnterNameDialog() {

        final EngineActivity engineActivity = (EngineActivity) getActivity();
        final MainSandboxController mainSandboxController = (MainSandboxController) ((GameWindowFragment) engineActivity.getWindowFragment()).getController();
        String acceptText = getResources().getString(R.string.accept);
        String cancelText = getResources().getString(R.string.cancel);
        DialogInputBox dialogInputBox = new DialogInputBox();
        dialogInputBox.setAcceptText(acceptText);
        dialogInputBox.setCancelText(cancelText);
        dialogInputBox.setOnAccept(new DialogInputBox.InputListener() {
            @Override
            public void run(String name) {

                // Codes: 0 valid, 1 file exists, 2 too long, 3 bad characters or only spaces, 4
                // empty.
                int invalidNameErrorCode = validateSandboxName(name);

                // The new name is set on the controller before save() queues the write.
                if(invalidNameErrorCode == VALID_SANDBOX_NAME) {

                    //Update the name of the current sandbox to the new name
                    mainSandboxController.setSandboxName(name);

                    //Write the file for the first time
                    save();
                }else{
                    engineActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Messages are stored at code minus one, so the four error codes 1 to
                            // 4 fill indices 0 to 3. For example, TOO_LONG (2) reads
                            // errorMessages[1]. VALID (0) never reaches this branch.
                            String[] errorMessages = new String[4];
                            errorMessages[INVALID_SANDBOX_NAME_FILE_EXISTS - 1] = engineActivity.getResources().getString(R.string.error_already_exists);
                            errorMessages[INVALID_SANDBOX_NAME_TOO_LONG - 1] = engineActivity.getResources().getString(R.string.error_too_long);
                            errorMessages[INVALID_SANDBOX_NAME_BAD_CHARACTERS - 1] = engineActivity.getResources().getString(R.string.error_invalid);
                            errorMessages[INVALID_SANDBOX_NAME_EMPTY - 1] = engineActivity.getResources().getString(R.string.error_empty);

                            Toast.makeText(engineActivity, errorMessages[invalidNameErrorCode - 1], Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Cancelling leaves the sandbox name and file untouched.
        dialogInputBox.setOnCancel(new DialogInputBox.InputListener() {
            @Override
            public void run(String input) {}
        });

        dialogInputBox.show(engineActivity, getResources().getString(R.string.enter_sandbox_name), mainSandboxController.getSandboxName());
    }


    /**
     * Clearing the border, writing the file and rebuilding the border are queued on the engine
     * surface view as one event, so they run in that order. The toast and UI refresh are then
     * posted back with runOnUiThread.
     */
    private void save() {

        final EngineActivity engineActivity = (EngineActivity) getActivity();
        final GameWindowFragment windowFragment = ((GameWindowFragment)engineActivity.getWindowFragment());
        final MainSandboxController mainSandboxController = (MainSandboxController) windowFragment.getController();
        final EngineSurfaceView engineSurfaceView = windowFragment.getEngineSurfaceView();
        final NativeMethods nativeMethods = mainSandboxController.getNativeMethods();

        engineSurfaceView.queueEvent(() -> {

            //Write to file, then rebuild border
            boolean borderEnabled = mainSandboxController.hasBorder();
            // Border state and size are read inside the queued event, at the moment of writing.
            // The rectangle from (0,0) to width by height is first set to air, then after the
            // write set back to wall particles if the border is on, or to void if it is off.
            int sandboxWidth = mainSandboxController.getSandboxWidth();
            int sandboxHeight = mainSandboxController.getSandboxHeight();

            //Clear the border, so its walls are not saved as particles
            ToolController.drawRect(0, 0, sandboxWidth, sandboxHeight, nativeMethods.getAirParticleIndex());

            //Write to file
            mainSandboxController.getSandboxLoaderManager().saveSandbox();

            //Reset to border state
            ToolController.drawRect(0, 0, sandboxWidth, sandboxHeight, borderEnabled ? nativeMethods.getWallParticleIndex() : nativeMethods.getVoidParticleIndex());

            engineActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because the Toast and the view lookups in setSaveState
                    // need it.
                    String sandboxSavedString = engineActivity.getResources().getString(R.string.sandbox_saved);
                    Toast.makeText(engineActivity, sandboxSavedString, Toast.LENGTH_SHORT).show();
                    // Refreshes the status text and preview from the file just written, if the
                    // panel still shows; a panel opened again does this in onViewCreated.
                    if(getView() != null)
                        setSaveState(engineActivity);
                }
            });
        });
    }


    /**
     * Needs getView() to be non-null. Marks the status text as saved, then reads the sandbox back
     * through the loader and buffers that file's particle data into the viewer at the current
     * sandbox's width and height. The preview therefore shows what was written, not the live
     * state.
     */
    final void setSaveState(EngineActivity engineActivity) {

        GameWindowFragment fragment = (GameWindowFragment) engineActivity.getWindowFragment();
        MainSandboxController mainController = (MainSandboxController) fragment.getController();

        String sandboxSaved = getResources().getString(R.string.sandbox_saved);
        int colorSaved = ContextCompat.getColor(getActivity(), R.color.colorTextSaved);

        TextView textViewSaveStatus = getView().findViewById(R.id.textViewSaveStatus);
        textViewSaveStatus.setText(sandboxSaved);
        textViewSaveStatus.setTextColor(colorSaved);

        //Initialize the sandbox info
        Sandbox currentSandbox = mainController.getCurrentSandbox();

        //Update preview image
        SandboxLoaderManager sandboxLoaderManager = mainController.getSandboxLoaderManager();
            // The version code picks both the file extension and the format passed to getSandbox.
            int sandboxVersionCode = mainController.getSandboxVersion();
        String extension = SandboxLoaderManager.getFileExtension(sandboxVersionCode);
        Sandbox sandbox = sandboxLoaderManager.getSandbox(currentSandbox.getName(), extension, sandboxVersionCode);
        int[] particleData = sandbox.getParticleData();

        SandboxViewer sandboxViewer = getView().findViewById(R.id.sandboxViewer);
        sandboxViewer.bufferSandboxData(currentSandbox.getWidth(), currentSandbox.getHeight(), particleData);
    }

    //
    //  Sandbox name validation methods
    //

    private static final int INVALID_SANDBOX_NAME_BAD_CHARACTERS = 3;
    /**
     * Error codes start at 1 because the error message array is indexed by code minus one; 0 is
     * kept for a valid name.
     */
    private static final int INVALID_SANDBOX_NAME_FILE_EXISTS = 1;
    private static final int INVALID_SANDBOX_NAME_TOO_LONG = 2;
    private static final int INVALID_SANDBOX_NAME_EMPTY = 4;
    private static final int VALID_SANDBOX_NAME = 0;
    /**
     * Any of these characters anywhere in a name makes it invalid; the list includes path
     * separators, the dot and quote marks.
     */
    private static final String INVALID_CHARACTER_LIST = "|\\?*<\":>+[]/'.";

    /**
     * Checks in a fixed priority: empty, then bad characters or only spaces, then too long, then
     * an existing file. For example, "   " is not empty, has no listed character and never sets
     * containsNonSpace, so it returns 3. "a/b" returns 3 because of the slash, even if it is also
     * too long.
     */
    private int validateSandboxName(String sandboxName) {

        EngineActivity engineActivity = (EngineActivity) getActivity();
        MainSandboxController controller = (MainSandboxController) ((ControllerWindowFragment) engineActivity.getWindowFragment()).getController();

        //Check whether the file exists to determine if the name is taken
        SandboxLoaderManager sandboxLoaderManager = controller.getSandboxLoaderManager();
        // The path is built even for names that will be rejected. Only File.exists() is called on
        // it, and no file is created.
        String extension = SandboxLoaderManager.getFileExtension(controller);
        String totalFilePath = sandboxLoaderManager.getTotalFilePath(sandboxName, extension);
        File savedSandboxFile = new File(totalFilePath);

        boolean fileExists = savedSandboxFile.exists();

        //Check if the sandbox name is too long
        boolean tooLong = sandboxName.length() > DialogInputBox.CHARACTER_LIMIT;

        //Check if the sandbox is empty
        boolean empty = sandboxName.isEmpty();

        //Check if the sandbox name has invalid characters or consists only of spaces
        boolean containsNonSpace, containsInvalidCharacter;
        containsNonSpace = containsInvalidCharacter = false;

        // Each name character is compared against the list. A match sets containsInvalidCharacter
        // and stops that inner loop, while any other non-space character sets containsNonSpace at
        // its first mismatch. A name made only of spaces therefore leaves containsNonSpace false.
        for(char c : sandboxName.toCharArray()) {
            for(char invalidChar : INVALID_CHARACTER_LIST.toCharArray()) {
                if(c == invalidChar) {
                    containsInvalidCharacter = true;
                    break;
                }else if(c != ' '){
                    containsNonSpace = true;
                }
            }
        }

        // Empty is tested first because an empty name also has no non-space character and would
        // otherwise report bad characters.
        if (empty)
            return INVALID_SANDBOX_NAME_EMPTY;
        else if(containsInvalidCharacter || !containsNonSpace)
            return INVALID_SANDBOX_NAME_BAD_CHARACTERS;
        else if(tooLong)
            return INVALID_SANDBOX_NAME_TOO_LONG;
        else if(fileExists)
            return INVALID_SANDBOX_NAME_FILE_EXISTS;

        return VALID_SANDBOX_NAME;
    }


    private int[] trimParticleData(int width, int height, int[] particleData) {

        int[] newSandboxParticles = new int[(width - 2) * (height - 2)];

        //Copy sandbox array over
        for(int x = 1; x < width - 1; x ++) {
            for(int y = 1; y < height - 1; y ++) {

                int sandboxIndex = ((width - 2) * (y - 1)) + (x - 1);
                int oldPosition = (width * y) + x;

                newSandboxParticles[sandboxIndex] = particleData[oldPosition];
            }
        }

        return newSandboxParticles;
    }
}
