/*
 * Lets the user write a repair log for the garage passed in as the "carbarnVo" extra, attach up to
 * nine pictures, and publish it. If that extra is missing, the activity closes at once. Picked
 * pictures go to the compression task as soon as they are chosen. Pressing publish uploads the
 * compressed files, turns the upload replies into a JSON list of paths, and posts the text and
 * that list to the server. Two handlers bring results back to the UI thread: mHandler drives
 * compression and upload parsing, and handler hides the progress bar and ends the attempt,
 * returning the new log as a CarLogEntity on success.
 */
package com.la.garage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ComDatatJson;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.json.UpLoadJson;
import com.la.garage.http.op.CarHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.task.BitmapCompassTask;
import com.la.garage.task.IFileNetIOListener;
import com.la.garage.task.UploadFileTask;
import com.la.garage.util.StorageUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;
import com.nortavik.api.vo.CarbarnVo;
import com.nortavik.entity.CarLogEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Date;

/***
 * 添加维修日志
 */
public class GarageAddCarLogActivity extends BaseSwipeActivity implements View.OnClickListener {
	/**
	 * Class name used as the request tag, so onDestroy can cancel this screen's pending HTTP calls
	 * by it.
	 */
	private String tag = getClass().getName();

	private EditText edit_content;
	private ImageView iv_clear_content,iv_publish_default_pic;
	private FrameLayout fl_publish;
	private ProgressBar progressBar;
	String content;
	private GridView gridview;
	private GridAdapter gridAdapter;
	private TitleBar titleBar;
	 private LinearLayout ll_pic,ll_not_pic;
	
	private DisplayImageOptions displayImageOptions;
	private UploadFileTask mUploadTask;
	private BitmapCompassTask task;
	
	/**
	 * maxCount caps the selection at nine pictures; selectCount holds the number of real pictures,
	 * without the add cell, and is sent to the picker as "count".
	 */
	private int selectCount = 0,maxCount = 9;;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Grid contents: the picked file paths plus, at the end, the defaultUrl entry that draws the
	 * add button while fewer than nine are picked.
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();// 本地图片
	/**
	 * Rebuilt from each batch of upload replies; its JSON form becomes path.
	 */
	private ArrayList<ImagePathEntity> pathEntity = new ArrayList<ImagePathEntity>();// 图片路径集合
	private CarbarnVo carbarnVo;// 汽修厂
	/**
	 * Paths reported by the last finished compression; null while a compression runs, which makes
	 * uploadFile do nothing until onFinish calls it.
	 */
	private String[] compassPathArray;
	private String savePath;
	/**
	 * Marks the add-picture cell in imagePathList rather than a file.
	 */
	private String defaultUrl = "default";

	private CarHttp http =new CarHttp();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_garage_add_car_log);
		setActivityPaddingTop(this);
		carbarnVo	=  (CarbarnVo) getIntent().getSerializableExtra("carbarnVo");
		// Without a garage there is nothing to post to, so the screen closes before any view is
		// set up.
		if(carbarnVo==null){
			finish();
		}else{
			initView();
			savePath = StorageUtil.getImageDirPath(mContext);// 图片压缩存储路径
			displayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).considerExifParams(true).build();
		}
	}
	
	public void initView(){
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_add_car_log));
		
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		ll_not_pic = (LinearLayout) findViewById(R.id.ll_not_pic);
		gridview = (GridView) findViewById(R.id.gridview);
		iv_publish_default_pic = (ImageView) findViewById(R.id.iv_publish_default_pic);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// imagePathList is still empty here, so the placeholder shows and the grid is hidden.
		if (imagePathList.size() < 1) {
			ll_not_pic.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		} else {
			ll_not_pic.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
		}
		gridAdapter = new GridAdapter();
		gridview.setAdapter(gridAdapter);

		iv_publish_default_pic.setOnClickListener(this);
		edit_content = (EditText) findViewById(R.id.edit_content);
		iv_clear_content = (ImageView) findViewById(R.id.iv_clear_content);
		fl_publish = (FrameLayout) findViewById(R.id.fl_publish);

		iv_clear_content.setOnClickListener(this);
		fl_publish.setOnClickListener(this);
		edit_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The clear button shows only while the box holds non-blank text.
				if (edit_content.getText().toString().trim().length() > 0) {
					iv_clear_content.setVisibility(View.VISIBLE);
				} else {
					iv_clear_content.setVisibility(View.GONE);
				}
			}
		});
		setOnTouchBackground(fl_publish);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_content:
			edit_content.setText("");
			break;
		case R.id.fl_publish:
			// checkSubmit stays true until the attempt fails or succeeds, so repeated taps while a
			// post runs are ignored.
			if (!checkSubmit) {
				checkSubmit = true;
				content = edit_content.getText().toString().trim();
				if (content.length() < 1) {
					ToastUtil.showTextToast(mContext, getString(R.string.str_circle_publish_content_is_emply));
					checkSubmit = false;
					return;
				}
				progressBar.setVisibility(View.VISIBLE);
				// With pictures, uploadFile uploads now if compression has finished; otherwise it
				// does nothing and compassPath's onFinish starts the upload, because checkSubmit
				// is already true.
				if (selectPathList != null && selectPathList.size() > 0) {
					uploadFile();
				} else {
					// No pictures now: paths of an earlier upload are not sent.
					path = "";
					publishTheme();
				}
			}
			break;
		case R.id.iv_publish_default_pic:
			Intent intent = new Intent(mContext, ImageGridActivity.class);
			intent.putExtra("count", selectCount);
			intent.putExtra("maxCount", maxCount);
			startActivityForResult(intent, 0);
			break;
		}
	}
	

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Case 0 receives the upload replies, one JSON string per file in upload order; each
			// index becomes that entity's number.
			case 0:
				String[] jsonArray = (String[]) msg.obj;
				Gson gson = new Gson();
				// Only this upload's paths are sent, also when publish is pressed again.
				pathEntity.clear();
				for (int i = 0; i < jsonArray.length; i++) {
					UpLoadJson json = null;
					try {
						json = gson.fromJson(jsonArray[i], UpLoadJson.class);
					} catch (JsonSyntaxException e) {
						// Not JSON, e.g. an error page: handled below as a failed upload.
					}
					// One bad reply stops the whole post: the flag is reset so publish can be
					// pressed again, and handler case 2 hides the progress bar.
					if (json == null || !"0".equals(json.getErrorcode())) {
						checkSubmit = false;
						handler.sendEmptyMessage(2);
						ToastUtil.showTextToast(mContext, getString(R.string.str_upload_pic_error));
						return;
					}
					ImagePathEntity entity = new ImagePathEntity();
					entity.setNumber(i);
					entity.setPath(json.getData().getPath());
					pathEntity.add(entity);
				}
				if (pathEntity != null && pathEntity.size() > 0) {
					// Example: two files give a JSON array of two entries numbered 0 and 1, each
					// with the path the server returned.
					path = gson.toJson(pathEntity);
				}
				publishTheme();
				break;
			// Case 1 is sent after every change of selection, to compress the new selection.
			case 1:
				compassPath();
				break;
			}
		}
	};
	
	
	/** 图片压缩 **/
	public void compassPath() {
		// Paths of the earlier selection are dropped, so publish waits for this compression.
		compassPathArray = null;
		task = new BitmapCompassTask();
		// The task gets the whole current selection, not only new additions, together with the
		// screen size and savePath, and reports one comma-separated string of result paths.
		task.setParameters(selectPathList, screenWidth, screenHeight, savePath);
		task.addIBitmapCompassListener(new BitmapCompassTask.IBitmapCompassListener() {
			@Override
			public void onFinish(String result) {
				compassPathArray = result.split(",");
				// Upload continues from here only if publish was pressed while this task ran;
				// otherwise the array waits for the next publish.
				if (checkSubmit) {
					uploadFile();
				}
			}
		});
		task.execute("");
	}
	
	public void uploadFile() {
		// While compression is still running the array is null and nothing happens here;
		// compassPath's listener calls this method again once ready.
		if (compassPathArray != null && compassPathArray.length > 0) {
			mUploadTask = new UploadFileTask();
			mUploadTask.setParameters(compassPathArray, userId, "3");
			mUploadTask.addFileIOListener(new IFileNetIOListener() {
				@Override
				public void onFileNetTaskDone(String errorCode) {
					if (errorCode != null && !errorCode.trim().equals("")) {
						Log.d("dbg", "===== 保存个人信息  成功拿到 图片返回值  =====errorCode=" + errorCode);
						// The reply joins one JSON string per file with '*'; splitting restores
						// them, and mHandler case 0 parses them on the UI thread.
						String[] jsonArray = errorCode.split("\\*");
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = jsonArray;
						mHandler.sendMessage(msg);
					} else {
						// An empty or null reply counts as a failed upload: the flag is reset and
						// handler case 2 hides the progress bar.
						checkSubmit = false;
						handler.sendEmptyMessage(2);
						Log.d("dbg", "===== 上传图片失败！   =====errorCode=" + errorCode);
						ToastUtil.showTextToast(mContext, getString(R.string.str_upload_pic_error));
					}
				}
				@Override
				public void onFileNetProgress(int progress) {
			
				}

			});
			mUploadTask.execute("");
		}

	}
	
	/**
	 * handler ends a publish attempt: 0 is a server error, 1 is success with the reply in obj, and
	 * 2 only hides the progress bar because the upload path already reset the flag and showed its
	 * own message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressBar.setVisibility(View.GONE);
				checkSubmit = false;
				ToastUtil.showTextToast(mContext, getString(R.string.str_submit_error));
				break;
			case 1:
				progressBar.setVisibility(View.GONE);
				checkSubmit = false;
				ComDatatJson json = (ComDatatJson) msg.obj;
				finishResult(json);
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * JSON list of uploaded picture paths, or empty for a text-only log; it is sent with the post
	 * and copied into the returned entity.
	 */
	String path = "";
	/**
	 * True from a publish tap until that attempt ends; it also tells compression's onFinish to go
	 * on to upload.
	 */
	boolean checkSubmit = false;
	/** 提交发帖 **/
	public void publishTheme() {
		Log.d("dbg", "---------publishTheme-path="+path);
		// Only a ComDatatJson with error code "0" counts as success; another error code or a
		// request failure goes to handler case 0.
		http.httpPostGarageAddCarLog(mContext, new BaseHttpResponseListenerInterface() {
			@Override
			public void onSuccess(Object obj) {
				if (obj instanceof ComDatatJson) {
					ComDatatJson json = (ComDatatJson) obj;
					if (json.getErrorcode().equals("0")) {
						Message msg = handler.obtainMessage();
						msg.obj = json;
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}
				}
			}
			@Override
			public void onFailure(Object obj) {
				handler.sendEmptyMessage(0);
			}
		}, carbarnVo.getGarageId()+"", content, path, userId,tag,ComDatatJson.class);
	}
	
	/**
	 * Builds the returned log from local values, taking only the new log id from the reply; it
	 * starts unliked with zero praise and is stamped with the device's current time.
	 */
	private void finishResult(ComDatatJson json){
		Log.d("dbg", "--finishResult-----path---"+path);
		Intent intent = new Intent();
		Bundle b = new Bundle();
		CarLogEntity entity = new CarLogEntity();
		entity.setCreateTime(new Date());
		entity.setGarageId(carbarnVo.getGarageId());
		entity.setIsPraise(0);
		entity.setPraiseNumber(0);
		entity.setLogContentImgPath(path);
		entity.setLogContentText(content);
		entity.setLogId(json.getData().getLogId());
		// The stored user id must parse as an int, or parseInt throws.
		entity.setUserId(Integer.parseInt(Keeper.getUserId(mContext)));
		b.putSerializable("carLogEntity", entity);
		intent.putExtras(b);
		setResult(RESULT_OK,intent);
		finish();
		finishAnim();
	}
	
	/*** 已选择的图片 ***/
	private ArrayList<String> selectPathList = new ArrayList<String>();

	@Override
	public void onDestroy() {
		// Cancels posts made with tag and drops messages already queued on handler, so publish
		// results waiting in that queue are not delivered after the screen closes.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Result 1000 from the picker adds to the selection. Example: with a, b, c picked the
			// grid holds a, b, c, default; adding d and e removes default, gives five files and
			// selectCount 5, and since 5 is below 9 default is appended again, for six cells.
			if (resultCode == 1000) {
				ArrayList<String> resultList = data.getStringArrayListExtra("imgList");
				imagePathList.remove(defaultUrl);// 先移除默认按钮
				imagePathList.addAll(resultList);
				selectPathList.addAll(resultList);
				selectCount = imagePathList.size();
				// At nine pictures the add cell is left out, so the grid stops offering more.
				if (selectPathList.size() < maxCount && selectPathList.size() > 0) {
					imagePathList.add(defaultUrl);// 添加默认图片
				}
				if (selectPathList.size() < 1) {
					ll_not_pic.setVisibility(View.VISIBLE);
					gridview.setVisibility(View.GONE);
				} else {
					ll_not_pic.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);
				}
				// Compression of the new selection starts right away, before publish is pressed.
				mHandler.sendEmptyMessage(1);
				gridAdapter.notifyDataSetChanged();
			}
		// Control from case 0 also reaches this check; it acts only on result 1003, so a 1000
		// result is handled once.
		case 1:
			if (resultCode == 1003) {
				// Result 1003 from the photo viewer replaces the whole selection with the returned
				// list and rebuilds the grid from it.
				selectPathList = data.getStringArrayListExtra("imgList");
				selectCount = selectPathList.size();
				imagePathList.clear();
				imagePathList.addAll(selectPathList);
				if (selectPathList.size() < maxCount && selectPathList.size() > 0) {
					imagePathList.add(defaultUrl);// 添加默认图片
				}
				if (selectPathList.size() < 1) {
					ll_not_pic.setVisibility(View.VISIBLE);
					gridview.setVisibility(View.GONE);
				} else {
					ll_not_pic.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);
				}
				mHandler.sendEmptyMessage(1);
				gridAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	/** 适配器 **/
	class GridAdapter extends BaseAdapter {
		private String imgUrl;

		@Override
		public int getCount() {
			return imagePathList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return imagePathList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			final String model = imagePathList.get(position);
			class Holder {
				private ImageView iv_img;
			}
			Holder holder;
			if (v == null) {
				holder = new Holder();
				v = View.inflate(mContext, R.layout.item_circle_publish_grid, null);
				holder.iv_img = (ImageView) v.findViewById(R.id.iv_img);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}

			// Only a default entry in the last cell shows the add icon from drawables; every other
			// entry loads as a local file.
			if (position == imagePathList.size() - 1 && model.equals(defaultUrl)) {
				imgUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_add_car_img));
			} else {
				imgUrl = ImageDownloader.Scheme.FILE.wrap(model);
			}
			imageLoader.displayImage(imgUrl, holder.iv_img);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The add cell opens the picker again with the current count.
					if (model.equals(defaultUrl)) {
						Intent intent = new Intent(mContext, ImageGridActivity.class);
						intent.putExtra("count", selectCount);
						startActivityForResult(intent, 0);
					} else {
						// The viewer gets the list without the add cell; since that cell is always
						// last, position still points at the same picture.
						ArrayList<String> list = new ArrayList<String>();
						list.addAll(imagePathList);
						list.remove(defaultUrl);
						Intent intent = new Intent(mContext, LookPhotoDetailsActivity.class);
						intent.putExtra("image_index", position);
						intent.putStringArrayListExtra("image_urls", list);
						startActivityForResult(intent, 1);
					}
				}
			});
			return v;
		}
	}
}
