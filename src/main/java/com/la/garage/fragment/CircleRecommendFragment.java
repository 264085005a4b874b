/*
 * Shows a pull-to-refresh list of recommended circles that is fetched page by page over HTTP and
 * kept in step with circle changes posted on the EventBus. onCreateView builds the list and calls
 * init, which wires the adapter, registers for events and asks the list to refresh. onRefresh and
 * onLoadMore each wait one second, then send a request whose callback posts the result to handler
 * as message 1, 2 or 3. handler changes circleModels on its own thread and redraws through message
 * 0. circleModels, timestamp, pageNumber and the refresh flag are shared between these paths, and
 * onDestroy cancels requests, drops queued messages and unregisters.
 */
package com.la.garage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.la.garage.R;
import com.la.garage.adapter.CircleAdapter;
import com.la.garage.base.BaseFragMent;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CircleJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventAddOrUpdateModel;
import com.la.garage.util.ToastUtil;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.CircleEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public final class CircleRecommendFragment extends BaseFragMent implements com.la.garage.widget.refresh.listview.XListView.IXListViewListener
{
    /**
     * Every request is sent with this tag, so onDestroy can cancel them all at once.
     */
    private String tag = getClass().getName();
    private XListView mListView;
    private CircleAdapter circleAdapter;
    /**
     * The adapter keeps this same instance, so it is only ever changed in place, never replaced.
     */
    private LinkedList<CircleEntity> circleModels = new LinkedList<CircleEntity>();
    View mContentView;
    ArrayList<String> pathList = new ArrayList<String>();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private CircleHttp http = new CircleHttp();

    public static CircleRecommendFragment newInstance()
    {
        return new CircleRecommendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContentView = inflater.inflate(R.layout.fragment_circle_recommend, null);

        mListView = (XListView) mContentView.findViewById(R.id.xListView);
        // init uses mListView, so it must run after the lookup above.
        init();

        return mContentView;
    }

    public void init()
    {
        circleAdapter = new CircleAdapter(mContext, circleModels);
        mListView.setAdapter(circleAdapter);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        // Loading more stays off until a full page arrives and checkLoadMore turns it on.
        mListView.setPullLoadEnable(false);
        // A recreated view finds the fragment still registered.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this, CircleEntity.class);
            EventBus.getDefault().register(this, EventAddOrUpdateModel.class);
        }
        mListView.autoRefresh();
    }

    /**
     * Moves HTTP results onto the handler's thread so the list and adapter are touched only there:
     * 0 redraws, 1 replaces the list with a first page, 2 appends a further page, and 3 reports a
     * failed request.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    circleAdapter.notifyDataSetChanged();
                    break;
                case 1://refresh
                    CircleJson json = (CircleJson) msg.obj;
                    // Both are stopped because the reply may answer either gesture.
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    // An error code of "0" is success; any other code leaves the list as it was
                    // and shows the server's message.
                    if (json.getErrorcode().equals("0"))
                    {
                        circleModels.clear();
                        circleModels.addAll(json.getData());
                        // The timestamp from the reply is sent back with the next page request.
                        timestamp = json.getTimestamp();
                        // On a full page this also advances pageNumber, ready for the next load.
                        checkLoadMore(json.getData().size());
                        // Queued as message 0, so the redraw runs after this message is finished.
                        handler.sendEmptyMessage(0);
                    } else
                    {
                        ToastUtil.showTextToast(mContext, json.getMsg());
                    }
                    break;
                case 2://loadMore
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    CircleJson json2 = (CircleJson) msg.obj;
                    if (json2.getErrorcode().equals("0"))
                    {
                        // Pages are appended as received, and entries already in the list are not
                        // filtered out.
                        circleModels.addAll(json2.getData());
                        timestamp = json2.getTimestamp();
                        checkLoadMore(json2.getData().size());
                        handler.sendEmptyMessage(0);
                    } else
                    {
                        ToastUtil.showTextToast(mContext, json2.getMsg());
                    }
                    break;
                case 3:
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    // Failures from both refresh and load more end here.
                    ToastUtil.showTextToast(mContext,getString(R.string.str_server_error));
                    break;
            }
        }
    };

    @Override
    public void onRefresh()
    {
        // Stops a second refresh from starting while one is still pending; both callbacks clear
        // the flag again.
        if (!refresh)
        {
            refresh = true;
            handler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    // A refresh always starts over from page 0 with timestamp 0.
                    pageNumber = 0;
                    timestamp = 0;
                    http.httpPostGetRecommendCircle(mContext, new BaseHttpResponseListenerInterface()
                    {
                        @Override
                        public void onSuccess(Object obj)
                        {
                            if (obj instanceof CircleJson)
                            {
                                Message msg = handler.obtainMessage();
                                msg.obj = obj;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                            // The flag is cleared even when the reply is not a CircleJson.
                            refresh = false;
                        }

                        @Override
                        public void onFailure(Object obj)
                        {
                            handler.sendEmptyMessage(3);
                            refresh = false;
                        }
                    }, timestamp + "", pageNumber + "", pageSize + "", Keeper.getUserId(mContext), tag, CircleJson.class);
                }
            }, 1000);
        }
    }

    @Override
    public void onLoadMore()
    {
        // There is no pending guard here; the request uses the pageNumber and timestamp left by
        // the last successful reply.
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                http.httpPostGetRecommendCircle(mContext, new BaseHttpResponseListenerInterface()
                {
                    @Override
                    public void onSuccess(Object obj)
                    {
                        if (obj instanceof CircleJson)
                        {
                            Message msg = handler.obtainMessage();
                            msg.obj = obj;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Object obj)
                    {
                        handler.sendEmptyMessage(3);
                    }
                }, timestamp + "", pageNumber + "", pageSize + "", Keeper.getUserId(mContext), tag, CircleJson.class);
            }
        }, 1000);
    }

    /**
     * With a pageSize of 10, a reply of 10 items moves pageNumber from 0 to 1 and enables loading
     * more, while a reply of 7 disables it and leaves pageNumber unchanged.
     */
    public void checkLoadMore(int size)
    {
        if (size < pageSize)
        {
            mListView.setPullLoadEnable(false);
        } else
        {
            pageNumber++;
            mListView.setPullLoadEnable(true);
        }
    }

    /**
     * Copies the theme number onto the first listed circle with the same id, comparing ids with
     * intValue so that values, not objects, are compared; the list is redrawn even when nothing
     * matched.
     */
    public void onEvent(CircleEntity entity)
    {
        for (CircleEntity circleEntity : circleModels)
        {
            if (entity.getCircleId().intValue() == circleEntity.getCircleId().intValue())
            {
                circleEntity.setThemeNumber(entity.getThemeNumber());
                break;
            }
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling first keeps late callbacks from posting new messages after the queue is
        // cleared on the next line.
        BaseHttpClient.cancelRequestsByTag(tag, true);
        handler.removeCallbacksAndMessages(null);
        // Undoes both registrations made in init.
        EventBus.getDefault().unregister(this, CircleEntity.class);
        EventBus.getDefault().unregister(this, EventAddOrUpdateModel.class);
    }

    /**
     * Applies only events of type 2 with an addOrUpdate of 1 that carry a CircleEntity, copying
     * its description and path onto the first listed circle with the same id.
     */
    public void onEvent(EventAddOrUpdateModel entity)
    {
        if (entity.getType() == 2)
        {
            if (entity.getAddOrUpdate() == 1)
            {
                if (entity.getObj() instanceof CircleEntity)
                {
                    CircleEntity updateCircleEntity = (CircleEntity) entity.getObj();
                    for (int i = 0; i < circleModels.size(); i++)
                    {
                        CircleEntity ce = circleModels.get(i);
                        if (updateCircleEntity.getCircleId().intValue() == ce.getCircleId().intValue())
                        {
                            ce.setCircleDes(updateCircleEntity.getCircleDes());
                            ce.setCirclePath(updateCircleEntity.getCirclePath());
                            break;
                        }
                    }
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }
}
