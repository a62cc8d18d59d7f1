package com.ixnenex.particlesandbox.panels;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixnenex.particlesandbox.R;

/**
 * An abstract class used as a model for implementing Fragments.
 */
public abstract class Panel extends Fragment
{
    /**
     * The id of the layer in the UI that this Panel belongs to.
     */
    protected int layerId = -1;

    /**
     * If a Panel should have a margin around it or not.
     */
    protected boolean largePanel = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (isLargePanel())
        {
            // Large panels need a FrameLayout parent, because these layout params are cast to
            // FrameLayout.LayoutParams and any other parent throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            int baseMargin = getResources().getDimensionPixelSize(R.dimen.margin_base);
            layoutParams.setMargins(baseMargin, baseMargin, baseMargin, baseMargin);
        }
        else
        {
            // small panels get the button panel background
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                // noinspection deprecation
                view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_panel_background));
            }
            else
            {
                // setBackground exists only from API 16, so older versions take the deprecated
                // call above.
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_panel_background));
            }
        }

        // requests a new layout of the view once it has been attached
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Setting margins on the existing params does not request a layout by itself, so
                // one is posted to run after the view is attached.
                view.requestLayout();
            }
        });
    }

    /**
     * Gets the id of the layer in the UI that this Panel belongs to.
     * @return int
     */
    public int getLayerId()
    {
        // Stays -1 unless a subclass sets it in its constructor.
        return layerId;
    }

    /**
     * Whether or not this Panel has a margin around it.
     * @return boolean
     */
    public boolean isLargePanel()
    {
        return largePanel;
    }
}
