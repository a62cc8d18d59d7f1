/*
 * Manages up to three stacked UI panel layers, each held in its own container and found by the
 * tags "layer_1" to "layer_3". A panel reports its layer id, which picks both its container and
 * its tag. Adding or removing on one layer first removes that layer and every layer above it.
 * Panels opened under a name are kept in a static LRU cache of 20 entries so the same instance is
 * reused, and the cache is cleared on pause and destroy.
 */
package com.ixnenex.particlesandbox;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.panels.Panel;
import com.ixnenex.particlesandbox.util.ClassHelper;
import com.ixnenex.particlesandbox.windows.GameWindowFragment;

import java.util.ArrayList;
import java.util.List;

public class PanelManager {

    public static final String FIRST_LAYER_TAG = "layer_1";
    public static final String SECOND_LAYER_TAG = "layer_2";
    public static final String THIRD_LAYER_TAG = "layer_3";

    private static final int TRANSITION_OPEN = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
    /**
     * Removals are committed with TRANSIT_NONE, so closing panels uses no transition animation,
     * while opening uses TRANSIT_FRAGMENT_OPEN.
     */
    private static final int TRANSITION_CLOSE = FragmentTransaction.TRANSIT_NONE;

    private static final int PANEL_CONTAINER_1 = R.id.panelContainer1;
    private static final int PANEL_CONTAINER_2 = R.id.panelContainer2;
    private static final int PANEL_CONTAINER_3 = R.id.panelContainer3;

    /**
     * LruCache counts each entry as size 1 by default, so it holds at most 20 named panels and
     * evicts the least recently used one beyond that.
     */
    private static final LruCache<String, Fragment> fragmentLruCache = new LruCache<>(20);

    /**
     * Culls the panel's layer and the layers above it, then places the panel with commitNow so it
     * is attached before the method returns. The layer id must be 1, 2 or 3: it indexes the
     * container array at layerId - 1, so any other value throws ArrayIndexOutOfBoundsException.
     */
    public static void addPanel(EngineActivity engineActivity, Panel panel) {
        removePanel(engineActivity, panel);
        // panel is destroyed and recreated
        int panelContainer = new int[]{PANEL_CONTAINER_1, PANEL_CONTAINER_2, PANEL_CONTAINER_3}[panel.getLayerId() - 1];
        setContainerParams(engineActivity, panel, panelContainer);
        FragmentManager fragmentManager = engineActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(panelContainer, panel, getLayerTag(panel.getLayerId()));
        fragmentTransaction.setTransition(TRANSITION_OPEN);
        fragmentTransaction.commitNow();
    }

    /**
     * Only layer 2 containers are resized. In portrait the weight runs along the height, and in
     * landscape along the width. A large panel gets size 0 on that axis with weight 1, so it fills
     * the space left over. A small panel wraps its content with weight 0. The other axis is always
     * MATCH_PARENT.
     */
    private static void setContainerParams(EngineActivity engineActivity, Panel panel, int panelContainer) {
        if (panel.getLayerId() == 2) {
            View container = engineActivity.getWindowFragment().getView().findViewById(panelContainer);
            int orientation = engineActivity.getResources().getConfiguration().orientation;
            if (panel.isLargePanel()) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(orientation == Configuration.ORIENTATION_PORTRAIT ? LinearLayout.LayoutParams.MATCH_PARENT : 0,
                        orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : LinearLayout.LayoutParams.MATCH_PARENT, 1);
                container.setLayoutParams(layoutParams);
            } else { //small panel
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(orientation == Configuration.ORIENTATION_PORTRAIT ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
                        orientation == Configuration.ORIENTATION_PORTRAIT ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, 0);
                container.setLayoutParams(layoutParams);
            }
        }
    }

    public static void togglePanel(EngineActivity engineActivity, Class panelClass) {
        togglePanel(engineActivity, panelClass, null, null);
    }

    public static void togglePanel(EngineActivity engineActivity, Class panelClass, Bundle arguments) {
        togglePanel(engineActivity, panelClass, null, arguments);
    }

    public static void togglePanel(EngineActivity engineActivity, Class panelClass, String name) {
        togglePanel(engineActivity, panelClass, name, null);
    }

    /**
     * With no name, a fresh panel is made each call. With a name, the cached instance is reused or
     * created and cached. If the panel's layer already shows a panel of the same class, that layer
     * and the layers above it are closed. Otherwise the arguments are set and the panel replaces
     * whatever is on its layer. For example, toggling the same class twice opens and then closes
     * it.
     */
    public static void togglePanel(EngineActivity engineActivity, Class panelClass, String name, Bundle arguments) {
        FragmentManager fragmentManager = engineActivity.getSupportFragmentManager();
        Panel panel;
        if (name == null) {
            panel = (Panel) ClassHelper.getInstance(panelClass);
        } else {
            Fragment fragment = getFragmentLruCache().get(name);
            if (fragment != null) {
                panel = (Panel) fragment;
            } else {
                panel = (Panel) ClassHelper.getInstance(panelClass);
                getFragmentLruCache().put(name, panel);
            }
        }

        Panel existingPanel = (Panel) fragmentManager.findFragmentByTag(getLayerTag(panel.getLayerId()));
        //If panel is the same toggle off
        if (existingPanel == null || existingPanel.getClass() != panel.getClass()) {
            panel.setArguments(arguments);
            addPanel(engineActivity, panel);
        } else {
            removePanel(engineActivity, panel);
        }
    }

    /**
     * Returns null when nothing is on that layer. A layer id outside 1 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Panel getPanel(EngineActivity engineActivity, int layerId) {
        String[] layerNames = {FIRST_LAYER_TAG, SECOND_LAYER_TAG, THIRD_LAYER_TAG};
        FragmentManager fragmentManager = engineActivity.getSupportFragmentManager();
        return (Panel) fragmentManager.findFragmentByTag(layerNames[layerId - 1]);
    }

    public static void removePanel(EngineActivity engineActivity, Panel panel) {
        removePanel(engineActivity, panel.getLayerId());
    }

    /**
     * Removing layer 1 closes every panel, so the menu toggle button on the game window is shown
     * again. That view lookup casts the window fragment to GameWindowFragment.
     */
    public static void removePanel(EngineActivity engineActivity, int layerId) {
        FragmentManager fragmentManager = engineActivity.getSupportFragmentManager();
        cullPanels(layerId, fragmentManager);

        if (layerId == 1) {
            ((GameWindowFragment) engineActivity.getWindowFragment()).getView().findViewById(R.id.buttonMenuToggle).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a panel on the layer whose view has a linearLayoutButtons child. A MULTIPLY filter
     * with white leaves each icon's own colors unchanged, which clears any tint that marks an icon
     * as selected. Children without an action icon are skipped.
     */
    public static void deselectIcons(EngineActivity engineActivity, int layerId) {
        Panel panel = getPanel(engineActivity, layerId);

        ViewGroup panelView = (ViewGroup) panel.getView();
        LinearLayout linearLayoutButtons = panelView.findViewById(R.id.linearLayoutButtons);
        for (int i = 0; i < linearLayoutButtons.getChildCount(); i++) {
            ImageView imageViewActionIcon = linearLayoutButtons.getChildAt(i).findViewById(R.id.imageViewActionIcon);
            if (imageViewActionIcon != null) {
                imageViewActionIcon.setColorFilter(ContextCompat.getColor(engineActivity, R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    public static void onResume(EngineActivity engineActivity) {
    }

    public static void onPause(EngineActivity engineActivity) {
        // always evict cache on pause
        getFragmentLruCache().evictAll();
    }

    /**
     * The removals are committed, not executed at once: this runs while the window is being
     * replaced, when the FragmentManager is already executing transactions. They allow state loss
     * because the state may already be saved by now.
     */
    public static void onDestroy(EngineActivity engineActivity) {
        String[] layerIds = {FIRST_LAYER_TAG, SECOND_LAYER_TAG, THIRD_LAYER_TAG};
        FragmentManager fragmentManager = engineActivity.getSupportFragmentManager();
        for(String layerId : layerIds) {
            Panel layer = (Panel) fragmentManager.findFragmentByTag(layerId);
            if(layer != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(layer);
                transaction.commitAllowingStateLoss();
            }
        }
        getFragmentLruCache().evictAll();
    }

    /**
     * Collects the panels present on layers 1 to 3 in that order, skipping empty layers.
     */
    private static List<Panel> getPanels(EngineActivity engineActivity) {
        List<Panel> panelList = new ArrayList<>();
        FragmentManager fragmentManager = engineActivity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(FIRST_LAYER_TAG) != null) panelList.add((Panel) fragmentManager.findFragmentByTag(FIRST_LAYER_TAG));
        if (fragmentManager.findFragmentByTag(SECOND_LAYER_TAG) != null) panelList.add((Panel) fragmentManager.findFragmentByTag(SECOND_LAYER_TAG));
        if (fragmentManager.findFragmentByTag(THIRD_LAYER_TAG) != null) panelList.add((Panel) fragmentManager.findFragmentByTag(THIRD_LAYER_TAG));
        return panelList;
    }

    /**
     * Returns the panel on the layer just below the given one.
     */
    private Panel getPreviousPanel(EngineActivity engineActivity, int layerId) {
        if(layerId == 1) return null; //there is not previous panel for the first layer
        FragmentManager fragmentManager = engineActivity.getSupportFragmentManager();
        int previousLayerId = layerId - 1;
        return (Panel) fragmentManager.findFragmentByTag(getLayerTag(previousLayerId));
    }

    // removes the panel on the given layer and all layers above it
    private static void cullPanels(int layerId, FragmentManager fragmentManager) {
        String[] layerTagList = {FIRST_LAYER_TAG, SECOND_LAYER_TAG, THIRD_LAYER_TAG};
        Panel fragmentToBeCulled;
        // The loop runs from index layerId - 1 to index 2. For example, layerId 2 removes layer_2
        // and then layer_3, and layerId 1 clears all three. Each removal uses commitNow, so the
        // panels are gone before the caller adds a new one.
        for(int i = layerId - 1; i < 3; i++) {
            fragmentToBeCulled = (Panel) fragmentManager.findFragmentByTag(layerTagList[i]);
            if(fragmentToBeCulled != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(TRANSITION_CLOSE);
                fragmentTransaction.remove(fragmentToBeCulled);
                fragmentTransaction.commitNow();
            }
        }
    }

    public static LruCache<String, Fragment> getFragmentLruCache() {
        return fragmentLruCache;
    }

    /**
     * Returns null for any id outside 1 to 3.
     */
    private static String getLayerTag(int layerId) {
        switch (layerId) {
            case 1: return FIRST_LAYER_TAG;
            case 2: return SECOND_LAYER_TAG;
            case 3: return THIRD_LAYER_TAG;
        }

        return null;
    }

    private static void sortItems(final EngineActivity engineActivity, boolean ascending) {
    }

}
