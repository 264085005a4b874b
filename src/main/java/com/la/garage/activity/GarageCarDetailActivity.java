/*
 * Shows a scrolling list of garage log entries, each with an optional photo, publish time, text,
 * thumb-up, comment and share counters and a nested comment list. onCreate builds the image
 * display options and then init, which fills listGarageLog through setData before attaching the
 * inner adapter, so the first layout already sees the entries. GarageDetailAdapter reads
 * listGarageLog and the shared ImageLoader directly from the enclosing activity. The activity
 * registers as the list's refresh and load listener, but both pull gestures are switched off and
 * both callbacks are empty.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.adapter.GarageLogCommentAdapter;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.model.GarageLogCommentModel;
import com.la.garage.model.GarageLogModel;
import com.la.garage.model.LoginUserInfoModel;
import com.la.garage.view.GarageDetailImageView;
import com.la.garage.view.MyListView;
import com.la.garage.view.ThumbUpCommentView;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class GarageCarDetailActivity extends BaseSwipeActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private TitleBar title_bar;
	private XListView xListView;

	/**
	 * ImageLoader is a process-wide singleton, so this field shares its caches with every other
	 * screen using the library.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built in init, after setData has filled listGarageLog.
	 */
	private GarageDetailAdapter garageDetailAdapter;
	private List<GarageLogModel> listGarageLog = new ArrayList<>();
	private DisplayImageOptions displayImageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_garage_detail);
		setActivityPaddingTop(GarageCarDetailActivity.this);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, IN_SAMPLE_INT decodes at a
		// power-of-two reduced size, and considerExifParams applies the photo's EXIF rotation.
		// These options must exist before init, because getView passes them to every displayImage
		// call.
		displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.considerExifParams(true).build();
		
		init();
	}

	private void init() {
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		xListView = (XListView) findViewById(R.id.xListView);
		title_bar.setTitleText(getString(R.string.str_garage));

		// setData must run before the adapter is attached; otherwise getCount would return 0 on
		// the first layout.
		setData();
		garageDetailAdapter = new GarageDetailAdapter();
		xListView.setAdapter(garageDetailAdapter);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		
		// Both flags pause image loading while the list is dragged and while it flings, then
		// resume it when scrolling stops.
		xListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true,true));

	}

	/**
	 * Rebuilds the list in memory: three log entries, each pointing at the same comment list of
	 * three comments by one shared user object. Because the list and user are shared, a change
	 * made through any one entry's comment list shows up under all three rows.
	 */
	public void setData() {
		// Clearing first keeps a second call from leaving six entries instead of three.
		listGarageLog.clear();
		ArrayList<GarageLogCommentModel> listComment = new ArrayList<GarageLogCommentModel>();
		LoginUserInfoModel userinfo = new LoginUserInfoModel();
		userinfo.setUserId("1");
		userinfo.setUserName("测试用户");
		userinfo.setUserPath("http://imgtest-dl.meiliworks.com/pic/_o/06/59/211685a1d4de99aa3311249d917f_800_800.jpeg");
		GarageLogCommentModel commentModel = new GarageLogCommentModel();	
		commentModel.setGarageLogCommentContent("我就评论 你想怎么样1,我就评论 你想怎么样1,我就评论 你想怎么样1ddddddddddddddddddd");
		commentModel.setGarageLogCommentUserinfo(userinfo);
		listComment.add(commentModel);
		
		GarageLogCommentModel commentModel2 = new GarageLogCommentModel();	
		commentModel2.setGarageLogCommentContent("我就评论 你想怎么样2,我就评论 你想怎么样2,我就评论 你想怎么样2");
		commentModel2.setGarageLogCommentUserinfo(userinfo);
		listComment.add(commentModel2);
		
		GarageLogCommentModel commentModel3 = new GarageLogCommentModel();	
		commentModel3.setGarageLogCommentContent("我就评论 你想怎么样3,我就评论 你想怎么样3");
		commentModel3.setGarageLogCommentUserinfo(userinfo);
		listComment.add(commentModel3);
		

		GarageLogModel model = new GarageLogModel();
		model.setGarageLogCommentNumber("11");
		model.setGarageLogContent("hahahahhahhhhhhhhhhhhhhhhhhhhhhhhhhhhhhh");
		model.setGarageLogPath("http://imgtest-dl.meiliworks.com/pic/_o/06/59/211685a1d4de99aa3311249d917f_800_800.jpeg");
		model.setGarageLogPublishTime("23分钟之前");
		model.setGarageLogThumbUpNumber("10");
		model.setListCommentModel(listComment);
		listGarageLog.add(model);

		GarageLogModel model2 = new GarageLogModel();
		model2.setGarageLogCommentNumber("12");
		model2.setGarageLogContent("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
		model2.setGarageLogPath("http://img3.imgtn.bdimg.com/it/u=377622065,1958716462&fm=21&gp=0.jpg");
		model2.setGarageLogPublishTime("22分钟之前");
		model2.setGarageLogThumbUpNumber("13");
		model2.setListCommentModel(listComment);
		listGarageLog.add(model2);

		GarageLogModel model3 = new GarageLogModel();
		model3.setGarageLogCommentNumber("16");
		model3.setGarageLogContent("nnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
		model3.setGarageLogPath("http://img0.imgtn.bdimg.com/it/u=2946345784,2366099064&fm=21&gp=0.jpg");
		model3.setGarageLogPublishTime("11分钟之前");
		model3.setGarageLogThumbUpNumber("15");
		model3.setListCommentModel(listComment);
		listGarageLog.add(model3);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the singleton's memory cache, so other open screens also lose their cached
		// bitmaps and must reload them.
		imageLoader.clearMemoryCache();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Only the default branch exists, so a click routed here has no effect.
		switch (v.getId()) {

		default:
			break;
		}

	}

	public class GarageDetailAdapter extends BaseAdapter {
		/**
		 * One field reused across getView calls; after each call it refers to the holder of the
		 * row just bound, not to any particular row.
		 */
		Holder holder = null;

		@Override
		public int getCount() {
			// Returns 0 for a null list; the other methods call listGarageLog without this check.
			return listGarageLog == null ? 0 : listGarageLog.size();
		}

		@Override
		public Object getItem(int position) {
			return listGarageLog.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are stable only while the list is not
			// reordered.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GarageLogModel model = listGarageLog.get(position);

			// A null convertView means no row is available for reuse, so the layout is inflated
			// once and its child views are cached in a Holder tag to skip findViewById on later
			// binds.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_garage_detail, null);
				holder.iv_path = (GarageDetailImageView) convertView.findViewById(R.id.iv_path);
				holder.tv_publish_time = (TextView) convertView
						.findViewById(R.id.tv_publish_time);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.thumb_up_view = (ThumbUpCommentView) convertView
						.findViewById(R.id.thumb_up_view);
				holder.comment_view = (ThumbUpCommentView) convertView
						.findViewById(R.id.comment_view);
				holder.share_view = (ThumbUpCommentView) convertView
						.findViewById(R.id.share_view);
				holder.tv_thumbup_user = (TextView) convertView
						.findViewById(R.id.tv_thumbup_user);
				holder.lv_comment = (MyListView) convertView
						.findViewById(R.id.lv_comment);
				holder.tv_show_more = (TextView) convertView
						.findViewById(R.id.tv_show_more);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Both branches set visibility explicitly because a recycled row may arrive hidden or
			// shown from its previous item. A null or empty path hides the image view.
			if (model.getGarageLogPath() != null
					&& model.getGarageLogPath().length() > 0) {
				holder.iv_path.setVisibility(View.VISIBLE);
				imageLoader.displayImage(model.getGarageLogPath(),
						holder.iv_path,displayImageOptions);
			} else {
				holder.iv_path.setVisibility(View.GONE);
			}
			holder.tv_publish_time.setText(model.getGarageLogPublishTime());
			holder.tv_content.setText(model.getGarageLogContent());

			// The gray icons are set on every bind so that a row recycled after a click does not
			// keep the selected icon for a different entry.
			holder.thumb_up_view.setIvImg(R.drawable.icon_thumb_up_gray);
			holder.thumb_up_view.setTvNumberText(
					model.getGarageLogThumbUpNumber(), getResources().getColor(
							R.color.black));
			holder.comment_view.setIvImg(R.drawable.icon_comment_gray);
			holder.comment_view.setTvNumberText(
					model.getGarageLogCommentNumber(), getResources().getColor(
							R.color.black));
			holder.share_view.setIvImg(R.drawable.icon_share_gray);
			holder.share_view.setTvNumberTextVisibility(View.GONE);
			holder.tv_thumbup_user.setText("11111111111111");
			// With one or more comments, the nested list and the show-more text are made visible
			// and given a fresh GarageLogCommentAdapter on each bind; with a null or empty list
			// both are hidden.
			if (model.getListCommentModel() != null
					&& model.getListCommentModel().size() > 0) {
				holder.lv_comment.setVisibility(View.VISIBLE);
				holder.tv_show_more.setVisibility(View.VISIBLE);
				holder.lv_comment.setAdapter(new GarageLogCommentAdapter(mContext,
						model.getListCommentModel()));
			}else {
				holder.lv_comment.setVisibility(View.GONE);
				holder.tv_show_more.setVisibility(View.GONE);
			}

			// The clicked view is this row's own view, not the last bound holder's
			holder.thumb_up_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ThumbUpCommentView) v).setIvImg(R.drawable.icon_thumb_up_select);
				}
			});
			
			// Listeners are replaced on every bind, so each recycled row keeps only the latest
			// one.
			holder.comment_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ThumbUpCommentView) v).setIvImg(R.drawable.icon_comment_select);
				}
			});
			
			

			return convertView;
		}

		/**
		 * Caches the child views of one inflated row; stored as the row's tag.
		 */
		public class Holder {
			public GarageDetailImageView iv_path;
			public TextView tv_publish_time;
			public TextView tv_content;
			public ThumbUpCommentView thumb_up_view;
			public ThumbUpCommentView comment_view;
			public ThumbUpCommentView share_view;
			public TextView tv_thumbup_user;
			public MyListView lv_comment;
			public TextView tv_show_more;

		}
	}

	/**
	 * Never triggered by a pull, because pull refresh is disabled in init.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * Never triggered by a pull, because pull load is disabled in init.
	 */
	@Override
	public void onLoadMore() {
	}

}
