/*
 * Runs a self-advancing image carousel made of a ViewPager backed by MarqueeAdapter, a row of
 * indicator dots and a Timer. Once started, the Timer posts message 1 to a Handler every three
 * seconds. The Handler shows currentIndex and then moves it one step, bouncing between the first
 * and last page. A touch stops the timer on down and restarts it on up or cancel, while
 * onPageSelected keeps currentIndex and the dots in line with the visible page. Scroll duration is
 * changed by swapping the ViewPager's internal scroller through reflection. setData supplies the
 * pages and builds the dots.
 */
package com.la.garage.widget.marquee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.la.garage.R;
import com.la.garage.widget.marquee.transforms.ABaseTransformer;
import com.la.garage.widget.marquee.transforms.DefaultTransformer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MarqueeLineLayout extends LinearLayout {

    private Context           mContext;
    private ViewGroup         indicatorViewGroup;
    private ImageView         mImageView;
    /**
     * One dot per page, rebuilt by createNavBar and indexed by page position in onPageSelected.
     */
    private ImageView         mImageViews[];
    private ViewPager         mViewPager;
    private MarqueeAdapter    marqueeAdapter;
    private ArrayList<View>   mPageViewList = new ArrayList<View>();
    private Timer             mTimer        = null;                                                // 定时器
    /**
     * The page the next timer tick will show. After a tick it already points one step ahead.
     */
    public int                currentIndex  = 0;                                                   // 记录当前的位置
    private Handler           mHandler;
    /**
     * Created by the first successful setScrollerTime and reused afterwards, so later calls only
     * change its duration.
     */
    private MarqueeFixedSpeedScroller scroller = null;
    /**
     * +1 while moving toward the last page and -1 while moving back. The handler flips it at
     * either end.
     */
    int step = 1;// 移动的方向

    public MarqueeLineLayout(Context context) {
        super(context);
        init(context);
    }

    public MarqueeLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.item_marquee_image, this);
        mViewPager = (ViewPager)findViewById(R.id.marquee_image_viewpager);
        indicatorViewGroup = (ViewGroup)findViewById(R.id.marquee_image_bottomviewgroup);

        mViewPager.setOnPageChangeListener(new pageChangeListener()); // 设置监听

        // Returning false leaves the swipe to the pager. Down pauses the timer and sets the short
        // 150 duration, and up or cancel begins a fresh three-second wait.
        mViewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    stopAutoScroller();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    startAutoScroller();
                }
                return false;
            }
        });
        marqueeAdapter = new MarqueeAdapter();
        mViewPager.setAdapter(marqueeAdapter);

        initHandle();
    }

    /**
     * 设置ViewPager滚动动画
     * <p/>
     * 传入 ABaseTransformer 的子类即可
     */
    public void setScrollerAnimation(ABaseTransformer animation) {
        /**
         * 设置页面跳转动画
         */
        mViewPager.setPageTransformer(true, animation);

    }

    /**
     * 开启自动滚动
     */
    public void startAutoScroller() {
        startTime();
    }

    /**
     * 停止滚动
     */
    public boolean stopAutoScroller() {
        // Returns true only when a timer was running. The 150 duration is set either way.
        boolean flag = false;
        setScrollerTime(150); // 重新设置动画时长
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            flag = true;
        }
        return flag;
    }

    /**
     * With three pages and currentIndex 0, ticks show pages 0, 1, 2, 1, 0, 1. Step turns to -1
     * when the index reaches 2 and back to 1 at 0. The 700 duration makes timed moves slower than
     * the 150 set on touch.
     */
    public void initHandle() {
        mHandler = new Handler() {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // 在页面跳转之前
                    setScrollerTime(700); // 重新设置动画时长
                    mViewPager.setCurrentItem(currentIndex);
                    currentIndex += step;
                    if (currentIndex <= 0) {
                        currentIndex = 0;
                    }
                    // With a single page, index 0 becomes 1, is clamped back to 0, and step ends
                    // at 1.
                    if (currentIndex >= mPageViewList.size() - 1) {
                        currentIndex = mPageViewList.size() - 1;
                    }
                    if (mPageViewList.size() - 1 == currentIndex) {
                        step = -1;
                    }
                    if (currentIndex == 0) {
                        step = 1;
                    }
                }
            }
        };
    }

    /**
     * 设置Viewpager 滚动动画时长
     */
    public void setScrollerTime(int scrollerTime) {
        // The first call puts a MarqueeFixedSpeedScroller in the ViewPager's private mScroller
        // field. Any exception from the reflection is caught and ignored. If the field lookup
        // fails, scroller stays null and the next call tries again.
        try {
            if (scroller != null) {
                scroller.setTime(scrollerTime);
            } else {
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                scroller = new MarqueeFixedSpeedScroller(mViewPager.getContext(),
                                                         new AccelerateInterpolator());
                scroller.setTime(scrollerTime);
                mScroller.set(mViewPager, scroller);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 创建导航栏原点
     */
    public void createNavBar() {
        // One dot per page, with the first marked selected. The dots of earlier data are removed
        // first, and all of them share one LayoutParams.
        indicatorViewGroup.removeAllViews();
        mImageViews = new ImageView[mPageViewList.size()];
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, so the spacing of the dots does not follow screen density.
        lp.leftMargin = 20;
        for (int i = 0; i < mImageViews.length; i++) {
            mImageView = new ImageView(mContext);
            mImageView.setLayoutParams(lp);
            if (i == 0) {
                mImageView.setBackgroundResource(R.drawable.icon_dot_select);
            } else {
                mImageView.setBackgroundResource(R.drawable.icon_dot_default);
            }
            mImageViews[i] = mImageView;
            indicatorViewGroup.addView(mImageViews[i]);
        }
    }

    /**
     * Any running timer is cancelled and replaced, so repeated starts leave one tick source. The
     * first tick comes 3000 ms after the call, then one every 3000 ms.
     */
    private void startTime() {
        if (mTimer == null) {
            mTimer = new Timer();
        } else {
            mTimer.cancel();
            mTimer = null;
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so paging goes through mHandler, bound
                // to the thread that ran init.
                mHandler.sendEmptyMessage(1);
            }
        }, 3000, 3000);
    }

    /**
     * viewpager改变事件
     */
    class pageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Runs for both manual and timed page changes. After a swipe the next tick shows the same
         * page again, so paging resumes one period later.
         */
        public void onPageSelected(int position) {

            currentIndex = position;
            for (int i = 0; i < mImageViews.length; i++) {
                if (i == position) {
                    mImageViews[i].setBackgroundResource(R.drawable.icon_dot_select);
                } else {
                    mImageViews[i].setBackgroundResource(R.drawable.icon_dot_default);
                }
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * 设置轮播数据
     * 
     * @param pageViewList
     *            存储页面View数据源的ArrayList
     */
    public void setData(ArrayList<View> pageViewList) {
        // A null list is ignored and the current pages stay. createNavBar sizes the dots from the
        // new list, and the page transformer is set again on each call.
        if (null != pageViewList) {
            mPageViewList = pageViewList;
            marqueeAdapter.setData(mPageViewList);
            marqueeAdapter.notifyDataSetChanged();
            createNavBar();
            setScrollerAnimation(new DefaultTransformer());// 动画效果
        }
    }
}
