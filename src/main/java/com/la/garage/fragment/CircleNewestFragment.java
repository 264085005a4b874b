/*
 * Shows a scrolling list of circles fetched page by page from the server, with pull-to-refresh and
 * load-more, and keeps that list in step with changes posted on EventBus. HTTP callbacks and event
 * handlers pass their results to the handler as message codes, and the handler changes the views
 * on the thread that created it. circleModels and the content view's children are kept in the same
 * order, so a list index also works as a child index for refreshView. A refresh resets the paging
 * state; checkLoadMore and each response's timestamp advance it, and the next load-more request
 * reads it.
 */
package com.la.garage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.la.garage.R;
import com.la.garage.activity.CircleThemeActivity;
import com.la.garage.base.BaseFragMent;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CircleJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventAddOrUpdateModel;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.xscrollview.ItemCircleView;
import com.la.garage.widget.refresh.listview.XScrollView;
import com.nortavik.entity.CircleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * Receives pull-to-refresh and load-more callbacks from its own XScrollView.
 */
public final class CircleNewestFragment extends BaseFragMent implements
        XScrollView.IXScrollViewListener {
    private DisplayImageOptions displayImageOptions;
    private XScrollView xScrollView;
    /**
     * Entries are held in display order; every insertion or removal here is paired with the same
     * change to the scroll view's children.
     */
    private LinkedList<CircleEntity> circleModels = new LinkedList<CircleEntity>();
    private CircleHttp http = new CircleHttp();
    /**
     * The class name tags every HTTP request this fragment sends, so onDestroy can cancel them as
     * a group.
     */
    private String tag = getClass().getName();

    public static CircleNewestFragment newInstance() {
        return new CircleNewestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_newest, null);
        xScrollView = (XScrollView) view.findViewById(R.id.xScrollView);
        // The options are built after init, but any load init starts only reaches addScrollView
        // through a handler message, which runs after onCreateView has returned.
        init();
        displayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.icon_circle_item_head)
                .showImageForEmptyUri(R.drawable.icon_circle_item_head)
                .showImageOnFail(R.drawable.icon_circle_item_head)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
                .considerExifParams(true).build();
        return view;
    }

    private void init() {
        xScrollView.setIXScrollViewListener(this);
        xScrollView.setPullRefreshEnable(true);
        // Load-more stays off until checkLoadMore sees a full first page.
        xScrollView.setPullLoadEnable(false);
        xScrollView.setAutoLoadEnable(true);
        xScrollView.autoRefresh();
        // Routes CircleEntity and EventAddOrUpdateModel to the onEvent methods. Unregistered in
        // onDestroy, so a recreated view finds the fragment still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this, CircleEntity.class);
            EventBus.getDefault().register(this, EventAddOrUpdateModel.class);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh flag keeps overlapping pulls from sending more than one request; both
        // callbacks clear it.
        if (!refresh) {
            refresh = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Paging is reset before the request, so a refresh always asks for the first
                    // page with timestamp 0.
                    pageNumber = 0;
                    timestamp = 0L;
                    http.httpPostGetNewestCircle(mContext,
                            new BaseHttpResponseListenerInterface() {

                                @Override
                                public void onSuccess(Object obj) {
                                    if (obj instanceof CircleJson) {
                                        Message msg = handler
                                                .obtainMessage();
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
                            }, String.valueOf(timestamp),
                            String.valueOf(pageNumber),
                            String.valueOf(pageSize),
                            Keeper.getUserId(mContext), tag,
                            CircleJson.class);
                }
            }, 1000);

        }
    }

    /**
     * Looks for the held circle with the same id (compared by intValue, not as boxed objects),
     * copies in the new theme count, and posts code 0 so the handler redraws that child on its own
     * thread. An id that is not in the list is ignored.
     */
    public void onEvent(final CircleEntity entity) {
        int index = -1;
        for (int i = 0; i < circleModels.size(); i++) {
            CircleEntity model = circleModels.get(i);
            if (entity.getCircleId().intValue() == model.getCircleId()
                    .intValue()) {
                model.setThemeNumber(entity.getThemeNumber());
                index = i;
                break;
            }
        }

        if (index != -1) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = entity;
            msg.arg1 = index;
            handler.sendMessage(msg);
        }
    }

    public void onEvent(final EventAddOrUpdateModel entity) {

        // Only type 2 events are handled. addOrUpdate 0 inserts the circle at the top (code 4); 1
        // updates a circle already in the list.
        if (entity.getType() == 2) {

            if (entity.getAddOrUpdate() == 0) {

                if (entity.getObj() instanceof CircleEntity) {
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = entity.getObj();
                    // handleMessage is called directly, so code 4 runs at once on the thread that
                    // delivered the event instead of being queued.
                    handler.handleMessage(msg);

                }

            } else if (entity.getAddOrUpdate() == 1) {

                if (entity.getObj() instanceof CircleEntity) {

                    int index = -1;
                    CircleEntity updateCircleEntity = (CircleEntity) entity
                            .getObj();
                    for (int i = 0; i < circleModels.size(); i++) {
                        CircleEntity ce = circleModels.get(i);
                        if (updateCircleEntity.getCircleId().intValue() == ce
                                .getCircleId().intValue()) {
                            // Only the description and path are copied into the held entity; its
                            // other fields keep their values.
                            ce.setCircleDes(updateCircleEntity
                                    .getCircleDes());
                            ce.setCirclePath(updateCircleEntity
                                    .getCirclePath());
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = updateCircleEntity;
                        msg.arg1 = index;
                        handler.sendMessage(msg);
                    }

                }

            }

        }

    }

    /**
     * index must be a valid child position, and every child is cast to ItemCircleView; both hold
     * because the children are only built by addScrollView and code 4.
     */
    public void refreshView(int index, CircleEntity entity) {
        LinearLayout view = xScrollView.getContentView();
        if (view != null) {
            ItemCircleView itemView = (ItemCircleView) view
                    .getChildAt(index);
            itemView.setData(entity, displayImageOptions);

        }
    }

    /**
     * Appends one clickable item per entity, in list order; a null or empty list adds nothing.
     */
    public void addScrollView(LinkedList<CircleEntity> circleModels) {
        if (circleModels != null && circleModels.size() > 0) {
            for (int i = 0; i < circleModels.size(); i++) {
                final CircleEntity model = circleModels.get(i);
                ItemCircleView item = new ItemCircleView(mContext);
                item.setData(model, displayImageOptions);
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                CircleThemeActivity.class);
                        Bundle b = new Bundle();
                        // The activity reads the entity back from the extras under the key
                        // "circleEntity".
                        b.putSerializable("circleEntity", model);
                        intent.putExtras(b);
                        mContext.startActivity(intent);
                        ((Activity) mContext)
                                .overridePendingTransition(
                                        R.anim.base_slide_right_in,
                                        R.anim.base_slide_remain);
                    }
                });
                xScrollView.setView(item);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Unlike onRefresh there is no flag guard; the request reuses the pageNumber and timestamp
        // left by the last successful response.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                http.httpPostGetNewestCircle(mContext,
                        new BaseHttpResponseListenerInterface() {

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
                        }, String.valueOf(timestamp),
                        String.valueOf(pageNumber),
                        String.valueOf(pageSize), Keeper.getUserId(mContext),
                        tag, CircleJson.class);
            }
        }, 1000);

    }

    /**
     * Message codes: 0 redraws the item at arg1, 1 applies a refresh result, 2 appends a load-more
     * result, 3 reports a failure, 4 inserts a circle at the top.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int index = msg.arg1;
                    CircleEntity circleEntity = (CircleEntity) msg.obj;
                    refreshView(index, circleEntity);
                    break;
                case 1:
                    CircleJson json0 = (CircleJson) msg.obj;
                    // Both spinners are stopped whatever the result, so neither is left running
                    // after an error reply.
                    xScrollView.stopRefresh();
                    xScrollView.stopLoadMore();
                    // Error code "0" means success; any other code shows the server's message and
                    // leaves the list as it was.
                    if (json0.getErrorcode().equals("0")) {
                        // 下拉刷新
                        xScrollView.clearData();
                        circleModels.clear();
                        circleModels.addAll(json0.getData());
                        // The server timestamp is sent with the next load-more request.
                        timestamp = json0.getTimestamp();
                        addScrollView(circleModels);
                        // After a refresh the whole list is one page, so its size decides whether
                        // load-more is turned on.
                        checkLoadMore(circleModels.size());
                    } else {
                        ToastUtil.showTextToast(mContext, json0.getMsg());
                    }
                    break;
                case 2:
                    CircleJson json = (CircleJson) msg.obj;
                    xScrollView.stopRefresh();
                    xScrollView.stopLoadMore();
                    if (json.getErrorcode().equals("0")) {
                        // 上拉下载更多
                        json = (CircleJson) msg.obj;
                        // The new rows go on the end of the list, and only those rows are passed
                        // to addScrollView, so the existing items are not drawn again.
                        circleModels.addAll(json.getData());
                        timestamp = json.getTimestamp();
                        addScrollView(json.getData());
                        checkLoadMore(json.getData().size());
                    } else {
                        ToastUtil.showTextToast(mContext, json.getMsg());
                    }
                    break;
                case 3:
                    xScrollView.stopLoadMore();
                    xScrollView.stopRefresh();
                    ToastUtil.showTextToast(mContext,
                            getString(R.string.str_server_error));
                    break;
                case 4:
                    final CircleEntity entity = (CircleEntity) msg.obj;
                    // addFirst here and addFirstView below shift every index by one together,
                    // keeping refreshView's positions correct.
                    circleModels.addFirst(entity);
                    ItemCircleView item = new ItemCircleView(mContext);
                    item.setData(entity, displayImageOptions);
                    item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,
                                    CircleThemeActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("circleEntity", entity);
                            intent.putExtras(b);
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(
                                    R.anim.base_slide_right_in,
                                    R.anim.base_slide_remain);
                        }
                    });
                    xScrollView.addFirstView(item);
                    break;
            }
        }
    };

    /**
     * Example: with pageSize 10, a page of 10 moves pageNumber from 0 to 1 and enables load-more;
     * a page of 7 disables load-more and leaves pageNumber unchanged.
     */
    public void checkLoadMore(int size) {
        if (size < pageSize) {
            xScrollView.setPullLoadEnable(false);
        } else {
            pageNumber++;
            xScrollView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests still in flight, then drops pending delayed requests and queued
        // messages so none of them touch the views after destroy.
        super.onDestroy();
        // Cancels requests in flight and drops pending delayed requests and queued messages so
        // none touch the views after destroy.
        BaseHttpClient.cancelRequestsByTag(tag, true);
        handler.removeCallbacksAndMessages(null);
        // Unregistering both event types here matches the isRegistered check in init.
        EventBus.getDefault().unregister(this, CircleEntity.class);
        EventBus.getDefault().unregister(this, EventAddOrUpdateModel.class);
    }
}
