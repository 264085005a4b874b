/*
 * A RelativeLayout that inflates a circle theme item and looks up its avatar, name, time, content,
 * image grid, image block and the like, comment and share containers. It then attaches badges to
 * the like and comment containers. Both constructors need an AttributeSet. gson and listType are
 * prepared to turn JSON into an ArrayList of ImagePathEntity.
 */
package com.la.garage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.http.json.ImagePathEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ItemCircleTheme extends RelativeLayout{

	private Context mContext;
	private ImageView iv_head;
	private TextView tv_user_name;
	private TextView tv_publish_time;
	private TextView tv_content;
	private GridView my_gridview;
	private RelativeLayout rl_img;
	private ImageView iv_img;
	private TextView tv_total_img;
	private FrameLayout fl_thumb_up;
	private ImageView iv_thumb_up;
	private BadgeView badge_thumb_up;
	private FrameLayout fl_comment;
	private FrameLayout fl_share;
	private BadgeView badge_comment;
	private Gson gson = new Gson();
	/**
	 * The anonymous TypeToken subclass keeps the element type, which a plain class literal would
	 * lose, so Gson builds ImagePathEntity objects rather than generic maps.
	 */
	private Type listType = new TypeToken<ArrayList<ImagePathEntity>>(){}.getType();
	
	public ItemCircleTheme(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public ItemCircleTheme(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		// With attachToRoot true the returned view is this layout, so the lookups below search
		// this view's own children.
		View view = LayoutInflater.from(context).inflate(R.layout.item_circle_theme_2, this, true);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_publish_time = (TextView) view.findViewById(R.id.tv_publish_time);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		// The cast fails with ClassCastException if the layout's grid is not a MyGridView.
		my_gridview = (MyGridView) view.findViewById(R.id.my_gridview);
		rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
		iv_img = (ImageView) view.findViewById(R.id.iv_img);
		tv_total_img = (TextView) view.findViewById(R.id.tv_total_img);
		fl_thumb_up = (FrameLayout) view.findViewById(R.id.fl_thumb_up);
		fl_comment = (FrameLayout) view.findViewById(R.id.fl_comment);
		fl_share = (FrameLayout) view.findViewById(R.id.fl_share);
		iv_thumb_up = (ImageView) view.findViewById(R.id.iv_thumb_up);
		
		// Each badge is tied to its container when it is built; the like and comment badges get
		// the same text size and position.
		badge_thumb_up = new BadgeView(mContext, fl_thumb_up);
		badge_thumb_up.setTextSize(8f);
		badge_thumb_up.setBadgePosition(2);
		
		badge_comment = new BadgeView(mContext, fl_comment);
		badge_comment.setTextSize(8f);
		badge_comment.setBadgePosition(2);
	}

}
