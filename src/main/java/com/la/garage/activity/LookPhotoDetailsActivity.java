/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching Intent, with one
 * LookPhotoDetailFragment per URL. The left text view shows a "current / total" counter and the
 * right one deletes the current image. The urls and fragments lists are kept index-aligned: a
 * deletion removes the same index from both and rebuilds the pager adapter. Every exit, by the
 * back key or the left button, goes through finishResult, which returns the possibly shortened URL
 * list to the caller.
 */
package com.la.garage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.fragment.LookPhotoDetailFragment;
import com.la.garage.view.ImagePagerViewPager;

import java.util.ArrayList;

/**
 * 展示大图的界面
 */
public class LookPhotoDetailsActivity extends FragmentActivity
		implements View.OnClickListener {

	// 从上个界面传过来的点击图片的位置(下标)默认为0
	private int pagerPosition = 0;

	/**
	 * tv_left serves both as the counter label and as the close button, and tv_right deletes the
	 * page being shown.
	 */
	private TextView tv_left, tv_right;

	// 从上个界面传过来的图片
	// 存放图片的集合
	ArrayList<String> urls;
	// 存放展示的fragment
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private ImagePagerViewPager mPager;
	LookPhotDetailAdapter mAdapter;

	int currentItem = 0;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_look_photo_detail);

		// 获取上个页面传过来的position(点击图片的位置)和图片资源(可能有多张图片)
		pagerPosition = getIntent().getIntExtra("image_index", 0);
		urls = getIntent().getStringArrayListExtra("image_urls");
		mPager = (ImagePagerViewPager) findViewById(R.id.pager);

		// Builds one fragment per URL in the same order, so a pager index is also an index into
		// urls.
		if(urls.size()>0){
			for(int i=0;i<urls.size();i++){
				LookPhotoDetailFragment fragment = LookPhotoDetailFragment.newInstance(urls.get(i));
				fragments.add(fragment);
			}
		}
		mAdapter = new LookPhotDetailAdapter(getSupportFragmentManager(),
				fragments);
		mPager.setAdapter(mAdapter);
		// The text views are looked up before setTvLeftBtnText is called, because that method
		// writes into tv_left.
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);

		// 显示初始下标
		setTvLeftBtnText(pagerPosition);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// 翻页时更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position is stored because the delete action uses it as the index to remove
				// from both lists.
				pagerPosition = position;
				setTvLeftBtnText(pagerPosition);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// 数下标，找到点击的那张图并显示
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onBackPressed() {
		finishResult();
	}

	public void finishAnim() {
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finishResult();
			break;
		case R.id.tv_right:
			// Deleting the only remaining image returns an empty list and closes the screen
			// instead of leaving an empty pager.
			if(urls.size()==1){
				urls.clear();
				finishResult();
			}else{
				// Example: with three images, deleting position 2 leaves two and moves the
				// position to 1; deleting position 0 keeps it at 0, which now shows the former
				// second image.
				urls.remove(pagerPosition);
				mPager.removeAllViews();
				fragments.remove(pagerPosition);
				// A new adapter over the shortened fragment list makes the pager rebuild its pages
				// from scratch.
				mAdapter = new LookPhotDetailAdapter(getSupportFragmentManager(), fragments);
				mPager.setAdapter(mAdapter);
				if(pagerPosition!=0){
					pagerPosition--;
				}
				mPager.setCurrentItem(pagerPosition);
				setTvLeftBtnText(pagerPosition);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 给tvLeftBtn赋值 1/6样式
	 */
	public void setTvLeftBtnText(int pagerPosition) {
		// Position 0 of six images shows "1 / 6". The total is read from urls, so it stays right
		// after a deletion.
		tv_left.setText(new StringBuilder().append(String.valueOf(pagerPosition + 1))
				.append(" / ").append(String.valueOf(urls.size())).toString());
	}

	class LookPhotDetailAdapter extends FragmentStatePagerAdapter {

		private FragmentManager fm;
		private ArrayList<Fragment> fragments;

		public LookPhotDetailAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as gone when the data
			// changes, so pages are recreated instead of being kept at stale positions.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	public void finishResult(){
		Intent intent = new Intent();
		// The caller reads the list under "imgList" with result code 1003. finishAnim runs after
		// finish so the slide-out replaces the default exit animation.
		intent.putStringArrayListExtra("imgList", urls);
		setResult(1003,intent);
		finish();
		finishAnim();
	}
}
