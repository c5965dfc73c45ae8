/*
 * Turns gestures on the front image into actions on ImagesActivity: horizontal flings step to the
 * next or previous sound, and single taps toggle the controls.
 */
package com.ralrelio.rainsounds;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private ImagesActivity activity;

    public SwipeGestureListener(ImagesActivity activity) {
        this.activity = activity;
    }

    /**
     * Claiming the down event lets the detector go on to report flings and confirmed taps.
     */
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Flings with more than 400 px of vertical travel are ignored. Otherwise a move of
            // over 80 px faster than 70 px/s picks a direction: leftward goes to the next sound,
            // rightward to the previous one.
            if (Math.abs(e1.getY() - e2.getY()) > 400.0f) {
                return false;
            }
            if (e1.getX() - e2.getX() > 80.0f && Math.abs(velocityX) > 70.0f) {
                activity.nextSound();
            } else if (e2.getX() - e1.getX() > 80.0f && Math.abs(velocityX) > 70.0f) {
                activity.previousSound();
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        Rect rect = new Rect();
        activity.findViewById(R.id.footerLayout).getGlobalVisibleRect(rect);
        // Toggles for a tap below the footer's bottom edge, or for any tap while the controls are
        // hidden.
        if (((float) motionEvent.getRawY()) > ((float) rect.bottom) || !activity.isControlsVisible()) {
            activity.toggleControls();
        }
        return super.onSingleTapConfirmed(motionEvent);
    }
}
