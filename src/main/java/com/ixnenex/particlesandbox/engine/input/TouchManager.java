/*
 * Touch handling for a view: pointers going down are reported once each to the press listener, and
 * a move event reports every pointer to the motion listener. Either listener may be unset, in
 * which case its events are dropped; listener results are ignored, and up and cancel actions are
 * not reported.
 */
package com.ixnenex.particlesandbox.engine.input;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a view's presses and motions to its listeners. It always consumes the touch, so the view
 * keeps receiving the motions that follow a press.
 */
public class TouchManager implements View.OnTouchListener {

    private final Context context;
    private TouchListener pressEvent, motionEvent;

    public TouchManager(Context context) {
        this.context = context;
    }

    public void setPressEvent(TouchListener pressEvent) {
        this.pressEvent = pressEvent;
    }

    public void setMotionEvent(TouchListener motionEvent) {
        this.motionEvent = motionEvent;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The action index names the pointer that just went down; coordinates are read by
                // index, while the listener receives its stable id.
                int i = event.getActionIndex();
                if (pressEvent != null)
                    pressEvent.run(event.getPointerId(i), event.getPointerCount(), event.getX(i), event.getY(i));
                break;
            case MotionEvent.ACTION_MOVE:
                // One ACTION_MOVE carries all pointers, so each is reported, every call receiving
                // the total count.
                for (int p = 0; p < event.getPointerCount(); p++) {
                    if (motionEvent != null)
                        motionEvent.run(event.getPointerId(p), event.getPointerCount(), event.getX(p), event.getY(p));
                }
                break;
        }
        return true;
    }
}
