/*
 * Sends the circle and theme requests of the app as form-style POST calls. Every public method
 * follows the same steps: it wraps the caller's context, listener and response class in a new
 * BaseHttpResponseHandler, and puts its arguments into a fresh HashMap under the key names
 * declared here or inherited from CommHttp. It then wraps that map in BaseRequestParams, attaches
 * the caller's tag to the handler and posts to ServerUrl.BASEURL plus one endpoint path. No state
 * is kept between calls apart from the constant-like string fields, so the methods can be called
 * in any order.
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
 * 圈子相关接口
 * 
 */
public class CircleHttp extends CommHttp {

	/**
	 * Endpoint paths are relative and start with a slash; each method joins one to
	 * ServerUrl.BASEURL by plain string concatenation. They are non-final instance fields, so
	 * every CircleHttp object holds its own copy.
	 */
	private String GET_RECOMMEND_CIRCLE = "/circle/getRecommend.do";
	private String GET_NEWEST_CIRCLE = "/circle/getAll.do";
	private String GET_MY_FAVORITE_CIRCLE = "/circle/getAllByUserId.do";
	private String GET_SEARCH_CIRCLE = "/circle/search.do";
	private String GET_ADD_CIRCLE = "/circle/addCircle.do";
	/**
	 * Parameter names used by circle creation and editing. They are the literal keys placed in the
	 * request map, so changing the spelling changes the parameter name that is sent.
	 */
	private String CircleTitle = "circleTitle";
	private String CircleDes = "circleDes";
	private String CirclePath = "circlePath";

	private String EDIT_CIRCLE = "/circle/updateCircle.do";

	private String GETCIRCLEDETAILCIRCLEID = "/theme/getAllByCircleId.do";
	/**
	 * Circle id key, shared by the theme listing, editing, theme posting and favorite calls.
	 */
	private String CircleId = "circleId";

	private String CIRCLEADDTHUMBUP = "/theme/addThumbUp.do";
	/**
	 * Theme id key, shared by the thumb-up call and by the comment list and add-comment calls.
	 */
	private String ThemeId = "themeId";
	private String CIRCLEADDTHEME = "/theme/addTheme.do";
	private String ThemePath = "themePath";
	private String ThemeTitle = "themeTitle";

	private String GET_CIRCLE_THEME_COMMENT = "/theme/getComment.do";

	private String CIRCLE_THEME_ADD_COMMENT = "/theme/addComment.do";
	private String CIRCLE_THEME_ADD_FAVORITE = "/circle/addFavorites.do";

	private String GET_OTHER_USER_CIRCLE_METHOD = "/circle/getCircleByOtherUserId.do";

	/**
	 * 圈子推荐
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param timestamp
	 * @param pageIndex
	 * @param pageSize
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetRecommendCircle(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String timestamp,
			String pageIndex, String pageSize, String userId, Object tag,
			Class<?> mRespClazz) {
		// A new handler is built for each request and binds the listener and the response class
		// that the reply is handled with; handlers are not reused across calls.
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		// A fresh map per call keeps parameters from one request from leaking into another. Key
		// order does not matter because HashMap keeps none.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Timestamp, timestamp);
		// The caller's pageIndex is sent under the inherited key "pageNumber", not "pageIndex";
		// every paged call in this class does the same.
		paramsMap.put(PageNumber, pageIndex);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		// The tag is set on the handler before the post, so it travels with the request. Callers
		// that share one listener across several requests can use it to tell the replies apart.
		respon.setTag(tag);
		// The posted URL is ServerUrl.BASEURL followed by "/circle/getRecommend.do".
		BaseHttpClient.post(ServerUrl.BASEURL + GET_RECOMMEND_CIRCLE, params,
				respon);
	}

	/**
	 * 最新圈子
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param timestamp
	 * @param pageIndex
	 * @param pageSize
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetNewestCircle(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String timestamp,
			String pageIndex, String pageSize, String userId, Object tag,
			Class<?> mRespClazz) {
		// Builds the same four parameters as the recommend call; only the endpoint differs.
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(PageNumber, pageIndex);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_NEWEST_CIRCLE, params,
				respon);
	}

	/**
	 * 我的圈子
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param timestamp
	 * @param pageIndex
	 * @param pageSize
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetMyFavoriteCircle(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String timestamp,
			String pageIndex, String pageSize, String userId, Object tag,
			Class<?> mRespClazz) {
		// Sends the same timestamp, paging and userId set as the two calls above, but posts to the
		// by-user endpoint.
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(PageNumber, pageIndex);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_MY_FAVORITE_CIRCLE, params,
				respon);
	}

	/**
	 * 搜索圈子
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param timestamp
	 * @param pageIndex
	 * @param pageSize
	 * @param userId
	 * @param content
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetSearchCircle(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String timestamp,
			String pageIndex, String pageSize, String userId, String content,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(PageNumber, pageIndex);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(UserId, userId);
		// Search adds the caller's text under the inherited "content" key on top of the usual
		// paging set.
		paramsMap.put(Content, content);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient
				.post(ServerUrl.BASEURL + GET_SEARCH_CIRCLE, params, respon);
	}

	/**
	 * 新建圈子
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param circleTitle
	 * @param circleDes
	 * @param circlePath
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostAddCircle(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String circleTitle,
			String circleDes, String circlePath, String userId, Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Creating a circle sends no timestamp or paging, only the four circle fields and the user
		// id.
		paramsMap.put(CircleTitle, circleTitle);
		paramsMap.put(CircleDes, circleDes);
		paramsMap.put(CirclePath, circlePath);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_ADD_CIRCLE, params, respon);
	}

	/**
	 * 编辑圈子
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param circleId
	 * @param circlePath
	 * @param circleDes
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostEditCircle(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String circleId,
			String circlePath, String circleDes, String userId, Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Editing sends circleId in place of a title, so this map has no circleTitle entry; only
		// the path and description are sent beside the ids.
		paramsMap.put(CircleId, circleId);
		paramsMap.put(CirclePath, circlePath);
		paramsMap.put(CircleDes, circleDes);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + EDIT_CIRCLE, params, respon);

	}

	/**
	 * 通过圈子id查询帖子列表
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param timestamp
	 * @param pageIndex
	 * @param pageSize
	 * @param userId
	 * @param circleId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetCircleThemeByCircleId(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String timestamp,
			String pageIndex, String pageSize, String userId, String circleId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(PageNumber, pageIndex);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(UserId, userId);
		// The circle id is added to the usual paging set, so themes are listed one page of a
		// single circle at a time.
		paramsMap.put(CircleId, circleId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + GETCIRCLEDETAILCIRCLEID,
				params, respon);
	}

	/**
	 * 帖子点赞
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param themeId
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostCircleThemeAddThumbUp(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String themeId,
			String userId, Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		// Only the user id and the theme id are sent; no value in the request chooses between
		// adding and removing a thumb-up.
		paramsMap.put(UserId, userId);
		paramsMap.put(ThemeId, themeId);

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + CIRCLEADDTHUMBUP, params,
				respon);
	}

	/**
	 * 发表帖子
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param circleId
	 * @param themeTitle
	 * @param content
	 * @param themePath
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostCircleAddTheme(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String circleId,
			String themeTitle, String content, String themePath, String userId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		// Posting a theme sends five keys and no timestamp or paging. The text goes under the
		// shared "content" key, the same key the search call uses.
		paramsMap.put(UserId, userId);
		paramsMap.put(CircleId, circleId);
		paramsMap.put(ThemeTitle, themeTitle);
		paramsMap.put(Content, content);
		paramsMap.put(ThemePath, themePath);

		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + CIRCLEADDTHEME, params, respon);
	}

	/**
	 * 获取圈子帖子的评论列表
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param timestamp
	 * @param pageIndex
	 * @param pageSize
	 * @param themeId
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetCircleThemeCommentList(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String timestamp,
			String pageIndex, String pageSize, String themeId, String userId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(PageNumber, pageIndex);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(UserId, userId);
		// Comments are paged per theme, so themeId is sent along with the timestamp, page number,
		// page size and user id.
		paramsMap.put(ThemeId, themeId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_CIRCLE_THEME_COMMENT,
				params, respon);
	}

	/**
	 * 圈子帖子添加评论
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param themeId
	 * @param content
	 * @param userId
	 * @param replyUserId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostCircleThemeAddComment(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String themeId,
			String content, String userId, String replyUserId, Object tag,
			Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(ThemeId, themeId);
		paramsMap.put(Content, content);
		paramsMap.put(UserId, userId);
		// The null check comes first so that length() is never called on null. With null or "" the
		// key is left out and the map holds three entries; with "7" it holds four.
		if (null != replyUserId && replyUserId.length() > 0) {
			paramsMap.put(ReplyUserId, replyUserId);
		}
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + CIRCLE_THEME_ADD_COMMENT,
				params, respon);
	}

	/**
	 * 关注或者取关某个圈子
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param circleId
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostCircleThemeAddFavorite(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String circleId,
			String userId, Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Only the circle id and the user id are sent. No value here says whether to follow or to
		// unfollow.
		paramsMap.put(CircleId, circleId);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + CIRCLE_THEME_ADD_FAVORITE,
				params, respon);
	}

	/**
	 * 获取用户的圈子列表
	 * 
	 * @param mContext
	 * @param mLsi
	 * @param timestamp
	 * @param pageIndex
	 * @param pageSize
	 * @param userId
	 * @param otherUserId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetOtherUserCircle(Context mContext,
			BaseHttpResponseListenerInterface mLsi, String timestamp,
			String pageIndex, String pageSize, String userId,
			String otherUserId, Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				mLsi, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(PageNumber, pageIndex);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(UserId, userId);
		// The request carries both userId and otherUserId, both using key names inherited from
		// CommHttp.
		paramsMap.put(OtherUserId, otherUserId);

		BaseRequestParams params = new BaseRequestParams(paramsMap);

		respon.setTag(tag);

		// The posted URL is ServerUrl.BASEURL followed by "/circle/getCircleByOtherUserId.do".
		BaseHttpClient.post(ServerUrl.BASEURL + GET_OTHER_USER_CIRCLE_METHOD,
				params, respon);
	}

}
