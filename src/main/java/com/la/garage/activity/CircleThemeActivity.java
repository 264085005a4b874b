/*
 * Shows the topics posted in one circle as a pull-to-refresh list, with the circle's own header
 * drawn into the first row above the first topic. The circle arrives as a serializable intent
 * extra, and onCreate finishes the screen if it is missing. Refresh and load-more requests run
 * after a one-second delay and hand their results to the shared Handler as numbered message codes;
 * the handler then rewrites or extends listThemeModel and redraws the adapter. EventBus events and
 * the publish result also edit that list or the circle, then send code 0 to redraw. The fields
 * pageNumber, pageSize, timestamp, userId, refresh, max and mContext are not declared here, so
 * they are inherited from BaseActivity.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CircleThemeJson;
import com.la.garage.http.json.ComDatatJson;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventAddOrUpdateModel;
import com.la.garage.model.EventCommentModel;
import com.la.garage.share.ShareModel;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.BadgeView;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.MyGridView;
import com.la.garage.widget.refresh.listview.XListView;
import com.la.garage.widget.refresh.listview.XListView.IXListViewListener;
import com.nortavik.entity.CircleEntity;
import com.nortavik.entity.ThemeEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 圈子话题--列表
 */
public class CircleThemeActivity extends BaseActivity implements OnClickListener, IXListViewListener {
    
    
    /**
     * Request tag for the list fetches, passed to every refresh and load-more call so onDestroy
     * can cancel them as a group.
     */
    private String tag = getClass().getName();
    /**
     * Separate tags let like requests and favorite requests be cancelled as their own groups;
     * onDestroy cancels all three tags.
     */
    private String tag_circle_add_thumb_up = getClass().getName()+"_circle_add_thumb_up";
    private String tag_circle_add_favorite = getClass().getName()+"_circle_add_favorite";
    private TextView tv_left;
    private TextView tv_title;
    private ImageView iv_publish;
    /**
     * Pull-to-refresh list whose listener callbacks (onRefresh, onLoadMore) drive all paging for
     * this screen.
     */
    private XListView mListView;
    private CircleThemeAdapter circleThemeAdapter;
    /**
     * Avatar options, built in onCreate after initView; the list is still empty then, so no row
     * reads them before the first response arrives.
     */
    private DisplayImageOptions displayImageOptions;
    /**
     * ImageLoader.getInstance() returns the process-wide singleton, so this loader and its caches
     * are shared with every other screen.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Backing list shared by the adapter, the handler, both event handlers and onActivityResult.
     * Position 0 also carries the circle header. A LinkedList is used so a newly published topic
     * can be put at the front with addFirst.
     */
    private LinkedList<ThemeEntity> listThemeModel = new LinkedList<ThemeEntity>();

    /**
     * Rebuilt on each showPublishDialog call; the option listeners dismiss whichever instance was
     * created last.
     */
    private Dialog dialogPublish;
    /**
     * Circle being shown; it feeds the header row and every circle-level action, and is mutated in
     * place by update events and by a successful publish.
     */
    private CircleEntity circleEntity;
    private CircleHttp http = new CircleHttp();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view and top padding are set before the extra is read, so the catch block
        // below can still show its toast on a fully set-up window.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_theme);
        setActivityPaddingTop(CircleThemeActivity.this);
        try {
            // A cast of an extra of another type throws ClassCastException, which falls into the
            // catch block below.
            circleEntity = (CircleEntity) getIntent().getSerializableExtra("circleEntity");
            if(circleEntity==null){
                // finish() does not stop this method, but with no circle the else branch is
                // skipped, so no views are wired and no request is started.
                finish();
            }else{
                // initView must run here, after circleEntity is known, because it reads the
                // circle's title and ends by starting the first refresh.
                initView();
                // Avatar options: one default head drawable stands in while loading, for an empty
                // URI and on failure, and RGB_565 with in-sample scaling keeps decoded bitmaps
                // small.
                displayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.icon_default_head)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup error the user sees a generic error toast, the exception is reported to
            // analytics, and the screen closes half a second later instead of at once.
            ToastUtil.showTextToast(mContext, getString(R.string.str_error));
            MobclickAgent.reportError(mContext, e);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500L); 
        }
    }

    /**
     * Precondition: circleEntity is non-null. Binds the title bar, attaches the adapter and this
     * activity as list listener, subscribes to the two event classes, and calls autoRefresh to
     * start the first load.
     */
    public void initView(){
        tv_left = (TextView)findViewById(R.id.tv_left);
        tv_title = (TextView)findViewById(R.id.tv_title);
        iv_publish = (ImageView)findViewById(R.id.iv_publish);
        tv_title.setText(circleEntity.getCircleTitle());
        tv_left.setOnClickListener(CircleThemeActivity.this);
        iv_publish.setOnClickListener(CircleThemeActivity.this);
        
        mListView = (XListView)findViewById(R.id.xListView);
        circleThemeAdapter = new CircleThemeAdapter();
        mListView.setAdapter(circleThemeAdapter);
        mListView.setXListViewListener(CircleThemeActivity.this);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until checkLoadMore sees a full page come back.
        mListView.setPullLoadEnable(false);
        // Each register call names the event class to deliver to the matching onEvent method;
        // onDestroy unregisters the same two classes.
        EventBus.getDefault().register(this,EventCommentModel.class);
        EventBus.getDefault().register(this,EventAddOrUpdateModel.class);
        mListView.autoRefresh();
    }
    
    
    @Override
    public void onClick(View v) {
        try {
            // Back finishes the screen with the exit animation; the publish button opens the
            // publish sheet for a logged-in user and the login screen otherwise.
            switch (v.getId()) {
            case R.id.tv_left:
                finish();
                finishAnim();
                break;
            case R.id.iv_publish:
                if(Keeper.isLogin(mContext)){
                    showPublishDialog();
                }else{
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showTextToast(mContext, getString(R.string.str_error));
            MobclickAgent.reportError(mContext, e);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500L); 
        }
    }
    
    /**
     * 评论后更新，评论数量改变
     * @param model
     */
    public void onEvent(EventCommentModel model){
        // Only events of type 2 are handled. The first topic whose id matches gets its comment
        // count raised by one, and the loop then stops, so any duplicate ids after it are left as
        // they are.
        if(model.getType()==2){
            for(ThemeEntity themeEntity : listThemeModel){
                if(themeEntity.getThemeId()==model.getId()){
                    int number = themeEntity.getThemeCommentNumber()+1;
                    themeEntity.setThemeCommentNumber(number);
                    // The redraw goes through the handler's code 0 so notifyDataSetChanged runs on
                    // the handler's thread. The handler was created on the main thread, so it uses
                    // the main looper.
                    handler.sendEmptyMessage(0);
                    break;
                }
            }
        }
    }
    
    /**
     * 圈子更改后的更新（加入图片，编辑文本）
     * @param entity
     */
    public void onEvent(EventAddOrUpdateModel entity){
        // Accepts only type-2 events that are updates (flag 1) and carry a CircleEntity.
        // Description and cover path are copied into the circle already held here, so the header
        // row picks them up on the next redraw.
        if(entity.getType()==2&&entity.getAddOrUpdate()==1&&entity.getObj() instanceof CircleEntity){
            CircleEntity updateCircleEntity = (CircleEntity)entity.getObj();
            circleEntity.setCircleDes(updateCircleEntity.getCircleDes());
            circleEntity.setCirclePath(updateCircleEntity.getCirclePath());
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels every request group, drops all queued messages and delayed runnables (including
        // pending refresh, load-more and finish tasks), empties the shared image memory cache, and
        // unregisters both event classes before the base teardown.
        BaseHttpClient.cancelRequestsByTag(tag, true);
        handler.removeCallbacksAndMessages(null);
        BaseHttpClient.cancelRequestsByTag(tag_circle_add_thumb_up, true);
        imageLoader.clearMemoryCache();
        BaseHttpClient.cancelRequestsByTag(tag_circle_add_favorite, true);
        EventBus.getDefault().unregister(this,EventCommentModel.class);
        EventBus.getDefault().unregister(this,EventAddOrUpdateModel.class);
        super.onDestroy();
    }
    
    /**
     * Message codes: 0 redraw; 1 refresh result replaces the list; 2 load-more result appends; 3
     * bumps the like count of the row at arg1; 4 like error; 5 server failure (also stops both
     * list indicators); 6 and 7 favorite success and failure. Any exception while handling shows
     * the error toast and closes the screen after half a second.
     */
    public Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    circleThemeAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Both indicators are stopped whichever gesture was active, because both kinds
                    // of response arrive through this handler.
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                    // Listeners send only CircleThemeJson objects with codes 1 and 2, so these
                    // casts hold for the messages built in this class.
                    CircleThemeJson json  = (CircleThemeJson)msg.obj;
                    // An error code of "0" means success; any other code shows the server's own
                    // message and leaves the list unchanged.
                    if(json.getErrorcode().equals("0")){
                        // A refresh replaces the whole list: clear first, then add the new page.
                        listThemeModel.clear();
                        listThemeModel.addAll(json.getData());
                        // The server timestamp is kept and sent back with the next page request.
                        timestamp = json.getTimestamp();
                        // When the first page is empty, a blank ThemeEntity is added so that a row
                        // 0 still exists to carry the circle header. getView treats it as a
                        // placeholder and hides its topic part because its circle id is null or
                        // not positive.
                        if(pageNumber==0){
                            if(json.getData().size()<1){
                                listThemeModel.add(new ThemeEntity());
                            }
                        }   
                        // Uses the real page size, not the list size, so the placeholder never
                        // counts toward paging.
                        checkLoadMore(json.getData().size());
                        // The redraw is queued as its own code-0 message rather than done inline.
                        sendEmptyMessage(0);
                    }else{
                        ToastUtil.showTextToast(mContext, json.getMsg());
                    }
                    break;
                case 2:
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                    CircleThemeJson json2  = (CircleThemeJson)msg.obj;
                    if(json2.getErrorcode().equals("0")){
                        // Size is read before appending so paging is judged on this page alone.
                        // For example, with pageSize 10, an answer of 10 rows moves pageNumber
                        // forward, and an answer of 4 turns load-more off.
                        int size = json2.getData().size();
                        listThemeModel.addAll(json2.getData());
                        timestamp = json2.getTimestamp();
                        checkLoadMore(size);
                        sendEmptyMessage(0);
                    }else{
                        ToastUtil.showTextToast(mContext, json2.getMsg());
                    }
                    break;
                case 3:
                    // arg1 is the list index of the row to update, and code 0 then redraws it.
                    int position = msg.arg1;
                    int num = listThemeModel.get(position).getThemeGreatNumber()+1;
                    listThemeModel.get(position).setThemeGreatNumber(num);
                    sendEmptyMessage(0);
                    break;
                case 4:
                    ToastUtil.showTextToast(mContext, getString(R.string.str_add_thumb_up_error));
                    break;
                case 5:
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                    ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
                    break;
                case 6:
                    ToastUtil.showTextToast(mContext, getString(R.string.str_add_favorite_success));
                    break;
                case 7:
                    ToastUtil.showTextToast(mContext, getString(R.string.str_add_favorite_fail));
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showTextToast(mContext, getString(R.string.str_error));
                MobclickAgent.reportError(mContext, e);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500L); 
            }
        };
    };

    /**
     * The inherited refresh flag blocks a second refresh while one is pending; both callbacks
     * clear it. Paging state is reset to page 0 and timestamp 0 inside the delayed task, just
     * before the request goes out.
     */
    @Override
    public void onRefresh() {
        if(!refresh){
            refresh = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageNumber = 0;
                    timestamp = 0;
                    
                    BaseHttpResponseListenerInterface listener = new BaseHttpResponseListenerInterface() {
                        @Override
                        public void onSuccess(Object obj) {
                            // Only CircleThemeJson results are forwarded as code 1; any other
                            // object is dropped, but the flag is still cleared.
                            if (obj instanceof CircleThemeJson) {
                                Message msg = handler.obtainMessage();
                                msg.obj = obj;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                            refresh = false;
                        }
                        
                        @Override
                        public void onFailure(Object obj) {
                            handler.sendEmptyMessage(5);
                            refresh = false;
                        }
                    };
                    
                    
                    // All parameters are sent as strings, and the list tag groups this request for
                    // cancellation.
                    http.httpPostGetCircleThemeByCircleId(mContext, listener, String.valueOf(timestamp),
                            String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(userId), 
                            String.valueOf(circleEntity.getCircleId()), tag, CircleThemeJson.class);
                }
            }, 1000L);
        }
    }

    /**
     * No guard flag here. The request reuses the pageNumber and timestamp left by the last
     * response. For example, after a full first page of pageSize rows, checkLoadMore has moved
     * pageNumber from 0 to 1, so this asks for page 1.
     */
    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseHttpResponseListenerInterface listener = new BaseHttpResponseListenerInterface() {
                    @Override
                    public void onSuccess(Object obj) {
                        // A result is forwarded as code 2, which appends it; a failure goes to
                        // code 5.
                        if (obj instanceof CircleThemeJson) {
                            Message msg = handler.obtainMessage();
                            msg.obj = obj;
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                    
                    @Override
                    public void onFailure(Object obj) {
                        handler.sendEmptyMessage(5);
                    }
                };
                
                http.httpPostGetCircleThemeByCircleId(mContext, listener, String.valueOf(timestamp),
                        String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(userId), 
                        String.valueOf(circleEntity.getCircleId()), tag, CircleThemeJson.class);
            }
        }, 1000L);
        
    }
    
    /**
     * A short page (size below pageSize) is taken as the last one: pull-load is turned off and
     * pageNumber stays put. A full page advances pageNumber and turns it on. For example, with
     * pageSize 10, 10 rows move page 2 to 3, while 7 rows stop paging. A final page of exactly
     * pageSize rows leads to one more request that returns 0 rows, which then turns it off.
     */
    public void checkLoadMore(int size){
        if(size < pageSize ){
            mListView.setPullLoadEnable(false);
        }else {
            pageNumber++;
            mListView.setPullLoadEnable(true);
        }
    }
    
    /**
     * Builds one row per topic. Row 0 also shows the circle header, and a placeholder topic keeps
     * only that header visible.
     */
    public class CircleThemeAdapter extends BaseAdapter {
        
        Gson gson = new Gson(); 
        /**
         * Scratch field overwritten on every bind; it holds the avatar URL and then each large
         * image URL of the row being built.
         */
        String path;
        /**
         * Reflected type that lets Gson parse a topic's image path JSON into a list of
         * ImagePathEntity.
         */
        Type listType = new TypeToken<ArrayList<ImagePathEntity>>(){}.getType();
        /**
         * Thumbnail sizes come from screen width. On a 1080-pixel-wide screen imageW is 360 and
         * halfW is 540.
         */
        int imageW = mContext.getResources().getDisplayMetrics().widthPixels/3;
        int halfW = mContext.getResources().getDisplayMetrics().widthPixels/2;
        
        /**
         * Cover thumbnails are requested at full screen width by the circle_cover_h dimension.
         */
        int headW = getResources().getDisplayMetrics().widthPixels;
        int headH = getResources().getDimensionPixelSize(R.dimen.circle_cover_h);
        
        private DisplayImageOptions oneDisplayImageOptions;
        private DisplayImageOptions circleCoverImageOptions;
        
        
        /**
         * Grid images get a plain background drawable as placeholder, and the circle cover gets
         * its own wide default drawable.
         */
        public CircleThemeAdapter() {
            oneDisplayImageOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.circle_theme_grid_view_image_default_bg)
            .showImageForEmptyUri(R.drawable.circle_theme_grid_view_image_default_bg)
            .showImageOnFail(R.drawable.circle_theme_grid_view_image_default_bg)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build();
            
            circleCoverImageOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.icon_zx_default_1080x550)
            .showImageForEmptyUri(R.drawable.icon_zx_default_1080x550)
            .showImageOnFail(R.drawable.icon_zx_default_1080x550)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build();
        }
        

        @Override
        public int getCount() {
            // Reports 0 for a null list so the list view can bind safely before any data exists.
            return listThemeModel == null ? 0 : listThemeModel.size();
        }

        @Override
        public Object getItem(int position) {
            return listThemeModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi") 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ThemeEntity model = listThemeModel.get(position);
            Holder holder;
            // View-holder pattern: child views and the two badges are looked up and built only
            // when a row is first inflated, then cached in a Holder through setTag and reused for
            // recycled rows.
            if(convertView == null) {  
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_theme, null);
                holder.iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.my_gridview = (MyGridView) convertView.findViewById(R.id.my_gridview);
                holder.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.tv_total_img = (TextView)convertView.findViewById(R.id.tv_total_img);
                holder.fl_thumb_up = (FrameLayout)convertView.findViewById(R.id.fl_thumb_up);
                holder.fl_comment = (FrameLayout)convertView.findViewById(R.id.fl_comment);
                holder.fl_share = (FrameLayout)convertView.findViewById(R.id.fl_share);
                holder.fl_report = (FrameLayout)convertView.findViewById(R.id.fl_report);
                
                holder.iv_thumb_up = (ImageView)convertView.findViewById(R.id.iv_thumb_up);
                
                // Each badge is built on its own FrameLayout, so it sits over the like or comment
                // button.
                holder.badge_thumb_up = new BadgeView(mContext, holder.fl_thumb_up);
                holder.badge_thumb_up.setTextSize(8);
                holder.badge_thumb_up.setBadgePosition(2);
                
                holder.badge_comment = new BadgeView(mContext, holder.fl_comment);
                holder.badge_comment.setTextSize(8);
                holder.badge_comment.setBadgePosition(2);
                /** top */
                
                holder.ll_title = (LinearLayout)convertView.findViewById(R.id.ll_title);
                holder.ll_content = (LinearLayout)convertView.findViewById(R.id.ll_content);
                holder.iv_circle_cover = (ImageView)convertView.findViewById(R.id.iv_circle_cover);
                holder.tv_circle_title = (TextView)convertView.findViewById(R.id.tv_circle_title);
                holder.tv_circle_creator = (TextView)convertView.findViewById(R.id.tv_circle_creator);
                holder.tv_circle_time = (TextView)convertView.findViewById(R.id.tv_circle_time);
                holder.tv_circle_content = (TextView)convertView.findViewById(R.id.tv_circle_content);

                holder.ll_favorite = (LinearLayout)convertView.findViewById(R.id.ll_favorite);
                holder.ll_invite_friends = (LinearLayout)convertView.findViewById(R.id.ll_invite_friends);
                holder.ll_friendship_channel = (LinearLayout)convertView.findViewById(R.id.ll_friendship_channel);

                holder.iv_favorite = (ImageView)convertView.findViewById(R.id.iv_favorite);
                holder.btn_favorite = (TextView)convertView.findViewById(R.id.btn_favorite);
                
                convertView.setTag(holder);
            } else {  
                holder = (Holder) convertView.getTag();  
            } 
            /** top */
            if(position == 0){
                holder.ll_title.setVisibility(View.VISIBLE);
                holder.ll_content.setVisibility(View.VISIBLE);
                holder.tv_circle_title.setText(circleEntity.getCircleTitle());
                holder.tv_circle_content.setText(circleEntity.getCircleDes());
                holder.tv_circle_time.setText(DateTimeUtil.convertStrByDate(circleEntity.getCircleCreatetime(),"yyyy-MM-dd HH:mm"));
                holder.tv_circle_creator.setText(getString(R.string.str_circle_creator)+" "+circleEntity.getUserName());
                // The cover is requested only when the circle has a path; the size is the
                // full-width by cover-height thumbnail.
                if(circleEntity.getCirclePath()!=null&&circleEntity.getCirclePath().length()>0){
                    String path = Keeper.getThumbnailImagePath(String.valueOf(circleEntity.getUserId()), "7", circleEntity.getCirclePath(), headW, headH);
                    imageLoader.displayImage(path, holder.iv_circle_cover, circleCoverImageOptions);
                }
                // The circle owner, matched by comparing the circle's user id as text with userId,
                // sees an edit icon and label; everyone else sees favorite. The ll_favorite click
                // listener makes the same check.
                if(String.valueOf(circleEntity.getUserId()).equals(userId)){
                    holder.iv_favorite.setImageResource(R.drawable.btn_edit_gray_bg);
                    holder.btn_favorite.setText(getString(R.string.str_edit));
                }else{
                    holder.iv_favorite.setImageResource(R.drawable.icon_circle_favorite_gray);
                    holder.btn_favorite.setText(getString(R.string.str_favorite));
                }
            }else{
                holder.ll_title.setVisibility(View.GONE);
                // Content is made visible here so that the placeholder branch further down can
                // hide it again for a recycled row.
                holder.ll_content.setVisibility(View.VISIBLE);
            }//end top
            /** Detail */
            if(model.getCircleId()!=null&&model.getCircleId()>0){
                if(model.getHeadPath()!=null&&model.getHeadPath().length()>0){
                    path = Keeper.getBigImagePath(String.valueOf(model.getUserId()), "1", model.getHeadPath());
                    imageLoader.displayImage(path, holder.iv_head,displayImageOptions);
                }else{
                    // An empty URI makes the loader show the empty-URI default head, replacing any
                    // avatar left in a recycled row.
                    imageLoader.displayImage("", holder.iv_head, displayImageOptions);
                }
                holder.tv_user_name.setText(model.getUserName());
                holder.tv_publish_time.setText(DateTimeUtil.getTimeText(mContext, model.getThemeCreatetime()));
                holder.tv_content.setText(model.getThemeContent());
                // Large URLs feed the full-screen pager; thumbnail URLs feed the inline grid. Both
                // lists are filled in the same loop, so index i refers to the same image in each.
                final ArrayList<String> pathBigList = new ArrayList<String>();
                ArrayList<String> pathLittleList = new ArrayList<String>();
                ArrayList<ImagePathEntity> listCircleThemePathEntity = null;
                
                if(model.getThemePath()!=null&&model.getThemePath().length()>0 ){
                    // The topic's images are stored as a JSON array string and parsed again on
                    // every bind.
                    listCircleThemePathEntity = gson.fromJson(model.getThemePath(), listType);
                    if(listCircleThemePathEntity!=null&&listCircleThemePathEntity.size()>0){
                        String littlePath ;
                        ImagePathEntity entity;
                        int size = listCircleThemePathEntity.size();
                        for(int j = 0 ; j < size; j++){
                            entity = listCircleThemePathEntity.get(j);
                            path = Keeper.getBigImagePath(String.valueOf(model.getUserId()), "8", entity.getPath());
                            // A single image gets a half-width square thumbnail, and several
                            // images get third-width squares. On a 1080-pixel screen that is
                            // 540×540 for one image and 360×360 each otherwise.
                            if(size == 1){
                                littlePath = Keeper.getThumbnailImagePath(String.valueOf(model.getUserId()), "8", entity.getPath(),halfW,halfW);
                            }else{
                                littlePath = Keeper.getThumbnailImagePath(String.valueOf(model.getUserId()), "8", entity.getPath(),imageW,imageW);
                            }
                            pathLittleList.add(littlePath);
                            pathBigList.add(path);
                        }
                        // Grid shape depends on the count. One image uses one column at halfW
                        // square. Four images use two columns at 2×imageW wide, so they form a 2×2
                        // block. Any other count uses three columns at 3×imageW. For example, 5
                        // images on a 1080-pixel screen lay out 1080 wide in two rows.
                        if(pathLittleList.size()==1){
                            holder.my_gridview.setNumColumns(1);
                            ViewGroup.LayoutParams lp = holder.my_gridview.getLayoutParams();
                            lp.width = halfW;
                            lp.height = halfW;
                            holder.my_gridview.setLayoutParams(lp);
                        }else  if(pathLittleList.size()==4){
                            holder.my_gridview.setNumColumns(2);
                            ViewGroup.LayoutParams lp = holder.my_gridview.getLayoutParams();
                            lp.width = imageW*2;
                            holder.my_gridview.setLayoutParams(lp);
                        }else{
                            holder.my_gridview.setNumColumns(3);
                            ViewGroup.LayoutParams lp = holder.my_gridview.getLayoutParams();
                            lp.width = imageW*3;
                            holder.my_gridview.setLayoutParams(lp);
                        }

                        holder.my_gridview.setVisibility(View.VISIBLE);
                        // A new grid adapter is made on each bind, holding this row's two path
                        // lists.
                        holder.my_gridview.setAdapter(new ThemeGridViewAdapter(pathBigList, pathLittleList));
                    }else{
                        holder.my_gridview.setVisibility(View.GONE);

                    }
                }else{
                    holder.my_gridview.setVisibility(View.GONE);
                }
                /** bottom */
                if(model.getThemeGreatNumber()!=null&&model.getThemeGreatNumber()>max){
                    holder.badge_thumb_up.setText(String.valueOf(max)+"+");
                }else{
                    holder.badge_thumb_up.setText(String.valueOf(model.getThemeGreatNumber()));
                }
                holder.badge_thumb_up.show();
                if(model.getThemeCommentNumber()!=null&&model.getThemeCommentNumber()>max){
                    holder.badge_comment.setText(String.valueOf(max)+"+");
                }else{
                    holder.badge_comment.setText(String.valueOf(model.getThemeCommentNumber()));
                }
                holder.badge_comment.show();
                // A positive isGreat marks that the user already liked the topic and selects the
                // filled icon.
                if(model.getIsGreat()!=null&&model.getIsGreat()>0){
                    holder.iv_thumb_up.setImageResource(R.drawable.icon_thumb_up_select);
                }else{
                    holder.iv_thumb_up.setImageResource(R.drawable.icon_thumb_up);
                }
                // The click listener below captures this copy and always opens the pager at the
                // first image.
                final ArrayList<String> listPath = new ArrayList<String>(pathBigList);
                
                holder.rl_img.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        intent.putExtra("image_index", 0);
                        intent.putStringArrayListExtra("image_urls", listPath);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                        
                    }
                });
                // A final alias lets the like callback update this row's badge and icon directly;
                // the list is then redrawn, as the holder may have moved on to another theme.
                final Holder holder1 = holder;
                // Liking needs a login and is refused with a toast when already liked. A success
                // bumps the count and sets the liked flag on the model itself, so later binds keep
                // the change. A non-zero error code maps to code 4, and a transport failure to
                // code 5.
                holder.fl_thumb_up.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                            if(Keeper.isLogin(mContext)){
                                if(model.getIsGreat()!=null&&model.getIsGreat()>0){
                                    ToastUtil.showTextToast(mContext, getString(R.string.str_has_thumb_up));
                                }else{
                                    BaseHttpResponseListenerInterface listener = new BaseHttpResponseListenerInterface() {
                                        @Override
                                        public void onSuccess(Object obj) {
                                            if (obj instanceof ComDatatJson) {
                                                ComDatatJson json = (ComDatatJson) obj;
                                                if(json.getErrorcode().equals("0")){
                                                    // Unboxes the stored count, adds one, and writes it
                                                    // back before the badge text is recomputed with the
                                                    // same cap as above.
                                                    int number = model.getThemeGreatNumber()+1;
                                                    model.setThemeGreatNumber(number);
                                                    model.setIsGreat(1);
                                                    if(model.getThemeGreatNumber()!=null&&model.getThemeGreatNumber()>max){
                                                        holder1.badge_thumb_up.setText(String.valueOf(max)+"+");
                                                    }else{
                                                        holder1.badge_thumb_up.setText(String.valueOf(model.getThemeGreatNumber()));
                                                    }
                                                    holder1.badge_thumb_up.show();
                                                    holder1.iv_thumb_up.setImageResource(R.drawable.icon_thumb_up_select);
                                                    notifyDataSetChanged();
                                                }else{
                                                    handler.sendEmptyMessage(4);
                                                }
                                            }
                                        }
                                        
                                        @Override
                                        public void onFailure(Object obj) {
                                            handler.sendEmptyMessage(5);
                                        }
                                    };
                                    
                                    
                                    // Sent under the like tag so onDestroy can cancel it
                                    // separately from list fetches.
                                    http.httpPostCircleThemeAddThumbUp(mContext, listener, 
                                            String.valueOf(model.getThemeId()), userId, tag_circle_add_thumb_up, ComDatatJson.class);
                                }
                            }else{
                                showLoginDialog();
                            }
                    }
                });
                
                // Opens the comment screen with the whole topic as a serializable extra.
                holder.fl_comment.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CircleThemeCommentActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("themeEntity", model);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
                    // Sharing needs a login; the shared text is the topic content, and the link is
                    // built by Keeper from the share page, the topic id and the current user id.
                    holder.fl_share.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if(Keeper.isLogin(mContext)){
                                ShareModel shareModel = new ShareModel();
                                shareModel.setText(model.getThemeContent());
                                shareModel.setHttpUrl(Keeper.getShareUrl("circleThemeShare.do?",String.valueOf(model.getThemeId()),userId));
                                showShareDialog(shareModel);
                            }else{
                                showLoginDialog();
                            }
                        }
                    });//end bottom
                    // Reporting needs a login and passes the topic id with the fixed type code
                    // "5".
                    holder.fl_report.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if(Keeper.isLogin(mContext)){
                                showReportDialog(String.valueOf(model.getThemeId()),"5");
                            }else{
                                showLoginDialog();
                            }
                        }
                    });
                    // Tapping an avatar opens that author's personal page, passing their id, name
                    // and head path.
                    holder.iv_head.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PersonCenterActivity.class);
                            intent.putExtra("otherUserId", String.valueOf(model.getUserId()));
                            intent.putExtra("otherUserName", model.getUserName());
                            intent.putExtra("otherUserPath", model.getHeadPath());
                            startActivity(intent);
                        }
                    });
                    }else{
                        /** 当前位置是第一条占位数据，隐藏 */
                        holder.ll_content.setVisibility(View.GONE);
                    }
            
                    
                    // These header listeners are set on every row but are reachable only on row 0,
                    // the only row whose header is visible. The owner is sent to the edit screen.
                    // A circle already collected (isCollect at least 1) gets a toast, and
                    // otherwise a favorite request is sent whose result shows as code 6, 7 or 5.
                    holder.ll_favorite.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {
                            if(Keeper.isLogin(mContext)){
                                if(String.valueOf(circleEntity.getUserId()).equals(userId)){
                                    Intent intent = new Intent(mContext, CircleEditActivity.class);
                                    Bundle b = new Bundle();
                                    b.putSerializable("circleEntity", circleEntity);
                                    intent.putExtras(b);
                                    startActivity(intent);
                                }else{
                                    if(circleEntity.getIsCollect()>=1){
                                        ToastUtil.showTextToast(mContext, getString(R.string.str_has_add_favorite));
                                    }else{
                                        BaseHttpResponseListenerInterface listener = new BaseHttpResponseListenerInterface() {
                                            @Override
                                            public void onSuccess(Object obj) {
                                                if (obj instanceof ComDatatJson) {
                                                    ComDatatJson json = (ComDatatJson) obj;
                                                    if(json.getErrorcode().equals("0")){
                                                        handler.sendEmptyMessage(6);
                                                    }else{
                                                        handler.sendEmptyMessage(7);
                                                    }
                                                }
                                            }
                                            
                                            @Override
                                            public void onFailure(Object obj) {
                                                handler.sendEmptyMessage(5);
                                            }
                                        };
                                        
                                        // Sent under the favorite tag. isCollect is not changed
                                        // here, so the toast branch above depends on the circle's
                                        // existing value.
                                        http.httpPostCircleThemeAddFavorite(mContext, listener, String.valueOf(circleEntity.getCircleId()),
                                                userId, tag_circle_add_favorite, ComDatatJson.class);
                                    }
                                }
                            }else{
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                            }
                            
                        }
                    });
                    
                    // Inviting friends needs a login and passes the current circle to the invite
                    // screen; without a login the login screen opens instead.
                    holder.ll_invite_friends.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {
                            if(Keeper.isLogin(mContext)){
                                Intent intent = new Intent(mContext, CircleInviteFriendsActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("circleEntity", circleEntity);
                                intent.putExtras(b);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    
                    
                    // Same login gate as above, this time opening the circle's friendship channel
                    // screen with the circle.
                    holder.ll_friendship_channel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if(Keeper.isLogin(mContext)){
                                Intent intent = new Intent(mContext, CircleFriendshipChannelActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("circleEntity", circleEntity);
                                intent.putExtras(b);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    return convertView;
        }
        
        /**
         * First group holds the topic content views and badges; second group holds the circle
         * header and its three action areas.
         */
        public class Holder {
            public CircleImageView iv_head;
            public TextView tv_user_name;
            public TextView tv_publish_time;
            public TextView tv_content;
            public GridView my_gridview;
            public RelativeLayout rl_img;
            public ImageView iv_img;
            public TextView tv_total_img;
            public FrameLayout fl_thumb_up;
            public FrameLayout fl_comment;
            public FrameLayout fl_share;
            public FrameLayout fl_report;
            public ImageView iv_thumb_up; 
            public BadgeView badge_thumb_up;
            public BadgeView badge_comment;
            
            public LinearLayout ll_title;
            public LinearLayout ll_content;
            public ImageView iv_circle_cover;
            public TextView tv_circle_title;
            public TextView tv_circle_time;
            public TextView tv_circle_creator;
            public TextView tv_circle_content;
            public LinearLayout ll_favorite;
            public LinearLayout ll_invite_friends;
            public LinearLayout ll_friendship_channel;
            public ImageView iv_favorite;
            public TextView btn_favorite;
            
        }
    }
    
    /**
     * Builds a full-width bottom sheet with two publish options and cancel. Both options open the
     * publish screen with the circle and request code 1, differing only in the type extra ("0" for
     * the image-and-text entry, "1" for the text entry), and the result returns through
     * onActivityResult.
     */
    private void showPublishDialog(){
        View viewPopup = getLayoutInflater().inflate(R.layout.dialog_circle_detail_publish, null);
        View imgText = viewPopup.findViewById(R.id.ll_img_text);
        View text = viewPopup.findViewById(R.id.ll_text);
        View btnCancel = viewPopup.findViewById(R.id.btn_cancel);
        
        
        imgText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, CircleThemePublishActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("circleEntity", circleEntity);
                intent.putExtras(b);
                intent.putExtra("type", "0");
                startActivityForResult(intent, 1);

                dialogPublish.dismiss();
            }
        });
        text.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, CircleThemePublishActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("circleEntity", circleEntity);
                intent.putExtras(b);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);

                dialogPublish.dismiss();
            }
        });
        
        btnCancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                dialogPublish.dismiss();
            }
        });
        
        
        // A new Dialog is created on each call, and dialogPublish is pointed at it before the
        // option listeners can run.
        dialogPublish = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialogPublish.setContentView(viewPopup, new LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), LayoutParams.WRAP_CONTENT));
        Window window = dialogPublish.getWindow();
        window.setWindowAnimations(R.style.menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置显示位置
        wl.x = 0;
        // The y offset is set to the display height, and onWindowAttributesChanged applies x and y
        // to the dialog's window.
        wl.y = this.getWindowManager().getDefaultDisplay().getHeight();
        dialogPublish.onWindowAttributesChanged(wl);
        // 点击外边可解除
        dialogPublish.setCanceledOnTouchOutside(true);
        dialogPublish.show();
    }
    
    
    /**
     * Request code 1 with RESULT_OK means a topic was published. It is put at the front of the
     * list, the circle's topic count goes up by one, and the updated circle is posted on EventBus
     * for other subscribers. The header follows whatever sits at index 0, so it stays on top; a
     * placeholder from an empty first page moves to position 1 and shows as an empty row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:
            if(resultCode == RESULT_OK){
                ThemeEntity entity = (ThemeEntity)data.getSerializableExtra("themeEntity");
                listThemeModel.addFirst(entity);
                int number = circleEntity.getThemeNumber()+1;
                circleEntity.setThemeNumber(number);
                EventBus.getDefault().post(circleEntity);

                handler.sendEmptyMessage(0);
            }
            break;
        }
    }
    
    /**
     * Image grid for one topic: shows thumbnails and, on tap, opens the pager over the large URLs
     * at the tapped position.
     */
    class ThemeGridViewAdapter extends BaseAdapter{

        private ArrayList<String> listBigPath = new ArrayList<String>();
        private ArrayList<String> listLittlePath = new ArrayList<String>();
        private DisplayImageOptions themeGridViewDisplayImageOptions;
        
        public ThemeGridViewAdapter(ArrayList<String> listBigPath,ArrayList<String> listLittlePath){
            this.listBigPath = listBigPath;
            this.listLittlePath = listLittlePath;
            
            themeGridViewDisplayImageOptions= new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.circle_theme_grid_view_image_default_bg)
            .showImageForEmptyUri(R.drawable.circle_theme_grid_view_image_default_bg)
            .showImageOnFail(R.drawable.circle_theme_grid_view_image_default_bg)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build();
        }
        
        @Override
        public int getCount() {
            // Count comes from the thumbnail list; the large list has the same length because both
            // are filled in one loop.
            return listLittlePath.size();
        }

        @Override
        public Object getItem(int arg0) {
            return listLittlePath.get(arg0);
        }
        @Override
        public long getItemId(int arg0) {
           return arg0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup vg) {
            final String model = listLittlePath.get(position); 

            Holder holder ;
            if(v == null){
                holder = new Holder();
                
                // The cell layout is chosen only when a cell is first inflated: a lone image uses
                // the normal image layout, and several use the grid-cell layout.
                if(listLittlePath.size() == 1){
                    v = View.inflate(mContext, R.layout.item_normal_gridview_image_view, null);
                }else{
                    v = View.inflate(mContext, R.layout.item_circle_theme_item_grid_view_image, null);
                }
                holder.iv_img = (ImageView)v.findViewById(R.id.iv_img);
                v.setTag(holder);
            }else{
                holder = (Holder) v.getTag();
            }
            // The cell's item is a thumbnail URL, loaded with the grid placeholder background.
            imageLoader.displayImage(model, holder.iv_img, themeGridViewDisplayImageOptions);
            holder.iv_img.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    // The tapped cell's position indexes the large list too, since both lists
                    // share one order.
                    intent.putExtra("image_index", position);
                    intent.putStringArrayListExtra("image_urls", listBigPath);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                    
                    
                }
            });
            
             
            return v;
            
        }
        
        /**
         * Caches the single ImageView of a grid cell so recycled cells skip the lookup.
         */
        class Holder{
            private ImageView iv_img;
        }
        
    }
}
