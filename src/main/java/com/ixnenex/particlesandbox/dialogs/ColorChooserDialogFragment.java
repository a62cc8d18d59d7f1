/*
 * Dialog for choosing a color. A hue chooser feeds its color into a saturation chooser, and the
 * saturation chooser's result becomes the new color shown next to the original one. Accept hands
 * that new color to the registered ColorChangeEvent before dismissing. Both colors live in a
 * ColorChooserViewModel scoped to this fragment, so a choice in progress outlives recreation of
 * the view. A table of recent-color viewers is filled from the player's background color history,
 * and tapping one moves both choosers to its color.
 */
package com.ixnenex.particlesandbox.dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.ixnenex.particlesandbox.PlayerSettings;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.viewmodels.ColorChooserViewModel;
import com.ixnenex.particlesandbox.views.ColorHueChooser;
import com.ixnenex.particlesandbox.views.ColorSaturationChooser;
import com.ixnenex.particlesandbox.views.ColorViewer;
import com.ixnenex.particlesandbox.views.FadeButton;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

import java.util.ArrayList;
import java.util.List;

public class ColorChooserDialogFragment extends EngineDialogFragment
{
    /**
     * This is not saved with the fragment. After the system recreates the dialog it stays null
     * until set again, and Accept then only dismisses.
     */
    private ColorChangeEvent colorChangeEvent = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_color_chooser, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ColorChooserViewModel viewModel = ViewModelProviders.of(this).get(ColorChooserViewModel.class);

        // A null current color means the view model is fresh. The starting color is then read from
        // the "color" argument and the new color starts equal to it. On recreation the kept values
        // are used instead.
        if (viewModel.getCurrentColor().getValue() == null)
        {
            int colorInt = getArguments().getInt("color");

            viewModel.setCurrentColor(new Color(colorInt));
            viewModel.setNewColor(viewModel.getCurrentColor().getValue());
        }

        // The viewers must hold their colors before any tap, since the click handlers read
        // getDisplayColor.
        this.setRecentColors();
        this.setRecentColorClickEvents(viewModel);

        ColorViewer imageViewCurrentColor = getView().findViewById(R.id.colorViewerCurrentColor);
        setDisplayColor(imageViewCurrentColor, viewModel.getCurrentColor().getValue().asInt());

        final ColorViewer imageViewNewColor = getView().findViewById(R.id.colorViewerNewColor);
        setDisplayColor(imageViewNewColor, viewModel.getNewColor().getValue().asInt());

        final ColorHueChooser colorHueChooser = getView()
                .findViewById(R.id.colorHueChooser);

        // Posted so the choosers are positioned on a later UI-thread turn, after the view is
        // attached. They are positioned from the new color rather than the original, which
        // restores an unfinished choice.
        colorHueChooser.post(new Runnable()
        {
            @Override
            public void run()
            {
                setAllFromColor(viewModel.getNewColor().getValue());
            }
        });

        final ColorSaturationChooser colorSaturationChooser = getView()
                .findViewById(R.id.colorSaturationChooser);

        // Chain of events: a hue change resets the saturation chooser's base color and fires its
        // event again from the unchanged position. That event reaches the listener below, which
        // updates the view model and the preview.
        colorHueChooser.setOnColorChangeEvent(new ColorHueChooser.ColorChangeEvent()
        {
            @Override
            public void onColorChange(Color color)
            {
                colorSaturationChooser.setColor(color);
                colorSaturationChooser.runColorChangeEventFromCurrentPosition();
            }
        });

        colorSaturationChooser.setOnColorChangeEvent(new ColorSaturationChooser.ColorChangeEvent()
        {
            @Override
            public void onColorChange(Color color)
            {
                viewModel.setNewColor(color);
                setDisplayColor(imageViewNewColor, color.asInt());
            }
        });

        FadeButton buttonCancel = getView().findViewById(R.id.buttonCancel);
        // Dismisses without calling colorChangeEvent.
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        FadeButton buttonAccept = getView().findViewById(R.id.buttonAccept);
        buttonAccept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (colorChangeEvent != null)
                    colorChangeEvent.onColorChange(viewModel.getNewColor().getValue());

                dismiss();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        int size = getResources().getDimensionPixelSize(R.dimen.color_chooser_dialog_size);

        // Portrait fixes the width at color_chooser_dialog_size and lets the height wrap;
        // landscape fixes the height instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            getDialog().getWindow().setLayout(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, size);
    }

    public void setColorChangeEvent(ColorChangeEvent event)
    {
        this.colorChangeEvent = event;
    }

    private void setDisplayColor(ColorViewer colorViewer, int color)
    {
        // invalidate makes the viewer redraw with the new color.
        colorViewer.setDisplayColor(new Color(color));

        colorViewer.invalidate();
    }

    /**
     * The hue chooser is positioned first. The hue read back at that position becomes the
     * saturation chooser's base color before the saturation chooser is positioned from the same
     * color.
     */
    private void setAllFromColor(Color color)
    {
        ColorHueChooser colorHueChooser = getView()
                .findViewById(R.id.colorHueChooser);

        colorHueChooser.setPosition(color);

        Color colorCurrentPosition = colorHueChooser.getColorFromPosition(
                colorHueChooser.getCurrentPosition());

        ColorSaturationChooser saturationChooser = getView()
                .findViewById(R.id.colorSaturationChooser);

        saturationChooser.setColor(colorCurrentPosition);
        saturationChooser.setPosition(color);
    }

    private void setRecentColors()
    {
        // Viewers are collected row by row, left to right, so list index i matches history entry
        // i. Every child of the table is cast to TableRow.
        List<ColorViewer> colorViewerList = new ArrayList<ColorViewer>();
        TableLayout tableLayout = getView().findViewById(R.id.colorViewTable);

        for (int i = 0; i < tableLayout.getChildCount(); i++)
        {
            TableRow row = (TableRow) tableLayout.getChildAt(i);

            for (int j = 0; j < row.getChildCount(); j++)
            {
                View child = row.getChildAt(j);

                if (child instanceof ColorViewer)
                    colorViewerList.add((ColorViewer) child);
            }
        }

        // The active window fragment must be a ControllerWindowFragment whose controller is a
        // MainSandboxController, or the casts throw.
        ControllerWindowFragment windowFragment = (ControllerWindowFragment) this.getEngineActivity()
                .getWindowFragment();

        MainSandboxController mainSandboxController = (MainSandboxController)
                windowFragment.getController();

        PlayerSettings playerSettings = mainSandboxController.getPlayerSettings();

        // The history list needs at least as many entries as there are viewers; extra history
        // entries are ignored.
        for (int i = 0; i < colorViewerList.size(); i++)
        {
            Color color = playerSettings.getSandboxBackgroundColorHistoryList().get(i);
            colorViewerList.get(i).setDisplayColor(color);
        }
    }

    private void setRecentColorClickEvents(final ColorChooserViewModel viewModel)
    {
        TableLayout tableLayout = getView().findViewById(R.id.colorViewTable);

        for (int i = 0; i < tableLayout.getChildCount(); i++)
        {
            TableRow row = (TableRow) tableLayout.getChildAt(i);

            for (int j = 0; j < row.getChildCount(); j++)
            {
                View child = row.getChildAt(j);

                if (child instanceof ColorViewer)
                {
                    child.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ColorViewer colorViewer = (ColorViewer) view;
                            Color displayColor = colorViewer.getDisplayColor();

                            // Both choosers move to the tapped color. The preview then shows the
                            // color read back from the saturation chooser's position, while the
                            // view model stores the tapped color itself.
                            setAllFromColor(displayColor);

                            ColorSaturationChooser colorSaturationChooser = getView()
                                    .findViewById(R.id.colorSaturationChooser);

                            ColorViewer colorViewerNewColor =
                                    getView().findViewById(R.id.colorViewerNewColor);

                            colorViewerNewColor.setDisplayColor(colorSaturationChooser.getColorFromPosition(
                                    colorSaturationChooser.getPositionX(),
                                    colorSaturationChooser.getPositionY()));

                            viewModel.setNewColor(displayColor);
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives the new color when Accept is tapped.
     */
    public interface ColorChangeEvent
    {
        public void onColorChange(Color color);
    }
}
