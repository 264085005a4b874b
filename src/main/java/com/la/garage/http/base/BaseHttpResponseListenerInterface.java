package com.la.garage.http.base;

/**
 * create base class of http response function
 */
public interface BaseHttpResponseListenerInterface {
	/**
	 * 成功后的回调接口
	 * @param msg
	 */
	public void onSuccess(Object msg);

	/**
	 * 失败后的回调接口
	 * @param msg
	 */
	public void onFailure(Object msg);

}
