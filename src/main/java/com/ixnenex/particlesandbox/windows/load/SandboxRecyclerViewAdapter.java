/*
 * Binds the load window's list of SandboxState objects to grid tiles. Each tile shows a spinning
 * gear until its state reaches BITMAP_LOADED, then shows the preview bitmap and reports taps back
 * through OnClickEvent. The list is the same object the load window edits, so the window's notify
 * calls after loading or deleting are what refresh the tiles.
 */
package com.ixnenex.particlesandbox.windows.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.views.SandboxViewer;

import java.util.List;

public class SandboxRecyclerViewAdapter extends RecyclerView.Adapter<SandboxRecyclerViewAdapter.MyTileHolder> {
    private Context context;
    /**
     * Stored by reference; the caller keeps adding and removing through the same list.
     */
    private List<SandboxState> sandboxStateList;

    public interface OnClickEvent {
        void onClick(SandboxState sandboxState);
    }

    private OnClickEvent onClickEvent;

    public SandboxRecyclerViewAdapter(Context context, List<SandboxState> sandboxStateList, OnClickEvent onClickEvent) {
        this.context = context;
        this.sandboxStateList = sandboxStateList;
        this.onClickEvent = onClickEvent;
    }

    @Override
    public MyTileHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // inflate the item Layout
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.content_sandbox_tile, viewGroup, false);
        return new MyTileHolder(view); // pass the view to View Holder
    }

    @Override
    public void onBindViewHolder(MyTileHolder viewHolder, int i) {
        SandboxState sandboxState = sandboxStateList.get(i);
        SandboxState.LoadState loadState = sandboxState.getLoadState();
        // Holders are recycled, so any gear animation left from an earlier position is stopped
        // before the tile is set up again.
        viewHolder.imageViewGear.clearAnimation();
        if (loadState == SandboxState.LoadState.BITMAP_LOADED){
            Bitmap bitmap = sandboxState.getBitmap();
            viewHolder.sandboxViewer.bufferSandboxData(bitmap);
            // The click listener is attached only once the bitmap exists, so loading tiles cannot
            // open the dialog.
            setOnClickListener(viewHolder.sandboxViewer, sandboxState);
            setTileState(viewHolder.imageViewGear, viewHolder.sandboxViewer, false);
        }else{
            startAnimation(sandboxState, viewHolder.imageViewGear, viewHolder.sandboxViewer);
        }
    }

    @Override
    public int getItemCount() {
        return sandboxStateList.size();
    }

    public List<SandboxState> getSandboxStateList() {
        return sandboxStateList;
    }

    /**
     * Shows the gear and hides the viewer, then starts the rotation with a linear interpolator so
     * it spins at constant speed.
     */
    private void startAnimation(SandboxState sandboxState, ImageView imageViewGear, SandboxViewer sandboxViewer){
        setTileState(imageViewGear, sandboxViewer, true);
        Animation rotation = AnimationUtils.loadAnimation(imageViewGear.getContext(), R.anim.gear_rotation);
        rotation.setInterpolator(new LinearInterpolator());
        imageViewGear.startAnimation(rotation);
    }

    /**
     * The gear and the viewer always get opposite visibility; INVISIBLE rather than GONE keeps
     * both in the layout, so the tile size does not change.
     */
    private void setTileState(ImageView imageViewGear, SandboxViewer sandboxViewer, boolean isLoading){
        imageViewGear.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        sandboxViewer.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    private void setOnClickListener(View view, SandboxState sandboxState){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickEvent !=null){
                    onClickEvent.onClick(sandboxState);
                }
            }
        });
    }

    public static class MyTileHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewGear;
        private SandboxViewer sandboxViewer;
        public MyTileHolder(View itemView) {
            super(itemView);
            imageViewGear = itemView.findViewById(R.id.imageViewGear);
            sandboxViewer = itemView.findViewById(R.id.sandboxViewer);
        }
    }

}
