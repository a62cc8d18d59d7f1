/*
 * Holds one saved sandbox's file name, metadata, preview bitmap and loading stage. A state starts
 * at UNLOADED, and the load window's tasks advance it through META_LOADING, META_LOADED,
 * BITMAP_LOADING and BITMAP_LOADED. Interrupting steps it back. Fields are written from the tasks'
 * onPreExecute and onPostExecute callbacks.
 */
package com.ixnenex.particlesandbox.windows.load;

import android.graphics.Bitmap;

import com.ixnenex.particlesandbox.SandboxMetaData;

public class SandboxState {
    public enum LoadState{
        UNLOADED,
        META_LOADING,
        META_LOADED,
        BITMAP_LOADING,
        BITMAP_LOADED
    }

    /**
     * The full file name with its extension, also used as the key in the model's map.
     */
    private String sandboxName;
    private SandboxMetaData sandboxMetaData;
    private Bitmap bitmap;
    private LoadState loadState;

    public SandboxState(String sandboxName){
        this.sandboxName=sandboxName;
        this.loadState = LoadState.UNLOADED;
    }

    public String getSandboxName() {
        return sandboxName;
    }

    public SandboxMetaData getSandboxMetaData() {
        return sandboxMetaData;
    }

    public void setSandboxMetaData(SandboxMetaData sandboxMetaData) {
        this.sandboxMetaData = sandboxMetaData;
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
