/*
 * Shows a dialog with a portrait button and a landscape button; a click reports the choice to an
 * optional listener and then closes the dialog. Each click handler captures the listener field's
 * value when onViewCreated runs, so setOrientationChangeListener must be called before then; a
 * listener set later never reaches the existing buttons. onResume fixes the window width from a
 * dimension resource and lets the height wrap the content.
 */
package com.ixnenex.particlesandbox.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.views.FadeButton;

public class OrientationDialogFragment extends EngineDialogFragment {

    private OrientationChangeListener orientationChangeListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.orientation_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FadeButton fadeButtonPortrait = view.findViewById(R.id.buttonPortrait);
        FadeButton fadeButtonLandscape = view.findViewById(R.id.buttonLandscape);

        fadeButtonPortrait.setOnClickListener(getOnClickListener(orientationChangeListener, OrientationChangeListener.ORIENTATION_PORTRAIT, this));
        fadeButtonLandscape.setOnClickListener(getOnClickListener(orientationChangeListener, OrientationChangeListener.ORIENTATION_LANDSCAPE, this));
    }

    @Override
    public void onResume() {
        super.onResume();

        int widthInPixels = getResources().getDimensionPixelSize(R.dimen.base_dialog_width);

        getDialog().getWindow().setLayout(widthInPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOrientationChangeListener(OrientationChangeListener listener){
        this.orientationChangeListener = listener;
    }

    /**
     * The handler closes over the listener, the orientation code and the dialog. A null listener
     * only skips the callback, and the dialog is dismissed either way.
     */
    private View.OnClickListener getOnClickListener(final OrientationChangeListener listener, final int orientation, final DialogFragment dialogFragment) {
        return view -> {
            if(listener != null)
                listener.onOrientationChanged(orientation);

            dialogFragment.dismiss();
        };
    }

    /**
     * ORIENTATION_PORTRAIT (0) and ORIENTATION_LANDSCAPE (1) are the only values this dialog
     * passes to onOrientationChanged.
     */
    public interface OrientationChangeListener {
        public static final int ORIENTATION_PORTRAIT = 0;
        public static final int ORIENTATION_LANDSCAPE = 1;

        public void onOrientationChanged(int orientation);
    }
}
