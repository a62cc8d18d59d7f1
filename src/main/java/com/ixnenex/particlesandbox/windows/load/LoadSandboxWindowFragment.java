/*
 * Lists the saved sandbox files in the app's sandbox_data folder, shows them as a grid of tiles
 * and fills each tile in the background. For each sandbox it first reads the metadata and then
 * builds a preview bitmap from the stored framebuffer. A SandboxState per file carries the load
 * progress. The view model keeps the name list and the name-to-state map, and the grid adapter
 * shares the fragment's state list. Loading runs as a chain of AsyncTasks capped by a limit: each
 * finished task removes itself and launches the next, while pausing, destroying or deleting
 * cancels the chain and rolls back states.
 */
package com.ixnenex.particlesandbox.windows.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.SandboxLoaderManager;
import com.ixnenex.particlesandbox.SandboxMetaData;
import com.ixnenex.particlesandbox.dialogs.LoadSandboxCardDialogFragment;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;
import com.ixnenex.particlesandbox.viewmodels.LoadSandboxViewModel;
import com.ixnenex.particlesandbox.views.FadeButton;
import com.ixnenex.particlesandbox.windows.SandboxMenuWindowFragment;
import com.ixnenex.particlesandbox.windows.title.TitleWindowFragment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadSandboxWindowFragment extends SandboxMenuWindowFragment{

    private LoadSandboxViewModel model;
    /**
     * Holds the same SandboxState objects as the model's map, in the map's iteration order; the
     * adapter holds this very list, so removals here change the grid.
     */
    private List<SandboxState> sandboxStateList;
    private List<String> sandboxNameRenderList;
    /**
     * Tasks currently running; its size is compared against MAXIMUM_LOADING_THREADS to decide
     * whether another task may start.
     */
    private List<AsyncTask> taskThreadList;

    /**
     * With a limit of one, sandboxes load strictly one task at a time.
     */
    private static final int MAXIMUM_LOADING_THREADS = 1;
    /**
     * Indexes into a file name split on dots, e.g. "castle.sbx" gives "castle" at 0 and "sbx" at
     * 1.
     */
    private static final int FILE_INDEX_NAME = 0;
    private static final int FILE_INDEX_EXTENSION = 1;

    public LoadSandboxWindowFragment(){
        setLayoutId(R.layout.window_load_sandbox);
        setModelClass(LoadSandboxViewModel.class);
        setControllerClass(MainSandboxController.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = (LoadSandboxViewModel) getModel();

        // Names and states are built only when the model holds none yet, so a model that outlives
        // this fragment keeps its load progress instead of rescanning the folder.
        if(model.getSandboxNameList()==null){
            List<String> sandboxNameList = initSandboxNameList(getContext());
            model.setSandboxNameList(sandboxNameList);
        }

        if(model.getSandboxMetaDataMap()==null){
            Map<String, SandboxState> sandboxMetaDataMap = initSandboxMetaDataMap(model.getSandboxNameList());
            model.setSandboxMetaDataMap(sandboxMetaDataMap);
        }

        // Created fresh for each fragment, so tasks started by an earlier instance are not tracked
        // here.
        taskThreadList = Collections.synchronizedList(new ArrayList());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On cancel go back to title menu.
        FadeButton buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchWindows(new TitleWindowFragment());
            }
        });

        // Show the no files saved message only if no files are there.
        if(!model.getSandboxNameList().isEmpty()){
            TextView textViewNoSandboxes = view.findViewById(R.id.textViewNoSandboxes);
            textViewNoSandboxes.setVisibility(View.GONE);
        }

        // Instantiate data for gui.
        sandboxStateList = new ArrayList(model.getSandboxMetaDataMap().values());

        // The grid must be attached before loading starts, because finishing bitmap tasks look up
        // the recycler view's adapter to refresh tiles.
        addSandboxViewers(view);
        triggerSandboxLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause passes false, so finished bitmaps are kept and only in-flight work is rolled back;
        // onResume then restarts from where it stopped.
        interruptThreads(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        triggerSandboxLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy passes true, so even finished bitmaps drop back to META_LOADED and are rebuilt
        // by the next fragment that uses the same model.
        interruptThreads(true);
    }

    private List<String> initSandboxNameList(Context context){
        String[] sandboxNames = listSandboxes(context);
        List<String> sandboxNameList = new ArrayList<>(Arrays.asList(sandboxNames));
        // Returned as a synchronized wrapper; the loader iterates it and the delete path removes
        // from it.
        return Collections.synchronizedList(sandboxNameList);
    }

    private Map<String, SandboxState> initSandboxMetaDataMap(List<String> sandboxNameList) {
        Map<String, SandboxState> sandboxMetaDataMap = new HashMap<>();
        for(String sandboxFileName : sandboxNameList){
            // Every state starts UNLOADED, keyed by the full file name including its extension.
            sandboxMetaDataMap.put(sandboxFileName, new SandboxState(sandboxFileName));
        }
        return sandboxMetaDataMap;
    }

    private String[] listSandboxes(Context context){
        // The entries are bare file names such as "castle.sbx", not paths; the later split on "."
        // relies on that form.
        File file = new File(context.getFilesDir() + "/sandbox_data/");
        return file.list();
    }

    private void addSandboxViewers(View view) {
        // Get recycler view and initialize a grid layout manager with the configured tiles per row.
        RecyclerView recyclerViewSandboxTiles = view.findViewById(R.id.recyclerViewSandboxTiles);
        int tilesPerRow = getResources().getInteger(R.integer.sandbox_tiles_per_row);
        recyclerViewSandboxTiles.setLayoutManager(new GridLayoutManager(getContext(), tilesPerRow));

        // Set onClick behaviour
        SandboxRecyclerViewAdapter.OnClickEvent onLoadSandbox = new SandboxRecyclerViewAdapter.OnClickEvent() {
            @Override
            public void onClick(SandboxState sandboxState) {
                onLoadSandbox(sandboxState);
            }
        };

        // Pass data to the recycler view adapter.
        SandboxRecyclerViewAdapter adapter = new SandboxRecyclerViewAdapter(getActivity(), sandboxStateList, onLoadSandbox);
        recyclerViewSandboxTiles.setAdapter(adapter);
    }

    /**
     * The adapter attaches the click listener only to BITMAP_LOADED tiles, so the metadata and
     * bitmap read below are already set. Looking up the dialog tag makes repeated taps while the
     * dialog is showing do nothing.
     */
    private void onLoadSandbox(final SandboxState sandboxState){
        // Show the sandbox card dialog unless one is already open.
        final RecyclerView recyclerViewSandboxTiles = getView().findViewById(R.id.recyclerViewSandboxTiles);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment dialog = fragmentManager.findFragmentByTag("load_sandbox_dialog");
        if (dialog != null){
            return;
        }

        // Create delete action for the dialog.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        LoadSandboxCardDialogFragment loadSandboxCardDialog = new LoadSandboxCardDialogFragment();
        // Before the entry is removed, every running task is cancelled with a full reset so none
        // finishes against a removed state, and loading then restarts for the rest; every
        // remaining tile therefore rebuilds its bitmap.
        loadSandboxCardDialog.setOnDelete(new Runnable() {
            @Override
            public void run() {
                // Remove sandbox when delete is confirmed.
                interruptThreads(true);
                removeSandbox(sandboxState, recyclerViewSandboxTiles);
                triggerSandboxLoading();
            }
        });

        // Pass the sandbox meta data and bitmap to the dialog.
        SandboxMetaData sandboxMetaData = sandboxState.getSandboxMetaData();
        Bundle args = new Bundle();
        args.putString("sandbox_name", sandboxMetaData.getSandboxName());
        args.putString("sandbox_extension", sandboxMetaData.getSandboxExtension());
        args.putInt("sandbox_version", sandboxMetaData.getSandboxVersion());
        args.putInt("sandbox_width", sandboxMetaData.getSandboxWidth());
        args.putInt("sandbox_height", sandboxMetaData.getSandboxHeight());
        Bitmap bitmap = sandboxState.getBitmap();
        // The raw pixels travel as bytes: for ARGB_8888, getByteCount is width*height*4, so a
        // 100x50 preview gives a 20000-byte array, and array() returns the heap buffer's backing
        // array holding them.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        args.putByteArray("sandbox_bitmap", buffer.array());

        loadSandboxCardDialog.setArguments(args);
        // The dialog is added without a container so it shows as a dialog; this tag is what the
        // check above looks for.
        ft.add(loadSandboxCardDialog, "load_sandbox_dialog");
        ft.commit();
    }

    /**
     * Starts tasks until the running count reaches the limit. launchLoadingTask returns false
     * after adding a task, which grows the list and ends the loop, and true when nothing is left,
     * which breaks out. States already loading are skipped, so repeated calls never launch the
     * same work twice.
     */
    private void triggerSandboxLoading() {
        while (taskThreadList.size()<MAXIMUM_LOADING_THREADS){
            // Start tasks until the thread limit is reached or nothing is left to load.
            if(launchLoadingTask(taskThreadList)){break;}
        }
    }

    /**
     * Walks names in name-list order and launches one task for the first sandbox that needs work.
     * A sandbox at META_LOADED is picked before any later UNLOADED one, so each file gets its
     * metadata and then its bitmap before the next starts. For names [a, b] the order is a meta, a
     * bitmap, b meta, b bitmap, after which it returns true.
     */
    private boolean launchLoadingTask(List<AsyncTask> taskThreadList) {
        for (String sandboxName : model.getSandboxNameList()) {
            SandboxState sandboxState = model.getSandboxMetaDataMap().get(sandboxName);
            SandboxState.LoadState loadState = sandboxState.getLoadState();
            if(loadState ==SandboxState.LoadState.UNLOADED){
                taskThreadList.add(launchLoadMetaDataTask(sandboxState));
                return false;
            }
            // Anticipate the need for the bitmap data for the grid view.
            if(loadState == SandboxState.LoadState.META_LOADED){
                taskThreadList.add(launchLoadBitmapDataTask(sandboxState));
                return false;
            }
        }
        return true;
    }

    /**
     * Cancelled AsyncTasks skip onPostExecute, so finishTask never runs for them; the list is
     * cleared here instead. In-flight states step back one stage (META_LOADING to UNLOADED,
     * BITMAP_LOADING to META_LOADED) so the next trigger restarts them. With resetInsteadOfPause,
     * BITMAP_LOADED entries are also sent back to META_LOADED.
     */
    private void interruptThreads(Boolean resetInsteadOfPause) {
        for(AsyncTask task : taskThreadList){
            task.cancel(true);
        }
        taskThreadList.clear();

        for(SandboxState sandboxState : model.getSandboxMetaDataMap().values()){
            SandboxState.LoadState loadState = sandboxState.getLoadState();
            if(loadState == SandboxState.LoadState.META_LOADING){
                sandboxState.setLoadState(SandboxState.LoadState.UNLOADED);
            }
            if(loadState == SandboxState.LoadState.BITMAP_LOADING){
                sandboxState.setLoadState(SandboxState.LoadState.META_LOADED);
            }
            if(resetInsteadOfPause && loadState == SandboxState.LoadState.BITMAP_LOADED){
                sandboxState.setLoadState(SandboxState.LoadState.META_LOADED);
            }
        }
    }

    private AsyncTask launchLoadMetaDataTask(SandboxState sandboxState){
        LoadSandboxMetaTask task = new LoadSandboxMetaTask(sandboxState);
        // The full file name is the task's only argument; execute runs onPreExecute on this
        // thread, so the state is already marked as loading when this returns.
        task.execute(sandboxState.getSandboxName());
        return task;
    }

    private AsyncTask launchLoadBitmapDataTask(SandboxState sandboxState){
        LoadSandboxBitmapTask task = new LoadSandboxBitmapTask(sandboxState);
        task.execute(sandboxState.getSandboxName());
        return task;
    }

    /**
     * Runs on the background thread. The stored frame is read as four bytes per pixel in r, g, b,
     * a order, and Color packs each group into one ARGB int, so 16 bytes become 4 pixels.
     * createBitmap expects width*height ints, which means a byte array of width*height*4.
     */
    private Bitmap getSandboxBitmap(String sandboxName, String sandboxExtension) {
        SandboxLoaderManager sandboxLoaderManager = ((MainSandboxController) getController()).getSandboxLoaderManager();
        int width = sandboxLoaderManager.getSandboxWidth(sandboxName, sandboxExtension);
        int height = sandboxLoaderManager.getSandboxHeight(sandboxName, sandboxExtension);
        byte[] framebufferData = sandboxLoaderManager.getFramebufferData(sandboxName, sandboxExtension);

        int[] argb = new int[framebufferData.length/4];
        for(int i=0;i<framebufferData.length;i+=4){
            byte r = framebufferData[i+0];
            byte g = framebufferData[i+1];
            byte b = framebufferData[i+2];
            byte a = framebufferData[i+3];
            argb[i/4] = (new Color(r, g, b, a)).asARGB();
        }

        // data into bitmap
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    // Returns the part of a "name.extension" file name at the given index.
    private String getFileData(String fileName, int index){
        // split takes a regular expression, so the dot is escaped to split on a literal ".".
        String[] split = fileName.split("\\.");
        return split[index];
    }

    /**
     * The index is taken before removal so that notifyItemRemoved reports the tile's old position.
     * The entry is then dropped from the model's name list and map, so the loader never picks it
     * again.
     */
    private void removeSandbox(SandboxState sandboxState, RecyclerView recyclerViewSandboxTiles) {
        // Get recycler view adapter
        SandboxRecyclerViewAdapter adapter = (SandboxRecyclerViewAdapter) recyclerViewSandboxTiles.getAdapter();

        // Remove view from recycler view
        List<SandboxState> sandboxStateList = adapter.getSandboxStateList();
        int indexOfRemove = sandboxStateList.indexOf(sandboxState);
        sandboxStateList.remove(sandboxState);
        adapter.notifyItemRemoved(indexOfRemove);

        // Remove sandboxName from session data
        String sandboxName = sandboxState.getSandboxName();
        model.getSandboxNameList().remove(sandboxName);

        // Remove sandboxView from session data
        model.getSandboxMetaDataMap().remove(sandboxName);
    }

    /**
     * Runs on the background thread. Splits a name such as "castle.sbx" into name and extension,
     * asks the loader manager for version, width and height, and stores the bare name without its
     * extension.
     */
    private SandboxMetaData loadSandboxMetaData(String sandboxName) {
        SandboxLoaderManager sandboxLoaderManager = ((MainSandboxController) getController()).getSandboxLoaderManager();
        String fileName = getFileData(sandboxName, FILE_INDEX_NAME);
        String fileExtension = getFileData(sandboxName, FILE_INDEX_EXTENSION);
        int version = sandboxLoaderManager.getSandboxFileVersion(fileName, fileExtension);
        int width = sandboxLoaderManager.getSandboxWidth(fileName, fileExtension);
        int height = sandboxLoaderManager.getSandboxHeight(fileName, fileExtension);

        SandboxMetaData sandboxMetaData = new SandboxMetaData();
        sandboxMetaData.setSandboxName(fileName);
        sandboxMetaData.setSandboxExtension(fileExtension);
        sandboxMetaData.setSandboxVersion(version);
        sandboxMetaData.setSandboxWidth(width);
        sandboxMetaData.setSandboxHeight(height);
        return sandboxMetaData;
    }

    private Bitmap loadSandboxBitmapData(String sandboxName){
        String fileName = getFileData(sandboxName, FILE_INDEX_NAME);
        String fileExtension = getFileData(sandboxName, FILE_INDEX_EXTENSION);

        return getSandboxBitmap(fileName, fileExtension);
    }

    // Finalise task by swapping and starting another task
    private void finishTask(AsyncTask asyncTask, SandboxState sandboxState, boolean updateRenderTiles) {
        // Remove task thread
        taskThreadList.remove(asyncTask);
        // Called from onPostExecute on the UI thread. Removing one task and then starting at most
        // one more keeps the running count within the limit. The chain goes on until
        // launchLoadingTask finds nothing, and then the list just shrinks.
        launchLoadingTask(taskThreadList);

        // Update the recycler view, this is only needed to see when bitmaps are loaded.
        if(updateRenderTiles){
            // Only bitmap tasks pass true; the position comes from sandboxStateList, which is the
            // adapter's own list.
            RecyclerView recyclerViewSandboxTiles = getView().findViewById(R.id.recyclerViewSandboxTiles);
            SandboxRecyclerViewAdapter recyclerViewSandboxTilesAdapter = (SandboxRecyclerViewAdapter) recyclerViewSandboxTiles.getAdapter();

            // Get recycler view adapter and switch out images.
            recyclerViewSandboxTilesAdapter.notifyItemChanged(sandboxStateList.indexOf(sandboxState));
        }
    }

    /**
     * Reads metadata off the UI thread and moves one state from UNLOADED through META_LOADING to
     * META_LOADED.
     */
    private class LoadSandboxMetaTask extends AsyncTask<String, Integer, SandboxMetaData> {

        private SandboxState sandboxState;

        public LoadSandboxMetaTask(SandboxState sandboxState){
            this.sandboxState = sandboxState;
        }

        @Override
        protected void onPreExecute() {
            sandboxState.setLoadState(SandboxState.LoadState.META_LOADING);
        }

        @Override
        protected SandboxMetaData doInBackground(String... args) {
            String sandboxName = args[0];
            return loadSandboxMetaData(sandboxName);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(SandboxMetaData sandboxMetaData) {
            sandboxState.setSandboxMetaData(sandboxMetaData);
            sandboxState.setLoadState(SandboxState.LoadState.META_LOADED);

            // Finalise task
            finishTask(this, sandboxState, false);
        }

        public SandboxState getSandboxState() {
            return sandboxState;
        }
    }

    /**
     * Moves a state from META_LOADED through BITMAP_LOADING to BITMAP_LOADED; the finished bitmap
     * triggers a tile refresh that swaps the gear for the preview.
     */
    private class LoadSandboxBitmapTask extends AsyncTask<String, Integer, Bitmap> {

        private SandboxState sandboxState;

        public LoadSandboxBitmapTask(SandboxState sandboxState){this.sandboxState = sandboxState;}

        @Override
        protected void onPreExecute() {
            sandboxState.setLoadState(SandboxState.LoadState.BITMAP_LOADING);
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            String sandboxName = args[0];
            return loadSandboxBitmapData(sandboxName);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            sandboxState.setBitmap(bitmap);
            sandboxState.setLoadState(SandboxState.LoadState.BITMAP_LOADED);

            // Finalise task
            finishTask(this, sandboxState, true);

        }

        public SandboxState getSandboxState() {
            return sandboxState;
        }
    }

    @Override
    public void onPostSessionStart() {
    }
}
