package com.ixnenex.particlesandbox.dialogs;

import androidx.fragment.app.DialogFragment;

import com.ixnenex.particlesandbox.engine.activities.EngineActivity;

/**
 * A dialog shown over an engine activity.
 */
public abstract class EngineDialogFragment extends DialogFragment {

    public EngineActivity getEngineActivity() {
        return (EngineActivity) getActivity();
    }
}
