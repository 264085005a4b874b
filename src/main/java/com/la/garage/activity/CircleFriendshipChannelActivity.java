/*
 * Shows another user's circles in a list with pull-to-refresh and paging. The user is the owner of
 * the CircleEntity passed in the intent. Each request is delayed by one second and answers through
 * listeners that post numbered messages to handler. Case 1 replaces the list, case 2 appends a
 * page and case 3 reports a failure. The paging state (pageNumber, timestamp, pageSize, refresh)
 * is inherited, and checkLoadMore advances it. EventBus CircleEntity events update the theme
 * number of matching rows.
 */
package com.la.garage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.la.garage.R;
import com.la.garage.adapter.CircleAdapter;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CircleJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.CircleEntity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class CircleFriendshipChannelActivity extends BaseSwipeActivity implements XListView.IXListViewListener {
    private String tag = getClass().getName();
    /**
     * Backs the adapter. It is changed only inside handler messages and onEvent, which then ask
     * the adapter to redraw.
     */
    private LinkedList<CircleEntity> circleModels = new LinkedList<CircleEntity>();
    private CircleEntity circleEntity;
    private TitleBar titleBar;
    private XListView mListView;
    private CircleAdapter circleAdapter;
    private CircleHttp http = new CircleHttp();
    /**
     * Owner of the passed-in circle, whose circles are listed.
     */
    private String otherUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_friendship_channel);
        setActivityPaddingTop(this);

        circleEntity = (CircleEntity) getIntent().getSerializableExtra("circleEntity");

        if (circleEntity == null) {
            finish();
        } else {
            otherUserId = String.valueOf(circleEntity.getUserId());
            initView();
        }
    }

    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.str_friendship_channel));

        mListView = (XListView) findViewById(R.id.xListView);

        circleAdapter = new CircleAdapter(mContext, circleModels);
        mListView.setAdapter(circleAdapter);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until a full page arrives, at which point checkLoadMore turns it on.
        mListView.setPullLoadEnable(false);
        // Registered for CircleEntity events here and unregistered in onDestroy.
        EventBus.getDefault().register(this, CircleEntity.class);
        // Triggers the first load through the same onRefresh path a pull uses.
        mListView.autoRefresh();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception while applying a response is shown as a generic error toast and
            // reported to Umeng analytics instead of crashing.
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    circleAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    CircleJson json = (CircleJson) msg.obj;
                    //xListview刷新调用结束
                    mListView.stopRefresh();
                    // Both indicators are stopped whichever request produced the reply.
                    mListView.stopLoadMore();
                    // A refresh replaces the whole list.
                    if (json.getErrorcode().equals("0")) {
                        // A refresh drops all earlier rows before adding the new first page.
                        circleModels.clear();
                        circleModels.addAll(json.getData());
                        // The server timestamp is kept and sent with the next load-more request.
                        timestamp = json.getTimestamp();
                        checkLoadMore(json.getData().size());
                        sendEmptyMessage(0);
                    } else {
                        ToastUtil.showTextToast(mContext, json.getMsg());
                    }
                    break;
                case 2:
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    CircleJson json1 = (CircleJson) msg.obj;
                    if (json1.getErrorcode().equals("0")) {
                        // A loaded page is appended after the existing rows.
                        circleModels.addAll(json1.getData());
                        timestamp = json1.getTimestamp();
                        checkLoadMore(json1.getData().size());
                        sendEmptyMessage(0);
                    } else {
                        ToastUtil.showTextToast(mContext, json1.getMsg());
                    }
                    break;
                case 3:
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showTextToast(mContext, getString(R.string.str_error));
                MobclickAgent.reportError(mContext, e);
            }
        }
    };

    @Override
    public void onRefresh() {
        // The refresh flag prevents overlapping refreshes. Both listener callbacks clear it.
        if (!refresh) {
            refresh = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A refresh always asks for the first page, with pageNumber 0 and timestamp 0.
                    pageNumber = 0;
                    timestamp = 0L;
                    http.httpPostGetOtherUserCircle(mContext, new BaseHttpResponseListenerInterface() {
                        @Override
                        public void onSuccess(Object obj) {
                            if (obj instanceof CircleJson) {
                                Message msg = handler.obtainMessage();
                                msg.obj = obj;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                            refresh = false;
                        }

                        @Override
                        public void onFailure(Object obj) {
                            handler.sendEmptyMessage(3);
                            refresh = false;
                        }
                    }, String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), Keeper.getUserId(mContext), otherUserId, tag, CircleJson.class);
                }
            }, 1000);
        }
    }

    @Override
    public void onLoadMore() {
        // No guard here: the request uses whatever pageNumber and timestamp the last reply left.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                http.httpPostGetOtherUserCircle(mContext, new BaseHttpResponseListenerInterface() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (obj instanceof CircleJson) {
                            Message msg = handler.obtainMessage();
                            msg.obj = obj;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Object obj) {
                        handler.sendEmptyMessage(3);
                    }
                }, String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), Keeper.getUserId(mContext), otherUserId, tag, CircleJson.class);
            }
        }, 1000);
    }

    /**
     * A full page means more may follow. With a pageSize of 10, 10 rows move pageNumber from 0 to
     * 1 and keep load-more on, while 7 rows turn it off.
     */
    public void checkLoadMore(int size) {
        if (size < pageSize) {
            mListView.setPullLoadEnable(false);
        } else {
            pageNumber++;
            mListView.setPullLoadEnable(true);
        }
    }

    public void onEvent(CircleEntity entity) {
        for (CircleEntity circleModel : circleModels) {
            // The int values are compared, so matching depends on the circle ids' numbers, not
            // their object identity. Only the first match is updated.
            if (entity.getCircleId().intValue() == circleModel.getCircleId().intValue()) {
                circleModel.setThemeNumber(entity.getThemeNumber());
                break;
            }
        }
        // The redraw is requested even when no row matched.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending delayed requests and messages are dropped so no callback touches the list after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this, CircleEntity.class);
    }
}
