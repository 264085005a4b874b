/*
 * Collects an enterprise's name, phone numbers, addresses, email and licence number plus one
 * licence photo, then submits them for certification in three asynchronous stages: compress the
 * picked photo, upload it, then post the form with the returned image paths. Picking a photo
 * starts compression at once through handler message 3, so compression can finish before the user
 * taps submit. The checkSubmit flag links the stages: the submit click sets it, validation
 * failures, upload failure and both request callbacks clear it, and the compression callback reads
 * it to decide whether to go straight on to upload. Background callbacks report back through
 * numbered handler messages, which update the progress bar, show toasts and close the screen on
 * the thread that created the handler.
 */
package com.la.garage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CommonJson;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.json.UpLoadJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.task.BitmapCompassTask;
import com.la.garage.task.IFileNetIOListener;
import com.la.garage.task.UploadFileTask;
import com.la.garage.util.StorageUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 企业认证界面
 * 
 */
public class EnterpriseCertificationActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Used as the request tag for the certification post, so onDestroy can cancel any request
	 * still pending for this screen.
	 */
	private String tag = this.getClass().getName();
	private TitleBar titleBar;
	private EditText edit_enterprise_name,edit_enterprise_telephone,edit_enterprise_phone,
	edit_enterprise_address,edit_enterprise_detail_address,edit_enterprise_email,
	edit_enterprise_license;
	private ImageView enterprise_license_image;
	private ProgressBar progressBar;
	/**
	 * Never reassigned here, so the picker always receives 0 as its "count" extra.
	 */
	private int selectCount = 0;
	private TextView btn_apply_for_verification;
	private UserInfoHttp http = new UserInfoHttp();
	/**
	 * Paths returned by the picker; submission is refused while this list is empty.
	 */
	private ArrayList<String> selectPathList = new ArrayList<String>();
	private BitmapCompassTask task;
	private UploadFileTask mUploadTask;
	/**
	 * Set to null when compression starts and filled from the task's comma-separated result, so
	 * null means compression has not finished yet.
	 */
	private String[] compassPathArray;
	private String savePath;
	/**
	 * Cleared and rebuilt each time message 4 parses an upload response.
	 */
	private ArrayList<ImagePathEntity> pathEntity = new ArrayList<ImagePathEntity>();
	//图片路径
	String imgPath;
//	企业座机电话
	String telephone;
//	企业手机
	String phone;
//	企业详细地址  不包含省市
	String location;
	
	/**
	 * These form values are captured at submit time and read later by the delayed request in
	 * onClickSubmit.
	 */
	String companyName;
	String address;
	String organizationCode;
	String email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_enterprise_certification);
		setActivityPaddingTop(this);
		
		// Directory where the compression task writes its output files.
		savePath = StorageUtil.getImageDirPath(mContext);
		
		// RGB_565 stores two bytes per pixel instead of four, which keeps the licence preview
		// small in memory.
		displayImageOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
		initView();	
	}
	
	
	public void initView() {
		titleBar = (TitleBar)findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_enterprise_certification));
		
		edit_enterprise_name = (EditText)findViewById(R.id.edit_enterprise_name);
		edit_enterprise_telephone = (EditText)findViewById(R.id.edit_enterprise_telephone);
		edit_enterprise_phone = (EditText)findViewById(R.id.edit_enterprise_phone);
		edit_enterprise_address = (EditText)findViewById(R.id.edit_enterprise_address);
		edit_enterprise_detail_address = (EditText)findViewById(R.id.edit_enterprise_detail_address);
		edit_enterprise_email = (EditText)findViewById(R.id.edit_enterprise_email);
		edit_enterprise_license = (EditText)findViewById(R.id.edit_enterprise_license);
		
		btn_apply_for_verification = (TextView)findViewById(R.id.btn_apply_for_verification);
		
		enterprise_license_image = (ImageView)findViewById(R.id.enterprise_license_image);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		enterprise_license_image.setOnClickListener(this);
		btn_apply_for_verification.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.enterprise_license_image:// 图库
			Intent intent = new Intent(mContext, ImageGridActivity.class);
			// Limits the picker to a single image, because only the first picked path is
			// previewed.
			intent.putExtra("count", selectCount);
			intent.putExtra("maxCount", 1);
			startActivityForResult(intent, 0);
			
			break;
			
		case R.id.btn_apply_for_verification://申请认证
			// Stops a second tap from starting another submission while one is running; every
			// early return below resets the flag, except the branch that waits for compression.
			if(!checkSubmit){
				checkSubmit = true;
				// 企业名称
				companyName = edit_enterprise_name.getText().toString().trim();
				//企业地址
				address = edit_enterprise_address.getText().toString().trim();
				//座机电话
				telephone = edit_enterprise_telephone.getText().toString().trim();
				// 企业手机
				phone = edit_enterprise_phone.getText().toString().trim();
				//详细地址
				location = edit_enterprise_detail_address.getText().toString().trim();
				//企业营业许可证
				organizationCode = edit_enterprise_license.getText().toString().trim();
				//企业邮箱
				email = edit_enterprise_email.getText().toString().trim();

				// Fields are checked in on-screen order and only the first missing one is
				// reported. For example, an empty phone with an empty email shows only the phone
				// prompt.
				String name = "";
				if(companyName.length() < 1){
					name = getString(R.string.str_enterprise_name);
					ToastUtil.showTextToast(mContext, String.format(getString(R.string.str_please_input), name));
					checkSubmit = false;
					return;
				}
				if(telephone.length() < 1){
					name = getString(R.string.str_enterprise_telephone);
					ToastUtil.showTextToast(mContext, String.format(getString(R.string.str_please_input), name));
					checkSubmit = false;
					return;
				}
				if(phone.length() < 1){
					name = getString(R.string.str_enterprise_phone);
					ToastUtil.showTextToast(mContext, String.format(getString(R.string.str_please_input), name));
					checkSubmit = false;
					return;
				}
				if(address.length() < 1){
					name = getString(R.string.str_enterprise_address);
					ToastUtil.showTextToast(mContext, String.format(getString(R.string.str_please_input), name));
					checkSubmit = false;
					return;
				}
				if(location.length() < 1){
					name = getString(R.string.str_enterprise_detail_address);
					ToastUtil.showTextToast(mContext, String.format(getString(R.string.str_please_input), name));
					checkSubmit = false;
					return;
				}
				if(email.length() < 1){
					name = getString(R.string.str_enterprise_email);
					ToastUtil.showTextToast(mContext, String.format(getString(R.string.str_please_input), name));
					checkSubmit = false;
					return;
				}else {
					// A non-empty email still has to pass isEmail before the licence number is
					// checked.
					if(!isEmail(email)){
						name = getString(R.string.str_please_input_right_email);
						ToastUtil.showTextToast(mContext, String.format(getString(R.string.str_please_input), name));
						checkSubmit = false;
						return;
					}
				}
				if(organizationCode.length() < 1){
					name = getString(R.string.str_enterprise_license);
					ToastUtil.showTextToast(mContext, String.format(getString(R.string.str_please_input), name));
					checkSubmit = false;
					return;
				}
				if(selectPathList.size() < 1){
					name = getString(R.string.str_please_select_enterprise_license_photo);
					ToastUtil.showTextToast(mContext, String.format(getString(R.string.str_please_input), name));
					checkSubmit = false;
					return;
				}else{
					// 压缩未完成时，由压缩回调继续上传
					if(compassPathArray==null||compassPathArray.length<=0){
						// checkSubmit stays true here on purpose: compassPath's onFinish sees it
						// and calls uploadFile itself once compression finishes.
						return;
					}
					// Compression has already finished, so the upload starts directly from the
					// click.
					uploadFile();
					return;
				}
			}else{
				return;
			}	
		}
	}
	
	public void compassPath(){
		// Clearing the old result makes a submit during recompression wait for the new files
		// rather than upload the previous ones.
		compassPathArray = null;
		task = new BitmapCompassTask();
		task.setParameters(selectPathList, screenWidth, screenHeight, savePath);
		task.addIBitmapCompassListener(new BitmapCompassTask.IBitmapCompassListener() {
			@Override
			public void onFinish(String result) {
				Log.d("lzf", "result="+result);
				// A result of "a.jpg,b.jpg" becomes two paths. With a single picked image there is
				// normally one entry.
				compassPathArray = result.split(",");
				// Upload starts here only if the user has already tapped submit; otherwise the
				// click handler starts it later.
				if(checkSubmit) {
					uploadFile();
				}
			}
		});		
		task.execute("");
	}

	
	
	public void uploadFile(){
		// Shows the progress bar before the null check, so it is visible as soon as the upload
		// stage is entered.
		mHandler.sendEmptyMessage(5);
		if(compassPathArray!=null&&compassPathArray.length>0){
			mUploadTask = new UploadFileTask();
			mUploadTask.setParameters(compassPathArray,userId,"2");
			mUploadTask.addFileIOListener(new IFileNetIOListener() {
				
				@Override
				public void onFileNetTaskDone(String errorCode) {
					// An empty or null response is the only failure signal; it clears checkSubmit
					// so the user can retry.
					if(errorCode==null||errorCode.trim().equals("")){
						checkSubmit = false;
						mHandler.sendEmptyMessage(6);
						Log.d("lzf", "===== 上传图片失败！   =====errorCode="+errorCode);
						ToastUtil.showTextToast(mContext, getString(R.string.str_upload_pic_error));
					}else{
						Log.d("lzf", "===== 保存个人信息  成功拿到 图片返回值  =====errorCode="+errorCode);
						// The response holds one JSON document per uploaded file, joined by '*'.
						// For example "{..}*{..}" gives two strings for message 4 to parse.
						String[] jsonArray = errorCode.split("\\*");
						//成功拿到 图片返回值 开始提交企业认证
						Message msg = mHandler.obtainMessage();
						msg.what = 4;
						msg.obj  = jsonArray;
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
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
		case 0:
			// Only a result code of 1000 from the picker counts as a selection; any other code
			// leaves the previous picture and paths untouched.
			if (resultCode == 1000) {
				ArrayList<String> resultList = data.getStringArrayListExtra("imgList");
				// Replaces rather than appends, so picking again swaps out the earlier licence
				// photo.
				selectPathList.clear();
				selectPathList.addAll(resultList);
				
				// The image loader expects a URI, so the raw path is given the file scheme prefix.
				String img = ImageDownloader.Scheme.FILE.wrap(resultList.get(0));
				imageLoader.displayImage(img, enterprise_license_image, displayImageOptions);
				
				// Compression is started through the handler as soon as a photo is chosen.
				mHandler.sendEmptyMessage(3);
			}
			break;
			
		default:
			break;
		}
	}
	
	
	/** 
	 * 功能：判断字符串是否为合法邮箱
	 * @param email   The character string to judge
	 * @return    True if the character string is email; False otherwise
	 */
	public static boolean isEmail(String email){
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	
	/**
	 * Shared guard for the whole submit flow; see the click handler and the upload and request
	 * callbacks for where it is set and cleared.
	 */
	boolean checkSubmit = false;

	/**
	 * Codes: 0 success, 1 server rejection with message, 2 connection failure, 3 start
	 * compression, 4 parse upload result and submit, 5 show progress, 6 hide progress.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
//			提交成功
			case 0:
				progressBar.setVisibility(View.GONE);
				finish();
				finishAnim();
				break;
//			提交错误
			case 1:
				progressBar.setVisibility(View.GONE);
				String rMsg = (String)msg.obj;
				ToastUtil.showTextToast(mContext, rMsg);
				break;
//			连接出错
			case 2:
				progressBar.setVisibility(View.GONE);
				ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
				break;
//			选择图片之后压缩
			case 3:
				compassPath();
				break;
			case 4:
				String[] jsonArray = (String[])msg.obj;
				Gson gson = new Gson();
				pathEntity.clear();
				// Each uploaded file gets its index as its number. For example, two responses give
				// entries numbered 0 and 1, in upload order.
				for (int i = 0; i < jsonArray.length; i++) {
					UpLoadJson json = gson.fromJson(jsonArray[i], UpLoadJson.class);
					ImagePathEntity entity = new ImagePathEntity();
					entity.setNumber(i);
					entity.setPath(json.getData().getPath());
					pathEntity.add(entity);
				}
				// If no entries were parsed, imgPath keeps its previous value, which is null on
				// the first attempt.
				if (pathEntity != null && pathEntity.size() > 0) {
					imgPath = gson.toJson(pathEntity);
					Log.d("lzf", "themePath=" + imgPath);
				}
				
				onClickSubmit();
				break;
				
			case 5:
				progressBar.setVisibility(View.VISIBLE);
				break;
				
			case 6:
				progressBar.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	
	
	
	public void onClickSubmit(){
		
		// The request is sent one second after this call, on the handler's thread.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				http.httpPostEnterpriseCertification(mContext
						,new BaseHttpResponseListenerInterface() {
							@Override
							public void onSuccess(Object obj) {// 请求成功 回调
								checkSubmit = false;
								if (obj instanceof CommonJson) {
									CommonJson json = (CommonJson) obj;
									// Only errorcode "0" counts as success and closes the screen;
									// any other code shows the server's own message.
									if (json.getErrorcode().equals("0")) {
										mHandler.sendEmptyMessage(0);
									} else {
										Message msg = mHandler.obtainMessage();
										msg.what = 1;
										msg.obj  = json.getMsg();
										mHandler.sendMessage(msg);
									}
								}
							}

							@Override
							public void onFailure(Object obj) {// 请求失败 回调
								checkSubmit = false;
								mHandler.sendEmptyMessage(2);
							}
						}
						,companyName
						,address
						,telephone
						,phone
						,location
						,organizationCode
						,imgPath
						,email
						,Keeper.getUserId(mContext)
						,tag
						,CommonJson.class
						);
			}	
		}, 1000);
	}
	
	
	@Override
	public void onDestroy() {
		// Cancels the pending request and drops queued messages, including a delayed submit
		// Runnable, so no callback touches views after the activity is gone.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
