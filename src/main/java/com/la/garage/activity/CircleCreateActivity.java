/*
 * Collects a circle title, description and one picture, then creates the circle in three
 * asynchronous stages. Picking a picture starts compression right away. Tapping create validates
 * the form, uploads the compressed file, then posts the circle data with the server path the
 * upload returned. The stages meet through mHandler messages and the checkSubmit flag. If create
 * is tapped before compression ends, the compression callback starts the upload. A successful
 * response is broadcast on EventBus as a new CircleEntity, and the screen closes.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.ComDatatJson;
import com.la.garage.http.json.UpLoadJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventAddOrUpdateModel;
import com.la.garage.task.BitmapCompassTask;
import com.la.garage.task.IFileNetIOListener;
import com.la.garage.task.UploadFileTask;
import com.la.garage.util.StorageUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;
import com.nortavik.entity.CircleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class CircleCreateActivity extends BaseSwipeActivity implements View.OnClickListener,BaseHttpResponseListenerInterface{
	/**
	 * Used as the request tag, so onDestroy can cancel any request this screen still has in
	 * flight.
	 */
	private String tag = getClass().getName();
	private TitleBar titleBar;
	private ImageView iv_circle_pic,iv_clear_circle_title,iv_clear_circle_content;
	private ProgressBar progressBar;
	/**
	 * Passed to the picker as "count" and never changed here, so it stays 0.
	 */
	private int selectCount = 0;
	private EditText edit_circle_title, edit_circle_content;
	private TextView btn_create_circle;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Paths of the compressed image, split from the task's comma-joined result. It is null while
	 * no compression has finished, and uploadFile does nothing until it is filled.
	 */
	private String[] compassPathArray;
	private BitmapCompassTask task;// 图片压缩任务
	private String savePath;
	private String circle_title,circle_content;
	private UploadFileTask mUploadTask;// 上传文件线程
	/**
	 * Local path of the picked image; an empty value blocks submission.
	 */
	private String circlePath = "";
	private CircleHttp http = new CircleHttp();
	/**
	 * Server-side image path from the upload response; it is sent with the circle and stored in
	 * the new entity.
	 */
	private String path;
	/**
	 * Also marks a submit as pending, which lets the compression callback start the upload.
	 * Validation failure, upload failure and any server response set it back to false.
	 */
	private boolean checkSubmit=false;//防止点击两次操作布局
	private DisplayImageOptions displayImageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle);
		setActivityPaddingTop(this);
		initView();
		// Target directory for compressed images; compassPath needs it.
		savePath = StorageUtil.getImageDirPath(mContext);

		/** 加载图片及显示图片参数设置 */
		displayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.considerExifParams(true).build();
	}

	public void initView() {
		titleBar=(TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_create_circle));
		iv_circle_pic = (ImageView) findViewById(R.id.iv_circle_pic);
		iv_circle_pic.setOnClickListener(CircleCreateActivity.this);
		
		edit_circle_title=(EditText) findViewById(R.id.edit_circle_title);
		edit_circle_content=(EditText) findViewById(R.id.edit_circle_content);
		iv_clear_circle_title = (ImageView) findViewById(R.id.iv_clear_circle_title);
		iv_clear_circle_content = (ImageView) findViewById(R.id.iv_clear_circle_content);
		
		btn_create_circle=(TextView) findViewById(R.id.btn_create_circle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		iv_clear_circle_title.setOnClickListener(CircleCreateActivity.this);
		iv_clear_circle_content.setOnClickListener(CircleCreateActivity.this);
		btn_create_circle.setOnClickListener(CircleCreateActivity.this);
		
		edit_circle_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Trimmed text decides visibility, so a title of only spaces keeps the clear button
            // hidden.
            @Override
            public void afterTextChanged(Editable s) {
                if (edit_circle_title.getText().toString().trim().length() > 0){
                	iv_clear_circle_title.setVisibility(View.VISIBLE);
                }else {
                	iv_clear_circle_title.setVisibility(View.GONE);
                }
            }
        });
		
		edit_circle_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edit_circle_content.getText().toString().trim().length() > 0){
                	iv_clear_circle_content.setVisibility(View.VISIBLE);
                }else {
                	iv_clear_circle_content.setVisibility(View.GONE);
                }
            }
        });
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_circle_title:
			edit_circle_title.setText("");
			break;
		case R.id.iv_clear_circle_content:
			edit_circle_content.setText("");
			break;
		// Picker is capped at one image; request code 0 is matched in onActivityResult.
		case R.id.iv_circle_pic:
			Intent intent = new Intent(mContext, ImageGridActivity.class);
			intent.putExtra("count", selectCount);
			intent.putExtra("maxCount", 1);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_create_circle:
			// If compression has not finished, uploadFile returns without acting and leaves
			// checkSubmit true, and compassPath's callback resumes the upload.
			if(!checkSubmit){
				checkSubmit=true;
				circle_title=edit_circle_title.getText().toString().trim();
				circle_content=edit_circle_content.getText().toString().trim();
				if(circle_title.length()<1){
					checkSubmit=false;
					ToastUtil.showTextToast(mContext, getString(R.string.str_circle_title_is_emply));
				}else if(circle_content.length()<1){
					checkSubmit=false;
					ToastUtil.showTextToast(mContext, getString(R.string.str_circle_content_is_emply));
				}else if(circlePath.length()<1){
					checkSubmit=false;
					ToastUtil.showTextToast(mContext, getString(R.string.str_circle_path_is_emply));
				}else{
					/** 图片上传  */
					uploadFile();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Message codes: 0 upload finished, 1 start compression, 2 server response, 3 request failure,
	 * 4 and 5 show and hide the progress bar.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				UpLoadJson json = (UpLoadJson) msg.obj;
				path = json.getData().getPath();
				submitServer();
				break;
			case 1:
				compassPath();
				break;
			case 2:
				ComDatatJson comDatatJson= (ComDatatJson) msg.obj;
				// The progress bar is hidden whether or not the server accepted the circle.
				mHandler.sendEmptyMessage(5);
				// Only errorcode "0" counts as success; any other value shows the server's message
				// and keeps the form open.
				if(comDatatJson.getErrorcode().equals("0")){
					CircleEntity entity=new CircleEntity();
					entity.setCircleId(comDatatJson.getData().getId());
					entity.setCircleCreatetime(new Date());
					entity.setCircleTitle(circle_title);
					entity.setCircleDes(circle_content);
					entity.setCirclePath(path);
					entity.setThemeNumber(0);
					// Integer.parseInt throws NumberFormatException if the stored user id is not
					// numeric.
					entity.setUserId(Integer.parseInt(Keeper.getUserId(mContext)));
					entity.setUserName(Keeper.getUserName(mContext));
					entity.setCircleStatus(0);
					// 通知列表添加该圈子
					EventAddOrUpdateModel eventAddOrUpdateModel = new EventAddOrUpdateModel();
					eventAddOrUpdateModel.setType(2);
					eventAddOrUpdateModel.setAddOrUpdate(0);
					eventAddOrUpdateModel.setObj(entity);
					EventBus.getDefault().post(eventAddOrUpdateModel);
					finish();
					finishAnim();
				}else{
					ToastUtil.showTextToast(mContext, comDatatJson.getMsg());
				}
				break;
			case 3:
				mHandler.sendEmptyMessage(5);
				ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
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

	@Override
	public void onDestroy() {
		// Pending messages are dropped so no handler case touches views after destroy.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		mHandler.removeCallbacksAndMessages(null);
		if (mUploadTask != null) {
			mUploadTask.onCancelled();
		}
		if (task != null) {
			task.onCancelled();
		}
		super.onDestroy();
	}

	@Override
	public void onSuccess(Object obj) {
		// handleMessage is called directly, not sent, so case 2 runs at once on the thread that
		// delivered this callback.
		checkSubmit=false;
		if(obj instanceof ComDatatJson){
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.obj = obj;
			mHandler.handleMessage(msg);
		}
	}

	@Override
	public void onFailure(Object obj) {
		checkSubmit=false;
		mHandler.sendEmptyMessage(3);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Only result code 1000 from the picker is accepted; anything else keeps the previous
			// selection.
			if (resultCode == 1000) {
				selectPathList = data.getStringArrayListExtra("imgList");
				// Only the first path is used, in line with maxCount 1. It is wrapped with the
				// file scheme so ImageLoader can read it from disk.
				circlePath = selectPathList.get(0);
				String img = ImageDownloader.Scheme.FILE.wrap(circlePath);
				imageLoader.displayImage(img,iv_circle_pic, displayImageOptions);
				// Compression starts now, before the user submits.
				mHandler.sendEmptyMessage(1);
			}
			break;

		default:
			break;
		}
	}

	private ArrayList<String> selectPathList = new ArrayList<String>();

	/**
	 * 提交服务器
	 */
	public void submitServer() {
		// Sends the title, description, uploaded path and userId. Because this activity is passed
		// as the listener, the reply, parsed as ComDatatJson, arrives in onSuccess or onFailure.
		http.httpPostAddCircle(mContext, this, circle_title, circle_content,
				path, userId, tag,ComDatatJson.class);
	}
	
	public void compassPath() {
		// Cleared so a submit made during this run waits for the new image and does not upload the
		// one picked earlier.
		compassPathArray = null;
		task = new BitmapCompassTask();
		task.setParameters(selectPathList, screenWidth, screenHeight, savePath);
		task.addIBitmapCompassListener(new BitmapCompassTask.IBitmapCompassListener() {

			@Override
			public void onFinish(String result) {
				// For example, "a.jpg,b.jpg" gives two paths; split always returns at least one
				// element.
				compassPathArray = result.split(",");
				// Upload only when create was tapped while compression was running; otherwise the
				// button click starts it.
				if (checkSubmit) {
					uploadFile();
				}
			}
		});
		task.execute("");
	}

	public void uploadFile() {
		// Returns silently while compression is unfinished, which is the waiting case handled
		// above.
		if (compassPathArray != null && compassPathArray.length > 0) {
			mHandler.sendEmptyMessage(4);
			mUploadTask = new UploadFileTask();
			mUploadTask.setParameters(compassPathArray, userId, "7");
			mUploadTask.addFileIOListener(new IFileNetIOListener() {
				@Override
				public void onFileNetTaskDone(String errorCode) {
					// A null or blank result is treated as a failed upload.
					if ((errorCode != null) && (!errorCode.trim().equals(""))) {
						Log.d("lzf", "===== 保存个人信息  成功拿到 图片返回值  =====errorCode="
								+ errorCode);
						// Only the text before the first '*' is parsed; "{json}*extra" yields
						// "{json}".
						String[] parts = errorCode.split("\\*");
						String jsonStr = parts[0];
						Gson gson = new Gson();
						UpLoadJson json = gson.fromJson(jsonStr,
								UpLoadJson.class);
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = json;
						// Routed through mHandler, so the code-0 case, which calls submitServer,
						// runs on the handler's thread.
						mHandler.sendMessage(msg);
					} else {
						// Failure hides the progress bar and clears checkSubmit so create can be
						// tapped again.
						mHandler.sendEmptyMessage(5);
						checkSubmit=false;
						Log.d("lzf", "===== 上传图片失败！   =====errorCode=" + errorCode);
						ToastUtil.showTextToast(mContext,
								getString(R.string.str_upload_pic_error));
					}
				}

				@Override
				public void onFileNetProgress(int total) {
				}
			});
			mUploadTask.execute("");
		}
	}
}
