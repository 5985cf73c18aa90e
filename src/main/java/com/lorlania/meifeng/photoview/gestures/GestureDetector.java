/*
 * Consumes touch events, reports active scaling, and forwards gestures to one listener.
 */
package com.lorlania.meifeng.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);
}
