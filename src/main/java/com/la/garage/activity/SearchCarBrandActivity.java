/*
 * Lets the user pick a car brand and then one of its models, and returns both to the calling
 * screen. Loading runs in two steps: getBrandData fetches the brand list, handler case 1 turns it
 * into pinyin-sorted rows, and setData wires the lists. A tap on a brand calls getBrandModelData,
 * and handler case 3 fills the model list, which MyAdapter reads. A tap on a model calls
 * finishResult. A floating letter view is added to the window for the side bar and taken out again
 * in onDestroy.
 */
package com.la.garage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.adapter.AdapterList;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CarBrandJson;
import com.la.garage.http.json.CarBrandModelJson;
import com.la.garage.http.op.CarHttp;
import com.la.garage.model.AdapterItem;
import com.la.garage.util.PingYinUtil;
import com.la.garage.util.PinyinComparator;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.SearchEditText;
import com.la.garage.view.SideBar;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.api.vo.BrandModelVo;
import com.nortavik.api.vo.BrandVo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * @描述:品牌型号
 */
public class SearchCarBrandActivity extends BaseSwipeActivity implements AdapterView.OnItemClickListener,SearchEditText.FocusChangeListener{
	
	/**
	 * Every request is tagged with this string, so onDestroy can cancel all of them with one call.
	 */
	private String tag = getClass().getName ();
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private SideBar mIndexBar;
	private SearchEditText ed_search;
	private AdapterList mAdapter = null;
	private XListView mListView = null;
	/**
	 * Brand rows sorted by pinyin; the AdapterList built in setData shows this list.
	 */
	ArrayList<AdapterItem> items = new ArrayList<AdapterItem> ();
	private TitleBar titleBar;
	private ListView lv_brand_type;
	/**
	 * Models for the brand picked last. MyAdapter reads this field directly, so it is cleared and
	 * refilled in place and never swapped for a new list.
	 */
	ArrayList<BrandModelVo> listBrandType = new ArrayList<BrandModelVo>();
	MyAdapter myAdapter;
	CarHttp http = new CarHttp();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_car_brand);
		setActivityPaddingTop(this);
		init();
	}
	
	/**
	 * 
	 * @描述:初始化数据
	 */
	public void init(){
		titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_brand_model));
		mListView = (XListView) findViewById(R.id.lv_brand);
		lv_brand_type = (ListView) findViewById(R.id.lv_brand_type);
		mIndexBar = (SideBar) findViewById(R.id.sideBar);
		ed_search = (SearchEditText) findViewById(R.id.edit_search);
		
		// The letter popup is inflated with no parent and added straight to the window. Because it
		// is not touchable or focusable, the lists under it still get their touches. It stays
		// invisible until the side bar shows a letter in it.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.sidebar_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(mDialogText, lp);
		mIndexBar.setTextView(mDialogText);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_brand_type.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Pull-to-refresh and load-more are both switched off, so the empty listener bodies below
		// never matter.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		
		getBrandData();
	}
	
	@Override
	public void onDestroy() {
		// A view added through the WindowManager is not removed along with the activity, so it is
		// taken out here.
		if (mDialogText != null)
			mWindowManager.removeViewImmediate(mDialogText);
		// Drops any delayed request runnables still queued, so no request starts after the screen
		// is gone.
		handler.removeCallbacksAndMessages(null);
		BaseHttpClient.cancelRequestsByTag(tag, true);
		super.onDestroy();
	}
	
	//http
	/**
	 * 
	 * @描述:获取品牌数据
	 */
	public void getBrandData(){
		// The request starts 1000 ms after this call. Only a CarBrandJson whose error code is "0"
		// reaches the handler. Any other code, and any failure, leaves the list empty with no
		// message.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				http.httpPostGetGarageCarBrandList(mContext, new BaseHttpResponseListenerInterface() {
					
					@Override
					public void onSuccess(Object obj) {
						if(obj instanceof CarBrandJson){
							CarBrandJson json = (CarBrandJson) obj;
							if(json.getErrorcode().equals("0")){
								Message msg = handler.obtainMessage();
								msg.obj = json;
								msg.what = 1;
								// The response goes to the handler as what 1, so the rows are
								// built in handleMessage.
								handler.sendMessage(msg);
							}
						}
					}
					
					@Override
					public void onFailure(Object obj) {
						
					}
				}, userId,tag, CarBrandJson.class);
			}
		}, 1000);
	}
	
	/**
	 * 
	 * @描述:获取品牌型号数据
	 */
	public void getBrandModelData(final String brandId){
		// Same pattern as getBrandData, but keyed by the tapped brand's id and sent as what 3.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				http.httpPostGetGarageCarBrandModelList(mContext, new BaseHttpResponseListenerInterface() {
					
					@Override
					public void onSuccess(Object obj) {
						if(obj instanceof CarBrandModelJson){
							CarBrandModelJson json = (CarBrandModelJson) obj;
							if(json.getErrorcode().equals("0")){
								Message msg = handler.obtainMessage();
								msg.obj = json;
								msg.what = 3;
								handler.sendMessage(msg);
							}
						}
					}
					
					@Override
					public void onFailure(Object obj) {
						
					}
				}, brandId,tag, CarBrandModelJson.class);
			}
		}, 1000);
	}
	
	/**
	 * 
	 * @描述:设置数据源
	 */
	public void setData(){
		// Runs on every brand response, so each one builds new adapters. ed_search gets the brand
		// adapter for filtering and this activity as its focus listener.
		mAdapter = new AdapterList(mContext,items);
		ed_search.setAdapter(mAdapter,this);
		mListView.setAdapter(mAdapter);
		mIndexBar.setListView(mListView);
		myAdapter = new MyAdapter(mContext);
		lv_brand_type.setAdapter(myAdapter);
		lv_brand_type.setOnItemClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The row is read through the list view, not from items, so the list itself maps
				// the position.
				AdapterItem item = (AdapterItem) arg0.getItemAtPosition(pos);
				// Kept so finishResult can return the brand along with the model picked later.
				brandVo = item.getBrandVo();
				getBrandModelData(String.valueOf(brandVo.getId()));
			}
		});
	}
	
	public class MyAdapter extends BaseAdapter{
		
		public class Holder{
			public TextView tv_brand_type_name;
		}
		
		Context mContext;
		/**
		 * A single holder is shared by all getView calls and is reassigned on every call.
		 */
		Holder holder = null;
		
		public MyAdapter(Context context) {
			this.mContext = context;
		}
		@Override
		public int getCount() {
			return listBrandType == null ? 0:listBrandType.size();
		}
		@Override
		public Object getItem(int position) {
			return listBrandType.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("NewApi") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			BrandModelVo model= listBrandType.get(position);
			// A recycled row already carries its holder in its tag, so inflating and the view
			// lookup happen only for new rows.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_garage_brand_type,
										null);
				holder.tv_brand_type_name = (TextView)convertView.findViewById(R.id.tv_brand_type_name);
				convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
			holder.tv_brand_type_name.setText(model.getName());
			return convertView;
		}
		
	}
	
	/**  Handler */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
				
				case 0:
					myAdapter.notifyDataSetChanged();
					break;
				case 1:
					CarBrandJson json = (CarBrandJson) msg.obj;
					// Clearing first means a repeated response replaces the rows and does not
					// duplicate them.
					items.clear();
					int size = json.getData().size();
					for (int i = 0; i < size; i++) {
						BrandVo bv = json.getData().get(i);
						String name = bv.getName();
						try {
							// If pinyin conversion throws for a brand, only that brand is skipped.
							// The index i is its position in the response before sorting. For
							// example, a response [B, A] gives rows A (index 1) then B (index 0).
							String pyin = PingYinUtil.getPingYin(name);
							AdapterItem item = new AdapterItem(name, pyin,i, bv);
							items.add(item);
							}catch (Exception e) {
								e.printStackTrace();
						}
					}
					if (!items.isEmpty()) {
						Collections.sort(items, new PinyinComparator());
					}
					setData();
					break;
				case 2:
					//数据异常
					ToastUtil.showTextToast(mContext, getString(R.string.str_get_data_error));
					break;
				case 3:
					CarBrandModelJson brandModelJson = (CarBrandModelJson) msg.obj;
					// The list is refilled in place because MyAdapter holds onto this exact list.
					listBrandType.clear();
					listBrandType.addAll(brandModelJson.getData());
					// An empty model list hides the panel instead of showing a blank one.
					if(listBrandType.size() > 0){
						lv_brand_type.setVisibility(View.VISIBLE);
						myAdapter.notifyDataSetChanged();
					}else{
						lv_brand_type.setVisibility(View.GONE);
					}
					break;
					
				default:
					break;
			}
		}
		
	};
	
	/**
	 * 搜索框获得焦点时隐藏型号列表
	 */
	@Override
	public void focusMethod() {
		lv_brand_type.setVisibility(View.GONE);
	}
	
	BrandModelVo brandModelVo;
	BrandVo brandVo;
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// lv_brand_type is a plain ListView backed by listBrandType, so pos indexes that list
		// directly.
		brandModelVo = listBrandType.get(pos);
		finishResult();
	}
	
	/**
	 * 返回选择结果
	 */
	private void finishResult(){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// The caller reads the two results under these keys. brandVo is the brand that was tapped
		// last.
		b.putSerializable("brandModelVo", brandModelVo);
		b.putSerializable("brandVo", brandVo);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		this.finish();
		finishAnim();
	}
}
