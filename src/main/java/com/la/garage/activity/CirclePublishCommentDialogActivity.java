/*
 * Shows a full-screen, transparent comment-entry window with a text box, a clear button and a
 * publish button. onCreate styles the window and then wires the views: both buttons empty the text
 * box and finish, and a tap on layout_full also finishes. Taps on ll_content go to onClick, which
 * has no case for them, so they are consumed there and do not close the window.
 */
package com.la.garage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.la.garage.R;

/**
 * 输入评论
 */
public class CirclePublishCommentDialogActivity extends FragmentActivity implements View.OnClickListener {

	private View iv_clear;
	private View btn_publish;
	private RelativeLayout layout_full;
	private LinearLayout ll_content;
	EditText editComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_publish_comment);

		getWindow().setBackgroundDrawableResource(R.color.transparent);
		// Filling the screen lets layout_full cover the whole display and catch taps outside the
		// content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		Window window = getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Puts y at the screen height and x at 0, then passes these attributes to
		// onWindowAttributesChanged.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		onWindowAttributesChanged(wl);

		editComment = (EditText) findViewById(R.id.edit_comment_content);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		iv_clear = findViewById(R.id.iv_clear);
		btn_publish = findViewById(R.id.btn_publish);

		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editComment.setText("");
				CirclePublishCommentDialogActivity.this.finish();
			}
		});
		btn_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editComment.setText("");
				CirclePublishCommentDialogActivity.this.finish();
			}
		});

		layout_full = (RelativeLayout) findViewById(R.id.layout_full);
		layout_full.setOnClickListener(this);
		ll_content.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that getIntent returns it when this instance is reused.
		setIntent(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_publish:
				finish();
				break;
			case R.id.layout_full: // 关闭
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
