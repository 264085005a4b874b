/*
 * Screen for publishing a new theme into a circle, either text-only or with up to nine pictures.
 * Picked images go through a flow: selection result, then background compression, then upload on
 * submit, then a JSON path list, then the add-theme request, and finally a ThemeEntity handed back
 * to the caller. Two handlers split the work: mHandler runs the UI steps and the upload result,
 * and handler receives the publish outcome. The checkSubmit flag is shared by every step, so only
 * one submission runs at a time.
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
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ComDatatJson;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.json.UpLoadJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.task.BitmapCompassTask;
import com.la.garage.task.IFileNetIOListener;
import com.la.garage.task.UploadFileTask;
import com.la.garage.util.StorageUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;
import com.nortavik.entity.CircleEntity;
import com.nortavik.entity.ThemeEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Date;

public class CircleThemePublishActivity extends BaseSwipeActivity implements View.OnClickListener {

	/**
	 * Used both as the request tag for the add-theme call and to cancel those requests in
	 * onDestroy, so the two must stay the same string.
	 */
	private String tag = this.getClass().getName();

	private TitleBar titleBar;
	private ImageView iv_publish_default_pic, iv_clear_circle_title, iv_clear_circle_content;
	private LinearLayout ll_pic,ll_not_pic;
	private FrameLayout fl_publish;
	private EditText edit_circle_title, edit_circle_content;
	private GridView gridview;

	/**
	 * selectCount is the number of real pictures picked; maxCount caps the picker and decides
	 * whether the add tile is shown.
	 */
	private int selectCount = 0, maxCount = 9;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * "0" means a picture theme that needs at least one image; any other value publishes text
	 * only.
	 */
	private String type = "0";

	String circle_title, circle_content;
	private DisplayImageOptions displayImageOptions;

	private GridAdapter gridAdapter;
	/**
	 * Grid data: the selected file paths, plus the defaultUrl marker as the last entry when fewer
	 * than maxCount are picked.
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();
	private ArrayList<ImagePathEntity> pathEntity = new ArrayList<ImagePathEntity>();
	/**
	 * Marker entry in imagePathList that the grid draws as the add-picture tile instead of a file.
	 */
	private String defaultUrl = "default";
	private String savePath;
	private CircleEntity circleEntity;

	private CircleHttp http = new CircleHttp();
	/**
	 * Compressed file paths from BitmapCompassTask, in selection order; null while a compression
	 * is running.
	 */
	private String[] compassPathArray;
	/**
	 * JSON array of uploaded image paths sent with the theme; it stays empty for text themes
	 * unless an earlier upload set it.
	 */
	String themePath = "";
	/**
	 * Guards against double submission; every failure path resets it, and success resets it just
	 * before the activity finishes.
	 */
	boolean checkSubmit = false;

	private BitmapCompassTask task;
	private ProgressBar progressBar;

	private UploadFileTask mUploadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_publish);
		setActivityPaddingTop(this);

		type = getIntent().getStringExtra("type");
		circleEntity = (CircleEntity) getIntent().getSerializableExtra("circleEntity");
		// Without a circle there is nothing to publish into, so the screen closes at once.
		if (circleEntity == null) {
			finish();
		} else {
			initView();
			savePath = StorageUtil.getImageDirPath(mContext);
			// RGB_565 and in-sample scaling keep the grid thumbnails light in memory.
			displayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).build();
		}
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		ll_not_pic = (LinearLayout) findViewById(R.id.ll_not_pic);
		gridview = (GridView) findViewById(R.id.gridview);
		iv_publish_default_pic = (ImageView) findViewById(R.id.iv_publish_default_pic);

		if (type.equals("0")) {
			titleBar.setTitleText(this.getString(R.string.str_circle_publish_img_text));
			ll_pic.setVisibility(View.VISIBLE);
		} else {
			titleBar.setTitleText(this.getString(R.string.str_circle_publish_text));
			ll_pic.setVisibility(View.GONE);
		}
		
		// Shows the placeholder row when no picture is picked and the grid otherwise;
		// onActivityResult repeats this after each selection.
		if(imagePathList.size() < 1) {
			ll_not_pic.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		}else {
			ll_not_pic.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
		}

		gridAdapter = new GridAdapter();
		gridview.setAdapter(gridAdapter);

		iv_publish_default_pic.setOnClickListener(this);

		edit_circle_title = (EditText) findViewById(R.id.edit_circle_title);
		edit_circle_content = (EditText) findViewById(R.id.edit_circle_content);
		iv_clear_circle_title = (ImageView) findViewById(R.id.iv_clear_circle_title);
		iv_clear_circle_content = (ImageView) findViewById(R.id.iv_clear_circle_content);
		fl_publish = (FrameLayout) findViewById(R.id.fl_publish);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		iv_clear_circle_title.setOnClickListener(this);
		iv_clear_circle_content.setOnClickListener(this);
		fl_publish.setOnClickListener(this);

		edit_circle_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The clear button is visible only while the trimmed title is non-empty; a title
				// of spaces hides it.
				if (edit_circle_title.getText().toString().trim().length() > 0) {
					iv_clear_circle_title.setVisibility(View.VISIBLE);
				} else {
					iv_clear_circle_title.setVisibility(View.GONE);
				}
			}
		});

		edit_circle_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (edit_circle_content.getText().toString().trim().length() > 0) {
					iv_clear_circle_content.setVisibility(View.VISIBLE);
				} else {
					iv_clear_circle_content.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.fl_publish:
			// Sets the flag before validating, so each rejected branch must set it back to false
			// or the button stays dead.
			if (!checkSubmit) {
				checkSubmit = true;
				circle_title = edit_circle_title.getText().toString().trim();
				circle_content = edit_circle_content.getText().toString().trim();
				// Content is required for both theme types, and the title may be empty.
				if (circle_content.length() < 1) {

					ToastUtil.showTextToast(mContext, this.getString(R.string.str_circle_publish_content_is_emply));
					checkSubmit = false;
				} else {
					// Picture themes upload only once the compressed array matches the selection
					// count; otherwise the user is told the images are not ready.
					if (type.equals("0")) {
						if (imagePathList.size() < 1) {
							ToastUtil.showTextToast(mContext,
									this.getString(R.string.str_please_select_at_least_a_picture));
							checkSubmit = false;
						} else
						{
							// the compressed images must be ready before uploading
							if(compassPathArray == null || compassPathArray.length != selectPathList.size()) {
								checkSubmit = false;
								ToastUtil.showTextToast(mContext, "图片未准备好");
							}else {
								uploadFile();
							}
						}
					} else {
						// Text themes skip upload and post directly, showing the progress bar
						// first.
						mHandler.sendEmptyMessage(2);
						publishTheme();
					}
				}
			}

			break;
		case R.id.iv_publish_default_pic:
			// Request code 0; the picker answers with result code 1000 in onActivityResult.
			intent = new Intent(mContext, ImageGridActivity.class);
			intent.putExtra("count", this.selectCount);
			intent.putExtra("maxCount", this.maxCount);
			startActivityForResult(intent, 0);
			break;
		case R.id.iv_clear_circle_title:
			edit_circle_title.setText("");
			break;
		case R.id.iv_clear_circle_content:
			edit_circle_content.setText("");
			break;
		}
	}
	
	/**
	 * Codes: 0 turns upload replies into themePath and publishes, 1 starts compression, 2 shows
	 * progress, 3 hides it.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each reply part is parsed as UpLoadJson, and its path is stored with its index as
			// the number. For example, two parts give entities numbered 0 and 1, serialized into a
			// two-element JSON array.
			case 0:
				String[] jsonArray = (String[]) msg.obj;
				Gson gson = new Gson();
				pathEntity.clear();
				for(int i=0;i<jsonArray.length;i++) {
					
					UpLoadJson json = gson.fromJson(jsonArray[i], UpLoadJson.class);
					
					ImagePathEntity entity = new ImagePathEntity();
					entity.setNumber(i);
					entity.setPath(json.getData().getPath());
					pathEntity.add(entity);
				}
				
				if (pathEntity != null && pathEntity.size() > 0) {
					themePath = gson.toJson(pathEntity);
					Log.d("lzf", "themePath=" + themePath);
				}
				publishTheme();
				break;
			case 1:
				 compassPath();
				break;
			case 2:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 3:
				progressBar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The real selected paths without the add marker, replaced on each picker or preview result.
	 */
	private ArrayList<String> selectPathList = new ArrayList<String>();

	/**
	 * Clears the previous result so a publish click during compression is rejected until the new
	 * array arrives.
	 */
	public void compassPath() {
		compassPathArray = null;
		task = new BitmapCompassTask();
		task.setParameters(selectPathList, screenWidth, screenHeight, savePath);
		task.addIBitmapCompassListener(new BitmapCompassTask.IBitmapCompassListener() {

			@Override
			public void onFinish(String result) {
				// The task reports its paths as one comma-joined string, so three images give an
				// array of length three.
				compassPathArray = result.split(",");
				// If a submission is already in progress when compression ends, the upload
				// continues from here.
				if (checkSubmit) {
					uploadFile();
				}
			}
		});
		task.execute("");
	}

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
		public View getView(int position, View v, ViewGroup arg2) {
			// final so the click listener below can read the entry for this position.
			final String model = imagePathList.get(position);
			Holder holder;
			if (v == null) {
				holder = new Holder();
				v = View.inflate(mContext, R.layout.item_circle_publish_grid, null);
				holder.iv_img = (ImageView) v.findViewById(R.id.iv_img);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}

			// The add icon is drawn only for the marker in the last slot; every other entry loads
			// as a local file.
			if (position == imagePathList.size() - 1 && model.equals(defaultUrl)) {
				imgUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_add_car_img));
			} else {
				imgUrl = ImageDownloader.Scheme.FILE.wrap(model);
			}
			imageLoader.displayImage(imgUrl, holder.iv_img);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The add tile reopens the picker with the current count; a photo tile opens
					// the preview instead.
					if (model.equals(defaultUrl)) {
						Intent intent = new Intent(mContext, ImageGridActivity.class);
						intent.putExtra("count", selectCount);
						startActivityForResult(intent, 0);
					} else {

						// The preview gets the list without the marker. Because the marker is
						// always last, position still indexes the same photo.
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

		class Holder {
			private ImageView iv_img;
		}
	}

	/**
	 * Nothing happens if the compressed array is null or empty, which leaves checkSubmit set.
	 */
	public void uploadFile() {
		if (compassPathArray != null && compassPathArray.length > 0) {

			mHandler.sendEmptyMessage(2);

			mUploadTask = new UploadFileTask();
			// Uploads the compressed files for the current userId with the fixed type argument
			// "8".
			mUploadTask.setParameters(compassPathArray, userId, "8");
			mUploadTask.addFileIOListener(new IFileNetIOListener() {

				@Override
				public void onFileNetProgress(int progress) {
				}

				@Override
				public void onFileNetTaskDone(String errorCode) {
					// A non-blank reply counts as success and holds one JSON per file, separated
					// by '*', for example "a*b" for two files.
					if (errorCode != null && !errorCode.trim().equals("")) {
						Log.d("lzf", "===== 保存个人信息  成功拿到 图片返回值  =====errorCode=" + errorCode);
						String[] jsonArray = errorCode.split("\\*");
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = jsonArray;
						mHandler.sendMessage(msg);

					} else {
						// On an empty reply the submit state resets and the progress bar hides, so
						// the user can retry.
						checkSubmit = false;
						mHandler.sendEmptyMessage(3);
						Log.d("lzf", "===== 上传图片失败！   =====errorCode=" + errorCode);
						ToastUtil.showTextToast(mContext, CircleThemePublishActivity.this.getString(R.string.str_upload_pic_error));
					}
				}
			});
			mUploadTask.execute("");
		}
	}

	/**
	 * Posts circle id, title, content, themePath and userId; the reply is parsed as ComDatatJson
	 * and routed to handler.
	 */
	public void publishTheme() {

		http.httpPostCircleAddTheme(mContext, new BaseHttpResponseListenerInterface() {

			@Override
			public void onSuccess(Object obj) {

				if (obj instanceof ComDatatJson) {
					ComDatatJson json = (ComDatatJson) obj;
					// Errorcode "0" is success; any other code shows the server message and
					// unlocks the button.
					if (json.getErrorcode().equals("0")) {
						Message msg = handler.obtainMessage();
						msg.obj = json;
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						checkSubmit = false;
						mHandler.sendEmptyMessage(3);
						ToastUtil.showTextToast(mContext, json.getMsg());
					}
				}
			}

			@Override
			public void onFailure(Object obj) {
				// Network failure is reported through handler code 0, which resets state and shows
				// a submit error.
				handler.sendEmptyMessage(0);
			}
		}, String.valueOf(circleEntity.getCircleId()), circle_title, circle_content, themePath, userId, tag,
				ComDatatJson.class);
	}

	/**
	 * Code 0 handles a failed publish and code 1 a successful one, which carries the ComDatatJson
	 * in msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				checkSubmit = false;
				mHandler.sendEmptyMessage(3);
				ToastUtil.showTextToast(mContext, CircleThemePublishActivity.this.getString(R.string.str_submit_error));
				break;
			case 1:
				Log.d("lzf", "--------PUBLISH_SUCCESS-------------");
				checkSubmit = false;
				mHandler.sendEmptyMessage(3);
				ComDatatJson json = (ComDatatJson) msg.obj;
				finishResult(json);
				break;
			}
		};
	};

	/**
	 * Builds the new theme locally from the form, the stored user data and the server id, so the
	 * caller can show it without reloading. Counters start at zero and the creation time is the
	 * current time.
	 */
	private void finishResult(ComDatatJson json) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		ThemeEntity entity = new ThemeEntity();
		entity.setCircleId(circleEntity.getCircleId());
		entity.setHeadPath(Keeper.getUserHeadPath(mContext));
		entity.setIsGreat(0);
		entity.setThemeCommentNumber(0);
		entity.setThemeContent(circle_content);
		entity.setThemeCreatetime(new Date());
		entity.setThemeGreatNumber(0);
		entity.setThemeId(json.getData().getId());
		entity.setThemePath(themePath);
		entity.setThemeTitle(circle_title);
		// Keeper returns the user id as a string, so it is parsed to int here; a non-numeric value
		// would throw.
		entity.setUserId(Integer.parseInt(Keeper.getUserId(mContext)));
		entity.setUserName(Keeper.getUserName(mContext));

		b.putSerializable("themeEntity", entity);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		this.finish();
		this.finishAnim();
	}

	@Override
	public void onDestroy() {
		// Cancels pending add-theme requests by tag and drops queued publish messages before the
		// activity goes away.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == 1000) {
				// For example, picking 3 images gives imagePathList = [p1, p2, p3, default], while
				// picking 9 gives no add tile.
				selectPathList = data.getStringArrayListExtra("imgList");
				selectCount = selectPathList.size();
				imagePathList.clear();
				imagePathList.addAll(selectPathList);

				if (selectPathList.size() < maxCount && selectPathList.size() > 0) {
					imagePathList.add(defaultUrl);
				}
				if(selectPathList.size() < 1) {
					ll_not_pic.setVisibility(View.VISIBLE);
					gridview.setVisibility(View.GONE);
				}else {
					ll_not_pic.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);
				}

				// Compression restarts for the new selection, because compressed paths must match
				// selectPathList in count.
				mHandler.sendEmptyMessage(1);
				
				gridAdapter.notifyDataSetChanged();
			}
		case 1:
			// The preview may have removed photos, so the grid, count and compression are rebuilt
			// from its list.
			if (resultCode == 1003) {
				selectPathList = data.getStringArrayListExtra("imgList");
				selectCount = selectPathList.size();
				imagePathList.clear();
				imagePathList.addAll(selectPathList);

				if (selectPathList.size() < maxCount && selectPathList.size() > 0) {
					imagePathList.add(defaultUrl);
				}
				if(selectPathList.size() < 1) {
					ll_not_pic.setVisibility(View.VISIBLE);
					gridview.setVisibility(View.GONE);
				}else {
					ll_not_pic.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);
				}

				
				mHandler.sendEmptyMessage(1);
				
				gridAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
