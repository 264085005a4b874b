/*
 * Lists the messages fetched for userId as a paged grid of image cards inside an XScrollView.
 * onRefresh and onLoadMore, the scroll view's listener callbacks, each wait one second and then
 * send a request. The request's listener turns the outcome into a what code sent to handler.
 * handler stops the scroll view's indicators, fills or clears listMessageInfoVo, and calls
 * checkLoadMore, which advances pageNumber and switches load-more on or off. MyGridViewAdapter
 * draws that list; tapping a card opens AccessoryDetailActivity, and an OK result from it removes
 * that card by position.
 */
package com.la.garage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.json.MessageInfoVoJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.AccessoryImageView;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XScrollView;
import com.nortavik.api.vo.MessageInfoVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class MySaleActivity extends BaseSwipeActivity implements XScrollView.IXScrollViewListener {
    private TitleBar title_bar;
    private GridView gridview;
    /**
     * The class name is used as the request tag, so onDestroy can cancel the requests this screen
     * started.
     */
    private String tag = getClass().getName();
    private XScrollView xScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sale);
        setActivityPaddingTop(this);
		init();
	}
	
	public void init(){
	    title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitleText(getString(R.string.str_sale));
        xScrollView = (XScrollView) findViewById(R.id.pull_scoll_view);
        xScrollView.setPullRefreshEnable(true);
        // Load-more starts disabled; checkLoadMore turns it on only after a full page has arrived.
        xScrollView.setPullLoadEnable(false);
        xScrollView.setAutoLoadEnable(true);
        xScrollView.setIXScrollViewListener(this);
        // The grid is inflated on its own and handed to the scroll view through setView, so it
        // scrolls as part of the scroll view's content rather than sitting in the activity layout.
        View contentGridView = LayoutInflater.from(mContext).inflate(R.layout.accessory_profile_grid_view, null, false);
        gridview = (GridView) contentGridView.findViewById(R.id.gridview);
        myGridViewAdapter = new MyGridViewAdapter();
        gridview.setAdapter(myGridViewAdapter);
        xScrollView.setView(contentGridView);
        // Focus stays on the scroll view and is taken away from the embedded grid.
        xScrollView.setFocusable(true);
        xScrollView.setFocusableInTouchMode(true);
        gridview.setFocusable(false);
        gridview.setFocusableInTouchMode(false);
        //自动刷新
        xScrollView.autoRefresh();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests tagged with this screen are cancelled, and removeCallbacksAndMessages(null)
        // drops every pending runnable and message on handler. That includes a delayed request not
        // yet sent, so no queued work runs against the destroyed activity.
        BaseHttpClient.cancelRequestsByTag(tag, true);
        handler.removeCallbacksAndMessages(null);
    }
	
	
    private UserInfoHttp http = new UserInfoHttp();
    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A refresh always asks for page 0 and takes a new timestamp. onLoadMore reuses that
        // timestamp together with whatever page checkLoadMore has advanced to.
        pageNumber = 0;
        timestamp = (new Date()).getTime();
        // The request goes out one second later. onSuccess posts what 1 with the body when
        // errorcode is "0" and what 4 otherwise, and onFailure posts 5. A result that is not a
        // MessageInfoVoJson posts nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                http.httpPostGetMessageByUserId(mContext, new BaseHttpResponseListenerInterface() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (obj instanceof MessageInfoVoJson) {
                            MessageInfoVoJson json = (MessageInfoVoJson)obj;
                            if (json.getErrorcode().equals("0")) {
                                Message msg = handler.obtainMessage();
                                msg.obj = json;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Object obj) {
                        handler.sendEmptyMessage(5);
                    }
                }, String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(timestamp), userId, tag, MessageInfoVoJson.class);
            }
        }, 1000);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Same request as onRefresh, but success posts what 3. pageNumber and timestamp are read
        // when the delayed runnable runs, not when it is posted.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                //加载更多
                http.httpPostGetMessageByUserId(mContext, new BaseHttpResponseListenerInterface() {
                    
                    @Override
                    public void onSuccess(Object obj) {
                        
                        if (obj instanceof MessageInfoVoJson) {
                            MessageInfoVoJson json = (MessageInfoVoJson)obj;
                            if (json.getErrorcode().equals("0")) {
                                Message msg = handler.obtainMessage();
                                msg.obj = json;
                                msg.what = 3;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(4); }
                        }
                    }
                    
                    @Override
                    public void onFailure(Object obj) {
                        handler.sendEmptyMessage(5);
                    }
                }, String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(timestamp), userId, tag, MessageInfoVoJson.class);
            }
        }, 1000);
    }

    /**
     * Created during the activity's construction on the main thread, so every branch below runs on
     * the UI thread, whichever thread the HTTP listeners post from.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            MessageInfoVoJson json;
            switch (msg.what) {
                // This case only redraws. Each branch that changes the list ends by sending 0
                // rather than notifying the adapter directly.
                case 0://刷新
                    myGridViewAdapter.notifyDataSetChanged();
                    break;
                case 1://刷新
                    xScrollView.stopLoadMore();
                    xScrollView.stopRefresh();
                    //进入页面成功
                    json = (MessageInfoVoJson)msg.obj;
                    // A refresh replaces the list; an empty page empties it and turns load-more off.
                    listMessageInfoVo.clear();
                    if (json.getData() == null || json.getData().size() <= 0) {
                        checkLoadMore(0);
                    } else {
                        listMessageInfoVo.addAll(json.getData());
                        // Example with pageSize 10: a page of 10 rows moves pageNumber to 1 and
                        // enables load-more, while a page of 7 leaves it at 0 and disables it.
                        checkLoadMore(json.getData().size());
                    }
                    handler.sendEmptyMessage(0);
                    break;
                // No code here sends 2; it shares the error path. A server error while pageNumber
                // is 0 clears the list, so no stale rows remain. An error on a later page keeps
                // the rows already loaded.
                case 2:
                case 4://服务端返回错误
                    xScrollView.stopLoadMore();
                    xScrollView.stopRefresh();
                    if (pageNumber == 0) {
                        listMessageInfoVo.clear();
                        handler.sendEmptyMessage(0);
                    }
                    break;
                case 3://加载更多
                    xScrollView.stopLoadMore();
                    xScrollView.stopRefresh();
                    json = (MessageInfoVoJson)msg.obj;
                    // If load-more runs while pageNumber is still 0, no full page has been counted
                    // yet, so the result replaces the list instead of being appended to it.
                    if (pageNumber == 0) {
                        listMessageInfoVo.clear();
                    }
                    if (json.getData() == null || json.getData().size() <= 0) {
                        checkLoadMore(0);
                    } else {
                        // New rows go after those already shown. With pageSize 10, a second page
                        // of 10 moves pageNumber from 1 to 2, while a page of 3 keeps it at 1 and
                        // disables load-more.
                        listMessageInfoVo.addAll(json.getData());
                        checkLoadMore(json.getData().size());
                    }
                    handler.sendEmptyMessage(0);
                    break;
                case 5:
                    xScrollView.stopLoadMore();
                    xScrollView.stopRefresh();
                    //服务器访问失败
                    ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
                    break;
                default:
                    break;
            }
        };
    };
    
    /**
     * len is the size of the page just received. A full page means more may follow, so pageNumber
     * is advanced here, ready for the next onLoadMore. A short or empty page turns load-more off
     * and leaves pageNumber unchanged.
     */
    public void checkLoadMore(int len) {
        if (len < pageSize) {
            xScrollView.setPullLoadEnable(false);
        } else {
            pageNumber++;
            xScrollView.setPullLoadEnable(true);
        }
    }
    
    /**
     * The handler fills this list, the adapter reads it and onActivityResult removes from it, all
     * on the main thread.
     */
    ArrayList<MessageInfoVo> listMessageInfoVo = new ArrayList<MessageInfoVo>();
    MyGridViewAdapter myGridViewAdapter;
    public class MyGridViewAdapter extends BaseAdapter{
        Gson gson = new Gson();
        /**
         * Type of the JSON array stored in a listing's path field. It is needed because Gson
         * cannot recover a generic element type from ArrayList.class alone.
         */
        Type listType = new TypeToken<ArrayList<ImagePathEntity>>(){}.getType();
        /**
         * RGB_565 and in-sample scaling keep decoded thumbnails small; an empty URI and a failed
         * load both show the default tile.
         */
        DisplayImageOptions gridViewDisplayImageOptions = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .showImageForEmptyUri(R.drawable.icon_zx_default_375x375)// 图片uri为空的显示图片
        .showImageOnFail(R.drawable.icon_zx_default_375x375).cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
        .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
        .build();

        @Override
        public int getCount() {
            return listMessageInfoVo == null ? 0 : listMessageInfoVo.size();
        }

        @Override
        public Object getItem(int position) {
            return listMessageInfoVo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int posititon, View contentView, ViewGroup parent){
            final MessageInfoVo model = listMessageInfoVo.get(posititon);
            Holder holder;
            String path ="";
            // findViewById runs only when a row view is first inflated. Recycled views reuse the
            // Holder stored in their tag.
            if (contentView == null) {
                contentView = LayoutInflater.from(mContext).inflate( R.layout.item_accessory_gridview ,null);
                holder = new Holder();
                holder.iv_accessory_path = (AccessoryImageView) contentView.findViewById(R.id.iv_accessory_path);
                holder.tv_accessory_title = (TextView) contentView.findViewById(R.id.tv_accessory_title);
                holder.tv_accessory_publish_time = (TextView) contentView.findViewById(R.id.tv_accessory_publish_time);
                holder.tv_accessory_price = (TextView) contentView.findViewById(R.id.tv_accessory_price);
                holder.tv_accessory_type = (TextView) contentView.findViewById(R.id.tv_accessory_type);
                contentView.setTag(holder);
            }else{
                holder = (Holder) contentView.getTag();
            }
            // Every branch sets an image, because a recycled view would otherwise keep the
            // previous row's picture. Only the first entry of the path array is shown.
            if (model.getPath() != null && model.getPath().length() > 0) {
    	        ArrayList<ImagePathEntity> listPathEntity = gson.fromJson(model.getPath(), listType);
                if (listPathEntity != null && listPathEntity.size() > 0) {
                    path =  Keeper.getAccoryImagePath(String.valueOf(model.getUserId()), "2", listPathEntity.get(0).getPath(), model.getId());
                    Log.d("dbg", "--------path-----="+path);
                    imageLoader.displayImage(path, holder.iv_accessory_path, gridViewDisplayImageOptions);
                } else {
                    holder.iv_accessory_path.setImageResource(R.drawable.icon_zx_default_375x375);
                }
            } else {
                holder.iv_accessory_path.setImageResource(R.drawable.icon_zx_default_375x375);
            }
            holder.tv_accessory_title.setText(model.getTitle());
            holder.tv_accessory_publish_time.setText(DateTimeUtil.getTimeText(mContext, model.getUpdateTime()));
            holder.tv_accessory_price.setText(model.getPrice());
            // getAssayId returns a boxed value, so the null check must come first; comparing null
            // with 1 would unbox and throw. A value of 1 shows the new badge, 2 shows the used
            // badge, and anything else hides the badge.
            if (model.getAssayId() != null) {
                if (model.getAssayId() == 1) {
                    holder.tv_accessory_type.setVisibility(View.VISIBLE);
                    holder.tv_accessory_type.setText(getString(R.string.str_new));
                    holder.tv_accessory_type.setBackgroundColor(getResources().getColor(R.color.newest_bg));
                } else if (model.getAssayId() == 2) {
                    holder.tv_accessory_type.setVisibility(View.VISIBLE);
                    holder.tv_accessory_type.setText(getString(R.string.str_used));
                    holder.tv_accessory_type.setBackgroundColor(getResources().getColor(R.color.usered_bg));
                } else {
                    holder.tv_accessory_type.setVisibility(View.GONE);
                }
            } else {
                holder.tv_accessory_type.setVisibility(View.GONE);
            }
            // The listener is bound again on every call, so a recycled view opens the model and
            // position of the row it now shows.
            contentView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AccessoryDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("messageInfoVo", model);
                    intent.putExtra("pos", posititon);
                    intent.putExtras(b);
                    // Request code 1 is matched in onActivityResult, where the position sent here
                    // picks the card to remove.
                    startActivityForResult(intent, 1);
                }
            });
            return contentView;
        }

        public class Holder{
            public AccessoryImageView iv_accessory_path;
            public TextView tv_accessory_title;
            public TextView tv_accessory_publish_time;
            public TextView tv_accessory_price;
            public TextView tv_accessory_type;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                // A result without pos yields -1, and nothing is removed. data is read only when
                // the result is OK.
                int pos = data.getIntExtra("pos", -1);
                if (pos > -1) {
                    listMessageInfoVo.remove(pos);
                    myGridViewAdapter.notifyDataSetChanged();
                }
            }
            break;
        default:
            break;
        }
    }
}
