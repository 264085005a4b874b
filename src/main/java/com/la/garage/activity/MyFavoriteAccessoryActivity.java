/*
 * Shows the user's favorite accessory listings as a grid inside a pull-to-refresh scroll view, and
 * fetches them page by page from a server request. Refresh and load-more each wait one second on
 * the handler, then send page number, page size, timestamp and user id; the response callback
 * turns the result into a handler message (1 refresh result, 3 load-more result, 4 error code, 5
 * failure). The handler rewrites the shared list, lets checkLoadMore decide whether another page
 * exists, and sends message 0 to redraw the adapter. Tapping an item opens its detail screen, and
 * an OK result removes that position from the grid.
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
import com.la.garage.base.BaseActivity;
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

/**
 * 我收藏的配件信息列表
 */
public class MyFavoriteAccessoryActivity extends BaseActivity implements XScrollView.IXScrollViewListener{

    /**
     * Every request is labelled with this class name, so onDestroy can cancel all of them at once
     * by this tag.
     */
    private String tag = this.getClass().getName();
    private TitleBar title_bar;

    private XScrollView xScrollView;
    private GridView gridview;

    /**
     * Backing list for the adapter; it is changed only inside the handler cases and in
     * onActivityResult.
     */
    ArrayList<MessageInfoVo> listMessageInfoVo = new ArrayList<>();

    MyGridViewAdapter myGridViewAdapter;

    private UserInfoHttp http = new UserInfoHttp();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite_accessory);
        this.setActivityPaddingTop(this);
        init();
    }

    public void init() {
        title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitleText(getString(R.string.str_favorite));

        xScrollView = (XScrollView) this.findViewById(R.id.pull_scoll_view);
        // Load-more starts off and is turned on by checkLoadMore only after a page comes back
        // full.
        xScrollView.setPullRefreshEnable(true);
        xScrollView.setPullLoadEnable(false);
        xScrollView.setAutoLoadEnable(true);
        xScrollView.setIXScrollViewListener(this);

        // The grid is inflated on its own and handed to the scroll view with setView, so the
        // scroll view owns the scrolling.
        View contentGridView = LayoutInflater.from(mContext).inflate(R.layout.accessory_profile_grid_view, null, false);
        gridview = (GridView) contentGridView.findViewById(R.id.gridview);
        myGridViewAdapter = new MyGridViewAdapter();
        gridview.setAdapter(myGridViewAdapter);

        xScrollView.setView(contentGridView);

        xScrollView.setFocusable(true);
        xScrollView.setFocusableInTouchMode(true);
        gridview.setFocusable(false);
        gridview.setFocusableInTouchMode(false);

        // Asks the scroll view to run a refresh as soon as the screen opens, so the first page
        // loads without a pull.
        xScrollView.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps late responses from posting work for a finished screen.
        BaseHttpClient.cancelRequestsByTag(tag, true);
        // A null token removes every pending message and delayed runnable, including a request
        // still waiting out its one-second delay.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from page 0 with a new timestamp; that timestamp is reused by every
        // later load-more until the next refresh.
        pageNumber = 0;
        timestamp = new Date().getTime();
        // The request is sent 1000 ms after the pull, through the same handler that later receives
        // the result.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                http.httpPostGetMyFavoriteAccessory(mContext, new BaseHttpResponseListenerInterface() {

                    @Override
                    public void onSuccess(Object obj) {

                        // Only a MessageInfoVoJson result is handled; errorcode "0" is success and
                        // becomes message 1, any other code becomes message 4.
                        if (obj instanceof MessageInfoVoJson) {
                            MessageInfoVoJson json = (MessageInfoVoJson) obj;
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
                        // A failed request becomes message 5, which stops the indicators and shows
                        // a server-error toast.
                        handler.sendEmptyMessage(5);

                    }

                }, String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(timestamp), userId, tag,
                        MessageInfoVoJson.class);

            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {

        // Sends the current pageNumber, which checkLoadMore already advanced after the last full
        // page, so this fetches the next page.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                http.httpPostGetMyFavoriteAccessory(mContext, new BaseHttpResponseListenerInterface() {

                    @Override
                    public void onSuccess(Object obj) {

                        if (obj instanceof MessageInfoVoJson) {
                            MessageInfoVoJson json = (MessageInfoVoJson) obj;
                            if (json.getErrorcode().equals("0")) {
                                Message msg = handler.obtainMessage();
                                msg.obj = json;
                                msg.what = 3;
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

                }, String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(timestamp), userId, tag,
                        MessageInfoVoJson.class);
            }
        }, 1000);

    }

    /**
     * A page shorter than pageSize is taken as the last one. With pageSize 10, a page of 10 moves
     * pageNumber from 0 to 1 and enables load-more; a page of 7 disables it and leaves pageNumber
     * unchanged.
     */
    public void checkLoadMore(int listSize) {
        if (listSize < pageSize) {
            xScrollView.setPullLoadEnable(false);
        } else {
            pageNumber++;
            xScrollView.setPullLoadEnable(true);
        }
    }

    /**
     * Created on the main thread, so every list and view change below runs there; message codes
     * are 0 redraw, 1 refresh result, 3 load-more result, 4 error code, 5 request failure.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 0:// 刷新界面
                myGridViewAdapter.notifyDataSetChanged();

                break;

            case 1:// handle refresh result
            {
                // Both indicators are stopped whichever gesture started the request.
                xScrollView.stopLoadMore();
                xScrollView.stopRefresh();
                MessageInfoVoJson json = (MessageInfoVoJson) msg.obj;
                // A refresh replaces the list; a null or empty page empties it and turns
                // load-more off.
                listMessageInfoVo.clear();
                if (json.getData() != null && json.getData().size() > 0) {
                    listMessageInfoVo.addAll(json.getData());
                }
                // A null data list counts as size 0, which turns load-more off.
                checkLoadMore(json.getData() == null ? 0 : json.getData().size());
                handler.sendEmptyMessage(0);

            }
                break;

            case 2:
            case 4:// request returned an error code
                xScrollView.stopLoadMore();
                xScrollView.stopRefresh();
                // On an error code, the list is emptied only while still on the first page; items
                // from earlier pages are kept when a later page fails.
                if (pageNumber == 0) {
                    listMessageInfoVo.clear();
                    handler.sendEmptyMessage(0);
                }
                break;
            case 3: // handle load more result

            {
                xScrollView.stopLoadMore();
                xScrollView.stopRefresh();
                MessageInfoVoJson json = (MessageInfoVoJson) msg.obj;
                // If pageNumber is still 0, the result replaces the list instead of being appended
                // to it.
                if (pageNumber == 0) {
                    listMessageInfoVo.clear();
                }

                if (json.getData() != null && json.getData().size() > 0) {
                    listMessageInfoVo.addAll(json.getData());
                }
                // An empty page is the end of the list, so load-more is turned off.
                checkLoadMore(json.getData() == null ? 0 : json.getData().size());
                handler.sendEmptyMessage(0);

            }

                break;

            case 5:// 服务异常
                xScrollView.stopLoadMore();
                xScrollView.stopRefresh();
                // Unlike an error code, a request failure leaves the list untouched.
                ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
                break;

            default:
                break;
            }

        }
    };

    public class MyGridViewAdapter extends BaseAdapter {
        Gson gson = new Gson();
        /**
         * TypeToken keeps the generic element type, so Gson can parse the item's path string into
         * a list of ImagePathEntity.
         */
        Type listType = new TypeToken<ArrayList<ImagePathEntity>>() { }.getType();

        // 网格视图的ImageLoader配置
        DisplayImageOptions gridViewDisplayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageForEmptyUri(R.drawable.icon_zx_default_375x375)
                .showImageOnFail(R.drawable.icon_zx_default_375x375).cacheOnDisc(true).considerExifParams(true).build();

        @Override
        public int getCount() {
            // Guards against a null list; an empty list shows an empty grid.
            return listMessageInfoVo == null ? 0 : listMessageInfoVo.size();
        }

        @Override
        public Object getItem(int position) {
            return listMessageInfoVo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes when an item is removed.
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {

            // Final so the click listener below captures the item shown at this position.
            final MessageInfoVo model = listMessageInfoVo.get(position);

            Holder holder = null;
            // A recycled view brings back its Holder through the tag, which saves the findViewById
            // lookups.
            if (contentView == null) {
                contentView = LayoutInflater.from(MyFavoriteAccessoryActivity.this.mContext).inflate(R.layout.item_accessory_gridview,
                        null);

                holder = new Holder();
                holder.iv_accessory_path = (AccessoryImageView) contentView.findViewById(R.id.iv_accessory_path);
                holder.tv_accessory_title = (TextView) contentView.findViewById(R.id.tv_accessory_title);
                holder.tv_accessory_publish_time = (TextView) contentView.findViewById(R.id.tv_accessory_publish_time);
                holder.tv_accessory_price = (TextView) contentView.findViewById(R.id.tv_accessory_price);
                holder.tv_accessory_type = (TextView) contentView.findViewById(R.id.tv_accessory_type);
                contentView.setTag(holder);
            } else {
                holder = (Holder) contentView.getTag();
            }

            // The path field holds a JSON list of images; only the first entry is used to build
            // the image URL through Keeper, with the owner's user id and the item id.
            if (model.getPath() != null && model.getPath().length() > 0) {
                ArrayList<ImagePathEntity> listPathEntity = gson.fromJson(model.getPath(), listType);
                if (listPathEntity != null && listPathEntity.size() > 0) {
                    String path = Keeper.getAccoryImagePath(String.valueOf(model.getUserId()), "2", listPathEntity.get(0)
                            .getPath(), model.getId());
                    Log.d("devlog", "--------path-----=" + path);
                    imageLoader.displayImage(path, holder.iv_accessory_path, gridViewDisplayImageOptions);
                } else {
                    // Resetting the image matters because a recycled view still shows the previous
                    // item's picture.
                    holder.iv_accessory_path.setImageResource(R.drawable.icon_zx_default_375x375);
                }
            } else {
                holder.iv_accessory_path.setImageResource(R.drawable.icon_zx_default_375x375);
            }

            holder.tv_accessory_title.setText(model.getTitle());
            holder.tv_accessory_publish_time.setText(DateTimeUtil.getTimeText(mContext, model.getUpdateTime()));
            holder.tv_accessory_price.setText(model.getPrice());

            // assayId 1 shows a red "new" label and 2 a "used" label; any other value or null
            // hides it. Every branch sets visibility, because a recycled view keeps whatever the
            // last item set.
            if (model.getAssayId() != null) {
                if (model.getAssayId() == 1) {
                    holder.tv_accessory_type.setVisibility(View.VISIBLE);
                    holder.tv_accessory_type.setText(getString(R.string.str_new));
                    holder.tv_accessory_type.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (model.getAssayId() == 2) {
                    holder.tv_accessory_type.setVisibility(View.VISIBLE);
                    holder.tv_accessory_type.setText(getString(R.string.str_used));
                    holder.tv_accessory_type.setBackgroundColor(getResources().getColor(R.color.accessory_used_bg));
                } else {
                    holder.tv_accessory_type.setVisibility(View.GONE);
                }
            } else {
                holder.tv_accessory_type.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so a recycled view opens the item it
            // currently shows.
            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AccessoryDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("messageInfoVo", model);
                    // The position travels to the detail screen as "pos" and is expected back in
                    // the result under the same key.
                    intent.putExtra("pos", position);
                    intent.putExtras(b);
                    // Request code 1 is the case matched in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });

            return contentView;
        }

        /**
         * Holds the child views of one grid cell, stored as that cell's tag.
         */
        public class Holder {
            public AccessoryImageView iv_accessory_path;
            public TextView tv_accessory_title;
            public TextView tv_accessory_publish_time;
            public TextView tv_accessory_price;
            public TextView tv_accessory_type;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the returned "pos" is removed from the list; the default of -1 means no
        // position came back, and nothing is removed. For example, pos 2 drops the third item and
        // the grid redraws.
        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                int index = data.getIntExtra("pos", -1);
                if (index > -1) {
                    listMessageInfoVo.remove(index);
                    myGridViewAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

}
