/*
 * Shows the comments on the news item passed in the starting intent and lets the user post a new
 * one. Pull-to-refresh and load-more both send the same comment request after a one-second delay.
 * Each network callback only posts a numbered message to the handler, and only that handler
 * changes listComment and the list view. Refresh resets pageNumber and takes a fresh timestamp,
 * while load-more reuses both, so later pages stay tied to the time of the last refresh. A
 * successful post is inserted at the head of the list and announced through a broadcast and an
 * EventBus event.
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ComDatatJson;
import com.la.garage.http.json.NewsCommentJson;
import com.la.garage.http.op.NewsHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.InformationCommentEntity;
import com.nortavik.entity.InformationEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.LinkedList;

/**
 * 汽车头条评论activity
 */
public class NewsDetailCommentActivity extends BaseSwipeActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Tag for the comment-list requests, so onDestroy can cancel them separately from the
     * add-comment request, which is tagged with tag_add_comment.
     */
    private String tag = getClass().getName();

    private String tag_add_comment = getClass().getName()+"_add_comment";
    /**主标题栏*/
    private TitleBar titleBar;
    /**列表**/
    private XListView mListView;
    private CommentAdapter commentAdapter;
    /**
     * Backing list of the adapter: refresh replaces it, load-more appends to it and a new post is
     * put at its head, all inside handleMessage.
     */
    private LinkedList<InformationCommentEntity> listComment = new LinkedList<InformationCommentEntity>();
    NewsHttp http = new NewsHttp();
    /**汽车新闻实体(跳转过来带来的)*/
    private InformationEntity informationEntity;
    /**当前位置*/
    private int pos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail_comment);
        setActivityPaddingTop(this);
        informationEntity = (InformationEntity) getIntent().getSerializableExtra("informationEntity");
        // pos falls back to -1 when the intent has no "pos" extra; it is only sent back in the
        // refresh broadcast.
        pos = getIntent().getIntExtra("pos", -1);
        // Without the news item there is no id to request comments for, so the activity finishes
        // at once and initView is skipped.
        if(informationEntity==null){
            finish();
        }else{
            initView();
            displayImageOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.icon_default_head)
                    .showImageForEmptyUri(R.drawable.icon_default_head)
                    .showImageOnFail(R.drawable.icon_default_head)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheOnDisc(true)
                    .considerExifParams(true).build();
        }
    }

    public void initView(){
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.str_comment));
        titleBar.setRightText(getString(R.string.str_circle_publish_comment_title));
        titleBar.setRightButtonListener(this);
        mListView = (XListView) findViewById(R.id.xListView);
        commentAdapter = new CommentAdapter();
        mListView.setAdapter(commentAdapter);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        // Load-more starts disabled; checkLoadMore turns it on only after a full page has arrived.
        mListView.setPullLoadEnable(false);
        mListView.autoRefresh();
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 0 with a new timestamp; onLoadMore then sends this
        // same timestamp with higher page numbers.
        pageNumber = 0;
        timestamp = new Date().getTime();
        // The request is sent one second later from the handler, and its callback answers with
        // message 1 on success or message 2 on error or failure.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Arguments are the news id, timestamp, page number, page size and user id, all as
                // strings, then the tag used for cancellation and the class the JSON reply is
                // parsed into.
                http.httpPostGetComment(mContext, new BaseHttpResponseListenerInterface() {
                    @Override
                    public void onSuccess(Object res) {
                        if(res instanceof NewsCommentJson){
                            NewsCommentJson resultJson = (NewsCommentJson) res;
                            // Results go through the handler so listComment is changed only in
                            // handleMessage; any other errorcode stops the refresh as a failure.
                            if(resultJson.getErrorcode().equals("0")){
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = resultJson;
                                handler.sendMessage(msg);
                            }else{
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object res) {
                        handler.sendEmptyMessage(2);
                    }

                }, String.valueOf(informationEntity.getInformationId()), String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(userId), tag, NewsCommentJson.class);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Same request as onRefresh, but pageNumber is not reset; checkLoadMore already advanced
        // it after the previous full page. Results come back as message 3 or 4.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                http.httpPostGetComment(mContext, new BaseHttpResponseListenerInterface() {
                    @Override
                    public void onSuccess(Object res) {
                        if(res instanceof NewsCommentJson){
                            NewsCommentJson resultJson = (NewsCommentJson) res;
                            if(resultJson.getErrorcode().equals("0")){
                                Message msg = handler.obtainMessage();
                                msg.what = 3;
                                msg.obj = resultJson;
                                handler.sendMessage(msg);
                            }else{
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object res) {
                        handler.sendEmptyMessage(4);
                    }

                }, String.valueOf(informationEntity.getInformationId()), String.valueOf(timestamp), String.valueOf(pageNumber), String.valueOf(pageSize), String.valueOf(userId), tag, NewsCommentJson.class);
            }
        }, 1000);
    }

    /**
     * A page shorter than pageSize is taken as the last one and turns load-more off; a full page
     * turns it on and advances pageNumber. With a page size of 10, a first page of 10 items moves
     * pageNumber from 0 to 1, and a later page of 4 items stops paging.
     */
    public void checkLoadMore(int size){
        if(size<pageSize){
            mListView.setPullLoadEnable(false);
        }else{
            mListView.setPullLoadEnable(true);
            pageNumber++;
        }
    }

    /**
     * Adapter over listComment; each row keeps its views in a Holder stored as the row's tag, so
     * recycled rows skip findViewById.
     */
    public class CommentAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return listComment == null ? 0 : listComment.size();
        }

        @Override
        public Object getItem(int position) {
            return listComment.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            final InformationCommentEntity model = listComment.get(position);
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_detail_comment, null);
                holder.iv_user_head = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
                holder.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The avatar URL is built from a non-empty head path together with the current user's
            // id from Keeper; otherwise an empty URI is displayed, which the image options map to
            // the default head image.
            if(model.getHeadPath()!=null && model.getHeadPath().length()>0){
                String url = Keeper.getBigImagePath(Keeper.getUserId(mContext), "1", model.getHeadPath());
                imageLoader.displayImage(url, holder.iv_user_head, displayImageOptions);
            }else{
                imageLoader.displayImage("", holder.iv_user_head, displayImageOptions);
            }
            holder.tv_user_name.setText(model.getUserName());
            holder.tv_comment_content.setText(model.getInformationCommentContent());
            holder.tv_publish_time.setText(DateTimeUtil.convertStrByDate(model.getInformationCommentCreatetime(), "yyyy-MM-dd HH:mm"));
            // A new listener is set on every bind because a recycled row may now show another
            // comment; it opens the personal center of the user who wrote this one.
            holder.iv_user_head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,PersonCenterActivity.class);
                    intent.putExtra("otherUserId", String.valueOf(model.getUserId()));
                    intent.putExtra("otherUserName", model.getUserName());
                    intent.putExtra("otherUserPath", model.getHeadPath());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class Holder{
            public CircleImageView iv_user_head;
            public TextView tv_user_name;
            public TextView tv_comment_content;
            public TextView tv_publish_time;
        }
    }

    /**
     * Created on the thread that builds the activity, so all list and view changes happen there.
     * Codes: 0 redraw, 1 refresh data, 3 load-more data, 2 and 4 load failure, 5 comment added, 6
     * add failure.
     */
    public Handler handler = new Handler (){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                commentAdapter.notifyDataSetChanged();
                break;
            case 1:
                NewsCommentJson resultJson = (NewsCommentJson) msg.obj;
                // Both indicators are stopped, whichever of the two requests finished.
                mListView.stopLoadMore();
                mListView.stopRefresh();
                // A refresh replaces the whole list with the first page instead of merging it.
                listComment.clear();
                listComment.addAll(resultJson.getData());
                checkLoadMore(resultJson.getData().size());
                // The redraw is queued as message 0, so it runs after this message has finished
                // updating the list.
                sendEmptyMessage(0);
                break;
            case 3:
                NewsCommentJson resultJsonMore = (NewsCommentJson) msg.obj;
                mListView.stopLoadMore();
                mListView.stopRefresh();
                int size = resultJsonMore.getData().size();
                listComment.addAll(resultJsonMore.getData());
                checkLoadMore(size);
                sendEmptyMessage(0);
                break;
            case 5:
                if(dialogComment!=null){
                    dialogComment.dismiss();
                }
                // The reply supplies only the new comment's id; the entity is filled from the
                // submitted text that submitComment stored in msg, the current time and the user
                // data held by Keeper.
                ComDatatJson comDataJson = (ComDatatJson) msg.obj;
                InformationCommentEntity entity = new InformationCommentEntity();
                entity.setHeadPath(Keeper.getKeyValue(mContext, "user_avatarpath"));
                entity.setInformationCommentContent(comDataJson.getMsg());
                entity.setInformationCommentCreatetime(new Date());
                entity.setInformationCommentId(comDataJson.getData().getId());
                entity.setInformationId(informationEntity.getInformationId());
                // Integer.parseInt throws NumberFormatException if the stored user id is not a
                // number.
                entity.setUserId(Integer.parseInt(Keeper.getUserId(mContext)));
                entity.setUserName(Keeper.getUserName(mContext));
                // The new comment goes to the top of the list and leaves pageNumber unchanged.
                listComment.addFirst(entity);
                sendEmptyMessage(0);
                // Notifies other screens twice: the broadcast carries pos, and the EventBus post
                // carries the new entity itself.
                sendBroadcastRefreshData();
                sendEventObject(entity);
                break;
            case 2:
            case 4:
                mListView.stopLoadMore();
                mListView.stopRefresh();
                ToastUtil.showTextToast(mContext, getString(R.string.str_get_data_error));
                break;
            case 6:
                // Unlike case 5, the comment dialog is not dismissed here; only the progress bar
                // is hidden.
                if(progressBar!=null){
                    progressBar.setVisibility(View.GONE);
                }
                ToastUtil.showTextToast(mContext, getString(R.string.str_add_comment_error));
                break;
            default:
                break;
            }
        };
    };
    
    public void sendBroadcastRefreshData(){
        // The broadcast action is a fixed string, and only pos goes with it, not the comment.
        Intent intent = new Intent("com.la.garage.circle.theme.comment");
        intent.putExtra("pos", pos);
        mContext.sendBroadcast(intent);
    }
    
    public void sendEventObject(InformationCommentEntity entity){
        // Posted on the default EventBus, so any subscriber for InformationCommentEntity receives
        // the new comment.
        EventBus.getDefault().post(entity);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right button (tv_right) is handled; it opens the comment dialog.
        switch (v.getId()) {
        case R.id.tv_right:
            showCommentDialog();
            break;
        default:
            break;
        }
    }

    /**
     * On success the reply's msg is overwritten with the submitted content, so case 5 can display
     * the text without another request; an error code or a failure sends message 6.
     */
    @Override
    public void submitComment(final String content) {
        http.httpPostAddComment(mContext, new BaseHttpResponseListenerInterface() {
            @Override
            public void onSuccess(Object res) {
                if(res instanceof ComDatatJson){
                    ComDatatJson json = (ComDatatJson) res;
                    if(json.getErrorcode().equals("0")){
                        json.setMsg(content);
                         Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = json;
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(6);
                    }
                }
            }

            @Override
            public void onFailure(Object res) {
                handler.sendEmptyMessage(6);
            }

        }, String.valueOf(informationEntity.getInformationId()), content, userId, "", tag_add_comment, ComDatatJson.class);
    }

    /**
     * Cancels both request tags and removes pending messages and the delayed request runnables, so
     * no queued work runs against the destroyed activity.
     */
    @Override
    public void onDestroy() {
        BaseHttpClient.cancelRequestsByTag(tag, true);
        BaseHttpClient.cancelRequestsByTag(tag_add_comment, true);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
