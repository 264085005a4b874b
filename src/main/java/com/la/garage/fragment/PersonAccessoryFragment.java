/*
 * Shows another user's accessory listings in a grid inside a pull-to-refresh scroll view and loads
 * them from the server page by page. newInstance puts the other user's id in the arguments, and
 * onCreate reads it back. onCreateView builds the views once and starts an automatic refresh.
 * onRefresh and onLoadMore send a delayed request whose callback posts a message to the handler,
 * which replaces or extends listMessageInfoVo and redraws the adapter. The paging state
 * (pageNumber, pageSize, timestamp, refresh) comes from the base class and checkLoadMore advances
 * it. Tapping a cell opens the detail screen, and an OK result removes that item from the grid.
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.activity.AccessoryDetailActivity;
import com.la.garage.base.BaseFragMent;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.json.MessageInfoVoJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.AccessoryImageView;
import com.la.garage.view.PersonCenterGridView;
import com.la.garage.widget.refresh.listview.XScrollView;
import com.nortavik.api.vo.MessageInfoVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 配件
 *
 */
public final class PersonAccessoryFragment extends BaseFragMent implements XScrollView.IXScrollViewListener {

	/**
	 * Every request is tagged with the class name, so onDestroy can cancel all requests this
	 * fragment started.
	 */
	private String tag = getClass().getName();
	 
	private View mContentView;
	private XScrollView xScrollView;
	private PersonCenterGridView gridview;
	
	/**
	 * The one list behind the grid. Only the handler (refresh, load more) and onActivityResult
	 * change it, and each change is followed by a redraw.
	 */
	ArrayList<MessageInfoVo> listMessageInfoVo = new ArrayList<MessageInfoVo>();
	
	MyGridViewAdapter myGridViewAdapter;
		
	private UserInfoHttp http = new UserInfoHttp();
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public PersonAccessoryFragment() {
	}

	private String otherUserId;
	
	/**
	 * Use this instead of the empty constructor so the user id is saved in the arguments and
	 * survives the fragment being recreated.
	 */
	public static PersonAccessoryFragment newInstance(String otherUserId) {
		PersonAccessoryFragment f = new PersonAccessoryFragment();
		Bundle args = new Bundle();
		args.putString("otherUserId", otherUserId);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			otherUserId = getArguments().getString("otherUserId");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and set up only once per fragment instance. Later calls reuse it,
		// and init (with its auto-refresh) does not run again.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_person_accessory,
					null);
			xScrollView = (XScrollView) mContentView
					.findViewById(R.id.xScrollView);
			init();
		}
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		// A reused view may still be attached to its earlier container. Android throws if a view
		// that already has a parent is added again, so it is detached first.
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	public void init() {
		// 设置是否可以刷新
		xScrollView.setPullRefreshEnable(true);
		// 设置是否可以加载更多
		xScrollView.setPullLoadEnable(false);
		xScrollView.setAutoLoadEnable(true);
		xScrollView.setIXScrollViewListener(this);
		// The grid lives in its own inflated layout, which is handed to the scroll view as its
		// content.
		View contentGridView = LayoutInflater.from(mContext).inflate(
				R.layout.xscroll_person_accessory_content_view, null,
				false);
		gridview = (PersonCenterGridView) contentGridView
				.findViewById(R.id.gridview);
		
		myGridViewAdapter = new MyGridViewAdapter();
		gridview.setAdapter(myGridViewAdapter);
		gridview.setXScrollView(xScrollView);
		xScrollView.setView(contentGridView);

		// The scroll view takes focus instead of the grid, so the grid does not claim focus when
		// it fills.
		xScrollView.setFocusable(true);
		xScrollView.setFocusableInTouchMode(true);
		gridview.setFocusable(false);
		gridview.setFocusableInTouchMode(false);
		// Starts the first load. The scroll view is expected to call onRefresh through the
		// listener set above.
		xScrollView.autoRefresh();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending HTTP calls with this tag and drops the delayed runnables and queued
		// messages, so no callback touches views after destruction.
		BaseHttpClient.cancelRequestsByTag(tag,true);
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onRefresh() {
		// The refresh flag stops overlapping refreshes. Both callbacks clear it, whether or not
		// the reply has the expected type.
		if(!refresh){
			refresh = true;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// A refresh restarts from the first page with a zero timestamp. The request is
					// sent one second after the pull.
					pageNumber = 0;
					timestamp = 0;
					// Network callbacks only post messages (1 for refresh, 3 for failure). All
					// list and view changes then happen on the handler's thread.
					http.httpPostGetOtherUserMessageByUserId(mContext, new BaseHttpResponseListenerInterface() {
						
						@Override
						public void onSuccess(Object object) {
							if(object instanceof MessageInfoVoJson){
								Message msg = handler.obtainMessage();
								msg.obj = object;
								msg.what = 1;
								handler.sendMessage(msg);
							}
							refresh = false;
						}
						
						@Override
						public void onFailure(Object object) {
							handler.sendEmptyMessage(3);
							refresh = false;
						}
					}, String.valueOf(pageNumber),String.valueOf(pageSize),String.valueOf(timestamp),
							Keeper.getUserId(mContext),otherUserId,tag,MessageInfoVoJson.class);
				}
			}, 1000);
		}
	}
			
	@Override
	public void onLoadMore() {
		// Load more has no in-flight guard. It sends the current pageNumber and the timestamp
		// saved from the last reply, and posts message 2 on success.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				http.httpPostGetOtherUserMessageByUserId(mContext, new BaseHttpResponseListenerInterface() {
					
					@Override
					public void onSuccess(Object object) {
						if(object instanceof MessageInfoVoJson){
							Message msg = handler.obtainMessage();
							msg.obj = object;
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
					
					@Override
					public void onFailure(Object object) {
						handler.sendEmptyMessage(3);
					}
				}, String.valueOf(pageNumber),String.valueOf(pageSize),String.valueOf(timestamp),
						Keeper.getUserId(mContext),otherUserId,tag,MessageInfoVoJson.class);
			}
		}, 1000);
	}
			
	/**
	 * A full page means more may follow. For example, if pageSize were 10, a reply of 10 items
	 * moves pageNumber from 0 to 1 and enables load more, while a reply of 7 disables it.
	 */
	public void checkLoadMore(int size){
		if(size<pageSize){
			xScrollView.setPullLoadEnable(false);
		}else{
			pageNumber ++;
			xScrollView.setPullLoadEnable(true);
		}
	}

	/**
	 * The handler takes what 0 = redraw, 1 = refresh result (replace), 2 = load-more result
	 * (append), 3 = network failure. It runs on the looper of the thread that built the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				MessageInfoVoJson messageInfoVoJson;
				switch (msg.what) {
				case 0:
					myGridViewAdapter.notifyDataSetChanged();
					break;
				case 1:
					xScrollView.stopRefresh();
					xScrollView.stopLoadMore();
					messageInfoVoJson = (MessageInfoVoJson) msg.obj;
					// An error code of "0" counts as success. Any other code shows the server's
					// message and leaves the list unchanged.
					if(messageInfoVoJson.getErrorcode().equals("0")){
						listMessageInfoVo.clear();
						listMessageInfoVo.addAll(messageInfoVoJson.getData());
						timestamp = messageInfoVoJson.getTimestamp();
						// After a refresh that returns at least one item, pull-to-refresh is
						// switched off.
						if(messageInfoVoJson.getData().size()>0){
							xScrollView.setPullRefreshEnable(false);
						}
						checkLoadMore(messageInfoVoJson.getData().size());
						sendEmptyMessage(0);
					}else{
						ToastUtil.showTextToast(mContext, messageInfoVoJson.getMsg());
					}
					break;
				case 2:
					xScrollView.stopRefresh();
					xScrollView.stopLoadMore();
					messageInfoVoJson = (MessageInfoVoJson) msg.obj;
					if(messageInfoVoJson.getErrorcode().equals("0")){
						listMessageInfoVo.addAll(messageInfoVoJson.getData());
						checkLoadMore(messageInfoVoJson.getData().size());
						timestamp = messageInfoVoJson.getTimestamp();
						sendEmptyMessage(0);
					}else{
						ToastUtil.showTextToast(mContext, messageInfoVoJson.getMsg());
					}
					break;
				case 3:
					xScrollView.stopRefresh();
					xScrollView.stopLoadMore();
					ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showTextToast(mContext, getString(R.string.str_error));
				MobclickAgent.reportError(mContext, e);
			}
		};
	};

	public class MyGridViewAdapter extends BaseAdapter {

		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<ImagePathEntity>>() {
		}.getType();
		
		/**
		 * Half the screen width in pixels, used as both the width and height of the image
		 * requested for each cell.
		 */
		private int wh = getResources().getDisplayMetrics().widthPixels/2;
		
		DisplayImageOptions gridViewDisplayImageOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageForEmptyUri(R.drawable.icon_zx_default_375x375)
		.showImageOnFail(R.drawable.icon_zx_default_375x375)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
		
		@Override
		public int getCount() {
			// A cell is used for each element of listMessageInfoVo.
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

		@Override
		public View getView(final int posititon, View contentView, ViewGroup parent) {
			
			final MessageInfoVo model = listMessageInfoVo.get(posititon);
			Holder holder = null;
			if (contentView == null) {
				contentView= LayoutInflater.from(mContext).inflate(R.layout.item_accessory_gridview, null);
				holder  = new Holder();
				holder.iv_accessory_path = (AccessoryImageView) contentView.findViewById(R.id.iv_accessory_path);
				holder.tv_accessory_title = (TextView) contentView.findViewById(R.id.tv_accessory_title);
				holder.tv_accessory_publish_time = (TextView) contentView.findViewById(R.id.tv_accessory_publish_time);
				holder.tv_accessory_price = (TextView) contentView.findViewById(R.id.tv_accessory_price);
				holder.tv_accessory_type = (TextView) contentView.findViewById(R.id.tv_accessory_type);
				
				contentView.setTag(holder);
			}else{
				holder  = (Holder) contentView.getTag();
			}
			
			String imagePath = null;
			
			// The path holds a JSON array of image entries, and only the first one is shown. An
			// empty or null path, or an empty array, shows the default drawable. A recycled cell
			// would otherwise keep its previous image.
			if(model.getPath()!=null&&model.getPath().length()>0){
				ArrayList<ImagePathEntity> listPathEntity   = gson.fromJson(model.getPath(), listType);
				if(listPathEntity != null && listPathEntity.size()>0){
					imagePath = Keeper.getAccoryImagePath(String.valueOf(model.getUserId()),"2",listPathEntity.get(0).getPath(), model.getId(),wh,wh);                  		
					imageLoader.displayImage(imagePath, holder.iv_accessory_path,gridViewDisplayImageOptions);
				}else{
					holder.iv_accessory_path.setImageResource(R.drawable.icon_zx_default_375x375);
				}
			}else{
				holder.iv_accessory_path.setImageResource(R.drawable.icon_zx_default_375x375);
			}
			
			holder.tv_accessory_title.setText(model.getTitle());
			holder.tv_accessory_publish_time.setText(DateTimeUtil.getTimeText(mContext, model.getUpdateTime()));
			holder.tv_accessory_price.setText(model.getPrice());
			
			// An assay id of 1 shows the str_new badge and 2 shows str_used. Anything else, or
			// null, hides the badge, so a recycled cell does not keep an old badge.
			if(model.getAssayId()!=null){
				if(model.getAssayId()==1){
					holder.tv_accessory_type.setVisibility(View.VISIBLE);
					holder.tv_accessory_type.setText(getString(R.string.str_new));
					holder.tv_accessory_type.setBackgroundColor(getResources().getColor(R.color.newest_bg));
				}else if(model.getAssayId()==2){
					holder.tv_accessory_type.setVisibility(View.VISIBLE);
					holder.tv_accessory_type.setText(getString(R.string.str_used));
					holder.tv_accessory_type.setBackgroundColor(getResources().getColor(R.color.usered_bg));
				}else{
					holder.tv_accessory_type.setVisibility(View.GONE);
				}
			}else{
				holder.tv_accessory_type.setVisibility(View.GONE);
			}
			

			// Passes the item and its position to the detail screen. Request code 1 and the "pos"
			// extra are what onActivityResult expects back.
			contentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,AccessoryDetailActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("messageInfoVo", model);
					intent.putExtra("pos", posititon);
					intent.putExtras(b);
					startActivityForResult(intent, 1);
				}
			});

			return contentView;
		}
		
		/**
		 * Holds the cell's child views so findViewById runs only when a cell is first inflated.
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
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// An OK result with a "pos" extra removes the item at that position. A missing
				// extra gives -1, and nothing is removed.
				int index = data.getIntExtra("pos", -1);
				if(index>-1){
					listMessageInfoVo.remove(index);
					myGridViewAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}
}
