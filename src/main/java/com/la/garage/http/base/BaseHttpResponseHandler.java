/*
 * Turns an asynchronous HTTP reply into a callback on the given listener. On success the body is
 * parsed by Gson, with a Date adapter, into the class passed at construction, and the result goes
 * to listener.onSuccess. Transport errors and unparseable bodies both reach listener.onFailure
 * with the exception's message. An optional progress dialog is opened from the constructor and
 * closed in onFinish.
 */
package com.la.garage.http.base;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.la.garage.http.json.DateDeserializer;
import com.la.garage.view.ProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Date;

import org.apache.http.Header;

/**
 * create base class of http response function
 */
public class BaseHttpResponseHandler extends AsyncHttpResponseHandler {
	private BaseHttpResponseListenerInterface listener; // 请求结果回调接口
	private Context mContext;
	private boolean checkShowDialog = false; // 是否显示ProgressDialog 默认不显示
	private ProgressDialog dialog;
	/**
	 * Holds the last parsed result and is not reset between calls.
	 */
	private Object object;
	private Class<?> mRespClazz;//反射对象得到类

	/**
	 * Never shows a dialog, since checkShowDialog keeps its default false.
	 */
	public BaseHttpResponseHandler(Context context,
			BaseHttpResponseListenerInterface listener, Class<?> clazz) {
		mContext = context;
		this.listener = listener;
		this.mRespClazz = clazz;
		showDialog();
	}

	public BaseHttpResponseHandler(Context context, BaseHttpResponseListenerInterface listener,
			Object obj, Class<?> clazz) {
		mContext = context;
		this.listener = listener;
		this.mRespClazz = clazz;
		setTag(obj);
		showDialog();
	}


	/**
	 * checkShowDialog and the tag are set before showDialog because showDialog reads the flag and
	 * passes getTag() to the dialog.
	 */
	public BaseHttpResponseHandler(Context context, BaseHttpResponseListenerInterface listener,
			boolean isShowDialog, Object obj, Class<?> clazz) {
		mContext = context;
		this.listener = listener;
		this.mRespClazz = clazz;
		this.checkShowDialog = isShowDialog;
		setTag(obj);
		showDialog();

	}

	private void dismissDialog() {
		// The reference is cleared only when the dialog was showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void showDialog() {
		if (checkShowDialog) {
			dismissDialog();
			dialog = new ProgressDialog(mContext, getTag());
			dialog.show();
		}
	}

	@Override
	public void onStart() {
		Log.i("lzf", "onStart");
	}

	@Override
	public void onFinish() {
		dismissDialog();
		Log.i("lzf", "onFinish");
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
		Log.i("lzf", " onFailure=" + arg3.getMessage());
		if (listener != null) {
			listener.onFailure(arg3.getMessage());
		}

	}


	@Override
	public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
		// Decoded with the platform default charset.
		String str = new String(arg2);
		Log.d("lzf", "str=" + new String(arg2) + "/arg0=" + arg0 + "/Header="
				+ arg1);

		// With no response class nothing is parsed, and the listener gets the object field, which
		// is null unless an earlier success on this handler set it.
		if (mRespClazz != null) {
			// 开始解析Josn对象了
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class, new DateDeserializer());
			Gson gson = builder.create();
			// A body that is not JSON (e.g. an error page) goes to onFailure; Date fields go
			// through DateDeserializer.
			try {
				object = gson.fromJson(str, mRespClazz);
			} catch (JsonParseException e) {
				onFailure(arg0, arg1, arg2, e);
				return;
			}
		}

		if (listener != null) {
			//成功了就直接回调了
			listener.onSuccess(object);
		}

	}

}
