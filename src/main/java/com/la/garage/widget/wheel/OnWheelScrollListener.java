package com.la.garage.widget.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel starts moving.
 * <li> The onScrollingFinished() method is called when the wheel stops moving.
 * <li> All the listeners will call according these methods
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view that started scrolling
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose scrolling is finished
     */
    void onScrollingFinished(WheelView wheel);
}
