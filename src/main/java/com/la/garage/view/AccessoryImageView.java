/*
 * An ImageView that measures itself as a square whose side is half the screen width in pixels. It
 * ignores the measure specs it is given, and the size is computed once at construction.
 */
package com.la.garage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽高均为屏幕宽度一半的方形图片
 *
 */
public class AccessoryImageView extends ImageView {
    private Context mContext;
    private int viewWidth;
    private int viewHeight;

    public AccessoryImageView(Context context) {
        super(context);
        init(context);
    }

    public AccessoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        viewWidth = mContext.getResources().getDisplayMetrics().widthPixels / 2;
        viewHeight = viewWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called, so padding, layout params and the drawable's own size
        // never change the measured size.
        setMeasuredDimension(viewWidth,viewHeight);
    }


}
