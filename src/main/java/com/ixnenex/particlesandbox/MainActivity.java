package com.ixnenex.particlesandbox;

import android.os.Bundle;
import android.view.View;

import com.ixnenex.engine.GameActivity;
import com.ixnenex.engine.GameEngine;
import com.ixnenex.particlesandbox.game.SandboxAppDelegate;

public class MainActivity extends GameActivity {

    /**
     * Whenever the system bars become visible, they are hidden again.
     */
    private void installUiVisibilityListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        MainActivity.this.hideSystemUi();
                    }
                });
    }

    private void hideSystemUi() {
        final int hideAllFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(hideAllFlags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SandboxAppDelegate appDelegate = new SandboxAppDelegate();
        GameEngine.getInstance().start(this, appDelegate, 4);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        installUiVisibilityListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemUi();
        }
    }

}
