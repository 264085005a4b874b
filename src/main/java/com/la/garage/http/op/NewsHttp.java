/*
 * Sends the information (news) requests: searching, paged listing, per-item comment lists, related
 * items, adding comments and thumb-ups. Each method builds a new response handler and a fresh
 * parameter map, wraps the map in BaseRequestParams, attaches the caller's tag and posts to
 * ServerUrl.BASEURL plus one path. Key names for paging, user, content and reply come from
 * CommHttp; the information keys are declared here.
 */
package com.la.garage.http.op;

import android.content.Context;

import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseHandler;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.util.BaseRequestParams;
import com.la.garage.http.util.ServerUrl;

import java.util.HashMap;

/**
 * 
 * 资讯相关接口
 * 
 */
public class NewsHttp extends CommHttp {

	/**
	 * Information key names and endpoint paths, joined to ServerUrl.BASEURL by plain
	 * concatenation.
	 */
	private String InformationTypeId = "informationTypeId";
	private String SEARCH_METHOD = "/information/search.do";

	private String GETINFORMATION_METHOD = "/information/getAll.do";
	private String GETCOMMENT_METHOD = "/information/getComment.do";
	private String InformationId = "informationId";

	private String GETMORE_METHOD = "/information/getMore.do";

	private String ADD_COMMENT_METHOD = "/information/addComment.do";
	private String ADD_THUMBUP_METHOD = "/information/addThumbUp.do";

	/**
	 * Every parameter after the listener is a String, so passing them in the wrong order still
	 * compiles. The type id comes first here, before the timestamp and paging values.
	 */
	public void httpPostSearch(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String informationTypeId,
			String timestamp, String pageIndex, String pageSize,
			String userId, String content,Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		
		paramsMap.put(InformationTypeId,informationTypeId);
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(PageNumber, pageIndex);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(UserId, userId);
		// The search text goes under the shared "content" key, as in the circle search.
		paramsMap.put(Content, content);

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + SEARCH_METHOD, params,
				respon);
	}

	/**
	 * The plain listing sends the paging set and user id, with no type filter.
	 */
	public void httpPostGetInforMation(Context mContext,
			BaseHttpResponseListenerInterface mLsi,String timestamp,
			String pageIndex, String pageSize,
			String userId, Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(PageNumber, pageIndex);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(UserId, userId);

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + GETINFORMATION_METHOD, params,
				respon);
	}

	/**
	 * Comments are paged per information item; the item id is the first String argument.
	 */
	public void httpPostGetComment(Context mContext,
			BaseHttpResponseListenerInterface mLsi,String informationId,
			String timestamp,String pageIndex, String pageSize,
			String userId, Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(InformationId, informationId);
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(PageNumber, pageIndex);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(UserId, userId);

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + GETCOMMENT_METHOD, params,
				respon);
	}
	
	
	/**
	 * The related-items request sends the item id, type id and user id, with no timestamp or
	 * paging.
	 */
	public void httpPostGetMore(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String informationId,String informationTypeId,
			String userId, Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(InformationId, informationId);
        paramsMap.put(InformationTypeId, informationTypeId);
		paramsMap.put(UserId, userId);

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + GETMORE_METHOD, params,
				respon);
	}
	
	public void httpPostAddComment(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String informationId,String content,
			String userId,String replyUserId,Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(InformationId, informationId);
        paramsMap.put(Content, content);
		paramsMap.put(UserId, userId);
		// The reply user is sent only when it is non-null and non-empty: with null or "" the map
		// holds three keys, with "7" it holds four.
		if (null != replyUserId && replyUserId.length() > 0) {
			paramsMap.put(ReplyUserId, replyUserId);
		}

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + ADD_COMMENT_METHOD, params,
				respon);
	}
	
	public void httpPostAddThumbUp(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String informationId,
			String userId, Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
        // A thumb-up sends only the item id and the user id; nothing in it picks between adding
        // and removing.
        paramsMap.put(InformationId, informationId);
		paramsMap.put(UserId, userId);

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + ADD_THUMBUP_METHOD, params,
				respon);
	}
}
