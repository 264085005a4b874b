/*
 * Wraps one static AsyncHttpClient and records the handle of every posted request, tagged with its
 * response handler's tag, in a shared list. post adds handles; cancelRequestsByTag and
 * cancelRequests cancel them and drop them; removeFinished prunes completed or cancelled handles
 * so the list does not grow with every call. All access to the list is synchronized on the list
 * itself.
 */
package com.la.garage.http.base;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One shared loopj client for every API call. Requests are posted without a Context, and loopj
 * only cancels requests it filed under a Context, so the handles are kept here and cancelled by
 * the tag of their response handler.
 */
public class BaseHttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();
	private static final List<RequestHandle> handles = new ArrayList<RequestHandle>();

	static {
		// The value is in milliseconds, so 15 * 1000 is fifteen seconds.
		client.setTimeout(15 * 1000);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		RequestHandle handle = client.post(url, params, handler);
		// Copying the handler's tag onto the handle lets cancelRequestsByTag match it later. A
		// handler without a tag leaves a null tag, which no cancel-by-tag call ever matches.
		handle.setTag(handler.getTag());
		synchronized (handles) {
			// Pruning on each post keeps the list limited to requests that are still running.
			removeFinished();
			handles.add(handle);
		}
	}

	/**
	 * Cancels the running requests whose handler carries this tag.
	 */
	public static void cancelRequestsByTag(Object tag, boolean mayInterruptIfRunning) {
		// Returning on null avoids calling equals on it, so untagged requests are stopped only by
		// cancelRequests.
		if (tag == null) {
			return;
		}
		synchronized (handles) {
			Iterator<RequestHandle> it = handles.iterator();
			while (it.hasNext()) {
				RequestHandle handle = it.next();
				if (tag.equals(handle.getTag())) {
					handle.cancel(mayInterruptIfRunning);
					// Removing through the iterator avoids a ConcurrentModificationException
					// during the scan.
					it.remove();
				}
			}
			removeFinished();
		}
	}

	/**
	 * Cancels every running request (the app is exiting).
	 */
	public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		synchronized (handles) {
			for (RequestHandle handle : handles) {
				handle.cancel(mayInterruptIfRunning);
			}
			handles.clear();
		}
	}

	private static void removeFinished() {
		Iterator<RequestHandle> it = handles.iterator();
		while (it.hasNext()) {
			RequestHandle handle = it.next();
			if (handle.isFinished() || handle.isCancelled()) {
				it.remove();
			}
		}
	}
}
