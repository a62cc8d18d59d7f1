/*
 * A screen section that inflates a layout chosen by id and decides whether the activity's shared
 * EngineSurfaceView is shown while it is visible. It forwards its own pause and resume to that
 * surface only when useSurface is set. It offers empty hooks for update, draw and surface events
 * that subclasses override, and onSurfaceChanged filters repeated sizes before calling
 * onOrientationChanged. The host activity must be an EngineActivity.
 */
package com.ixnenex.particlesandbox.engine.windows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixnenex.particlesandbox.engine.EngineSurfaceView;
import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * WindowFragment is a single "window" or section of the GUI
 */
public class WindowFragment extends Fragment {
    /**
     * Sizes start at -1 so the first onSurfaceChanged always counts as a change.
     */
    private int layoutId, lastWidth, lastHeight;

    private boolean useSurface;

    /**
     * Returned as the live map for callers to store arbitrary objects; this class never reads it.
     */
    private Map<String,Object> complexObjectMap;

    public WindowFragment() {
        layoutId = -1;
        lastWidth = -1;
        lastHeight = -1;
        useSurface = false;
        complexObjectMap = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An argument overrides any id set earlier by setLayoutId; with no argument, the
            // earlier value stays.
            if (bundle.containsKey("layoutId")) {
                layoutId = bundle.getInt("layoutId");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId must be set through the arguments or setLayoutId before this runs.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int state = View.GONE;
        if(isUseSurface()) {
            state = View.VISIBLE;
        }
        // The surface view belongs to the activity, so each window re-sets its visibility when its
        // view is created.
        getEngineSurfaceView().setVisibility(state);
    }

    public void onUpdate(){
    }

    public void onDraw(Graphics g) {
    }

    public void onSurfaceCreated(Graphics g) {
    }

    public void onSurfaceChanged(Graphics g, int width, int height) {
        // For example, 1080x1920 arriving twice in a row calls onOrientationChanged only once.
        if(width != lastWidth || height != lastHeight) {
            onOrientationChanged(g, width, height);
            lastWidth = width;
            lastHeight = height;
        }
    }

    public void onOrientationChanged(Graphics g, int width, int height) {
    }

    @Override
    public void onPause() {
        EngineSurfaceView gl = getEngineSurfaceView();
        if(isUseSurface())
            gl.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EngineSurfaceView gl = getEngineSurfaceView();
        if(isUseSurface())
            gl.onResume();
    }

    public void onWindowSwitch(WindowFragment oldWindow) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public EngineSurfaceView getEngineSurfaceView() {
        return getEngineActivity().getEngineSurfaceView();
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public EngineActivity getEngineActivity() {
        return (EngineActivity) getActivity();
    }

    public boolean isUseSurface() {
        return useSurface;
    }

    public void setUseSurface(boolean useSurface) {
        this.useSurface = useSurface;
    }

    public Map<String, Object> getComplexObjectMap() {
        return complexObjectMap;
    }
}
