/*
 * An image view that always measures to the full screen width and a third of the screen height,
 * whatever the parent's measure specs are. A 1080 by 1920 screen gives 1080 by 640.
 */
package com.la.garage.widget.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MarqueeImage extends ImageView {
    private int viewWidth;
    private int viewHeight;
    private Context mContext;

    public MarqueeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        viewWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        viewHeight = mContext.getResources().getDisplayMetrics().heightPixels/3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
