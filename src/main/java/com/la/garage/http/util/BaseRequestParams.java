/*
 * Thin RequestParams subclass built from a map, where each entry becomes one form field.
 */
package com.la.garage.http.util;

import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * Form parameters of an API call, sent url-encoded in UTF-8 (loopj's default).
 */
public class BaseRequestParams extends RequestParams {

	public BaseRequestParams(Map<String, String> source) {
		super(source);
	}
}
