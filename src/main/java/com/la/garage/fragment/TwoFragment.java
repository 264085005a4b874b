/*
 * Builds the circles tab: an advert banner at the top, a two-page pager with recommended and
 * newest circle lists, and buttons to create, favourite and search circles. The view is inflated
 * and wired only once. init first builds the banner pages from the adverts held on the application
 * object, then installs the two child fragments in the pager. Tapping a tab moves the pager, and
 * the pager's page-selected callback then recolours the tab labels and underlines, so both paths
 * share one highlight routine. The banner scrolls on its own between onResume and onStop.
 */
package com.la.garage.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.activity.CircleCreateIncipitActivity;
import com.la.garage.activity.CircleMyFavoriteActivity;
import com.la.garage.activity.CircleSearchActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.base.BaseApplication;
import com.la.garage.base.BaseFragMent;
import com.la.garage.http.json.AdvertEntity;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.keeper.Keeper;
import com.la.garage.widget.marquee.MarqueeLineLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 描述：圈子
 */
public class TwoFragment extends BaseFragMent implements ViewPager.OnPageChangeListener,View.OnClickListener {

    /**
     * Cached root view, reused and detached from any old parent on each onCreateView.
     */
    private View mContentView;
    private ViewPager viewPager;
    private CircleRecommendFragment recommendFragMent;  //推荐
    private CircleNewestFragment newestFragment;        //最新

    private TextView btn_recommend;
    private TextView btn_newest;
    private TextView btn_create_circle;
    private TextView btn_favorite;
    private TextView btn_circle_search;     //查找圈子

    private LinearLayout ll_recommend;
    private LinearLayout ll_newest;
    private View v_line_recommend;
    private View v_line_newest;
    /**
     * Child pages in pager order: index 0 is recommend and 1 is newest. onPageSelected and onClick
     * depend on this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private MyFragmentPagerAdapter adapter;
    private MarqueeLineLayout marqueeImage;     //顶部轮播图

    /**
     * Built in initMareeImage before any banner image is requested, then reused for every banner
     * page.
     */
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs only on the first inflation, so the pager and its child fragments are created
        // once per fragment instance.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_two, container, false);
            // 关联控件
            viewPager = (ViewPager) mContentView.findViewById(R.id.viewPager);
            btn_recommend = (TextView) mContentView.findViewById(R.id.btn_recommend);
            btn_newest = (TextView) mContentView.findViewById(R.id.btn_newest);
            btn_create_circle = (TextView) mContentView.findViewById(R.id.btn_create_circle);
            btn_favorite = (TextView) mContentView.findViewById(R.id.btn_favorite);
            btn_circle_search = (TextView) mContentView.findViewById(R.id.btn_circle_search);
            ll_recommend = (LinearLayout) mContentView.findViewById(R.id.ll_recommend);
            ll_newest = (LinearLayout) mContentView.findViewById(R.id.ll_newest);
            v_line_recommend = mContentView.findViewById(R.id.v_line_recommend);
            v_line_newest = mContentView.findViewById(R.id.v_line_newest);
            marqueeImage = (MarqueeLineLayout) mContentView.findViewById(R.id.marqueeImage);
            init();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除， 要不然会发生这个rootview已经有父节点的异常。
        ViewGroup p = (ViewGroup) mContentView.getParent();
        if (p != null) {
            p.removeView(mContentView);
        }
        return mContentView;
    }

    //初始化跑马灯
    public void initMareeImage() {
        // 图片的配置
        displayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.icon_zx_default_1080x550)  //地址为空时显示icon_zx_default_1080x550图
                .showImageOnFail(R.drawable.icon_zx_default_1080x550)   //下载失败icon_zx_default_1080x550
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();

        ArrayList<View> pageViewList = new ArrayList<View>();
        BaseApplication applistcation = (BaseApplication) getActivity().getApplication();
        // listAdvert is read from the application object, so the banner shows the adverts present
        // when this view was first built and is not rebuilt afterwards.
        int size = applistcation.listAdvert.size();
        if (size > 0) { // 有图片
            // advertImgPath holds a JSON array of image path entries; only the first entry is used
            // for each banner page.
            Type listType = new TypeToken<ArrayList<ImagePathEntity>>() {}.getType();
            for (int i = 0; i < size; i++) {
                // 初始化跑马灯 View
                ImageView image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // advert
                AdvertEntity entity = applistcation.listAdvert.get(i);
                // 图片路径
                ArrayList<ImagePathEntity> imgs = new Gson().fromJson(entity.getAdvertImgPath(), listType);
                // A null or empty image list gives an empty URL, which the options above render as
                // the default banner drawable.
                String imageUrl = imgs == null || imgs.isEmpty() ? "" : imgs.get(0).getPath();
                // 大图显示
                String path = Keeper.getBigImagePath(Keeper.getUserId(mContext), "5", imageUrl);
                // 更新图片
                imageLoader.displayImage(path, image, displayImageOptions);
                // 广告链接
                final String url = entity.getAdvertUrl();
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 链接包含 http
                        if(url != null && url.length() > 0){
                            // Only links containing "http" anywhere open a viewer. A null, empty
                            // or other link makes the click do nothing.
                            if (url.indexOf("http") > -1) {
                            // 不为空跳转到链接地址
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                            startActivityAnimation(getActivity());
                            }
                        }
                    }
                });
                // 添加到 跑马灯view 集合
                pageViewList.add(image);
            }

        } else { //无图片
            // With no adverts, one placeholder page is shown. Its empty URL makes the loader fall
            // back to the default drawable.
            ImageView view = new ImageView(mContext);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 更新图片
            imageLoader.displayImage("", view, displayImageOptions);
            pageViewList.add(view);
        }
        // 设置跑马灯轮播图
        marqueeImage.setData(pageViewList);
    }

    //初始化
    public void init() {

        // Banner pages are built first. The two child pages are then added to fragments in index
        // order.
        initMareeImage();

        recommendFragMent = CircleRecommendFragment.newInstance();
        newestFragment = CircleNewestFragment.newInstance();
        fragments.add(recommendFragMent);
        fragments.add(newestFragment);
        // getChildFragmentManager makes the pages children of this fragment, so they are saved and
        // restored along with it.
        adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        ll_recommend.setOnClickListener(this);
        ll_newest.setOnClickListener(this);
        btn_create_circle.setOnClickListener(this);
        btn_favorite.setOnClickListener(this);
        btn_circle_search.setOnClickListener(this);
    }

    /**
     * Serves pages from the shared fragments list. As a FragmentStatePagerAdapter it may destroy
     * off-screen page fragments and keep only their saved state.
     */
    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments;
        private FragmentManager fm;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.fragments = fragments;
        }

        //返回POSITION_NONE，调用notifyDataSetChanged()后重建页面
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds all
            // pages.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in init rather than making new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 启动跑马灯
        marqueeImage.startAutoScroller();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 停止跑马灯
        marqueeImage.stopAutoScroller();
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Index 0 highlights recommend. Any other index highlights newest, the only other page.
        if (position == 0) {
            onClickRecommend();
        } else {
            onClickNewest();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // A tab tap only moves the pager. The highlight follows through onPageSelected.
            case R.id.ll_recommend:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_newest:
                viewPager.setCurrentItem(1);
                break;
            case R.id.btn_create_circle:
                // Create and favourites open the login screen for signed-out users. Search opens
                // for anyone.
                if(Keeper.isLogin(mContext)){
                    intent = new Intent(mContext, CircleCreateIncipitActivity.class);
                }else {
                    intent = new Intent(mContext, LoginActivity.class);
                }
                startActivity(intent);
                startActivityAnimation(getActivity());
                break;
            case R.id.btn_favorite:
                if(Keeper.isLogin(mContext)){
                    intent = new Intent(mContext, CircleMyFavoriteActivity.class);
                }else {
                    intent = new Intent(mContext, LoginActivity.class);
                }
                startActivity(intent);
                startActivityAnimation(getActivity());
                break;
            case R.id.btn_circle_search:
                intent = new Intent(mContext, CircleSearchActivity.class);
                startActivity(intent);
                startActivityAnimation(getActivity());
                break;
        }
    }

    //切换到最新
    private void onClickNewest() {
        // The active tab gets the title-bar colour and a visible underline. The other tab turns
        // grey and its underline becomes INVISIBLE, which keeps its space in the layout.
        btn_newest.setTextColor(getResources().getColor(R.color.title_bar_color));
        btn_recommend.setTextColor(getResources().getColor(R.color.gray));
        v_line_newest.setVisibility(View.VISIBLE);
        v_line_recommend.setVisibility(View.INVISIBLE);
    }
    //切换到推荐
    private void onClickRecommend() {
        btn_recommend.setTextColor(getResources().getColor(R.color.title_bar_color));
        btn_newest.setTextColor(getResources().getColor(R.color.gray));
        v_line_recommend.setVisibility(View.VISIBLE);
        v_line_newest.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
