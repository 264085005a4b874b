/*
 * Background uploader. The caller sets the listener and the parameters, then executes.
 * doInBackground posts each file in turn and waits for its reply, publishing percent progress
 * after each file. onPostExecute then hands the joined string to IFileNetIOListener.
 */
package com.la.garage.task;

import android.os.AsyncTask;

import com.la.garage.http.util.ServerUrl;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * Uploads each file in its own multipart POST to UPLOAD_URL and returns the server replies
 * joined with "*", in file order. Any failure returns "".
 */
public class UploadFileTask extends AsyncTask<String, Integer, String> {

	private IFileNetIOListener listener;
	private String[] filePaths;
	private String userId;
	private String type;
	private String messageId;

	public void addFileIOListener(IFileNetIOListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be called before execute; doInBackground ignores its params.
	 */
	public void setParameters(String[] filePaths, String userId, String type) {
		setParameters(filePaths, userId, type, null);
	}

	/**
	 * messageId is sent only for accessory pictures.
	 */
	public void setParameters(String[] filePaths, String userId, String type, String messageId) {
		this.filePaths = filePaths;
		this.userId = userId;
		this.type = type;
		this.messageId = messageId;
	}

	@Override
	protected String doInBackground(String... params) {
		StringBuffer sbf = new StringBuffer();
		// A one-element array lets the anonymous handler pass the reply back, because a captured
		// local must be final.
		final String[] reply = new String[1];
		// SyncHttpClient runs the handler callbacks on this thread before post returns, which is
		// why reply[0] can be checked right after the call.
		SyncHttpClient client = new SyncHttpClient();
		try {
			for (int i = 0; i < filePaths.length; i++) {
				// Checked once per file, so a cancel stops the next upload from starting but does
				// not interrupt the current one.
				if (isCancelled()) {
					return "";
				}
				RequestParams rp = new RequestParams();
				rp.put("userId", userId);
				rp.put("type", type);
				if (messageId != null) {
					rp.put("messageId", messageId);
				}
				rp.put("file", new File(filePaths[i]));
				// Reset before each post so the reply from the previous file is never taken as
				// this file's reply.
				reply[0] = null;
				client.post(ServerUrl.UPLOAD_URL, rp, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						reply[0] = responseString;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						reply[0] = null;
					}
				});
				// A failed or blank reply aborts the whole batch with "", dropping the replies of
				// files already uploaded.
				if (reply[0] == null || reply[0].trim().length() == 0) {
					return "";
				}
				// Example: three files replying a, b and c give "a*b*c".
				if (i > 0) {
					sbf.append("*");
				}
				sbf.append(reply[0].trim());
				// Example: with 3 files the integer division gives 33, 66, then 100.
				publishProgress((i + 1) * 100 / filePaths.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return sbf.toString();
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			listener.onFileNetProgress(values[0]);
		}
	}

	@Override
	public void onPostExecute(String result) {
		// The listener is called on the UI thread.
		if (listener != null) {
			listener.onFileNetTaskDone(result);
		}
		super.onPostExecute(result);
	}

	/**
	 * Public so screens can stop the upload from onDestroy.
	 */
	@Override
	public void onCancelled() {
		cancel(true);
		super.onCancelled();
	}
}
