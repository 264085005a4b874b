/*
 * Gesture detector contract: takes touch events, reports scaling, and accepts a listener.
 */
package com.la.garage.widget.imagepager.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean isScaling();

	boolean onTouchEvent(MotionEvent ev);

	void setOnGestureListener(OnGestureListener listener);
}
