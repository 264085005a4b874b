/*
 * Inflates a layout holding a text block and an image, then lets a caller fill the text and load
 * one image sized to the screen width minus side margins. setImagePath computes a height that
 * keeps the source aspect ratio and hands loading to Universal Image Loader, with a bundled
 * fallback drawable on failure. It also wires a click that opens ImagePagerActivity at the given
 * index of the full path list. initView must run before any setter, so every constructor calls it.
 */
package com.la.garage.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.activity.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class NewsDetailContent extends RelativeLayout {
	private TextView tv_content;
	private ImageView iv_img;
	private Context mContext;

	public NewsDetailContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}

	public NewsDetailContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public NewsDetailContent(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	/**
	 * attachToRoot is true, so the layout's children are added to this view and the findViewById
	 * lookups that follow find them.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.news_detail_content, this, true);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_img = (ImageView) findViewById(R.id.iv_img);
	}

	public void setContentText(CharSequence ch) {
		tv_content.setText(ch);
	}

	public void setIvImageVisibility(int visibility) {
		iv_img.setVisibility(visibility);
	}

	public void setImagePath(int imgW, int imgH, String path, ImageLoader imageLoader,
			DisplayImageOptions displayImageOptions, final int pos, final ArrayList<String> pathList) {
		final int marginLeftAndRight = mContext.getResources().getDimensionPixelSize(R.dimen.zx_detail_margin_left_right);
		// Width available to the image is the screen width less the margin dimension on both
		// sides, e.g. a 1080 px screen with 30 px margins gives 1020.
		final int scaleWidth = mContext.getResources().getDisplayMetrics().widthPixels - marginLeftAndRight - marginLeftAndRight;
		// Integer math keeps the source aspect ratio: with scaleWidth 1020 and a 1080x550 source,
		// 1020*550/1080 = 519. An imgW of zero throws ArithmeticException.
		final int scaleHeight = scaleWidth * imgH / imgW;
		Log.d("dev", "scaleWidth*imgH/imgW=" + scaleWidth * imgH / imgW);
		Log.d("dev", "scaleHeight=" + scaleHeight);
		// The fixed pixel size is set before loading starts, so the view takes its final space
		// while the image is still arriving.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaleWidth, scaleHeight);
		iv_img.setLayoutParams(lp);
		imageLoader.displayImage(path, iv_img, displayImageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure the view shows a bundled default image instead of staying empty.
				iv_img.setImageResource(R.drawable.icon_zx_default_1080x550);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

		});
		// Each call replaces the previous click listener; pos and pathList are captured so the
		// pager opens at this image among all of them.
		iv_img.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				Bundle bundle = new Bundle();
				// The empty Bundle adds nothing; the pager reads the index from image_index and
				// the URL list from image_urls.
				intent.putExtras(bundle);
				intent.putExtra("image_index", pos);
				intent.putStringArrayListExtra("image_urls", pathList);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});

	}

}
