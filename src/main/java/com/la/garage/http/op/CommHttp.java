/*
 * Base class for the request helpers. It holds the parameter key names that its subclasses share,
 * and it sends the advert-list, report and report-list calls using the same steps the subclasses
 * follow: a new handler, a fresh parameter map, the caller's tag, then a POST to ServerUrl.BASEURL
 * plus a path.
 */
package com.la.garage.http.op;

import android.content.Context;

import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseHandler;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.util.BaseRequestParams;
import com.la.garage.http.util.ServerUrl;

import java.util.HashMap;

public class CommHttp {
	
	/**
	 * Public key names, inherited by CircleHttp and NewsHttp so that paging, user and content keys
	 * are spelled the same in every request.
	 */
	public String Timestamp = "timestamp";
	public String PageNumber = "pageNumber";
	public String PageSize = "pageSize";
	public String UserId = "userId";
	public String Content = "content";
	public String OtherUserId = "otherUserId";
	public String ReplyUserId = "replyUserId";

	private String GET_ADVERT = "/advert/getAll.do";

	/**
	 * These keys and paths are private, so only the three methods of this class use them.
	 */
	private String BusinessId = "businessId";
	private String ReportId = "reportId";
	private String Type = "type";
    private String REPORT_METHOD = "/message/saveMessageReport.do";

	private String REPORT_LIST_METHOD = "/message/getAllReport.do";

	/**
	 * 
	 * 获取广告列表
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param type
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetAdvert(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String type, Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		// The advert request sends a single parameter, the caller's type string.
		paramsMap.put(Type, type);

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_ADVERT, params, respon);
	}
	
	/**
	 * 举报
	 * @param mContext
	 * @param mLsi
	 * @param userId
	 * @param businessId
	 * @param reportId
	 * @param type
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostReport(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String userId,
			String businessId, String reportId, String type, Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		// A report sends the user id, business id, report id and type. The type key here is the
		// same one the advert call uses.
		paramsMap.put(UserId, userId);
		paramsMap.put(BusinessId, businessId);
		paramsMap.put(ReportId, reportId);
		paramsMap.put(Type, type);

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + REPORT_METHOD, params, respon);
	}
	
	/**
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetReportList(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String userId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		// The report list is requested by user id alone, with no paging.
		paramsMap.put(UserId, userId);
		

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + REPORT_LIST_METHOD, params, respon);
	}
}
