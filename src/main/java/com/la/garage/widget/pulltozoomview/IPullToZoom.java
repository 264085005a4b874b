/*
 * An implementation, typed on a View subclass, reads its settings from styled attributes.
 */
package com.la.garage.widget.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {
    public abstract void handleStyledAttributes(TypedArray typedArray);
}
