/*
 * Shows the help content as a large panel in layer 2, inflating its layout from the
 * content_panel_help resource.
 */
package com.ixnenex.particlesandbox.panels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenex.particlesandbox.R;

public class PanelHelp extends Panel
{
    public PanelHelp()
    {
        // Layer 2 is the layer PanelMenu inspects when deciding whether to color the Help button
        // as selected.
        this.layerId = 2;
        this.largePanel = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.content_panel_help, container, false);
    }
}
