/*
 * Shows the signed-in user's garage as a list of cars and switches between that list and an
 * empty-garage panel. Pages of cars come from CarHttp. Network callbacks and car events post
 * numbered messages to one Handler, which changes listCarbarnVo and redraws it through the adapter
 * with code 0. A refresh resets pageNumber and timestamp to 0 and replaces the list, while
 * load-more reuses the current values and appends. checkLoadMore moves pageNumber forward only
 * after a full page. Both EventBus registrations happen once, when the view is first built, and
 * end in onDestroy.
 */
package com.la.garage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.la.garage.R;
import com.la.garage.activity.GarageCarEditActivity;
import com.la.garage.adapter.GarageAdapter;
import com.la.garage.base.BaseFragMent;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CarBarnVoJson;
import com.la.garage.http.op.CarHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventLoginModel;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.api.vo.CarbarnVo;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * 描述：车库
 */
public class ThreeFragment extends BaseFragMent implements View.OnClickListener,XListView.IXListViewListener{

    /**
     * Root view built once and reused on later onCreateView calls, so the views, the adapter and
     * the event registrations outlive a recreated fragment view.
     */
    private View mContentView;
    /**
     * The class name, passed as the request tag on every garage request.
     */
    private String tag = getClass().getName();

    private RelativeLayout rl_not_garage;   //无车库显示
    private TitleBar title_bar;
    private ImageView iv_add_car;

    private XListView xListView;
    private GarageAdapter garageAdapter;
    /**
     * Backing list shared with garageAdapter. It is a LinkedList so a new car can be put at the
     * head with addFirst. Every change must be followed by code 0 on the handler for the list to
     * show it.
     */
    private LinkedList<CarbarnVo> listCarbarnVo = new LinkedList<CarbarnVo>();

    /**
     * One CarHttp instance serves both refresh and load-more requests.
     */
    CarHttp http=new CarHttp();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs only on this first inflation, so the EventBus registration and the first load
        // happen once per fragment instance, not once per view recreation.
        if(mContentView ==null){
            mContentView = inflater.inflate(R.layout.fragment_three,container,false);
            // 关联控件
            title_bar = (TitleBar) mContentView.findViewById(R.id.title_bar);
            iv_add_car = (ImageView) mContentView.findViewById(R.id.iv_add_car);
            rl_not_garage = (RelativeLayout) mContentView.findViewById(R.id.rl_not_garage);
            xListView = (XListView) mContentView.findViewById(R.id.xListView);
            init();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除， 要不然会发生这个rootview已经有父节点的异常。
        ViewGroup p = (ViewGroup) mContentView.getParent();
        if (p != null) {
            p.removeView(mContentView);
        }
        return mContentView;
    }
    //初始化
    private void init(){
        title_bar.setLeftVisisble(View.GONE);
        title_bar.setTitleText(getString(R.string.str_garage));

        iv_add_car.setOnClickListener(this);

        garageAdapter = new GarageAdapter(mContext, listCarbarnVo);
        xListView.setAdapter(garageAdapter);
        xListView.setXListViewListener(this);
        // Both pull gestures start disabled. checkLoadMore turns load-more on after a full page,
        // and pull-to-refresh stays off, so onRefresh is reached from here and from the login
        // event.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);

        // 注册广播
        EventBus.getDefault().register(ThreeFragment.this, CarbarnVo.class);
        // 注册登入登出广播
        EventBus.getDefault().register(ThreeFragment.this, EventLoginModel.class);

        // 登陆情况下刷新 否则 显示没有车库
        if (Keeper.isLogin(mContext)) {
            // Signed-in users start a delayed first-page load. Signed-out users see the
            // empty-garage panel at once.
            onRefresh();
        } else {
            notData();
        }
    }

    // 没数据
    public void notData() {
        // 隐藏listview
        xListView.setVisibility(View.GONE);
        // 没有车库显示
        rl_not_garage.setVisibility(View.VISIBLE);
        // 隐藏
        title_bar.setRightVisisble(View.GONE);
    }

    // 有数据
    public void hasData() {
        // 显示listview
        xListView.setVisibility(View.VISIBLE);
        // 隐藏没有车库显示
        rl_not_garage.setVisibility(View.GONE);
        // The right title button appears only alongside the list. Its click reaches onClick as
        // tv_right, the same action as the add image on the empty panel.
        title_bar.setRightVisisble(View.VISIBLE);
        title_bar.setRightText(getString(R.string.str_add_car));
        title_bar.setRightButtonListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title-bar text button and the empty-panel image both open the car edit screen
        // through startActivityCheckLogin.
        switch (v.getId()){
            case R.id.tv_right:
            case R.id.iv_add_car:
                Intent intent = new Intent(mContext, GarageCarEditActivity.class);
                startActivityCheckLogin(getActivity(), intent);
                break;
        }
    }
    /**
     * Single dispatcher for list updates: 0 redraws, 1 puts a new car at the head, 2 copies edited
     * fields into the item at arg1, 3 appends a load-more page, 4 ends loading after a failure,
     * and 5 replaces the list with a refreshed first page.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    garageAdapter.notifyDataSetChanged();
                    break;
                case 1: // 添加到列表头部
                    // hasData runs first, so adding the first car to an empty garage brings the
                    // list back into view.
                    hasData();
                    CarbarnVo carbarnVo = (CarbarnVo) msg.obj;
                    listCarbarnVo.addFirst(carbarnVo);
                    // Each case that changes data ends by queueing code 0 instead of redrawing
                    // directly, so the redraw runs on a later pass of this same handler.
                    handler.sendEmptyMessage(0);
                    break;
                case 2:
                    // arg1 must be a valid index into listCarbarnVo, or get(pos) throws.
                    int pos=msg.arg1;
                    CarbarnVo editedCarbarnVo = (CarbarnVo) msg.obj;
                    listCarbarnVo.get(pos).setBrandModelId(editedCarbarnVo.getBrandModelId());
                    listCarbarnVo.get(pos).setBrandModelName(editedCarbarnVo.getBrandModelName());
                    listCarbarnVo.get(pos).setBrandName(editedCarbarnVo.getBrandName());
                    listCarbarnVo.get(pos).setCarAge(editedCarbarnVo.getCarAge());
                    listCarbarnVo.get(pos).setImgPath(editedCarbarnVo.getImgPath());
                    handler.sendEmptyMessage(0);
                    break;
                case 3: // 上拉加载更多的回调
                    hideLoadView(mContentView);
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                    CarBarnVoJson json=(CarBarnVoJson)msg.obj;
                    // Error code "0" means success. Any other code shows the server message and
                    // leaves the list and the paging values unchanged.
                    if(json.getErrorcode().equals("0")){
                        listCarbarnVo.addAll(json.getData());
                        // Keeps the server timestamp so the next load-more request sends it back
                        // along with the advanced pageNumber.
                        timestamp = json.getTimestamp();
                        if (listCarbarnVo != null && listCarbarnVo.size() > 0) {
                            hasData();
                            // Example: if pageSize were 10, a page of 10 cars moves pageNumber on
                            // and keeps load-more enabled, while a page of 7 turns load-more off.
                            checkLoadMore(json.getData().size());
                            handler.sendEmptyMessage(0);
                        } else {
                            notData();
                        }
                    }else{
                        ToastUtil.showTextToast(mContext,json.getMsg());
                    }
                    break;
                case 4: // 请求失败
                    xListView.stopLoadMore();
                    xListView.stopRefresh();
                    hideLoadView(mContentView);
                    // A failure keeps whatever is already shown. The empty panel appears only if
                    // nothing has loaded yet.
                    if (listCarbarnVo.size() < 1) {
                        notData();
                    }
                    break;
                case 5: // 下拉刷新的回调
                    CarBarnVoJson refreshJson=(CarBarnVoJson)msg.obj;
                    // 停止刷新
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                    if(refreshJson.getErrorcode().equals("0")){
                        // Refresh replaces rather than merges: the list is cleared before the
                        // first page is added.
                        listCarbarnVo.clear();
                        listCarbarnVo.addAll(refreshJson.getData());
                        timestamp = refreshJson.getTimestamp();
                        // 检测上拉加载更多
                        checkLoadMore(refreshJson.getData().size());
                        if (listCarbarnVo.size() > 0) {
                            hasData();
                        } else {
                            notData();
                        }
                        handler.sendEmptyMessage(0);
                    }else{
                        ToastUtil.showTextToast(mContext, refreshJson.getMsg());
                    }
                    break;
            }
        }
    };


    // 下拉刷新
    @Override
    public void onRefresh() {
        // The refresh flag blocks overlapping refreshes. It is set before the 1000 ms delay and
        // cleared in both callbacks, so any further call before a response arrives is ignored.
        if (!refresh) {
            refresh = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 设置pageNumber为0，timestamp为0，拿到第一页的数据
                    pageNumber = 0;
                    timestamp = 0;
                    http.httpPostGarageGetAllCar(mContext, new BaseHttpResponseListenerInterface() {
                        @Override
                        public void onSuccess(Object obj) {
                            // Only a CarBarnVoJson result is forwarded, as code 5. The refresh
                            // flag is cleared either way.
                            if (obj instanceof CarBarnVoJson) {
                                Message message = handler.obtainMessage();
                                message.obj = obj;
                                message.what = 5;
                                handler.sendMessage(message);
                            }
                            refresh = false;
                        }
                        @Override
                        public void onFailure(Object obj) {
                            handler.sendEmptyMessage(4);
                            refresh = false;
                        }
                    }, String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(timestamp), Keeper.getUserId(mContext), tag, CarBarnVoJson.class);
                }
            }, 1000);
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // After a 1000 ms delay, requests the page given by the current pageNumber and timestamp,
        // as left by checkLoadMore and the last response. Results go to code 3 and failures to
        // code 4.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                http.httpPostGarageGetAllCar(mContext, new BaseHttpResponseListenerInterface() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (obj instanceof CarBarnVoJson) {
                            Message message = handler.obtainMessage();
                            message.obj = obj;
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(Object obj) {
                        handler.sendEmptyMessage(4);
                    }
                }, String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(timestamp), Keeper.getUserId(mContext), tag, CarBarnVoJson.class);
            }
        }, 1000);
    }

    // Event广播
    // 车库广播
    public void onEvent(CarbarnVo model) {
        boolean isAdd = false;
        // Cars are matched by garage id. A known car has its display fields overwritten in place
        // and is redrawn; otherwise the event is handled as a new car.
        for (CarbarnVo carbarnVo : listCarbarnVo) {
            if (carbarnVo.getGarageId().intValue() == model.getGarageId().intValue()) {
                carbarnVo.setImgPath(model.getImgPath());
                carbarnVo.setBrandModelId(model.getBrandModelId());
                carbarnVo.setBrandModelName(model.getBrandModelName());
                carbarnVo.setBrandName(model.getBrandName());
                carbarnVo.setCarAge(model.getCarAge());
                handler.sendEmptyMessage(0);
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            // code 1 also swaps the empty view for the list
            handler.sendMessage(handler.obtainMessage(1, model));
        }
    }

    // 登陆后事件
    // 登入登出广播
    public void onEvent(EventLoginModel model) {
        // Logging in triggers a fresh first-page load. Logging out clears the list at once and
        // shows the empty panel.
        boolean isLogin = model.isCheckLogin();
        if (isLogin) {
            onRefresh();
        } else {
            listCarbarnVo.clear();
            handler.sendEmptyMessage(0);
            notData();
        }
    }

    /**
     * A page shorter than pageSize means no more cars, so load-more is switched off. A full page
     * moves pageNumber on for the next request.
     */
    public void checkLoadMore( int size) {
        if (size < pageSize) {
            xListView.setPullLoadEnable(false);
        } else {
            pageNumber++;
            xListView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消广播注册
        handler.removeCallbacksAndMessages(null);
        // Unregisters each of the two event types registered in init.
        EventBus.getDefault().unregister(ThreeFragment.this, CarbarnVo.class);
        EventBus.getDefault().unregister(ThreeFragment.this, EventLoginModel.class);
    }
}
