package com.ixnenex.particlesandbox.panels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixnenex.particlesandbox.R;

/**
 * A small panel with a slider from 0 to 100 and, if asked for, a check box. Subclasses get the
 * user's changes through onSlide and onCheck.
 */
public abstract class PanelSlider extends Panel
{
    private final boolean showCheckBox;

    public PanelSlider()
    {
        this(false);
    }

    public PanelSlider(boolean showCheckBox)
    {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.content_panel_slider, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        CheckBox checkBox = view.findViewById(R.id.checkBox);
        checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheck(isChecked));

        SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only the user's moves: subclasses set the starting progress from the current
                // value, which must not be written back.
                if (fromUser)
                    onSlide(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
    }

    abstract void onSlide(int progress);

    abstract void onCheck(boolean newValue);
}
