/*
 * The main game window: it shows the basic game layout and drives a MainSandboxController.
 * onCreate rebuilds a Sandbox from the argument bundle and hands it to the controller.
 * onViewCreated wires up the menu toggle, the controller's touch handling on the engine surface,
 * back presses and the optional FPS counter. When the surface is created it registers the dashed
 * line sprite and sets a black clear colour, and after an orientation change it starts the
 * controller's session and logic thread. Pause, resume and view destruction go to PanelManager,
 * with isRemoving deciding which of them apply.
 */
package com.ixnenex.particlesandbox.windows;

import android.content.SharedPreferences;
import android.opengl.GLES30;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.ixnenex.particlesandbox.PanelManager;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.Sandbox;
import com.ixnenex.particlesandbox.engine.EngineSurfaceView;
import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.engine.resource.SpriteFactory;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.panels.PanelMenu;

public class GameWindowFragment extends SandboxWindowFragment {

    public GameWindowFragment(){
        setLayoutId(R.layout.window_basic_game);
        setControllerClass(MainSandboxController.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate builds the controller first, and the cast to MainSandboxController below
        // needs it.
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            Bundle b = getArguments();

            // A missing int or long reads as 0, and a missing name or array reads as null, so the
            // Sandbox gets these defaults when the bundle lacks a key.
            int width                = b.getInt("sandbox_width");
            int height               = b.getInt("sandbox_height");
            int orientation          = b.getInt("sandbox_orientation");
            int backgroundColor      = b.getInt("sandbox_background_color");
            String name              = b.getString("sandbox_name",null);
            int version              = b.getInt("sandbox_version",0);
            int[] particleData       = b.getIntArray("sandbox_particle_data");
            boolean[] fountainData = b.getBooleanArray("sandbox_fountain_data");
            long dateCreated         = b.getLong("sandbox_date_created",0);
            long dateModified        = b.getLong("sandbox_date_modified",0);

            Sandbox sandbox = new Sandbox();
            sandbox.setWidth(width);
            sandbox.setHeight(height);
            sandbox.setOrientation(orientation);
            sandbox.setBackgroundColor(new Color(backgroundColor));
            sandbox.setName(name);
            sandbox.setVersion(version);
            sandbox.setParticleData(particleData);
            sandbox.setFountainData(fountainData);
            sandbox.setDateCreated(dateCreated);
            sandbox.setDateModified(dateModified);

            ((MainSandboxController)getController()).setCurrentSandbox(sandbox);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        ImageButton buttonMenuToggle = view.findViewById(R.id.buttonMenuToggle);

        buttonMenuToggle.setOnClickListener(view1 -> {
            // Toggling the menu panel also hides this button, and nothing in this window shows it
            // again.
            PanelManager.togglePanel((EngineActivity) getActivity(),
                    PanelMenu.class,
                    "menu");


            buttonMenuToggle.setVisibility(View.GONE);
        });

        EngineSurfaceView esv = getEngineSurfaceView();
        MainSandboxController controller = (MainSandboxController) getController();

        // Touches on the engine surface go to the controller.
        controller.attachTouchListener(esv);

        // Back goes to the controller while this window shows, and does not close the activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A synthetic ACTION_DOWN back key event sends the press through the controller's
                // own key handling.
                controller.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });

        showFpsView(view);
    }

    @Override
    public void onSurfaceCreated(Graphics g) {
        super.onSurfaceCreated(g);
        // Register the dashed selection line pattern sprite
        g.getSpriteManager().register("dashed_line", SpriteFactory.loadSprite(requireActivity(), R.drawable.dashed_line, GLES30.GL_NEAREST, GLES30.GL_NEAREST, GLES30.GL_REPEAT, GLES30.GL_CLAMP_TO_EDGE));
        // Frames are cleared to black.
        g.clearColor(Color.BLACK);
    }

    @Override
    public void onOrientationChanged(Graphics g, int width, int height) {
        super.onOrientationChanged(g, width, height);

        View view = requireView();
        // Posting runs the session start on the UI thread after this callback returns. By then the
        // fragment may be leaving or its view may be gone, so the check skips starting in that
        // case.
        view.post(() -> {
            if(!isRemoving() && getView() != null){
                getController().startSession();
                getController().startLogicThread();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the fragment is being removed, panels are not paused or resumed; onDestroyView
        // destroys them instead.
        if(!isRemoving())
            PanelManager.onPause(getEngineActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isRemoving())
            PanelManager.onResume(getEngineActivity());
    }

    @Override
    public void onDestroyView() {

        // Panels are destroyed only when the fragment is being removed, so a view destroyed for
        // any other reason leaves them in place.
        if(isRemoving())
            PanelManager.onDestroy(getEngineActivity());

        super.onDestroyView();
    }

    private void showFpsView(View view){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // The counter stays hidden unless the show_fps_counter preference is true, and it defaults
        // to false.
        boolean show = sp.getBoolean("show_fps_counter",false);

        if(show){
            TextView fpsView = view.findViewById(R.id.textViewFPS);
            fpsView.setVisibility(View.VISIBLE);

            String fpsCounterPosition = sp.getString("fps_counter_position", "top_left");
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fpsView.getLayoutParams();
            // The horizontal bias places the counter along the top: 0.0 at the left, 0.5 in the
            // middle, and any other stored value, including an unknown one, puts it at the right
            // with 1.0.
            if(fpsCounterPosition.equals("top_left")){
                params.horizontalBias = 0.0f;
            }
            else if(fpsCounterPosition.equals("top_middle")){
                params.horizontalBias = 0.5f;
            }
            else{
                params.horizontalBias = 1.0f;
            }

            // Setting the params again makes the layout apply the changed bias.
            fpsView.setLayoutParams(params);
        }
    }
}
