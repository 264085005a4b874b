/*
 * Android screen that searches accessory listings by three popup filters and a free-text box, and
 * shows the results page by page in a grid inside an XScrollView. Every filter change, button
 * search or preset type from the intent goes through search(), which resets the page, takes a new
 * timestamp, bumps a generation counter and calls onLoadMore(). That posts a delayed HTTP request
 * whose reply becomes a Handler message. The handler clears or extends the shared result list,
 * decides whether another page exists and refreshes the adapter. The filter fields, pageNumber,
 * timestamp, searchCount and listMessageInfoVo are shared by the popup callback, the delayed
 * runnable, the handler and the adapter.
 */
package com.la.garage.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.json.MessageInfoVoJson;
import com.la.garage.http.op.AccessoryHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.AccessoryModelType;
import com.la.garage.model.ClassifyModel;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.AccessoryImageView;
import com.la.garage.view.AccessoryPopupWindow;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XScrollView;
import com.nortavik.api.vo.MessageInfoVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click listener, popup selection listener and scroll-load listener, so all user
 * input is routed back into the same filter fields and search().
 */
public class AccessorySearchActivity extends BaseSwipeActivity implements View.OnClickListener,AccessoryPopupWindow.PopupWindowListener,XScrollView.IXScrollViewListener{
    /**
     * Attached to every request sent from this screen, so onDestroy can cancel them all by this
     * one value.
     */
    private String tag = getClass().getName();
    private TitleBar title_bar;
    /** scrollView */
    private XScrollView xScrollView;

    private LinearLayout ll_all,ll_classify,ll_sort;
    private AccessoryPopupWindow accessoryPopupWindow;
    /**
     * Codes that identify which popup produced a selection; each is handed to AccessoryPopupWindow
     * and compared in onClickItemListener to choose the branch.
     */
    private String all_type = "001",classify_type = "002",sort_type = "003";
    /** 选中 */
    private String all_select = "0",classify_select = "0",sort_select = "0";
    private TextView btn_all,btn_classify,btn_sort;
    private ImageView iv_all,iv_classify,iv_sort;
    private EditText edit_search;
    private TextView btn_search;

    /**
     * Filter values sent as request parameters on every page; null until set, and an empty string
     * when a popup's "0" entry is picked.
     */
    String assayId,brandId,brandModelId,typesId,address,orderBy,content;
    /**
     * onLoadMore captures this value and both reply callbacks compare it against the current one.
     */
    private int searchCount;// 每次新搜索加1，旧搜索的结果丢弃

    private GridView gridview;
    MyGridViewAdapter myGridViewAdapter;

    private AccessoryModelType accessoryModelType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_search);
        setActivityPaddingTop(this);
        // The extra may be absent, in which case nothing is searched until the user picks a filter
        // or presses search.
        accessoryModelType = (AccessoryModelType) getIntent().getSerializableExtra("accessoryModelType");
        init();
    }

    /**
     * 初始化布局
     */
    public void init(){
        title_bar = (TitleBar)findViewById(R.id.title_bar);
        title_bar.setTitleText(getString(R.string.str_search));
        xScrollView = (XScrollView)findViewById(R.id.pull_scoll_view);
        // Pull-to-refresh stays off, and manual load-more is only switched on by checkLoadMore
        // after a full page; auto-load is on so the view can trigger onLoadMore itself.
        xScrollView.setPullRefreshEnable(false);
        xScrollView.setPullLoadEnable(false);
        xScrollView.setAutoLoadEnable(true);
        xScrollView.setIXScrollViewListener(this);

        ll_all = (LinearLayout)findViewById(R.id.ll_all);
        ll_classify = (LinearLayout)findViewById(R.id.ll_classify);
        ll_sort = (LinearLayout)findViewById(R.id.ll_sort);
        btn_all = (TextView)findViewById(R.id.btn_all);
        btn_classify = (TextView)findViewById(R.id.btn_classify);
        btn_sort = (TextView)findViewById(R.id.btn_sort);
        iv_all = (ImageView)findViewById(R.id.iv_all);
        iv_classify = (ImageView)findViewById(R.id.iv_classify);
        iv_sort = (ImageView)findViewById(R.id.iv_sort);
        edit_search = (EditText)findViewById(R.id.edit_search);
        btn_search = (TextView)findViewById(R.id.btn_search);
        ll_all.setOnClickListener(this);
        ll_classify.setOnClickListener(this);
        ll_sort.setOnClickListener(this);
        btn_search.setOnClickListener(this);

        // The grid lives in its own inflated layout and is handed to the scroll view with setView,
        // so the scroll view does the scrolling and the grid only supplies cells.
        View contentGridView = LayoutInflater.from(mContext).inflate(R.layout.main_accessory_profile_grid_view, null,false);
        gridview = (GridView)contentGridView.findViewById(R.id.gridview);
        myGridViewAdapter = new MyGridViewAdapter();
        gridview.setAdapter(myGridViewAdapter);
        xScrollView.setView(contentGridView);
        gridview.setFocusable(false);
        gridview.setFocusableInTouchMode(false);
        // 隐藏软键盘
        TextView config_hidden = (TextView) findViewById(R.id.config_hidden);
        config_hidden.requestFocus();


        // Opening with a preset type fills the classify filter and runs a search at once; for a
        // type id of 7, classify_select and typesId both become "7".
        if(accessoryModelType != null){
            classify_select = String.valueOf(accessoryModelType.getAccessoryTypeId());
            btn_classify.setText(accessoryModelType.getAccessoryTypeTitle());
            typesId = String.valueOf(accessoryModelType.getAccessoryTypeId());
            search();
        }
    }

    /**
     * 搜索
     */
    public void search(){
        // Page 0 tells the handler to clear old rows when the reply arrives; the timestamp stays
        // fixed for every later page of this search; the counter increment makes replies to
        // earlier searches be dropped.
        pageNumber = 0;
        timestamp = new Date().getTime();
        searchCount++;
        onLoadMore();
    }

    @Override
    public void onClickItemListener(ClassifyModel classifyModel, String type) {
        // Each branch records the selection so the popup can mark it next time, updates the label,
        // and searches only when the id differs from the current filter. Because "0" is stored as
        // "", picking "0" a second time still compares unequal and repeats the search.
        if(type.equals(all_type)){
            all_select = classifyModel.getClassifyTypeId();
            btn_all.setText(classifyModel.getClassifyName());
            if(!classifyModel.getClassifyTypeId().equals(assayId)){
                if(classifyModel.getClassifyTypeId().equals("0")){
                    assayId = "";
                }else{
                    assayId = classifyModel.getClassifyTypeId();
                }
                search();
            }
        }else if(type.equals(classify_type)){
            // 说明选择的分类数据
            classify_select = classifyModel.getClassifyTypeId();
            btn_classify.setText(classifyModel.getClassifyName());
            if(!classifyModel.getClassifyTypeId().equals(typesId)){
                if(classifyModel.getClassifyTypeId().equals("0")){
                    typesId = "";
                }else{
                    typesId = classifyModel.getClassifyTypeId();
                }
                search();
            }
        }else if(type.equals(sort_type)){
            // 说明选择的排序数据
            sort_select = classifyModel.getClassifyTypeId();
            btn_sort.setText(classifyModel.getClassifyName());
            if(!classifyModel.getClassifyTypeId().equals(orderBy)){
                if(classifyModel.getClassifyTypeId().equals("0")){
                    orderBy = "";
                }else{
                    orderBy = classifyModel.getClassifyTypeId();
                }
                search();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭请求
        BaseHttpClient.cancelRequestsByTag(tag, true);
        // Drops delayed request runnables and queued result messages, so none of them reach views
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /** 请求数据开始 */
    private AccessoryHttp http = new AccessoryHttp();
    /**
     * Backing list for the grid adapter; it is only changed inside the handler.
     */
    ArrayList<MessageInfoVo> listMessageInfoVo = new ArrayList<>();
    /**
     * Pull-to-refresh is turned off in init, so no refresh path exists.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Filter fields and pageNumber are read when the runnable runs, one second later, not when
        // it is posted. A reply to a search that a later search replaced is dropped.
        final int count = searchCount;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Replies are passed to the handler as what 3 (errorcode "0", with the reply as
                // obj), 4 (any other errorcode) or 5 (request failure); page number, page size,
                // timestamp and user id are all sent as strings.
                http.httpPostSearchAccessory(mContext, new BaseHttpResponseListenerInterface() {
                    @Override
                    public void onSuccess(final Object o) {
                        // Example: search A runs with count 1, then search B raises searchCount to
                        // 2 before A answers; A's reply sees 1 != 2 and returns without touching
                        // the list.
                        if(count != searchCount){
                            return;
                        }
                        // A reply of any other type sends no message at all.
                        if(o instanceof MessageInfoVoJson){
                            MessageInfoVoJson messageInfoVoJson = (MessageInfoVoJson)o;
                            if(messageInfoVoJson.getErrorcode().equals("0") ){
                                Message msg = handler.obtainMessage();
                                msg.obj = messageInfoVoJson;
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }else{
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Object o) {
                        if(count != searchCount){
                            return;
                        }
                        handler.sendEmptyMessage(5);
                    }
                },assayId,brandId,brandModelId,typesId,address,orderBy,content,
                        String.valueOf(pageNumber),String.valueOf(pageSize),String.valueOf(timestamp),String.valueOf(Keeper.getUserId(mContext)),tag,MessageInfoVoJson.class);
            }
        }, 1000);
    }

    /**
     * 判断是否还有更多数据
     * @param size
     */
    public void checkLoadMore(int size) {
        // A short page means the last page was reached; a full page advances pageNumber for the
        // next onLoadMore. With a pageSize of 10, a reply of 10 rows moves page 0 to 1 and enables
        // load-more, while 4 rows disables it and leaves the page at 0.
        if (size < pageSize) {
            xScrollView.setPullLoadEnable(false);
        } else {
            pageNumber++;
            xScrollView.setPullLoadEnable(true);
        }
    }

    /**
     * Built as a field with the no-argument constructor, so it runs on the looper of the thread
     * that creates the activity, which is where every case updates views. Code 0 refreshes the
     * grid, 3 applies a page, 4 handles a server error code and 5 handles a failed request.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    myGridViewAdapter.notifyDataSetChanged();
                    break;
                case 2:
                case 4:
                    xScrollView.stopLoadMore();
                    xScrollView.stopRefresh();
                    // A failed first page empties the grid, so rows from the previous filter are
                    // not left under the new one; a failed later page keeps what was already
                    // shown.
                    if (pageNumber == 0) {
                        listMessageInfoVo.clear();
                        sendEmptyMessage(0);
                    }
                    break;
                case 3: {
                    xScrollView.stopLoadMore();
                    xScrollView.stopRefresh();
                    MessageInfoVoJson messageInfoVoJson = (MessageInfoVoJson) msg.obj;
                    // Page 0 replaces the list and later pages append, which is why search() must
                    // reset pageNumber before the request is sent.
                    if (pageNumber == 0) {
                        listMessageInfoVo.clear();
                    }
                    // An empty or null page counts as zero items, which turns load-more off.
                    if(messageInfoVoJson.getData() != null && messageInfoVoJson.getData().size()>0){
                        listMessageInfoVo.addAll(messageInfoVoJson.getData());
                    }
                    checkLoadMore(messageInfoVoJson.getData() == null ? 0 : messageInfoVoJson.getData().size());
                    // The refresh goes through the queue as message 0 instead of calling the
                    // adapter directly.
                    sendEmptyMessage(0);
                }
                break;
                // A failed request leaves the list and pageNumber untouched, so the next load-more
                // asks for the same page again.
                case 5:
                    // 网络及其他异常
                    xScrollView.stopLoadMore();
                    xScrollView.stopRefresh();
                    ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
                    break;
            }
        }
    };
    /** 请求数据结束 */

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_search://搜索
                // content is assigned before the length check, so an empty box also clears the
                // text filter used by later filter-driven searches, even though no search runs
                // here.
                content = edit_search.getText().toString();
                if(content.length()<1){
                    ToastUtil.showTextToast(mContext, getString(R.string.str_news_search_hint_text));
                }else{
                    search();
                }
                break;
            case R.id.ll_all:
                // Each click builds a new popup from the current selection and the matching list
                // held in Keeper; all three popups are anchored on ll_classify.
                accessoryPopupWindow = new AccessoryPopupWindow(this, all_type, all_select, Keeper.listFirstClassifyModel);
                accessoryPopupWindow.showPopupWindow(mContext, ll_classify);
                break;
            case R.id.ll_classify:
                accessoryPopupWindow = new AccessoryPopupWindow(this, classify_type, classify_select, Keeper.listSecondClassifyModel);
                accessoryPopupWindow.showPopupWindow(mContext, ll_classify);
                break;
            case R.id.ll_sort:
                accessoryPopupWindow = new AccessoryPopupWindow(this, sort_type, sort_select, Keeper.listThreeClassifyModel);
                accessoryPopupWindow.showPopupWindow(mContext, ll_classify);
                break;

        }
    }

    /**
     * Reads listMessageInfoVo directly, so its count follows whatever the handler last stored;
     * item ids are just positions.
     */
    public class MyGridViewAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return listMessageInfoVo == null ? 0:listMessageInfoVo.size();
        }

        @Override
        public Object getItem(int i) {
            return listMessageInfoVo.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        Gson gson = new Gson();
        /**
         * Target type for parsing a listing's path string, a JSON array of ImagePathEntity
         * objects.
         */
        Type listType = new TypeToken<ArrayList<ImagePathEntity>>(){}.getType();

        /**
         * RGB_565 and IN_SAMPLE_INT reduce bitmap memory for grid thumbnails; an empty URI or a
         * failed load shows the default drawable.
         */
        DisplayImageOptions gridViewDisplayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageForEmptyUri(R.drawable.icon_zx_default_375x375)
                .showImageOnFail(R.drawable.icon_zx_default_375x375)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();

        @Override
        public View getView(int posititon, View contentView, ViewGroup viewGroup) {
            // Cells are reused through a Holder stored in the view tag, so every field below must
            // be set on each call or an old row's value stays visible.
            MessageInfoVo model = listMessageInfoVo.get(posititon);
            Holder holder = null;
            if(contentView == null){
                contentView =  LayoutInflater.from(mContext).inflate(R.layout.item_accessory_gridview,null);
                holder = new Holder();
                holder.iv_accessory_path = (AccessoryImageView)contentView.findViewById(R.id.iv_accessory_path);
                holder.tv_accessory_title = (TextView)contentView.findViewById(R.id.tv_accessory_title);
                holder.tv_accessory_publish_time = (TextView)contentView.findViewById(R.id.tv_accessory_publish_time);
                holder.tv_accessory_price = (TextView)contentView.findViewById(R.id.tv_accessory_price);
                holder.tv_accessory_type  = (TextView)contentView.findViewById(R.id.tv_accessory_type);
                contentView.setTag(holder);
            }else{
                holder = (Holder)contentView.getTag();
            }

            // 下载图片
            if(model.getPath() != null && model.getPath().length()>0){
                // Gson throws on a malformed path string; only the first image of the array is
                // shown, and its URL is built by Keeper from the owner id, the literal "2", the
                // stored path and the listing id.
                ArrayList<ImagePathEntity> listPathEntity = gson.fromJson(model.getPath(),listType);
                if(listPathEntity != null && listPathEntity.size()>0){
                    String path = Keeper.getAccoryImagePath(String.valueOf(model.getUserId()), "2", listPathEntity.get(0).getPath(), model.getId());
                    imageLoader.displayImage(path, holder.iv_accessory_path, gridViewDisplayImageOptions);
                }else{
                    // A path that parses to null or an empty array falls back to the default
                    // image, which also replaces any picture left by a reused cell.
                    holder.iv_accessory_path.setImageResource(R.drawable.icon_zx_default_375x375);
                }
            }else{
                holder.iv_accessory_path.setImageResource(R.drawable.icon_zx_default_375x375);
            }

            // 标题
            holder.tv_accessory_title.setText(model.getTitle());
            // 时间
            holder.tv_accessory_publish_time.setText(DateTimeUtil.getTimeText(mContext, model.getUpdateTime()));
            // 价格
            holder.tv_accessory_price.setText(model.getPrice());
            // 标记
            if(model.getAssayId() != null){
                // 1为全新,2为二手
                if(model.getAssayId().intValue() == 1){
                    holder.tv_accessory_type.setVisibility(View.VISIBLE);
                    holder.tv_accessory_type.setText(getString(R.string.str_new));
                    holder.tv_accessory_type.setBackgroundColor(getResources().getColor(R.color.red));
                }else if(model.getAssayId().intValue() == 2){
                    holder.tv_accessory_type.setVisibility(View.VISIBLE);
                    holder.tv_accessory_type.setText(getString(R.string.str_used));
                    holder.tv_accessory_type.setBackgroundColor(getResources().getColor(R.color.accessory_used_bg));
                }else{
                    // Any assay value other than 1 or 2, or a null one, hides the label so a
                    // reused cell does not keep the previous row's tag.
                    holder.tv_accessory_type.setVisibility(View.GONE);
                }
            }else{
                holder.tv_accessory_type.setVisibility(View.GONE);
            }


            return contentView;
        }

        /**
         * Caches the cell's child views so findViewById runs only when a new cell is inflated.
         */
        public class Holder{
            public AccessoryImageView iv_accessory_path;
            public TextView tv_accessory_title,tv_accessory_publish_time,tv_accessory_price,tv_accessory_type;
        }
    }
}
