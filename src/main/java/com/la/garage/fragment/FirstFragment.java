/*
 * Shows a scrolling news list with pull-to-refresh, paging and a search box, and keeps each item's
 * like and comment counts up to date. Both refresh and load-more wait one second, then request a
 * page through NewsHttp. Their callbacks only post numbered messages to the handler, which changes
 * listNewsModel and redraws the list on the UI thread. EventBus events for new comments, thumb-ups
 * and logins take the same handler route. The adapter draws row 0 as a wide banner and every other
 * row as a compact card. Both layouts read their image and text from the item's content JSON.
 */
package com.la.garage.fragment;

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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.activity.NewsDetailActivity;
import com.la.garage.activity.NewsSearchActivity;
import com.la.garage.base.BaseFragMent;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.NewsContentJson;
import com.la.garage.http.json.NewsJson;
import com.la.garage.http.op.NewsHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventLoginModel;
import com.la.garage.model.EventThumbUpModel;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.BadgeView;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.InformationCommentEntity;
import com.nortavik.entity.InformationEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FirstFragment extends BaseFragMent implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Passed with each request as its tag, so calls from this fragment can be told apart.
	 */
	private String tag = this.getClass().getName();

	/**
	 * Backing list for the adapter; only the handler changes it: it is replaced on refresh,
	 * appended on load-more, and its counts are updated from events.
	 */
	private ArrayList<InformationEntity> listNewsModel = new ArrayList<InformationEntity>();

	private MyAdapter myAdapter;
	private XListView mListView;

	private View mContentView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	NewsHttp http = new NewsHttp();
	private String userId;
	private TextView btn_search;
	private EditText edit_search;
	/**
	 * Runs on the thread that created it, so list and view changes made from network and event
	 * callbacks happen in one place. Codes: 0 redraw, 1 refresh result, 2 load-more result, 3
	 * request failure, 4 new comment, 5 thumb-up.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				myAdapter.notifyDataSetChanged();
				break;
			case 1:
				hideLoadView(mContentView);
				mListView.stopLoadMore();
				mListView.stopRefresh();
				NewsJson newsJson = (NewsJson) msg.obj;
				// An error code of "0" means success; any other value shows the server's message
				// and leaves the list unchanged.
				if (newsJson.getErrorcode().equals("0")) {
					// A refresh replaces the whole list, so clear it before adding the first page.
					listNewsModel.clear();
					listNewsModel.addAll(newsJson.getData());
					// The returned timestamp is sent with the next load-more request, so later
					// pages follow on from the same result set.
					timestamp = newsJson.getTimestamp();
					// Must run after the page is stored. It decides whether load-more stays
					// enabled and moves the page number forward.
					checkLoadMore(newsJson.getData().size());
					sendEmptyMessage(0);
				} else {
					ToastUtil.showTextToast(mContext, newsJson.getMsg());
				}
				break;
			case 2:
				hideLoadView(mContentView);
				mListView.stopLoadMore();
				mListView.stopRefresh();
				NewsJson newsJsonMore = (NewsJson) msg.obj;
				if (newsJsonMore.getErrorcode().equals("0")) {
					// Load-more appends without clearing, so earlier pages stay in the list.
					listNewsModel.addAll(newsJsonMore.getData());
					timestamp = newsJsonMore.getTimestamp();
					checkLoadMore(newsJsonMore.getData().size());
					sendEmptyMessage(0);
				} else {
					ToastUtil.showTextToast(mContext, newsJsonMore.getMsg());
				}
				break;
			case 3:
				mListView.stopLoadMore();
				mListView.stopRefresh();
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_server_error));
				hideLoadView(mContentView);
				break;

			case 4:
				InformationCommentEntity comment = (InformationCommentEntity) msg.obj;
				// Only the first item with a matching, non-null information id gets one more
				// comment; if none matches, nothing changes but the list is still redrawn.
				for (InformationEntity entity : listNewsModel) {
					if (entity.getInformationId() != null
							&& entity.getInformationId().equals(comment.getInformationId())) {
						int count = entity.getInformationCommentNumber()
								.intValue() + 1;
						entity.setInformationCommentNumber(count);
						break;
					}
				}

				sendEmptyMessage(0);
				break;
			case 5:
					EventThumbUpModel thumbUpModel = (EventThumbUpModel) msg.obj;
					// Matches by comparing the numeric id as an int. The matching item gets one
					// more like and is marked as liked, which the adapter shows as the selected
					// thumb icon.
					for (InformationEntity entity : listNewsModel) {
						if (thumbUpModel.getId() == entity
								.getInformationId().intValue()) {
							int count = entity.getInformationGreatNumber()
									.intValue() + 1;
							entity.setInformationGreatNumber(count);
							entity.setIsGreat(1);
							break;
						}
					}

					sendEmptyMessage(0);
				break;
			default:
				break;
			}

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and init runs only the first time. Later calls return the same
		// view, so list state and scroll data survive when the fragment is shown again.
		if (null == mContentView) {
			mContentView = inflater.inflate(R.layout.fragment_news, container,
					false);
			btn_search = (TextView) mContentView.findViewById(R.id.btn_search);
			edit_search = (EditText) mContentView.findViewById(R.id.edit_search);
			TextView config_hidden = (TextView) mContentView.findViewById(R.id.config_hidden);
			// Moves focus to this view so the search field does not start out focused.
			config_hidden.requestFocus();
			mListView = (XListView) mContentView.findViewById(R.id.xListView);
			mContentView.findViewById(R.id.rl_reload).setOnClickListener(this);
			init();
		}
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		// A view kept from before may still be attached to its old container. It must be removed
		// from that parent before it is returned, because a view cannot have two parents.
		if (null != parent) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	/**
	 * Sets up the list and its listener, subscribes to the three event types and starts the first
	 * load. Load-more is disabled until a full first page arrives.
	 */
	public void init() {
		userId = Keeper.getUserId(mContext);
		
		btn_search.setOnClickListener(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);

		EventBus.getDefault().register(this,
				InformationCommentEntity.class);
		EventBus.getDefault().register(this,
				EventThumbUpModel.class);
		EventBus.getDefault().register(this,
				EventLoginModel.class);

		reload();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_reload:
			reload();
			break;
		case R.id.btn_search: 
			{
				Intent intent = new Intent(mContext, NewsSearchActivity.class);
				// The trimmed text goes to the search screen under "search_text"; an empty box
				// sends an empty string.
				intent.putExtra("search_text", edit_search.getText().toString().trim());
				startActivity(intent);
				startActivityAnimation(getActivity());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Hides the retry panel, shows the loading view, then starts a refresh.
	 */
	public void reload() {
		hideReLoadView(mContentView);
		showLoadView(mContentView);
		onRefresh();
	}

	/**
	 * The refresh flag stops overlapping refreshes: a second pull while a request is pending
	 * returns at once. The flag is cleared only in the request callbacks, on both success and
	 * failure.
	 */
	@Override
	public void onRefresh() {
		if (refresh) {
			return;
		}
		refresh = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Paging starts again from page 0 with a zero timestamp, so the server returns the
				// newest data.
				pageNumber = 0;
				timestamp = 0;
				http.httpPostGetInforMation(mContext,
						new BaseHttpResponseListenerInterface() {
							@Override
							public void onSuccess(Object object) {
								if (object instanceof NewsJson) {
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
						}, String.valueOf(timestamp),
						String.valueOf(pageNumber), String.valueOf(pageSize),
						String.valueOf(userId), tag, NewsJson.class);
			}
		}, 1000);
	}

	/**
	 * Has no in-flight guard. It sends the current timestamp and page number, which checkLoadMore
	 * only moves forward after a full page.
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				http.httpPostGetInforMation(mContext,
						new BaseHttpResponseListenerInterface() {
							@Override
							public void onSuccess(Object object) {
								if (object instanceof NewsJson) {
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
						}, String.valueOf(timestamp),
						String.valueOf(pageNumber), String.valueOf(pageSize),
						String.valueOf(userId), tag, NewsJson.class);
			}
		}, 1000);
	}

	/**
	 * A short page means there is no more data. Example: if pageSize were 10, a page of 10 moves
	 * pageNumber from 0 to 1 and enables load-more, while a page of 7 disables it and leaves
	 * pageNumber alone.
	 */
	public void checkLoadMore(int listSize) {
		if (listSize < pageSize) {
			mListView.setPullLoadEnable(false);
		} else {
			pageNumber++;
			mListView.setPullLoadEnable(true);
		}
	}

	/**
	 * Binds listNewsModel to rows. Position 0 shows the banner layout and every other position
	 * shows the card layout; both sit in the same item view and are switched by visibility.
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * One holder field is shared across calls; getView sets it again on every call before
		 * using it.
		 */
		Holder holder = null;

		/**
		 * Placeholder images for card rows; they are shown while loading, on failure and when the
		 * path is empty.
		 */
		private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.icon_zx_default_550x550)
				.showImageOnLoading(R.drawable.icon_zx_default_550x550)
				.showImageForEmptyUri(R.drawable.icon_zx_default_550x550)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).considerExifParams(true).build();
		

		/**
		 * Same settings as the card options, but with the wide placeholder used for the banner
		 * row.
		 */
		private DisplayImageOptions firstDisplayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.icon_zx_default_1080x550)
				.showImageOnLoading(R.drawable.icon_zx_default_1080x550)
				.showImageForEmptyUri(R.drawable.icon_zx_default_1080x550)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).considerExifParams(true).build();
		
		/**
		 * The banner fills the screen width at a 4:3 ratio; for example, a width of 1080 pixels
		 * gives a height of 810.
		 */
		private int itemFirstW = getResources().getDisplayMetrics().widthPixels;
		private int itemFirstH = itemFirstW * 3 / 4;
		private int itemH = getResources().getDimensionPixelSize(
				R.dimen.zx_item_img_height);
		/**
		 * Card thumbnails are square, using the height from the dimension resource.
		 */
		private int itemW = itemH;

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
		public View getView(final int num, View view, ViewGroup parent) {
			// Rows are bound fresh on every call because recycled views may carry another row's
			// data.
			final InformationEntity model = listNewsModel.get(num);
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_news, null);

				holder.tvTitleType = (TextView) view
						.findViewById(R.id.tv_title_type);
				holder.ivTitleImgPath = (ImageView) view
						.findViewById(R.id.iv_title_img_path);
				holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
				holder.tvPublishTime = (TextView) view
						.findViewById(R.id.tv_publish_time);
				holder.fl_thumb_up = (FrameLayout) view
						.findViewById(R.id.fl_thumb_up);
				holder.fl_comment = (FrameLayout) view
						.findViewById(R.id.fl_comment);
				holder.fl_share = (FrameLayout) view.findViewById(R.id.fl_share);
				holder.iv_thumb_up = (ImageView) view
						.findViewById(R.id.iv_thumb_up);
				holder.badge_thumb_up = new BadgeView(mContext,
						holder.fl_thumb_up);
				holder.badge_thumb_up.setTextSize(8);
				holder.badge_thumb_up.setBadgePosition(2);
				holder.badge_comment = new BadgeView(mContext,
						holder.fl_comment);
				holder.badge_comment.setTextSize(8);
				holder.badge_comment.setBadgePosition(2);

				holder.iv_first_img_path = (ImageView) view.findViewById(R.id.iv_first_img_path);
				holder.tv_first_title = (TextView) view.findViewById(R.id.tv_first_title);
				holder.ll_first = (RelativeLayout) view.findViewById(R.id.ll_first);
				holder.ll_other = (LinearLayout) view.findViewById(R.id.ll_other);
				holder.fl_first_thumb_up = (FrameLayout) view.findViewById(R.id.fl_first_thumb_up);
				holder.fl_first_comment = (FrameLayout) view.findViewById(R.id.fl_first_comment);
				holder.fl_first_share = (FrameLayout) view.findViewById(R.id.fl_first_share);
				holder.iv_first_thumb_up = (ImageView) view.findViewById(R.id.iv_first_thumb_up);
				holder.badge_first_thumb_up = new BadgeView(mContext,
						holder.fl_first_thumb_up);
				holder.badge_first_thumb_up.setTextSize(8);
				holder.badge_first_thumb_up.setTextColor(getResources().getColor(R.color.title_bar_color));
				holder.badge_first_thumb_up.setBadgeBackgroundColor(getResources().getColor(R.color.white));
				holder.badge_first_comment = new BadgeView(mContext,
						holder.fl_first_comment);
				holder.badge_first_comment.setTextSize(8);
				holder.badge_first_comment.setTextColor(getResources().getColor(R.color.title_bar_color));
				holder.badge_first_comment.setBadgeBackgroundColor(getResources().getColor(R.color.white));

				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			Gson gson = new Gson();
			// The item's content field holds a JSON array. Its first element supplies the image
			// path and, for card rows, the summary text.
			Type type = new TypeToken<ArrayList<NewsContentJson>>() {
			}.getType();
			ArrayList<NewsContentJson> listContent = gson.fromJson(model.getInformationContent(), type);
			if (num == 0) {
					holder.ll_first.setVisibility(View.VISIBLE);
					holder.ll_other.setVisibility(View.GONE);
					
					// When there is no content, the empty path makes the loader show the empty-URI
					// placeholder.
					String imagePath = "";
					if( listContent != null && listContent.size() > 0){
						// The thumbnail path is requested at the banner size, so the image fits
						// the full-width slot.
						imagePath = Keeper.getThumbnailImagePath(Keeper.getUserId(mContext), "5", listContent.get(0).getPath(), itemFirstW, itemFirstH);
					}
				
					imageLoader.displayImage(imagePath, holder.iv_first_img_path, firstDisplayImageOptions);
					holder.tv_first_title.setText(model.getInformationTitle());
					if (model.getIsGreat()!= null && model.getIsGreat()>0) {
						holder.iv_first_thumb_up.setImageResource(R.drawable.icon_thumb_up_select);
					}else{
						holder.iv_first_thumb_up.setImageResource(R.drawable.icon_thumb_up);
					}
					
					// Counts above max are capped in the badge; for example, if max were 99, a
					// count of 150 shows "99+".
					if (model.getInformationGreatNumber() != null && model.getInformationGreatNumber() > max ) {
						holder.badge_first_thumb_up.setText(String.valueOf(max) + "+");
					}else{
						holder.badge_first_thumb_up.setText(String.valueOf(model.getInformationGreatNumber()));
					}
					holder.badge_first_thumb_up.show();
					
					if (model.getInformationCommentNumber() != null && model.getInformationCommentNumber() > max ) {
						holder.badge_first_comment.setText(String.valueOf(max) + "+");
					}else{
						holder.badge_first_comment.setText(String.valueOf(model.getInformationCommentNumber()));
					}
					holder.badge_first_comment.show();
					
			} else {
				holder.ll_first.setVisibility(View.GONE);
				holder.ll_other.setVisibility(View.VISIBLE);
				// Card rows also show the type name and a publish time formatted through
				// DateTimeUtil.
				holder.tvTitleType.setText(model.getInformationTypeName());
				
				String imagePath = "";
				if( listContent != null && listContent.size() > 0){
					imagePath = Keeper.getThumbnailImagePath(Keeper.getUserId(mContext), "5", listContent.get(0).getPath(), itemW, itemH);
				}
				
				imageLoader.displayImage(imagePath, holder.ivTitleImgPath, displayImageOptions);
				holder.tvTitle.setText(model.getInformationTitle());
				if (listContent != null && listContent.size() > 0) {
					holder.tv_content.setText(listContent.get(0).getContent());
				} else {
					// The text is cleared so a recycled row does not keep the previous item's
					// summary.
					holder.tv_content.setText("");
				}
				holder.tvPublishTime.setText(String.format(
						getString(R.string.str_publish_time),
						DateTimeUtil.getTimeText(mContext, model.getInformationCreatetime())));
				if (model.getIsGreat()!= null && model.getIsGreat()>0) {
					holder.iv_thumb_up.setImageResource(R.drawable.icon_thumb_up_select);
				}else{
					holder.iv_thumb_up.setImageResource(R.drawable.icon_thumb_up);
				}
							
				if (model.getInformationGreatNumber() != null && model.getInformationGreatNumber() > max ) {
					holder.badge_thumb_up.setText(String.valueOf(max) + "+");
				}else{
					holder.badge_thumb_up.setText(String.valueOf(model.getInformationGreatNumber()));
				}
				holder.badge_thumb_up.show();
				
				if (model.getInformationCommentNumber() != null && model.getInformationCommentNumber() > max ) {
					holder.badge_comment.setText(String.valueOf(max) + "+");
				}else{
					holder.badge_comment.setText(String.valueOf(model.getInformationCommentNumber()));
				}
				holder.badge_comment.show();
			}
			

			// Listeners are set on every bind so a recycled row opens its current item. Both
			// layouts send the entity in serialized form under "informationEntity" to the detail
			// screen.
			holder.ll_first.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NewsDetailActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("informationEntity", model);
					intent.putExtras(b);
					startActivity(intent);
					startActivityAnimation(getActivity());
				}
			});
			
			holder.ll_other.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NewsDetailActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("informationEntity", model);
					intent.putExtras(b);
					startActivity(intent);
					startActivityAnimation(getActivity());
				}
			});


			return view;
		}

		/**
		 * Caches the views found in one inflated row, for both the banner and the card layout.
		 */
		public class Holder {
			
			private RelativeLayout ll_first;
			private LinearLayout ll_other;

			public TextView tvTitleType;
			public ImageView ivTitleImgPath;
			public TextView tvTitle;
			public TextView tv_content;
			public TextView tvPublishTime;
			public FrameLayout fl_thumb_up;
			public BadgeView badge_thumb_up;
			public FrameLayout fl_comment;
			public BadgeView badge_comment;
			public FrameLayout fl_share;
			public ImageView iv_thumb_up;

			private ImageView iv_first_img_path;

			private TextView tv_first_title;

			public FrameLayout fl_first_thumb_up;

			public BadgeView badge_first_thumb_up;

			public FrameLayout fl_first_comment;

			public BadgeView badge_first_comment;

			public FrameLayout fl_first_share;

			public ImageView iv_first_thumb_up;
		}
	}

	/**
	 * Drops pending messages and the delayed request runnables, so no callback touches the views
	 * after destroy. It also unregisters all three event types that init subscribed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this,
				InformationCommentEntity.class);
		EventBus.getDefault().unregister(this,
				EventThumbUpModel.class);
		EventBus.getDefault().unregister(this,
				EventLoginModel.class);

	}

	/**
	 * A login event only redraws the list; the data is not reloaded.
	 */
	public void onEvent(EventLoginModel event) {
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only type 1 thumb-up events are applied. EventBus delivers them on the posting thread, so
	 * the change is handed to the handler rather than made here.
	 */
	public void onEvent(EventThumbUpModel event) {
		if (event.getType() == 1) {
			Message msg = handler.obtainMessage();
			msg.what = 5;
			msg.obj = event;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Each comment event adds one to the matching item's count, by way of handler message 4.
	 */
	public void onEvent(InformationCommentEntity event) {
		Message msg = handler.obtainMessage();
		msg.what = 4;
		msg.obj = event;
		handler.sendMessage(msg);
	}
}
