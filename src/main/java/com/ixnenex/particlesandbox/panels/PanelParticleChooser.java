package com.ixnenex.particlesandbox.panels;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnenex.particlesandbox.NativeMethods;
import com.ixnenex.particlesandbox.PanelManager;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.views.ParticleDisplayCircle;
import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A large panel in layer 2 that lists selectable particles in a grid and sets the controller's
 * selected particle on tap.
 */
public class PanelParticleChooser extends Panel
{
    // list of all data corresponding to each ParticleTileView item on screen
    private List<Integer> selectableParticleList;
    /**
     * These lists run parallel to selectableParticleList: position i in each describes the same
     * tile.
     */
    private List<String> particleNameList;
    private List<Color> particleColorList;
    private ParticleTileViewAdapter particleTileViewAdapter;

    /**
     * Survives view destruction. Tiles handed back in onDestroyView are reused by the next adapter
     * before any new tile is inflated.
     */
    private List<View> particleTileCacheList;


    public PanelParticleChooser()
    {
        this.layerId = 2;
        this.largePanel = true;

        this.selectableParticleList = null;
        this.particleNameList = null;
        this.particleColorList = null;
        this.particleTileViewAdapter = null;

        this.particleTileCacheList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.content_particle_chooser, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ControllerWindowFragment windowFragment = ((ControllerWindowFragment) ((EngineActivity) getActivity()).getWindowFragment());
        MainSandboxController controller = (MainSandboxController) windowFragment.getController();

        // Order matters: the name and colour lists iterate selectableParticleList, and the adapter
        // needs all three lists.
        setSelectedParticleData(controller, view);
        initSelectableParticleList(controller);
        initParticleNameList(controller);
        initParticleColorList(controller);
        initParticleTiles(controller, view);
    }

    /**
     * Loading is stopped first so the adapter's tile list no longer grows while it is taken over.
     */
    @Override
    public void onDestroyView()
    {
        // stop the recycleradapter from continuing to load so that cache list can be collected after stopLoading() finishes
        particleTileViewAdapter.stopLoading();

        // collect all currently cached particle tiles after loading finishes
        particleTileCacheList = particleTileViewAdapter.currentParticleTileCacheList;

        // detach cached particle tiles from their parent so they can be reused
        for (View particleTile : particleTileCacheList)
        {
            // A View that still has a parent cannot be added to another, so each tile is detached
            // from its old RecyclerView.
            if (particleTile.getParent() != null)
            {
                ((ViewGroup) particleTile.getParent()).removeView(particleTile);
            }
        }

        super.onDestroyView();
    }

    /**
     * Sets the displayed name and color of the currently selected particle.
     */
    private void setSelectedParticleData(MainSandboxController controller, View view)
    {
        NativeMethods nativeMethods = controller.getNativeMethods();
        int particleIndex = controller.getSelectedParticleIndex();

        String particleName = controller.getParticleNameManager().getParticleName(getActivity(), particleIndex);
        TextView textViewParticleName = view.findViewById(R.id.textViewParticleName);
        textViewParticleName.setText(particleName);

        int r = nativeMethods.getParticleColorRed(particleIndex);
        int g = nativeMethods.getParticleColorGreen(particleIndex);
        int b = nativeMethods.getParticleColorBlue(particleIndex);
        Color color = new Color(r, g, b);
        ConstraintLayout constraintLayoutParticleName = view.findViewById(R.id.constraintLayoutParticleName);
        GradientDrawable background = ((GradientDrawable) constraintLayoutParticleName.getBackground());
        background.setColor(color.asARGB());
    }

    /**
     * Initialize the list of selectable particles as ints.
     */
    private void initSelectableParticleList(MainSandboxController controller)
    {
        // The list holds native particle indices, not positions. If particle 1 is not selectable,
        // the list is [0, 2, 3, ...] and position 1 refers to particle 2.
        int particleCount = controller.getNativeMethods().getParticleCount();
        this.selectableParticleList = new ArrayList<>();
        for (int i = 0; i < particleCount; i++)
        {
            if (controller.getNativeMethods().getParticleSelectable(i))
            {
                selectableParticleList.add(i);
            }
        }
    }

    private void initParticleNameList(MainSandboxController controller)
    {
        this.particleNameList = new ArrayList<>();
        for (int i = 0; i < selectableParticleList.size(); i++)
        {
            int particleIndex = selectableParticleList.get(i);
            String particleName = controller.getParticleNameManager().getParticleName(getActivity(), particleIndex);
            particleNameList.add(particleName);
        }
    }

    private void initParticleColorList(MainSandboxController controller)
    {
        this.particleColorList = new ArrayList<>();
        for (int i = 0; i < selectableParticleList.size(); i++)
        {
            int particleIndex = selectableParticleList.get(i);
            // Dividing by 255.0f scales a channel to 0.0–1.0; for example, 51 becomes 0.2f and 255
            // becomes 1.0f.
            float r = controller.getNativeMethods().getParticleColorRed(particleIndex) / 255.0f;
            float g = controller.getNativeMethods().getParticleColorGreen(particleIndex) / 255.0f;
            float b = controller.getNativeMethods().getParticleColorBlue(particleIndex) / 255.0f;
            Color color = new Color(r, g, b);
            particleColorList.add(color);
        }
    }

    private void initParticleTiles(final MainSandboxController controller, final View fragmentView)
    {
        RecyclerView recyclerViewParticleTiles = fragmentView.findViewById(R.id.recyclerViewParticleTiles);
        int particlesPerRow = getResources().getInteger(R.integer.particle_tiles_per_row);
        recyclerViewParticleTiles.setLayoutManager(new GridLayoutManager(getContext(), particlesPerRow));

        OnClickEvent onClickEvent = new OnClickEvent()
        {
            @Override
            public void onClick(int index)
            {
                // save selected index
                controller.setSelectedParticleIndex(index);

                // reset the place index
                controller.setPlaceIndex(MainSandboxController.PLACING_PARTICLES);

                // read the preference for closing the selection Panel on particle selection - default is true
                boolean shouldCloseMenuOnParticleSelect = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("hide_on_particle_select", true);
                if (shouldCloseMenuOnParticleSelect)
                {
                    // close the Panel
                    PanelManager.removePanel(((EngineActivity) getActivity()), 1);
                }
                else
                {
                    // refresh the name and color of the new selected particle in the Panel
                    setSelectedParticleData(controller, fragmentView);
                    // Otherwise the panel stays open, and only the name area is redrawn for the
                    // new particle.
                    fragmentView.findViewById(R.id.constraintLayoutParticleName).invalidate();
                }
            }
        };

        particleTileViewAdapter = new ParticleTileViewAdapter(getActivity(), particleNameList, particleColorList, selectableParticleList, onClickEvent);
        recyclerViewParticleTiles.setAdapter(particleTileViewAdapter);
        // At least one selectable particle is needed, because the first load task reads
        // particleIndices.get(0), which throws on an empty list.
        particleTileViewAdapter.startLoading();
    }

    /**
     * Holds the views of a single particle tile created in ParticleTileViewAdapter.onCreateViewHolder().
     */
    private static class ParticleHolder extends RecyclerView.ViewHolder
    {
        private ParticleDisplayCircle particleDisplayCircle;
        private TextView textViewParticleName;

        public ParticleHolder(View itemView)
        {
            super(itemView);

            particleDisplayCircle = itemView.findViewById(R.id.particleDisplayCircle);
            textViewParticleName = itemView.findViewById(R.id.textViewParticleName);
        }
    }

    /**
     * Constructor accepts an instance of OnClickEvent which will be invoked with the particle index upon clicking a tile.
     * Handles loading of tile Views, reusing cached ones where available.
     */
    private class ParticleTileViewAdapter extends RecyclerView.Adapter<ParticleHolder>
    {
        private Context context;
        private List<String> particleNames;
        private List<Color> particleTileColorList;
        private List<Integer> particleIndices;
        private OnClickEvent onClickEvent;
        /**
         * When false, no executor is created, load tasks run on the calling thread, and
         * stopLoading skips the shutdown.
         */
        private boolean dynamicLoading;

        // list holding data currently being shown on the recycler view
        private List<Integer> loadedParticleIndices;

        // tile views created or reused by this adapter, collected when the panel view is destroyed
        private List<View> currentParticleTileCacheList;

        // boolean determining whether or not this is loading
        @SuppressWarnings("CanBeFinal")
        private boolean isLoading;

        // single thread executor that loads particle tiles in the order of particleIndices
        @SuppressWarnings("CanBeFinal")
        private ExecutorService executorService;

        public ParticleTileViewAdapter(Context context, List<String> particleNames, List<Color> particleColors, List<Integer> particleIndices, OnClickEvent onClickEvent)
        {
            this.context = context;
            this.particleNames = particleNames;
            this.particleTileColorList = particleColors;
            this.particleIndices = particleIndices;
            this.onClickEvent = onClickEvent;
            this.dynamicLoading = false;
            this.loadedParticleIndices = new ArrayList<>();
            this.currentParticleTileCacheList = new ArrayList<>();
            this.isLoading = false;
            this.executorService = null;
        }

        @Override
        public ParticleHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;
            // Cached tiles are reused oldest first. Every tile created or reused is recorded so
            // that onDestroyView can pass it to the next adapter.
            if (particleTileCacheList.isEmpty())
            {
                view = getLayoutInflater().inflate(R.layout.content_particle_tile, parent, false);
            }
            else
            {
                view = particleTileCacheList.get(0);
                particleTileCacheList.remove(0);
            }
            currentParticleTileCacheList.add(view);
            return new ParticleHolder(view);
        }

        @Override
        public void onBindViewHolder(ParticleHolder holder, final int position)
        {
            // bind the particle name and color to the tile
            String name = particleNameList.get(position);
            holder.textViewParticleName.setText(name);

            Color color = particleColorList.get(position);
            holder.particleDisplayCircle.setParticleColor(color);

            final int selectedParticleIndex = particleIndices.get(position);

            // pass the particle index to the click handler when the tile is clicked
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onClickEvent.onClick(selectedParticleIndex);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Counts only the tiles loaded so far. It grows by one per load task, so RecyclerView
            // never binds a position that is not yet loaded.
            return loadedParticleIndices.size();
        }

        public List<String> getParticleNames()
        {
            return particleNames;
        }

        public List<Color> getParticleColors()
        {
            return particleTileColorList;
        }

        public List<Integer> getParticleIndices()
        {
            return particleIndices;
        }

        public void startLoading()
        {
            isLoading = true;
            if (dynamicLoading)
            {
                executorService = Executors.newSingleThreadExecutor();
            }
            spawnLoadTask(0);
        }

        public void stopLoading()
        {
            isLoading = false;
            if (dynamicLoading)
            {
                // shutdownNow interrupts the running load. The wait is capped at Integer.MAX_VALUE
                // ms, about 24.8 days, so in practice it blocks until the executor ends.
                executorService.shutdownNow();
                try
                {
                    executorService.awaitTermination(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Spawn a task to load the tile at the given position, continuing with the next one while isLoading is true.
         */
        private void spawnLoadTask(final int position)
        {
            // load each particle tile one at a time
            Runnable loadedItemLoadRunnable = ()->
            {
                // stop if the fragment is no longer attached to an activity
                if (getActivity() == null)
                {
                    return;
                }
                // The list change and notifyItemInserted run on the UI thread, as RecyclerView
                // requires for adapter changes.
                getActivity().runOnUiThread(()->
                {
                    final int particleIndex = particleIndices.get(position);

                    // add item and notify a new item was inserted so that they are appended to the end of the list
                    loadedParticleIndices.add(particleIndex);
                    // Loads go in order from 0, so the list size before the add equals position.
                    // For example, with 2 tiles loaded, position 2 becomes the third item.
                    notifyItemInserted(position);

                    // load the next particle after this one finishes
                    int newPosition = position + 1;
                    // Clearing isLoading breaks the chain. The last item calls stopLoading, so
                    // isLoading is false once everything is loaded.
                    if (isLoading)
                    {
                        if (newPosition >= particleIndices.size())
                        {
                            stopLoading();
                        }
                        else
                        {
                            spawnLoadTask(newPosition);
                        }
                    }
                });
            };

            if (dynamicLoading)
            {
                executorService.execute(loadedItemLoadRunnable);
            }
            else
            {
                // Called from the UI thread, runOnUiThread executes at once. Each load therefore
                // starts the next within the same call, nesting one level per particle, and every
                // tile is loaded before startLoading returns.
                loadedItemLoadRunnable.run();
            }
        }
    }

    private interface OnClickEvent
    {
        void onClick(int index);
    }
}
