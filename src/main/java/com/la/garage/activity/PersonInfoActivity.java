/*
 * Shows and edits the signed-in user's profile: name, sex, birthday, address and avatar. On create
 * it shows the cached avatar and requests the profile. Each network callback posts a numbered
 * message to mHandler, and the handler runs the next step. Edits change userInfoEntity in place,
 * then updateUserInfo sends the whole entity back, so the profile must have loaded (message 6)
 * before any editor opens. An avatar change runs as a chain: picker result, compression, upload,
 * avatar update, then the local cache is refreshed, each stage started by the one before.
 */
package com.la.garage.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CommonJson;
import com.la.garage.http.json.UpLoadJson;
import com.la.garage.http.json.UserInfoEntityJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.task.BitmapCompassTask;
import com.la.garage.task.IFileNetIOListener;
import com.la.garage.task.UploadFileTask;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.StorageUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.CircleImageView;
import com.la.garage.view.SettingItem;
import com.la.garage.view.TitleBar;
import com.la.garage.widget.wheel.OnWheelChangedListener;
import com.la.garage.widget.wheel.WheelView;
import com.la.garage.widget.wheel.adapter.NumberWheelAdapter;
import com.nortavik.entity.UserInfoEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class PersonInfoActivity extends BaseSwipeActivity implements
		View.OnClickListener {

	private String tag = this.getClass().getName();

	/**
	 * Each request carries its own tag so that onDestroy can cancel it by name.
	 */
	private String tag_get_user_info = this.getClass().getName()
			+ "_get_user_info";

	private String tag_update_image = this.getClass().getName()
			+ "_update_image";

	private String tag_update_user_info = this.getClass().getName()
			+ "_update_user_info";

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Sent to the picker as the "count" extra; nothing in this class changes it from 0.
	 */
	private int selectCount = 0;

	private TitleBar titleBar;

	private TextView tv_user_name, btn_save, tv_audit_status;

	private CircleImageView iv_user_head;

	private BitmapCompassTask task;

	private SettingItem setting_name, setting_sex, setting_birthday,
			setting_phone, setting_address;

	private RelativeLayout rl_enterprise_certification, rl_owners_certification;

	/**
	 * Directory that BitmapCompassTask writes the compressed avatar into.
	 */
	private String savePath;

	private DisplayImageOptions displayImageOptions;

	/**
	 * Stays null until message 6 arrives. onClick checks it before opening an editor, and
	 * updateUserInfo reads every field from it.
	 */
	private UserInfoEntity userInfoEntity;

	private UserInfoHttp http = new UserInfoHttp();

	private UploadFileTask mUploadTask;

	/**
	 * Output paths from compression, split on commas; uploadFile sends them.
	 */
	private String[] compassPathArray;

	/**
	 * Server path taken from the upload response. updateImage sends it, and on success it is
	 * stored under "user_avatarpath".
	 */
	private String upLoadPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_person_info);
		setActivityPaddingTop(this);
        savePath = StorageUtil.getImageDirPath(mContext);
		// Images are cached on disk, which is why message 3 deletes the cached file for the old
		// avatar URL.
		displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		initView();
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_person_info));

		setting_name = (SettingItem) findViewById(R.id.setting_name);
		setting_sex = (SettingItem) findViewById(R.id.setting_sex);
		setting_birthday = (SettingItem) findViewById(R.id.setting_birthday);
		setting_phone = (SettingItem) findViewById(R.id.setting_phone);
		setting_address = (SettingItem) findViewById(R.id.setting_address);
		rl_enterprise_certification = (RelativeLayout) findViewById(R.id.rl_enterprise_certification);
		rl_owners_certification = (RelativeLayout) findViewById(R.id.rl_owners_certification);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		btn_save = (TextView) findViewById(R.id.btn_save);
		iv_user_head = (CircleImageView) findViewById(R.id.iv_user_head);
		tv_audit_status = (TextView) findViewById(R.id.tv_audit_status);

		setting_name.setLeftText(getString(R.string.str_name));
		setting_sex.setLeftText(getString(R.string.str_sex));
		setting_birthday.setLeftText(getString(R.string.str_birthday));
		setting_phone.setLeftText(getString(R.string.str_phone));
		setting_address.setLeftText(getString(R.string.str_address));

		setting_name.setOnClickListener(this);
		setting_sex.setOnClickListener(this);
		setting_birthday.setOnClickListener(this);
		setting_phone.setOnClickListener(this);
		setting_address.setOnClickListener(this);
		rl_enterprise_certification.setOnClickListener(this);
		rl_owners_certification.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		iv_user_head.setOnClickListener(this);

		// An empty stored path means there is no avatar yet, so the view keeps its layout default.
		String headPath = Keeper.getUserHeadPath(mContext);
		if (headPath.length() > 0) {
			String path = Keeper.getBigImagePath(userId, "1", headPath);
			imageLoader.displayImage(path, iv_user_head, displayImageOptions);
		}

		// Asynchronous; the rows stay blank until message 6 calls setInitText.
		getUserInfo();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the picker limited to one image. Its result comes back under request code 0 with
		// result code 1000.
		case R.id.iv_user_head:
			Intent intent = new Intent(mContext, ImageGridActivity.class);
			intent.putExtra("count", selectCount);
			intent.putExtra("maxCount", 1);
			startActivityForResult(intent, 0);
			break;
		case R.id.setting_name:
			// Guards against tapping before the profile loads, because the dialogs and
			// updateUserInfo dereference the entity.
			if (userInfoEntity == null) break; // 资料未加载
			// When isapprove is 2, the state setInitText shows as under review, the name is locked
			// and a toast is shown instead.
			if (userInfoEntity.getIsapprove() != null
					&& userInfoEntity.getIsapprove() == 2) {
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_has_enterprise_user));
				break;
			}
			nameDialog();
			break;
		case R.id.setting_sex:
			if (userInfoEntity == null) break;
			sexDialog();
			break;
		case R.id.setting_birthday:
			if (userInfoEntity == null) break;
			showBirthdayDialog();
			break;
		case R.id.setting_address:
			if (userInfoEntity == null) break;
			// The address comes back under request code 1 as the "address" extra when the result
			// is RESULT_OK.
			intent = new Intent(mContext, ProvinceActivity.class);
			startActivityForResultCheckLogin(intent, 1);
			break;
		case R.id.rl_enterprise_certification:
			intent = new Intent(mContext, EnterpriseCertificationActivity.class);
			startActivity(intent);
			break;
		// The phone row, the owner-certification row and btn_save have listeners but reach this
		// branch and do nothing.
		default:
			break;
		}
	}

	/**
	 * Kept as a field so the anonymous button listeners can dismiss it. It is assigned before
	 * show(), so no click can see it unset.
	 */
	Dialog dialogName;

	public void nameDialog() {
		View viewPopup = getLayoutInflater()
				.inflate(R.layout.dialog_name, null);
		final EditText editName = (EditText) viewPopup
				.findViewById(R.id.edit_name);
		if (userInfoEntity != null) {
			editName.setText(userInfoEntity.getName());
		}
		viewPopup.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogName.dismiss();
					}
				});
		viewPopup.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only an empty string is rejected; text made of spaces passes the length
						// check.
						String str = editName.getText().toString();
						if (str.length() < 1) {
							ToastUtil.showTextToast(mContext,
									getString(R.string.str_name_is_empty));
						} else {
							// The row, the entity and the server are all updated at once, with no
							// separate save step.
							setting_name.setTitleText(str);
							dialogName.dismiss();
							userInfoEntity.setName(str);
							updateUserInfo();
						}
					}
				});
		viewPopup.findViewById(R.id.btn_confirm);
		// The content width is set to the full display width, with height wrapping the content.
		dialogName = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialogName.setContentView(viewPopup, new ViewGroup.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialogName.setCanceledOnTouchOutside(true);
		dialogName.show();
	}

	Dialog dialogSex;

	/**
	 * Male stores sex 1 and woman stores 0. setInitText shows woman only for 0 and male for
	 * anything else, including null.
	 */
	public void sexDialog() {
		View viewPopup = getLayoutInflater().inflate(R.layout.dialog_sex, null);
		View btn_male = viewPopup.findViewById(R.id.btn_male);
		View btn_woman = viewPopup.findViewById(R.id.btn_woman);
		View btn_cancel = viewPopup.findViewById(R.id.btn_cancel);
		btn_male.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setting_sex.setTitleText(getString(R.string.str_male));
				dialogSex.dismiss();
				userInfoEntity.setSex(1);
				updateUserInfo();
			}
		});

		btn_woman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setting_sex.setTitleText(getString(R.string.str_woman));
				dialogSex.dismiss();
				userInfoEntity.setSex(0);
				updateUserInfo();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogSex.dismiss();
			}
		});
		dialogSex = showDialog(viewPopup);
	}

	/**
	 * Held as fields because setBirthdayText reads all three wheels whenever any one of them
	 * moves.
	 */
	WheelView yearWheel, monthWheel, dayWheel;
	private Dialog dialogBirthDay;

	/**
	 * Each wheel change rewrites the birthday in the entity and in the row. The server update is
	 * sent once, when the dialog is dismissed, whether or not anything changed.
	 */
	private void showBirthdayDialog() {

		int maxYear = DateTimeUtil.getCurrentYear();
		View viewPopup = getLayoutInflater().inflate(R.layout.dialog_birthday,
				null);

		yearWheel = (WheelView) viewPopup.findViewById(R.id.year_wheel);
		monthWheel = (WheelView) viewPopup.findViewById(R.id.month_wheel);
		dayWheel = (WheelView) viewPopup.findViewById(R.id.day_wheel);

		// Wheel item indexes are offsets from 1900, so the year field holds an index: 1990 is item
		// 90.
		NumberWheelAdapter yearNumbericWheelAdapter = new NumberWheelAdapter(
				this, 1900, maxYear, 1, R.layout.year_wheel_view_item);
		yearWheel.setViewAdapter(yearNumbericWheelAdapter);
		yearWheel.setCyclic(true);
		yearWheel.setLabel("     " + getString(R.string.str_year_text));
		yearWheel.setLabelSize(30);
		yearWheel.setCurrentItemSize(25);
		yearWheel
				.setWheelForeground(R.drawable.remind_wheelview_forgound_selector);
		yearWheel.setWheelBackground(R.drawable.transparent);
		// With no birthday loaded, year, month and day are still 0, so the wheels start at 1900,
		// January and day 1.
		yearWheel.setCurrentItem(year);
		yearWheel.setVisibleItems(5);
		yearWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				year = newValue;
				setBirthdayText();
			}
		});

		NumberWheelAdapter monthNumbericWheelAdapter = new NumberWheelAdapter(
				this, 1, 12, 1, R.layout.year_wheel_view_item);
		monthWheel.setViewAdapter(monthNumbericWheelAdapter);
		monthWheel.setCyclic(true);
		monthWheel.setLabel(getString(R.string.str_month_text));
		monthWheel.setLabelSize(30);
		monthWheel.setCurrentItemSize(25);
		monthWheel
				.setWheelForeground(R.drawable.remind_wheelview_forgound_selector);
		monthWheel.setWheelBackground(R.drawable.transparent);
		monthWheel.setCurrentItem(month);
		monthWheel.setVisibleItems(5);
		monthWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				month = newValue;
				setBirthdayText();
			}
		});

		// Offers 1 to 31 for every month; the index is the day minus 1.
		NumberWheelAdapter dayNumbericWheelAdapter = new NumberWheelAdapter(
				this, 1, 31, 1, R.layout.year_wheel_view_item);
		dayWheel.setViewAdapter(dayNumbericWheelAdapter);
		dayWheel.setCyclic(true);

		dayWheel.setCurrentItemSize(25);
		dayWheel.setLabel(getString(R.string.str_day_text));
		dayWheel.setLabelSize(30);
		dayWheel.setWheelForeground(R.drawable.remind_wheelview_forgound_selector);
		dayWheel.setWheelBackground(R.drawable.transparent);
		dayWheel.setCurrentItem(day);
		dayWheel.setVisibleItems(5);
		dayWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				day = newValue;
				setBirthdayText();
			}
		});

		dialogBirthDay = showDialog(viewPopup);
		dialogBirthDay.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				updateUserInfo();
			}
		});
	}

	/**
	 * Zero-based wheel indexes, not calendar values. setInitText fills them, and the listeners
	 * update them as the wheels turn.
	 */
	int year = 0, month = 0, day = 0;

	/**
	 * Builds the date as year-month-day with zero padding from the wheel indexes. For example,
	 * indexes 90, 4 and 8 give "1990-05-09". The local month and day shadow the fields.
	 */
	public void setBirthdayText() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(String.valueOf(yearWheel.getCurrentItem() + 1900)).append(
				"-");
		int month = monthWheel.getCurrentItem() + 1;
		if (month < 10) {
			sbf.append("0");
		}
		sbf.append(month).append("-");
		int day = dayWheel.getCurrentItem() + 1;
		if (day < 10) {
			sbf.append("0");
		}
		sbf.append(day);
		userInfoEntity.setBirthday(sbf.toString());
		setting_birthday.setTitleText(sbf.toString());

	}

	@Override
	public void onDestroy() {
		// Cancels every tagged request, then any compression or upload task, before the base class
		// tears down.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		BaseHttpClient.cancelRequestsByTag(tag_get_user_info, true);
		BaseHttpClient.cancelRequestsByTag(tag_update_image, true);
		BaseHttpClient.cancelRequestsByTag(tag_update_user_info, true);
		if (task != null) {
			task.onCancelled();
		}
		if (mUploadTask != null) {
			mUploadTask.onCancelled();
		}

		super.onDestroy();
	}

    /**
     * Replaced by the picker's "imgList"; compassPath hands it to the compression task.
     */
    private ArrayList<String> selectPathList = new ArrayList<String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			// The picked file is shown at once from the local path, then message 1 starts
			// compression and upload.
			if (resultCode == 1000) {
				selectPathList = data.getStringArrayListExtra("imgList");
				// Turns the plain file path into a file-scheme URI that ImageLoader can load.
				String imgPath = ImageDownloader.Scheme.FILE.wrap(selectPathList.get(0));
				imageLoader
						.displayImage(imgPath, iv_user_head, displayImageOptions);
				mHandler.sendEmptyMessage(1);
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				String address = data.getStringExtra("address");
				setting_address.setTitleText(address);
				userInfoEntity.setAddress(address);
				updateUserInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Changing the avatar: compress the picked file, then upload it, then save its server path on
	 * the profile.
	 */
	public void compassPath() {
		// Compresses the picked image to screen size into savePath. onFinish receives the output
		// paths joined by commas.
		task = new BitmapCompassTask();
		task.setParameters(selectPathList, screenWidth, screenHeight,
				savePath);
		task.addIBitmapCompassListener(new BitmapCompassTask.IBitmapCompassListener() {

			@Override
			public void onFinish(String result) {
				// The split always gives at least one element, so uploadFile gets a non-empty
				// array whenever a result string arrives.
				compassPathArray = result.split(",");
				uploadFile();
			}

		});
		task.execute("");
	}

	/**
	 * Uploads the compressed files and does nothing when there are none.
	 */
	public void uploadFile() {
		if (compassPathArray != null && compassPathArray.length > 0) {
			mUploadTask = new UploadFileTask();
			mUploadTask.setParameters(compassPathArray, userId, "1");
			mUploadTask.addFileIOListener(new IFileNetIOListener() {

				@Override
				public void onFileNetTaskDone(String errorCode) {
					// Despite its name, errorCode carries the server response. Null or blank means
					// the upload failed.
					if (errorCode == null || errorCode.trim().equals("")) {
						Log.d("lzf",
								"===== 上传图片失败！   =====errorCode="
										+ errorCode);
						ToastUtil.showTextToast(mContext,
								getString(R.string.str_upload_pic_error));
					} else {
						Log.d("lzf",
								"===== 保存个人信息  成功拿到 图片返回值  =====errorCode="
										+ errorCode);
						// Only the text before the first '*' is parsed as JSON. For example,
						// "{...}*more" parses "{...}".
						String jsonStr = errorCode.split("\\*")[0];
						Gson gson = new Gson();
						UpLoadJson json = gson.fromJson(jsonStr,
								UpLoadJson.class);
						// Message 2 reads the uploaded path and starts updateImage.
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = json;
						mHandler.sendMessage(msg);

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
	 * Fetches the profile for the stored user id. Errorcode "0" posts message 6 with the data,
	 * another code posts 7 with the server text, and a failed request posts 5. A response of any
	 * other type is ignored.
	 */
	public void getUserInfo() {
		http.httpPostGetUserInfoByUserId(mContext,
				new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof UserInfoEntityJson) {
							UserInfoEntityJson json = (UserInfoEntityJson) obj;
							if (json.getErrorcode().equals("0")) {
								Message msg = mHandler.obtainMessage();
								msg.obj = json;
								msg.what = 6;
								mHandler.sendMessage(msg);
							} else {
								Message msg = mHandler.obtainMessage();
								msg.obj = json;
								msg.what = 7;
								mHandler.sendMessage(msg);
							}
						}

					}

					@Override
					public void onFailure(Object obj) {
						mHandler.sendEmptyMessage(5);

					}
				}, Keeper.getUserId(mContext), tag_get_user_info,
				UserInfoEntityJson.class);
	}

	/**
	 * Sends upLoadPath as the new avatar. Errorcode "0" posts 3, another code posts 4, and a
	 * failure posts 5.
	 */
	public void updateImage() {
		http.httpPostUpdateUserAvatar(mContext,
				new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof CommonJson) {
							CommonJson json = (CommonJson) obj;
							if (json.getErrorcode().equals("0")) {
								mHandler.sendEmptyMessage(3);
							} else {
								Message msg = mHandler.obtainMessage();
								msg.obj = json;
								msg.what = 4;
								mHandler.sendMessage(msg);
							}
						}

					}

					@Override
					public void onFailure(Object obj) {
						mHandler.sendEmptyMessage(5);

					}
				}, userId, upLoadPath, tag_update_image, CommonJson.class);
	}

	/**
	 * Sends every profile field, not just the edited one, so the entity must be the loaded
	 * profile. A null sex or type goes out as the text "null" through String.valueOf. Errorcode
	 * "0" posts 8, another code posts 9, and a failure posts 5.
	 */
	public void updateUserInfo() {
		http.httpPostUpdateUserInfo(mContext,
				new BaseHttpResponseListenerInterface() {

					@Override
					public void onSuccess(Object obj) {
						if (obj instanceof CommonJson) {
							CommonJson json = (CommonJson) obj;
							if (json.getErrorcode().equals("0")) {
								mHandler.sendEmptyMessage(8);
							} else {
								Message msg = mHandler.obtainMessage();
								msg.obj = json;
								msg.what = 9;
								mHandler.sendMessage(msg);
							}
						}

					}

					@Override
					public void onFailure(Object obj) {
						mHandler.sendEmptyMessage(5);

					}
				}, userId, userInfoEntity.getName(),
				String.valueOf(userInfoEntity.getSex()),
				userInfoEntity.getTelephone(), userInfoEntity.getEmail(),
				userInfoEntity.getCoord(),
				String.valueOf(userInfoEntity.getType()),
				userInfoEntity.getIdno(), userInfoEntity.getRealname(),
				userInfoEntity.getDescription(),
				userInfoEntity.getBirthday(),
				userInfoEntity.getAddress(), tag_update_user_info,
				CommonJson.class);
	}

	/**
	 * Message codes: 1 starts compression, 2 means the upload finished, 3 and 4 mean the avatar
	 * was saved or rejected, 5 is any request failure, 6 and 7 mean the profile loaded or was
	 * rejected, 8 and 9 mean the save succeeded or was rejected.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				compassPath();
				break;
			case 2:
				UpLoadJson json = (UpLoadJson) msg.obj;
				// Assumes the upload JSON has a data object; upLoadPath must be set before
				// updateImage reads it.
				upLoadPath = json.getData().getPath();
				updateImage();
				break;
			case 3:
				// The cache key is built from the stored head path, so this must run before that
				// path is overwritten below.
				String path = Keeper.getBigImagePath(
						Keeper.getUserId(mContext), "1",
						Keeper.getUserHeadPath(mContext));
				imageLoader.getDiscCache().get(path).delete();
				// Stores the new server path so the next screen builds its avatar URL from it.
				Keeper.setKeyValue(mContext, "user_avatarpath", upLoadPath);
				break;
			case 4:
				CommonJson commonJson = (CommonJson) msg.obj;
				ToastUtil.showTextToast(mContext, commonJson.getMsg());
				break;
			case 5:
				ToastUtil.showTextToast(mContext,
						getString(R.string.str_server_error));
				break;
			case 6:
				UserInfoEntityJson userInfoEntityJson = (UserInfoEntityJson) msg.obj;
				// From here on userInfoEntity is non-null and the editors in onClick become
				// active.
				userInfoEntity = userInfoEntityJson.getData();
				setInitText();
				break;
			case 7:
				userInfoEntityJson = (UserInfoEntityJson) msg.obj;
				ToastUtil.showTextToast(mContext, userInfoEntityJson.getMsg());
				break;
			case 8:
				// Saves the possibly changed name locally, then redraws every row from the entity.
				Keeper.setKeyValue(mContext, "user_name",
						userInfoEntity.getName());
				setInitText();
				break;
			case 9:
				commonJson = (CommonJson) msg.obj;
				ToastUtil.showTextToast(mContext, commonJson.getMsg());
				break;
			}
		}

	};

	/**
	 * Fills the rows from userInfoEntity and derives the birthday wheel indexes.
	 */
	public void setInitText() {
		setting_name.setTitleText(userInfoEntity.getName());
		if (userInfoEntity.getSex()!=null&&userInfoEntity.getSex() == 0) {
			setting_sex.setTitleText(getString(R.string.str_woman));
		} else {
			setting_sex.setTitleText(getString(R.string.str_male));
		}
		setting_birthday.setTitleText(userInfoEntity.getBirthday());
		if (userInfoEntity.getBirthday() != null
				&& userInfoEntity.getBirthday().length() > 0) {
			// Expects year-month-day separated by dashes. "1990-05-09" gives indexes 90, 4 and 8.
			// Fewer than three parts, or non-numeric parts, throw.
			String birthday[] = userInfoEntity.getBirthday().split("-");
			year = Integer.parseInt(birthday[0]) - 1900;
			month = Integer.parseInt(birthday[1]) - 1;
			day = Integer.parseInt(birthday[2]) - 1;
		}
		setting_address.setTitleText(userInfoEntity.getAddress());
		// Only disables and relabels the enterprise row; nothing here enables it again.
		if (userInfoEntity.getIsapprove() != null
				&& userInfoEntity.getIsapprove() == 2) {
			tv_audit_status.setText(getString(R.string.str_under_review));
			rl_enterprise_certification.setEnabled(false);
		}

	}

}
