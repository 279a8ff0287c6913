/*
 * Takes MotionEvents, reports whether scaling is underway, and delivers gestures to a set
 * OnGestureListener.
 */
package com.telrifen.realestate.imagezoomcrop.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
