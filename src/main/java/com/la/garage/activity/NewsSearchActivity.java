/*
 * Runs a paged keyword search over information items and lists the results. The query comes from
 * the "search_text" extra or from the search box. reload resets paging and calls onLoadMore, which
 * waits one second and then sends the request tagged with this class name. The reply is routed
 * through a Handler: message 1 appends rows and updates paging, 0 refreshes the adapter, and 2 and
 * 3 show error toasts. listNewsModel is the one list that both the Handler and MyAdapter read, and
 * onDestroy cancels the tagged requests and clears queued work.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.NewsContentJson;
import com.la.garage.http.json.NewsJson;
import com.la.garage.http.op.NewsHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.BadgeView;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.InformationEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 消息搜索
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class NewsSearchActivity extends BaseSwipeActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private TextView tv_left;
    private TextView btn_search;
    private XListView mListView;
    private EditText edit_search;

    private MyAdapter myAdapter;
    // Class name used as the request tag, so onDestroy can cancel the searches this screen
    // started.
    private String tag = this.getClass().getName();

    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    NewsHttp http = new NewsHttp();
    // Rows shown by MyAdapter; reload empties it and each successful page appends to it.
    private ArrayList<InformationEntity> listNewsModel = new ArrayList<InformationEntity>();

    // Last trimmed query read from the search box; it is sent with each page request.
    String content;

    // Network callbacks post here instead of touching views, so list data and adapter updates
    // happen on the main thread.
    private Handler hanlder = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    myAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    mListView.stopLoadMore();
                    // size is taken before addAll because checkLoadMore needs the row count of
                    // this page alone, not of the whole list.
                    NewsJson json = (NewsJson) msg.obj;
                    int size = json.getData().size();
                    listNewsModel.addAll(json.getData());
                    checkLoadMore(size);
                    // The adapter refresh is queued as message 0 and runs after this case returns.
                    sendEmptyMessage(0);
                    break;

                case 2:
                    mListView.stopLoadMore();
                    // Server replied, but with an errorcode other than "0".
                    ToastUtil.showTextToast(mContext, getString(R.string.str_get_data_error));
                    break;

                case 3:
                    mListView.stopLoadMore();
                    // The request itself failed.
                    ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        setActivityPaddingTop(this);

        initView();

        // Moving focus to this view keeps the search box from holding focus when the screen opens.
        TextView config_hidden = (TextView) findViewById(R.id.config_hidden);
        config_hidden.requestFocus();

        // Missing or failing images fall back to the default picture. RGB_565 uses two bytes per
        // pixel and IN_SAMPLE_INT decodes at an integer scale-down, which keeps list bitmaps
        // small.
        displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_zx_default_375x375).showImageOnFail(R.drawable.icon_zx_default_375x375).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).build();
    }

    public void initView() {
        // Null when the screen is opened without the extra; then no search starts until the user
        // taps search.
        content = getIntent().getStringExtra("search_text");

        edit_search = (EditText) findViewById(R.id.edit_search);
        tv_left = (TextView) findViewById(R.id.tv_left);
        btn_search = (TextView) findViewById(R.id.btn_search);
        mListView = (XListView) findViewById(R.id.xListView);
        tv_left.setOnClickListener(this);
        btn_search.setOnClickListener(this);

        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        // Pull-to-refresh stays off. Pull-to-load stays off until checkLoadMore sees a full page.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        // The box is filled before reload because onLoadMore reads the query from the box, not
        // from the extra.
        edit_search.setText(content);
        if (content != null && content.length() > 0)
            reload();
    }

    // Restarts paging from page 0, drops the previous search's rows and shows the loading view.
    // The request itself goes out through onLoadMore.
    public void reload() {
        hideReLoadView();
        showLoadView();
        pageNumber = 0;
        listNewsModel.clear();
        myAdapter.notifyDataSetChanged();
        onLoadMore();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The query is reread on every page, so editing the box changes the query used for later
        // pages too.
        content = edit_search.getText().toString().trim();
        // The request is delayed by one second. onDestroy's removeCallbacksAndMessages drops it if
        // the screen closes first.
        hanlder.postDelayed(new Runnable() {

            @Override
            public void run() {
                // pageNumber and content are read when the Runnable runs. The arguments are "0",
                // timestamp, page number, page size, user id, query, the cancel tag and
                // NewsJson.class as the type to parse into.
                http.httpPostSearch(mContext, new BaseHttpResponseListenerInterface() {

                    @Override
                    public void onSuccess(Object obj) {
                        // The loading view is hidden on both outcomes.
                        hideLoadView();
                        if (obj instanceof NewsJson) {
                            NewsJson json = (NewsJson) obj;
                            // Only errorcode "0" counts as success; any other value raises message
                            // 2. A reply that is not a NewsJson only hides the loader.
                            if (json.getErrorcode().equals("0")) {
                                Message msg = hanlder.obtainMessage();
                                msg.obj = json;
                                msg.what = 1;
                                hanlder.sendMessage(msg);

                            } else
                                hanlder.sendEmptyMessage(2);
                        }

                    }

                    @Override
                    public void onFailure(Object obj) {
                        hideLoadView();
                        hanlder.sendEmptyMessage(3);

                    }
                }, "" + 0, "" + timestamp, "" + pageNumber, "" + pageSize, "" + userId, content, tag, NewsJson.class);

            }
        }, 1000L);
    }

    // Decides from the size of the page just received whether another page exists. With a pageSize
    // of 10, a page of 10 rows advances pageNumber and enables pull-to-load; a page of 7 disables
    // it and leaves pageNumber unchanged.
    public void checkLoadMore(int size) {
        if (size < pageSize) {
            mListView.setPullLoadEnable(false);
        } else {
            // pageNumber advances only here, after a full page arrives, so a failed request is
            // retried with the same page number on the next load.
            pageNumber++;
            mListView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                finishAnim();
                break;
            case R.id.btn_search:
                // Blank or whitespace-only input shows a toast and starts no search.
                if (edit_search.getText().toString().trim().length() < 1) {
                    ToastUtil.showTextToast(mContext, getString(R.string.str_search_is_empty));
                    break;
                }
                // 隐藏键盘
                hideInputMethod();
                reload();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // In-flight requests are cancelled first, then every queued message and the pending
        // delayed search are removed, so none of them reach the torn-down views.
        BaseHttpClient.cancelRequestsByTag(tag, true);
        hanlder.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the list view and passed whole to the detail screen as a
        // Serializable extra.
        InformationEntity entity = (InformationEntity) parent.getItemAtPosition(position);
        Intent intent = new Intent(mContext, NewsDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("informationEntity", entity);
        intent.putExtras(b);
        startActivity(intent);
    }

    public class MyAdapter extends BaseAdapter {

        /**
         * One Holder field shared by all getView calls; each call overwrites it before using it.
         */
        Holder holder = null;

        public class Holder {
            public TextView tvTitleType;
            public ImageView ivTitleImgPath;
            public TextView tvTitle;
            public TextView tvPublishTime;
            public FrameLayout fl_thumb_up;
            public FrameLayout fl_comment;
            public FrameLayout fl_share;
            public BadgeView badge_thumb_up;
            public BadgeView badge_comment;

            private ImageView iv_first_img_path;
            private TextView tv_first_title;
            private RelativeLayout ll_first;
            private LinearLayout ll_other;
            public FrameLayout fl_first_thumb_up;
            public FrameLayout fl_first_comment;
            public FrameLayout fl_first_share;
            public BadgeView badge_first_thumb_up;
            public BadgeView badge_first_comment;
        }

        @Override
        public int getCount() {
            return listNewsModel == null ? 0 : listNewsModel.size();
        }

        @Override
        public Object getItem(int position) {
            return listNewsModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final InformationEntity model = listNewsModel.get(position);
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news, null);

                holder.tvTitleType = (TextView) convertView.findViewById(R.id.tv_title_type);
                holder.ivTitleImgPath = (ImageView) convertView.findViewById(R.id.iv_title_img_path);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
                holder.fl_thumb_up = (FrameLayout) convertView.findViewById(R.id.fl_thumb_up);
                holder.fl_comment = (FrameLayout) convertView.findViewById(R.id.fl_comment);
                holder.fl_share = (FrameLayout) convertView.findViewById(R.id.fl_share);

                // Badges are attached to their frames once per inflated row and stay with the row
                // when it is recycled.
                holder.badge_thumb_up = new BadgeView(mContext, holder.fl_thumb_up);
                holder.badge_thumb_up.setTextSize(8);
                holder.badge_thumb_up.setBadgePosition(2);

                holder.badge_comment = new BadgeView(mContext, holder.fl_comment);
                holder.badge_comment.setTextSize(8);
                holder.badge_comment.setBadgePosition(2);

                holder.iv_first_img_path = (ImageView) convertView.findViewById(R.id.iv_first_img_path);
                holder.tv_first_title = (TextView) convertView.findViewById(R.id.tv_first_title);
                holder.ll_first = (RelativeLayout) convertView.findViewById(R.id.ll_first);
                holder.ll_other = (LinearLayout) convertView.findViewById(R.id.ll_other);

                holder.fl_first_thumb_up = (FrameLayout) convertView.findViewById(R.id.fl_first_thumb_up);
                holder.fl_first_comment = (FrameLayout) convertView.findViewById(R.id.fl_first_comment);
                holder.fl_first_share = (FrameLayout) convertView.findViewById(R.id.fl_first_share);

                holder.badge_first_thumb_up = new BadgeView(mContext, holder.fl_first_thumb_up);
                holder.badge_first_thumb_up.setTextSize(8);
                holder.badge_first_thumb_up.setTextColor(getResources().getColor(R.color.title_bar_color));
                holder.badge_first_thumb_up.setBadgeBackgroundColor(getResources().getColor(R.color.white));

                holder.badge_first_comment = new BadgeView(mContext, holder.fl_first_comment);
                holder.badge_first_comment.setTextSize(8);
                holder.badge_first_comment.setTextColor(getResources().getColor(R.color.title_bar_color));
                holder.badge_first_comment.setBadgeBackgroundColor(getResources().getColor(R.color.white));

                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();
            // informationContent holds a JSON array of content entries, which is parsed again on
            // every bind.
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<NewsContentJson>>() {
            }.getType();
            ArrayList<NewsContentJson> listContent = gson.fromJson(model.getInformationContent(), listType);

            // Every search row uses the plain layout: the ll_first block stays hidden even though
            // its views and badges are set up.
            holder.ll_first.setVisibility(View.GONE);
            holder.ll_other.setVisibility(View.VISIBLE);

            holder.tvTitleType.setText(model.getInformationTypeName());
            if (listContent != null && listContent.size() > 0) {
                // Only the first content entry's path is used, turned into a full image path with
                // the current user's id.
                String imagePath = Keeper.getBigImagePath(Keeper.getUserId(mContext), "5", listContent.get(0).getPath());
                imageLoader.displayImage(imagePath, holder.ivTitleImgPath, displayImageOptions);
            } else {
                // An empty URI makes the loader show the placeholder, which also clears an image
                // left over in a recycled row.
                imageLoader.displayImage("", holder.ivTitleImgPath, displayImageOptions);
            }
            holder.tvTitle.setText(model.getInformationTitle());
            holder.tvPublishTime.setText(String.format(getString(R.string.str_publish_time), DateTimeUtil.getTimeText(mContext, model.getInformationCreatetime())));
            holder.badge_thumb_up.setText("" + model.getInformationGreatNumber());
            // show() runs on every bind, so the badges also appear on reused rows.
            holder.badge_thumb_up.show();
            holder.badge_comment.setText("" + model.getInformationCommentNumber());
            holder.badge_comment.show();
            return convertView;
        }
    }

}
