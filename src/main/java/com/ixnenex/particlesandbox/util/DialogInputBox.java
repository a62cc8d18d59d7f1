package com.ixnenex.particlesandbox.util;

import android.content.DialogInterface;
import android.os.Build;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixnenex.particlesandbox.engine.HiveCore;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;

/**
 * A one-field text prompt whose accept and cancel listeners run on the engine surface view's event
 * queue, not on the UI thread.
 */
public class DialogInputBox {

    //constants

    public static final int CHARACTER_LIMIT = 32;

    //properties

    private AlertDialog dialog;

    // Set once a button or hide() has queued its listener, so the dismissal that follows queues
    // no second one.
    private boolean answered;

    private String acceptText = "Accept", cancelText = "Cancel";

    //listeners

    private InputListener onAccept, onCancel;

    //setters

    public void setOnAccept(InputListener onAccept) {
        this.onAccept = onAccept;
    }

    public void setOnCancel(InputListener onCancel) {
        this.onCancel = onCancel;
    }

    public String getAcceptText() {
        return acceptText;
    }

    public void setAcceptText(String acceptText) {
        this.acceptText = acceptText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * Shows the dialog on the given activity.
     * The listeners are run on the engine surface view's thread.
     */

    public void show(final EngineActivity engineActivity, final String message, final String defaultText) {
        // The dialog is built and shown on the UI thread, so show() may be called from any thread.
        engineActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(engineActivity);
                answered = false;

                dialog.setMessage(message);
                // Back presses and outside touches do not close it; only the buttons or hide() do.
                dialog.setCancelable(false);

                final EditText input = new EditText(engineActivity);
                input.setText(defaultText);
                // The filter is set after the default text, so it caps later edits at
                // CHARACTER_LIMIT characters only.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CHARACTER_LIMIT)});
                dialog.setView(input);

                dialog.setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered = true;
                        if (onAccept != null) {
                            engineActivity.getEngineSurfaceView().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    // The text is read when the queued task runs, not when the
                                    // button is pressed.
                                    onAccept.run(input.getText().toString());
                                }
                            });
                        }
                    }
                });

                dialog.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered = true;
                        if (onCancel != null) {
                            engineActivity.getEngineSurfaceView().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    onCancel.run(input.getText().toString());
                                }
                            });
                        }
                    }
                });

                // Buttons and hide() dismiss the dialog as well, but they have queued their own
                // listener already, so onCancel is queued here only for another dismissal.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (onCancel != null && !answered) {
                                engineActivity.getEngineSurfaceView().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        onCancel.run(input.getText().toString());
                                    }
                                });
                            }
                        }
                    });
                }

                // Stays null until this UI task has run.
                DialogInputBox.this.dialog = dialog.show();
            }
        });
    }

    /**
     * Hides the dialog if currently shown
     */

    public void hide() {
        // Cancels with an empty string instead of the field's text.
        answered = true;
        if (onCancel != null) {
            HiveCore.getCore().getEngineSurfaceView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    onCancel.run("");
                }
            });
        }

        // Null until the UI task of show() has run, and then nothing is shown to dismiss.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Returns a boolean at to whether the dialog is showing at the moment
     */

    public boolean isShowing() {
        // False until the UI thread has created and shown the dialog.
        return dialog != null && dialog.isShowing();
    }

    //subclasses

    public static abstract class InputListener {
        public abstract void run(String input);
    }

}
