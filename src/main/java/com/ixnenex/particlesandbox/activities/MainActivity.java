/*
 * Keeps the app in an immersive full-screen window by hiding the system bars after creation, again
 * whenever their visibility changes, and again whenever the window regains focus. On first
 * creation it installs the boot window through the inherited setWindowFragment. A recreated
 * activity keeps the fragments that the fragment manager restored.
 */
package com.ixnenex.particlesandbox.activities;

import android.os.Bundle;
import android.view.View;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.windows.BootWindowFragment;

public class MainActivity extends EngineActivity
{
    private void installUiVisibilityListener()
    {
        // Any visibility change, such as bars revealed by a swipe, is answered by applying the
        // hide flags again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener()
                {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility)
                    {
                        MainActivity.this.hideSystemUi();
                    }
                });
    }

    private void hideSystemUi()
    {
        // The LAYOUT flags size the content as if the bars were gone, so showing the bars does not
        // resize it. IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the
        // flags.
        final int hideAllFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(hideAllFlags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_main);

		if (getSupportFragmentManager().getFragments().isEmpty())
			setWindowFragment(new BootWindowFragment());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        installUiVisibilityListener();
        // Hidden before the first layout, so the surface takes its full size once and a started
        // sandbox is not restarted by a later size change.
        hideSystemUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            hideSystemUi();
        }
    }
}
