/*
 * Shows a progress layout in a dialog that does not close on outside touches. Pressing back
 * dismisses it and, when a tag was given, cancels the HTTP requests registered under that tag
 * through BaseHttpClient.
 */
package com.la.garage.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.la.garage.R;
import com.la.garage.http.base.BaseHttpClient;

public class ProgressDialog extends Dialog {
	private Context mContext;
	private Object tag;

	public ProgressDialog(Context context, Object tag) {
		super(context, R.style.comment_dialog_style);
		mContext = context;
		this.tag = tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		RelativeLayout view = (RelativeLayout) View.inflate(mContext, R.layout.dialog_progress, null);
		setContentView(view); 
		setCanceledOnTouchOutside(false);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A null tag means only the dialog closes and no requests are cancelled.
		if(tag!=null){
			BaseHttpClient.cancelRequestsByTag(tag, true);
		}
	}
}
