/*
 * A ViewPager that catches IllegalArgumentException and ArrayIndexOutOfBoundsException raised
 * while it intercepts touches. It logs them and reports the event as not intercepted instead of
 * letting the exception escape.
 */
package com.la.garage.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ImagePagerViewPager extends ViewPager {

	public ImagePagerViewPager(Context context) {
		super(context);
	}
	
	
    public ImagePagerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {  
        // Returning false leaves the failed event to the child views rather than crashing the
        // touch dispatch.
        try {  
            return super.onInterceptTouchEvent(ev);  
        } catch (IllegalArgumentException e) {  
            Log.e("HackyViewPager", "hacky viewpager error1");  
            return false;  
        } catch (ArrayIndexOutOfBoundsException e) {  
            Log.e("HackyViewPager", "hacky viewpager error2");  
            return false;  
        }  
    }
}
