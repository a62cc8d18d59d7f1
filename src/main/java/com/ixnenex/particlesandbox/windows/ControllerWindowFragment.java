/*
 * A window fragment that passes its lifecycle and engine callbacks to a Controller kept in a
 * ViewModel scoped to the fragment. onCreate gets a ViewModel of modelClass, has it build a
 * controller of controllerClass, and calls the controller's onCreate; most later callbacks then
 * call the matching controller method after the superclass. setControllerClass, and setModelClass
 * if needed, must therefore be called before onCreate, as a subclass constructor does. Surface
 * changes reach the controller only when the current orientation matches the one requested in the
 * arguments, and switchWindows pauses the native side before the activity swaps windows.
 */
package com.ixnenex.particlesandbox.windows;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.windows.WindowFragment;
import com.ixnenex.particlesandbox.game_controllers.Controller;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.viewmodels.ControllerWindowFragmentViewModel;

public class ControllerWindowFragment extends WindowFragment {

    private ControllerWindowFragmentViewModel model           = null;
    /**
     * Must name ControllerWindowFragmentViewModel or a subclass, because initModel casts the
     * ViewModel to that type.
     */
    private Class                             modelClass      = ControllerWindowFragmentViewModel.class;
    private Class                             controllerClass = null;

    public ControllerWindowFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initModel(modelClass);
        // The model must exist before initController, and the controller must exist before its
        // onCreate; getController reads through model, so every later callback relies on this
        // having run.
        model.initController(controllerClass,this);

        getController().onCreate();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getController().onViewCreated();
    }

    public void onPostCreateController(){

    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        getController().onUpdate();
    }

    @Override
    public void onDraw(Graphics g) {
        super.onDraw(g);
        getController().onDraw(g);
    }

    @Override
    public void onPause() {
        super.onPause();
        getController().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getController().onResume();
    }

    @Override
    public void onDestroyView() {
        // The controller is told first, while the view still exists, and then the superclass tears
        // the view down.
        getController().onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onWindowSwitch(WindowFragment to) {
        super.onWindowSwitch(to);
        // A window switch also reaches the controller's onDestroy, right after the superclass has
        // handled the switch.
        getController().onDestroy();
    }

    @Override
    public void onSurfaceChanged(Graphics g, int width, int height) {
        // Only forward surface changes once the requested orientation is in effect
        if(isOrientationCorrect()){
            super.onSurfaceChanged(g, width, height);
            getController().onSurfaceChanged(g, width, height);
        }
    }

    public boolean isOrientationCorrect(){

        int current   = getResources().getConfiguration().orientation;
        // Reads the requested_orientation argument, so an arguments bundle must have been set on
        // this fragment.
        int requested = getArguments().getInt("requested_orientation");

        // Requested: 4 = dynamic, 0 = landscape, 1 = portrait
        if( requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR ||
           (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && current == Configuration.ORIENTATION_LANDSCAPE) ||
           (requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && current == Configuration.ORIENTATION_PORTRAIT) )
        {
            return true;
        }
        else {
            return false;
        }

    }


    public void switchWindows(WindowFragment to){
        switchWindows(to, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void switchWindows(WindowFragment to, int requestedOrientation){
        // The cast means switching only works when the controller is a MainSandboxController; the
        // native side is paused before the activity replaces this window.
        MainSandboxController controller = (MainSandboxController)getController();

        controller.getNativeMethods().setPaused(true);

        getEngineActivity().setWindowFragment(to, requestedOrientation);
    }

    private void initModel(Class clazz){
        model = (ControllerWindowFragmentViewModel) ViewModelProviders.of(this).get(clazz);
    }

    public ControllerWindowFragmentViewModel getModel(){
        return model;
    }


    public void setModelClass(Class clazz){
        modelClass = clazz;
    }

    public Controller getController(){
        return model.getController();
    }


    public void setControllerClass(Class clazz){
        controllerClass = clazz;
    }

    public Class getControllerClass(){
        return controllerClass;
    }
}
