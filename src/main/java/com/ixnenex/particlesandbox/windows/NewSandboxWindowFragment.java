package com.ixnenex.particlesandbox.windows;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixnenex.particlesandbox.NativeMethods;
import com.ixnenex.particlesandbox.PlayerSettings;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.Sandbox;
import com.ixnenex.particlesandbox.dialogs.ColorChooserDialogFragment;
import com.ixnenex.particlesandbox.dialogs.EngineDialogFragment;
import com.ixnenex.particlesandbox.dialogs.OrientationDialogFragment;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.game_controllers.Controller;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.util.SandboxUtil;
import com.ixnenex.particlesandbox.viewmodels.NewSandboxWindowFragmentViewModel;
import com.ixnenex.particlesandbox.views.FadeButton;
import com.ixnenex.particlesandbox.views.SandboxViewerBasic;
import com.ixnenex.particlesandbox.windows.title.TitleWindowFragment;

/**
 * Handles the window for picking new sandbox options such as sandbox size
 */
public class NewSandboxWindowFragment extends SandboxMenuWindowFragment {

    /**
     * Number of snap steps on the size slider. The step width is getMax() / SLIDER_INCREMENTS,
     * computed with integer division.
     */
    protected static final int SLIDER_INCREMENTS = 10; // number of increments in custom sandbox size slider

    public NewSandboxWindowFragment() {
        setLayoutId(R.layout.window_new_sandbox);
        setControllerClass(MainSandboxController.class);
        setModelClass(NewSandboxWindowFragmentViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // set default orientation
            int currentOrientation = getResources().getConfiguration().orientation;
            // A portrait configuration gives a portrait sandbox. Any other configuration, including
            // landscape, square or undefined, gives a landscape one.
            int defaultOrientation = currentOrientation == Configuration.ORIENTATION_PORTRAIT ? Sandbox.ORIENTATION_PORTRAIT : Sandbox.ORIENTATION_LANDSCAPE;
            ((NewSandboxWindowFragmentViewModel) getModel()).setSandboxOrientation(defaultOrientation);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final NewSandboxWindowFragmentViewModel model = (NewSandboxWindowFragmentViewModel) getModel();
        MainSandboxController controller = (MainSandboxController) getController();

        // These are seeded from player settings only on first creation. After recreation the model
        // keeps the values the user already chose.
        if (savedInstanceState == null) {
            model.setSandboxSizeRatio(controller.getPlayerSettings().getSandboxSizePercent());
            model.setSandboxBackgroundColor(controller.getPlayerSettings().getBackgroundColor());
        }

        NativeMethods nativeMethods = controller.getNativeMethods();

        int sandColor = getParticleColor(nativeMethods, nativeMethods.getSandParticleIndex()).asARGB();
        int waterColor = getParticleColor(nativeMethods, nativeMethods.getWaterParticleIndex()).asARGB();
        int oilColor = getParticleColor(nativeMethods, nativeMethods.getOilParticleIndex()).asARGB();

        // setup sandbox viewer
        SandboxViewerBasic sandboxViewerBasic = getView().findViewById(R.id.sandboxViewer);
        sandboxViewerBasic.setColors(sandColor, waterColor, oilColor);
        sandboxViewerBasic.setSandboxBackgroundColor(model.getSandboxBackgroundColor().asARGB());

        // setup sandbox size slider
        SeekBar sandboxSizeBar = getView().findViewById(R.id.seekBarSandboxSize);
        sandboxSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for the programmatic setProgress below, before layout. At that
                // point the view can measure 0x0, so the post at the end of onViewCreated
                // recomputes the size.
                updateSandboxSize(getSliderValue());

                TextView textViewSize = getView().findViewById(R.id.textViewSize);
                textViewSize.setText(getSandboxSizeString());

                // save custom sandbox size percent
                model.setSandboxSizeRatio((float) progress / seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // setProgress only notifies the listener if the value actually changes. The posted
        // runnable below covers the case where it stays at the current progress.
        sandboxSizeBar.setProgress((int)(sandboxSizeBar.getMax() * model.getSandboxSizeRatio()));

        // setup sandbox orientation change button
        FadeButton buttonOrientation = getView().findViewById(R.id.buttonOrientation);
        buttonOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // All dialogs here share the "dialog" tag, so a tap is ignored while any of them
                // is showing.
                if (fragmentManager.findFragmentByTag("dialog") != null) return;

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                OrientationDialogFragment dialogFragment = new OrientationDialogFragment();

                // The listener is attached before the transaction, so the dialog can report back
                // as soon as it is shown.
                attachOrientationEvent(dialogFragment);
                fragmentTransaction.add(dialogFragment, "dialog");
                fragmentTransaction.commit();
            }
        });

        // setup sandbox background color change button
        FadeButton buttonBackgroundColor = getView().findViewById(R.id.buttonBackgroundColor);
        buttonBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager.findFragmentByTag("dialog") != null) return;

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ColorChooserDialogFragment dialogFragment = new ColorChooserDialogFragment();

                Bundle args = new Bundle();
                // Passes the current background color so the chooser opens on it.
                args.putInt("color", model.getSandboxBackgroundColor().asARGB());
                dialogFragment.setArguments(args);

                attachColorChooserEvent(dialogFragment);
                fragmentTransaction.add(dialogFragment, "dialog");
                fragmentTransaction.commit();
            }
        });

        // setup cancel button (goes back to title screen)
        FadeButton buttonCancel = getView().findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchWindows(new TitleWindowFragment());
            }
        });

        // setup accept button (goes to game screen with the chosen sandbox options)
        FadeButton buttonAccept = getView().findViewById(R.id.buttonAccept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send required data for creating a sandbox to next window
                Bundle args = new Bundle();
                args.putInt("sandbox_width", model.getSandboxWidth());
                args.putInt("sandbox_height", model.getSandboxHeight());
                args.putInt("sandbox_orientation", model.getSandboxOrientation());
                args.putInt("sandbox_background_color", model.getSandboxBackgroundColor().asARGB());

                GameWindowFragment gameWindowFragment = new GameWindowFragment();

                Bundle gameArguments = gameWindowFragment.getArguments();

                // Merging keeps any arguments the next fragment already set itself, instead of
                // replacing them.
                if (gameArguments == null) {
                    gameWindowFragment.setArguments(args);
                } else {
                    // if arguments already exist in next view, simply add the bundle to them
                    gameArguments.putAll(args);
                }

                // Settings are written before the window switch, so the chosen color and size
                // ratio persist for the next visit.
                savePlayerSettings(controller);
                switchWindows(gameWindowFragment, SandboxUtil.getOrientationFromSandbox(model.getSandboxOrientation()));
            }
        });

        // attach dialog listeners if change orientation or background color dialogs are showing at the
        // time of orientation change
        attachDialogListeners();

        // on view creation, update sandbox view
        view.post(() -> {
            // The fragment's view may already be destroyed by the time this posted runnable runs.
            if (getView() == null) {
                return;
            }

            // Runs after layout, so the view's real width and height give a valid aspect ratio.
            updateSandboxSize(getSliderValue());

            TextView textViewSize = getView().findViewById(R.id.textViewSize);
            textViewSize.setText(getSandboxSizeString());

            sandboxViewerBasic.invalidatePoints();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is started in onResume and stopped here. The isTimerRunning checks keep the
        // start and stop calls paired.
        SandboxViewerBasic sandboxViewerBasic = getView().findViewById(R.id.sandboxViewer);
        if (sandboxViewerBasic.isTimerRunning()) {
            sandboxViewerBasic.stopTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SandboxViewerBasic sandboxViewerBasic = getView().findViewById(R.id.sandboxViewer);
        if (!sandboxViewerBasic.isTimerRunning()) {
            sandboxViewerBasic.startTimer();
        }
    }

    @Override
    public void onDestroyView() {
        // The timer is stopped before super.onDestroyView() while getView() still returns the
        // view.
        SandboxViewerBasic sandboxViewerBasic = getView().findViewById(R.id.sandboxViewer);
        if (sandboxViewerBasic.isTimerRunning()) {
            sandboxViewerBasic.stopTimer();
        }
        super.onDestroyView();
    }

    /**
     * Updates the size of the sandbox viewer
     *
     * @param percent custom sandbox size percent
     */
    private void updateSandboxSize(float percent) {
        NewSandboxWindowFragmentViewModel model = ((NewSandboxWindowFragmentViewModel) getModel());
        model.setSandboxSizeRatio(percent);

        float viewWidth, viewHeight;

        // The shorter screen side is always taken as the width, so the ratio is at most 1 whatever
        // the device orientation.
        if (getView().getWidth() < getView().getHeight()) {
            // portrait
            viewWidth = getView().getWidth();
            viewHeight = getView().getHeight();
        } else {
            // landscape
            viewWidth = getView().getHeight();
            viewHeight = getView().getWidth();
        }

        float ratio = viewWidth / viewHeight;

        int minSize = getResources().getInteger(R.integer.min_smallest_sandbox_size);
        int maxSize = getResources().getInteger(R.integer.max_smallest_sandbox_size);
        // Linear interpolation between the resource bounds. For example, min 100, max 300 and
        // percent 0.5 give 200.
        int pickedSize = Math.round(minSize + (maxSize - minSize) * percent);

        int sandboxWidth = pickedSize;
        // With a 1080x1920 view the ratio is 0.5625, so a width of 200 gives a height of
        // round(355.6) = 356.
        int sandboxHeight = Math.round(pickedSize / ratio);

        // Portrait keeps the short side as the width. Any other value swaps the two so the
        // width is the long side.
        if (model.getSandboxOrientation() == Sandbox.ORIENTATION_PORTRAIT) {
            model.setSandboxWidth(sandboxWidth);
            model.setSandboxHeight(sandboxHeight);
        } else {
            model.setSandboxWidth(sandboxHeight);
            model.setSandboxHeight(sandboxWidth);
        }

        SandboxViewerBasic sandboxViewerBasic = getView().findViewById(R.id.sandboxViewer);
        sandboxViewerBasic.setSandboxSize(model.getSandboxWidth(), model.getSandboxHeight());
    }

    /**
     * Returns the value of the custom sandbox size slider
     *
     * @return custom sandbox size percent
     */
    private float getSliderValue() {
        SeekBar sandboxSizeBar = getView().findViewById(R.id.seekBarSandboxSize);

        // save slider value as a percent and snap it to some number of increments
        // for example, 100 slider max divided over 4 increments results in possible values 0, 25, 50, 75, 100
        int increments = (int) Math.ceil(sandboxSizeBar.getMax() / SLIDER_INCREMENTS);
        return (float) (((int) Math.ceil((float) sandboxSizeBar.getProgress() / increments)) * increments) / sandboxSizeBar.getMax();
    }

    /**
     * Returns custom sandbox size
     *
     * @return String in form "width - height"
     */
    private String getSandboxSizeString() {
        NewSandboxWindowFragmentViewModel model = ((NewSandboxWindowFragmentViewModel) getModel());
        // Width comes first, then height, separated by " - ".
        return model.getSandboxWidth() + " - " + model.getSandboxHeight();
    }

    /**
     * Returns a Color object from particle attribute rgb values
     *
     * @param nativeMethods instance of native methods class
     * @param id            particle id
     *
     * @return Color
     */
    private Color getParticleColor(NativeMethods nativeMethods, int id) {
        int colorRed = nativeMethods.getParticleColorRed(id);
        int colorGreen = nativeMethods.getParticleColorGreen(id);
        int colorBlue = nativeMethods.getParticleColorBlue(id);
        return new Color(colorRed, colorGreen, colorBlue);
    }

    /**
     * Attaches listeners if dialogs are currently showing on screen
     */
    private void attachDialogListeners() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Any fragment tagged "dialog" must be an EngineDialogFragment, or this cast throws.
        EngineDialogFragment engineDialogFragment = (EngineDialogFragment) fragmentManager.findFragmentByTag("dialog");

        // instanceof is false for null, so nothing is attached when no dialog is showing.
        if (engineDialogFragment instanceof OrientationDialogFragment) {
            attachOrientationEvent((OrientationDialogFragment) engineDialogFragment);
        }

        if (engineDialogFragment instanceof ColorChooserDialogFragment) {
            attachColorChooserEvent((ColorChooserDialogFragment) engineDialogFragment);
        }
    }

    /**
     * Listen for when orientation changes and change window accordingly
     *
     * @param changeOrientationDialogFragment the OrientationDialogFragment
     */
    private void attachOrientationEvent(OrientationDialogFragment changeOrientationDialogFragment) {
        changeOrientationDialogFragment.setOrientationChangeListener(new OrientationDialogFragment.OrientationChangeListener() {
            @Override
            public void onOrientationChanged(int selectedOrientation) {
                NewSandboxWindowFragmentViewModel model = ((NewSandboxWindowFragmentViewModel) getModel());
                int oldOrientation = model.getSandboxOrientation();

                // Values other than 0 or 1 leave the orientation unchanged.
                switch (selectedOrientation) {
                    case OrientationDialogFragment.OrientationChangeListener.ORIENTATION_PORTRAIT:
                        model.setSandboxOrientation(Sandbox.ORIENTATION_PORTRAIT);
                        break;
                    case OrientationDialogFragment.OrientationChangeListener.ORIENTATION_LANDSCAPE:
                        model.setSandboxOrientation(Sandbox.ORIENTATION_LANDSCAPE);
                        break;
                }

                // only update the view if the orientation has changed
                if (model.getSandboxOrientation() != oldOrientation) {
                    SandboxViewerBasic sandboxViewerBasic = getView().findViewById(R.id.sandboxViewer);
                    sandboxViewerBasic.invalidatePoints();

                    // Recomputes the size with the snapped slider value, as the slider does, so
                    // width and height only swap for the new orientation.
                    updateSandboxSize(getSliderValue());

                    TextView textViewSize = getView().findViewById(R.id.textViewSize);
                    textViewSize.setText(getSandboxSizeString());
                }
            }
        });
    }

    /**
     * Listen for when the background color is picked in the ColorChooserDialogFragment.
     *
     * @param colorChooserDialogFragment the ColorChooserDialogFragment
     */
    private void attachColorChooserEvent(ColorChooserDialogFragment colorChooserDialogFragment) {
        colorChooserDialogFragment.setColorChangeEvent(new ColorChooserDialogFragment.ColorChangeEvent() {
            @Override
            public void onColorChange(Color color) {
                NewSandboxWindowFragmentViewModel model = ((NewSandboxWindowFragmentViewModel) getModel());
                model.setSandboxBackgroundColor(color);

                SandboxViewerBasic sandboxViewerBasic = getView().findViewById(R.id.sandboxViewer);
                sandboxViewerBasic.setSandboxBackgroundColor(color.asARGB());
            }
        });
    }

    /**
     * Saves the background color and sandbox size to the player settings
     *
     * @param controller the main sandbox controller holding the player settings
     */
    private void savePlayerSettings(Controller controller) {
        NewSandboxWindowFragmentViewModel model = ((NewSandboxWindowFragmentViewModel) getModel());
        PlayerSettings playerSettings = ((MainSandboxController) controller).getPlayerSettings();

        playerSettings.setBackgroundColor(model.getSandboxBackgroundColor());
        // The color is stored both as the current background and in the list of background colors.
        playerSettings.addSandboxBackgroundColor(model.getSandboxBackgroundColor());
        // Saves whichever ratio the model holds last: the raw slider value or the snapped one from
        // updateSandboxSize.
        playerSettings.setSandboxSizePercent(model.getSandboxSizeRatio());
        playerSettings.writeSettingsFile(getContext());
    }

    /**
     * This window needs no action once the menu session has started.
     */
    @Override
    public void onPostSessionStart() {

    }
}
