/*
 * Adds or edits one garage car record. The user picks a build year on a wheel dialog, a brand and
 * model from a search screen, and optionally one cover image, then saves. A picked image is first
 * compressed in the background and then uploaded, and the path that comes back is stored in the
 * record as a JSON array before the add or update request is posted. Task and network callbacks
 * report back through the handler's numbered messages: 0 is the upload result, 1 starts
 * compression, 2 means added, 3 means updated, and 4 and 5 show and hide the progress bar. On
 * success the record is posted on EventBus and the activity closes.
 */
package com.la.garage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ComDatatJson;
import com.la.garage.http.json.CommonJson;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.json.UpLoadJson;
import com.la.garage.http.op.CarHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.task.BitmapCompassTask;
import com.la.garage.task.IFileNetIOListener;
import com.la.garage.task.UploadFileTask;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.StorageUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.wheel.OnWheelChangedListener;
import com.la.garage.widget.wheel.WheelView;
import com.la.garage.widget.wheel.adapter.NumberWheelAdapter;
import com.nortavik.api.vo.BrandModelVo;
import com.nortavik.api.vo.BrandVo;
import com.nortavik.api.vo.CarbarnVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GarageCarEditActivity extends BaseSwipeActivity implements View.OnClickListener {
	private TitleBar titleBar;
	private TextView tv_year, tv_brand, btn_save;
	private LinearLayout ll_year, ll_brand;
	private ImageView iv_cover;
	private ProgressBar progressBar;
	/**
	 * Tag attached to every request sent from here, so onDestroy can cancel them all at once.
	 */
	private String tag = getClass().getName();
	/**
	 * Never changed here, so the image picker is always told that 0 images are already selected.
	 */
	private int selectCount = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	CarHttp http = new CarHttp();
	private ArrayList<String> selectImgUrl = new ArrayList<String>();
	private DisplayImageOptions displayImageOptions;
	/**
	 * True while a save is in progress; it blocks a second tap on save and is cleared when
	 * validation, upload or the save request ends.
	 */
	private boolean checkSubmit = false;
	private String savePath;
	private BitmapCompassTask task;
	private int pos = -1;
	private UploadFileTask mUploadTask;
	Gson gson = new Gson();
	/**
	 * Element type used by Gson to read the stored image path string back into a list of entries.
	 */
	Type listType = new TypeToken<ArrayList<ImagePathEntity>>() {
	}.getType();
	// 车辆图片地址
	private ArrayList<ImagePathEntity> pathEntity = new ArrayList<ImagePathEntity>();
	/**
	 * Paths of the compressed copies of the picked image; null until compression finishes or when
	 * nothing was picked.
	 */
	private String[] compassPathArray;

	/**
	 * Created with no looper argument during construction, so messages are handled on the main
	 * thread and background callbacks can touch views through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				UpLoadJson json = (UpLoadJson) msg.obj;
				// A body that is not JSON (null here) or an error code without data counts as an
				// upload failure; the user can save again.
				if (json == null || !"0".equals(json.getErrorcode())) {
					checkSubmit = false;
					mHandler.sendEmptyMessage(5);
					ToastUtil.showTextToast(mContext, getString(R.string.str_upload_pic_error));
					break;
				}
				imgPath = json.getData().getPath();
				Gson gson = new Gson();
				ImagePathEntity entity = new ImagePathEntity();
				// initView only parses a stored imgPath that contains the text number, so each
				// entry carries a number field set here.
				entity.setNumber(0);
				entity.setPath(json.getData().getPath());
				// pathEntity holds only this upload's entry, serialized as a JSON array.
				pathEntity.clear();
				pathEntity.add(entity);
				imgPath = gson.toJson(pathEntity);
				Log.v("lzf", "imgPath=" + imgPath);
				carbarnVo.setImgPath(imgPath);
				save();
				break;
			case 1:
				compassPath();
				break;
			case 2:
				mHandler.sendEmptyMessage(5);
				ComDatatJson comDatatJson = (ComDatatJson) msg.obj;
				// An add response carries the newly assigned garage id, which is copied into the
				// record so EventBus subscribers receive it.
				carbarnVo.setGarageId(comDatatJson.getData().getGarageId());
				EventBus.getDefault().post(carbarnVo);
				finish();
				finishAnim();
				break;
			case 3:
				mHandler.sendEmptyMessage(5);
				EventBus.getDefault().post(carbarnVo);
				finish();
				finishAnim();
				break;
			case 4:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 5:
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Record being edited; when the intent carries none, a fresh record owned by the current user
	 * is created and save() will add it.
	 */
	private CarbarnVo carbarnVo;
	private Dialog dialogYear;
	WheelView selectYear;
	int currentItem = 0;
	/**
	 * carAge, numberNo, brandModelId and imgPath are kept as strings because they are passed
	 * straight into the add and update requests.
	 */
	String carAge;
	String numberNo;
	String brandModelId;
	String imgPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_garage);
		setActivityPaddingTop(this);
		// Directory where BitmapCompassTask writes the compressed images.
		savePath = StorageUtil.getImageDirPath(mContext);
		carbarnVo = (CarbarnVo) getIntent().getSerializableExtra("carbarnVo");
		pos = getIntent().getIntExtra("pos", -1);
		if (carbarnVo == null) {
			carbarnVo = new CarbarnVo();
			// userId comes from the base class and must parse as a decimal integer here.
			carbarnVo.setUserId(Integer.parseInt(userId));
		}
		displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.considerExifParams(true).build();
		initView();
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_garage));
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		ll_year = (LinearLayout) findViewById(R.id.ll_year);
		ll_brand = (LinearLayout) findViewById(R.id.ll_brand);
		btn_save = (TextView) findViewById(R.id.btn_save);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		iv_cover.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		ll_year.setOnClickListener(this);
		ll_brand.setOnClickListener(this);
		// A positive garage id marks an existing record, whose values prefill the form; the same
		// test in save() chooses update over add.
		if (carbarnVo.getGarageId() != null && carbarnVo.getGarageId() > 0) {
			carAge = carbarnVo.getCarAge();
			numberNo = String.valueOf(carbarnVo.getNumberNo());
			imgPath = carbarnVo.getImgPath();
			// Wheel index is the year minus 1900, for example 2015 gives 115. This needs a numeric
			// carAge.
			currentItem = Integer.parseInt(carAge) - 1900;
			brandModelId = String.valueOf(carbarnVo.getBrandModelId());
			tv_year.setText(String.format(getString(R.string.str_year),
					carbarnVo.getCarAge()));
			tv_brand.setText(carbarnVo.getBrandName() + " - "
					+ carbarnVo.getBrandModelName());
			if (imgPath != null && imgPath.length() > 0
					&& imgPath.indexOf("number") > -1) {
				ArrayList<ImagePathEntity> entities = gson.fromJson(imgPath,
						listType);
				if (entities != null && entities.size() > 0) {
					// Uses the same type argument "3" that uploadFile passes to the upload task,
					// and shows only the first stored image.
					String path = Keeper.getBigImagePath(
							Keeper.getUserId(mContext), "3", entities.get(0)
									.getPath());
					imageLoader.displayImage(path, iv_cover, displayImageOptions);
				}
			}
		}
		setOnTouchBackground(btn_save);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cover:
			// Picker limited to one image; it answers with result code 1000, handled in
			// onActivityResult.
			Intent intent2 = new Intent(mContext, ImageGridActivity.class);
			intent2.putExtra("count", selectCount);
			intent2.putExtra("maxCount", 1);
			startActivityForResult(intent2, 0);
			break;
		case R.id.ll_year:
			showYearDialog();
			break;
		case R.id.ll_brand:
			Intent intent = new Intent(mContext, SearchCarBrandActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_save:
			// Each early return clears checkSubmit again, so the user can fix the missing field
			// and tap save again.
			if (!checkSubmit) {
				checkSubmit = true;
				if (carAge == null) {
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_year_is_empty));
					checkSubmit = false;
					return;
				}
				if (carAge.length() < 1) {
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_year_is_empty));
					checkSubmit = false;
					return;
				}
				if (brandModelId == null) {
					checkSubmit = false;
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_brand_is_empty));
					return;
				}
				if (brandModelId.length() < 1) {
					checkSubmit = false;
					ToastUtil.showTextToast(mContext,
							getString(R.string.str_brand_is_empty));
					return;
				}
				// uploadFile either uploads the compressed image, waits for compression, or saves
				// at once when no image was picked.
				uploadFile();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the pending requests and both background tasks before the activity goes away.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		if (task != null) {
			task.onCancelled();
		}
		if (mUploadTask != null) {
			mUploadTask.onCancelled();
		}
		super.onDestroy();
	}

	public void save() {
		if (carbarnVo.getGarageId() != null && carbarnVo.getGarageId() > 0) {
			http.httpPostGarageUpdateCar(mContext,
					new BaseHttpResponseListenerInterface() {

						@Override
						public void onSuccess(Object obj) {
							checkSubmit = false;
							if (obj instanceof CommonJson) {
								CommonJson json = (CommonJson) obj;
								// Errorcode "0" is success; message 3 hides the progress bar,
								// posts the record and closes. Any other code shows the server's
								// message.
								if (json.getErrorcode().equals("0")) {
									Message msg = mHandler.obtainMessage();
									msg.what = 3;
									msg.obj = json;
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(5);
									ToastUtil.showTextToast(mContext,
											json.getMsg());
								}
							}
						}

						@Override
						public void onFailure(Object obj) {
							// Both failure branches hide the progress bar and clear checkSubmit,
							// so the save can be retried.
							checkSubmit = false;
							mHandler.sendEmptyMessage(5);
							ToastUtil.showTextToast(mContext,
									getString(R.string.str_server_error));
						}
					}, String.valueOf(carbarnVo.getGarageId()), brandModelId,
					numberNo, carAge, imgPath, userId, tag, CommonJson.class);
		} else {
			http.httpPostGarageAddCar(mContext,
					new BaseHttpResponseListenerInterface() {

						@Override
						public void onSuccess(Object obj) {
							checkSubmit = false;
							if (obj instanceof ComDatatJson) {
								ComDatatJson json = (ComDatatJson) obj;
								// An add is answered with ComDatatJson rather than CommonJson,
								// because message 2 needs the new garage id from its data.
								if (json.getErrorcode().equals("0")) {
									Message msg = mHandler.obtainMessage();
									msg.what = 2;
									msg.obj = json;
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(5);
									ToastUtil.showTextToast(mContext,
											json.getMsg());
								}
							}
						}

						@Override
						public void onFailure(Object obj) {
							checkSubmit = false;
							mHandler.sendEmptyMessage(5);
							ToastUtil.showTextToast(mContext,
									getString(R.string.str_server_error));
						}
					}, brandModelId, numberNo, carAge, imgPath, userId, tag,
					ComDatatJson.class);
		}

	}

	/**
	 * Does nothing when no image was picked. Runs again on every new pick, replacing any earlier
	 * result.
	 */
	public void compassPath() {
		// Paths of an earlier pick are dropped, so a save waits for this compression.
		compassPathArray = null;
		if (selectImgUrl != null && selectImgUrl.size() > 0) {
			task = new BitmapCompassTask();
			task.setParameters(selectImgUrl, screenWidth, screenHeight,
					savePath);
			task.addIBitmapCompassListener(new BitmapCompassTask.IBitmapCompassListener() {

				@Override
				public void onFinish(String result) {
					// The task reports the compressed file paths as one comma-separated string,
					// for example "a.jpg,b.jpg" gives two paths.
					compassPathArray = result.split(",");
					// If save was tapped during compression, uploadFile found no paths and
					// returned, so the upload is started from here instead.
					if (checkSubmit) {
						uploadFile();
					}
				}
			});
			task.execute("");
		}
	}

	public void uploadFile() {
		mHandler.sendEmptyMessage(4);
		// With no picked image, imgPath keeps its current value and the record is saved without a
		// new upload. While a picked image is still being compressed nothing is sent here: the
		// compression callback calls this again, as checkSubmit is set.
		if (compassPathArray != null && compassPathArray.length > 0) {
			mUploadTask = new UploadFileTask();
			// Sends the compressed paths with the user id and type "3"; the result arrives in
			// onFileNetTaskDone as one string.
			mUploadTask.setParameters(compassPathArray, userId, "3");
			mUploadTask.addFileIOListener(new IFileNetIOListener() {

				@Override
				public void onFileNetProgress(int percent) {
				}

				@Override
				public void onFileNetTaskDone(String errorCode) {
					if (errorCode != null && !errorCode.trim().equals("")) {
						Log.d("lzf", "===== 保存个人信息  成功拿到 图片返回值  =====errorCode="
								+ errorCode);
						// Only the text before the first "*" is the JSON body, for example
						// "{...}*rest" gives "{...}". A result with no "*" is used whole.
						String jsonStr = errorCode.split("\\*")[0];
						Gson gson = new Gson();
						UpLoadJson json = null;
						try {
							json = gson.fromJson(jsonStr, UpLoadJson.class);
						} catch (JsonSyntaxException e) {
							// Not JSON, e.g. an error page: json stays null and handler code 0 reports it.
						}
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = json;
						mHandler.sendMessage(msg);

					} else {
						checkSubmit = false;
						mHandler.sendEmptyMessage(5);
						Log.d("lzf", "===== 上传图片失败！   =====errorCode=" + errorCode);
						ToastUtil.showTextToast(mContext,
								getString(R.string.str_upload_pic_error));
					}
				}
			});
			mUploadTask.execute("");
		} else if (selectImgUrl.size() < 1) {
			save();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Result code 1000 is the picker's success code. Only the first path is used, matching
			// maxCount 1.
			if (resultCode == 1000) {
				selectImgUrl = data
						.getStringArrayListExtra("imgList");
				String imgUrl = selectImgUrl.get(0);
				// Local paths are wrapped as file URIs so ImageLoader can load them, and the
				// preview shows at once while compression runs.
				imgUrl = ImageDownloader.Scheme.FILE.wrap(imgUrl);
				imageLoader.displayImage(imgUrl, iv_cover, displayImageOptions);
				// Compression is started through the handler rather than called directly.
				mHandler.sendEmptyMessage(1);
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				BrandVo brandVo = (BrandVo) data
						.getSerializableExtra("brandVo");
				BrandModelVo brandModelVo = (BrandModelVo) data
						.getSerializableExtra("brandModelVo");
				tv_brand.setText(brandVo.getName() + " - "
						+ brandModelVo.getName());
				brandModelId = String.valueOf(brandModelVo.getId());
				// Choosing a new model resets numberNo to 0, both in the field sent to the server
				// and in the record.
				numberNo = String.valueOf(0);
				carbarnVo.setBrandModelId(brandModelVo.getId());
				carbarnVo.setBrandModelName(brandModelVo.getName());
				carbarnVo.setBrandName(brandVo.getName());
				carbarnVo.setNumberNo(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a bottom dialog whose wheel lists every year from 1900 to the current year, so item
	 * index plus 1900 is the year.
	 */
	private void showYearDialog() {
		int maxYear = DateTimeUtil.getCurrentYear();
		View viewPopup = getLayoutInflater().inflate(R.layout.dialog_year, null);
		selectYear = (WheelView) viewPopup
				.findViewById(R.id.wl_select_remind_time);
		NumberWheelAdapter yearWheelAdapter = new NumberWheelAdapter(
				this, 1900, maxYear, 1, R.layout.year_wheel_view_item);
		selectYear.setViewAdapter(yearWheelAdapter);
		// Cyclic, so scrolling past the current year wraps back to 1900.
		selectYear.setCyclic(true);
		selectYear.setCurrentItemSize(25);
		selectYear
				.setWheelForeground(R.drawable.remind_wheelview_forgound_selector);
		selectYear.setWheelBackground(R.drawable.transparent);
		selectYear.setCurrentItem(currentItem);
		selectYear.setVisibleItems(5);
		selectYear.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each wheel change is applied at once to the form and the record; closing the
				// dialog keeps the last value, with no confirm step. For example, index 120 gives
				// carAge "2020".
				currentItem = newValue;
				carAge = String.valueOf(currentItem + 1900);
				carbarnVo.setCarAge(carAge);
				tv_year.setText(String.format(getString(R.string.str_year),
						carAge));
			}
		});
		dialogYear = new Dialog(this, R.style.transparentFrameWindowStyle);
		// Dialog content spans the full display width, with height fitted to the wheel.
		dialogYear.setContentView(viewPopup, new ViewGroup.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialogYear.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		dialogYear.onWindowAttributesChanged(wl);
		dialogYear.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		dialogYear.show();
	}
}
