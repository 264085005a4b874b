/*
 * Sends user feedback text and an optional contact detail to the server. Only the content is
 * required: an empty content field blocks submission with a toast. Clear icons appear next to each
 * field while it has non-blank text. A checkSubmit flag blocks double taps until the delayed
 * request reports back through handler messages, which hide the progress bar and either close the
 * screen or show an error.
 */
package com.la.garage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CommonJson;
import com.la.garage.http.op.UserInfoHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;

/**
 * 我的反馈
 * 
 */
public class FeekBackActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request tag that onDestroy uses to cancel this screen's pending feedback post.
	 */
	private String tag = this.getClass().getName();
	private TitleBar titleBar;
	private EditText edit_content,edit_contact_way;
	private ProgressBar progressBar;
	private ImageView iv_clear_content,iv_clear_contact_way;
	private TextView btn_submit;
	private UserInfoHttp http = new UserInfoHttp();
	//内容
	String content;
	//联系方式
	String contact_way;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_feekback);
		setActivityPaddingTop(this);
		initView();	
	}

	public void initView() {
		titleBar = (TitleBar)findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_feedback));
		edit_content = (EditText)findViewById(R.id.edit_content);
		edit_contact_way = (EditText)findViewById(R.id.edit_contact_way);
		iv_clear_content = (ImageView)findViewById(R.id.iv_clear_content);
		iv_clear_contact_way = (ImageView)findViewById(R.id.iv_clear_contact_way);
		
		btn_submit = (TextView)findViewById(R.id.btn_submit);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		iv_clear_content.setOnClickListener(this);
		iv_clear_contact_way.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		
//		内容监听
		edit_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Whitespace-only text counts as empty, so the clear icon stays hidden for input
				// made only of spaces.
				if(edit_content.getText().toString().trim().length()>0){
					iv_clear_content.setVisibility(View.VISIBLE);
				}else{
					iv_clear_content.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
//		联系方式监听
		edit_contact_way.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(edit_contact_way.getText().toString().trim().length()>0){
					iv_clear_contact_way.setVisibility(View.VISIBLE);
				}else{
					iv_clear_contact_way.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		
		btn_submit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Dims the button to 230 of 255 while pressed and restores full opacity on
					// release, giving touch feedback.
					v.getBackground().setAlpha(230);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.getBackground().setAlpha(255);
				}
				// Returning false leaves the event unconsumed, so the normal click still reaches
				// onClick.
				return false;
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_clear_content:
			// Emptying the field also fires the text watcher, which hides the clear icon.
			edit_content.setText("");
			edit_content.requestFocus();
			break;
		case R.id.iv_clear_contact_way:
			edit_contact_way.setText("");
			edit_contact_way.requestFocus();
			break;
		case R.id.btn_submit:
			// Ignores taps while a submission is in flight; checkSubmit is cleared only by the
			// empty-content check or by a request callback.
			if(!checkSubmit){
				checkSubmit = true;
				content = edit_content.getText().toString().trim();
				contact_way = edit_contact_way.getText().toString().trim();
				// The contact field is not checked, so an empty contact is sent as an empty
				// string.
				if(content.length()<1){
					ToastUtil.showTextToast(mContext, getString(R.string.str_feedback_content_hint));
					edit_content.requestFocus();
					checkSubmit = false;
					return;
				}
				// The progress bar appears at once, although the request itself starts one second
				// later.
				progressBar.setVisibility(View.VISIBLE);
				onClickSubmit();
			}
		}
	}

	
	boolean checkSubmit = false;

	/**
	 * Codes: 0 success closes the screen, 1 shows the server's rejection message, 2 shows a
	 * connection error.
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
			}
		}
	};
	
	
	
	
	public void onClickSubmit(){
		
		// Sends the captured content and contact after a one-second delay. onDestroy removes the
		// Runnable if the screen closes first.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				http.httpPostFeekBack(mContext
										,new BaseHttpResponseListenerInterface() {
											@Override
											public void onSuccess(Object obj) {// 请求成功 回调
												checkSubmit = false;
												if (obj instanceof CommonJson) {
													CommonJson json = (CommonJson) obj;
													// Only errorcode "0" counts as success; any other
													// value passes the server's message to message 1.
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
										,content
										,contact_way
										,Keeper.getUserId(mContext)
										,tag
										,CommonJson.class
										);
			}
		}, 1000);
	}
	
	
	@Override
	public void onDestroy() {
		// Cancels any in-flight request and discards queued messages so no callback acts on a
		// destroyed activity.
		BaseHttpClient.cancelRequestsByTag(tag, true);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
