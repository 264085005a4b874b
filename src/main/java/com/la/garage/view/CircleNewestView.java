/*
 * A pull-to-refresh list of the newest circles, loaded page by page from the server. Construction
 * inflates the list, registers with EventBus and starts an automatic refresh. onRefresh resets the
 * page and timestamp; onLoadMore reuses them, and both send a request after a one-second delay.
 * Results reach the handler as messages: 1 replaces the list, 3 appends, 2 and 4 report an error,
 * and 0 redraws. checkLoadMore advances pageNumber only after a full page.
 */
package com.la.garage.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.la.garage.R;
import com.la.garage.adapter.CircleAdapter;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CircleJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.ToastUtil;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.CircleEntity;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.LinkedList;

public class CircleNewestView extends LinearLayout implements XListView.IXListViewListener {
    private XListView mListView;
    /**
     * Backing list shared with CircleAdapter; changes appear once notifyDataSetChanged runs.
     */
    private LinkedList<CircleEntity> circleModels = new LinkedList<>();
    private CircleAdapter circleAdapter;
    private CircleHttp http = new CircleHttp();
    /**
     * Sent as the tag argument with every request.
     */
    private String tag = this.getClass().getName();
    /**
     * Reset only by onRefresh, so each load-more sends the same value as the refresh before it.
     */
    public long timestamp = new Date().getTime();
    /**
     * Page index for the next request; starts at 0 and is advanced by checkLoadMore.
     */
    public int pageNumber = 0; // 第几页
    /**
     * A returned page shorter than this is taken as the last one.
     */
    public int pageSize = 10; // 每页的数量
    private Context mContext;

    public CircleNewestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public CircleNewestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_circle_newest, this, true);
        mListView = (XListView)findViewById(R.id.xListView);
        circleAdapter = new CircleAdapter(mContext, circleModels);
        mListView.setAdapter(circleAdapter);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until a response returns a full page.
        mListView.setPullLoadEnable(false);
        // Registers for CircleEntity events, which arrive in onEvent, until the view is detached.
        EventBus.getDefault().register(this, CircleEntity.class);
        mListView.autoRefresh();
    }

    @Override
    public void onRefresh() {
        pageNumber = 0;
        timestamp = new Date().getTime();
        // The request starts after one second. The callbacks only post messages, so every list
        // change happens in handleMessage on the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                http.httpPostGetNewestCircle(mContext, new BaseHttpResponseListenerInterface() {
                    @Override
                    public void onSuccess(Object o) {
                        if(o instanceof CircleJson) {
                            CircleJson json = (CircleJson) o;
                            // Only errorcode "0" counts as success; any other code is treated like
                            // a failure and sends message 2.
                            if(json.getErrorcode().equals("0")) {
                                Message message = handler.obtainMessage();
                                message.obj = json;
                                message.what = 1;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Object object) {
                        handler.sendEmptyMessage(2);
                    }
                }, timestamp+"", pageNumber+"", pageSize+"", Keeper.getUserId(mContext), tag, CircleJson.class);
            }
        }, 1000);
    }

    /**
     * Copies the theme number from an incoming event onto the circle with the same id. Only the
     * first match is updated, and an unknown id changes nothing. The redraw goes through message
     * 0, so it runs on the handler's thread wherever the event was posted.
     */
    public void onEvent(CircleEntity entity) {
        for (CircleEntity circleEntity : circleModels) {
            // Ids are compared through intValue, not by object reference.
            if(entity.getCircleId().intValue() == circleEntity.getCircleId().intValue()) {
                circleEntity.setThemeNumber(entity.getThemeNumber());
                break;
            }
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onLoadMore() {
        // Uses the current pageNumber, already advanced by checkLoadMore after the previous full
        // page, and the timestamp of the last refresh.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                http.httpPostGetNewestCircle(mContext, new BaseHttpResponseListenerInterface() {
                    @Override
                    public void onSuccess(Object o) {
                        if(o instanceof CircleJson) {
                            CircleJson json = (CircleJson) o;
                            if(json.getErrorcode().equals("0")) {
                                Message message = handler.obtainMessage();
                                message.obj = json;
                                message.what = 3;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Object object) {
                        handler.sendEmptyMessage(4);
                    }
                }, timestamp+"", pageNumber+"", pageSize+"", Keeper.getUserId(mContext), tag, CircleJson.class);
            }
        }, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard prevents a second registration, since initView has already registered this
        // view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this, CircleEntity.class);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered on detach so the bus stops holding and calling this view.
        EventBus.getDefault().unregister(this, CircleEntity.class);
        super.onDetachedFromWindow();
    }

    /**
     * Built with the no-argument constructor, so messages run on the thread that created the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    circleAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    CircleJson json = (CircleJson) msg.obj;
                    // Both indicators are stopped, whichever request finished.
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    // Refresh results replace the list, discarding earlier pages.
                    circleModels.clear();
                    circleModels.addAll(json.getData());
                    // For example, 10 items with pageSize 10 enable load-more and move pageNumber
                    // to 1, while 7 items disable it and leave pageNumber at 0.
                    checkLoadMore(json.getData().size());
                    handler.sendEmptyMessage(0);
                    break;
                case 2:
                case 4:
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                    // On error the list and pageNumber stay unchanged, so a later load-more asks
                    // for the same page again.
                    ToastUtil.showTextToast(mContext, mContext.getString(R.string.str_get_data_error));
                    break;
                case 3:
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    CircleJson json1 = (CircleJson) msg.obj;
                    // Appends the new page after the circles already shown.
                    circleModels.addAll(json1.getData());
                    circleAdapter.notifyDataSetChanged();
                    checkLoadMore(json1.getData().size());
                    handler.sendEmptyMessage(0);
                    break;
            }
        }
    };

    /**
     * Exactly pageSize items counts as full, so the next load-more may return an empty page, which
     * then turns loading off.
     */
    public void checkLoadMore(int currentCount) {
        if(currentCount < pageSize) {// 如果查询到的数量小于分页的数量
            mListView.setPullLoadEnable(false);
        } else {
            pageNumber++;
            mListView.setPullLoadEnable(true);
        }
    }

}
