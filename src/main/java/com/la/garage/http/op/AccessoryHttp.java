/*
 * Sends POST requests for the second-hand listing feature: search, publish, fetch one listing,
 * favorite, delete, and list or add comments. Every public method follows the same steps. It wraps
 * the caller's listener and response class in a BaseHttpResponseHandler, fills a HashMap of form
 * fields, wraps that map in BaseRequestParams, sets the caller's tag on the handler and posts to
 * ServerUrl.BASEURL plus an endpoint path. The methods return nothing, so any result reaches the
 * caller only through that handler. Key strings declared here are private instance fields, while
 * Content, PageNumber, PageSize, Timestamp and UserId are used without being declared here, so
 * they come from CommHttp.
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
 * 二手网络请求
 * @Title:  AccessoryHttp.java 
 * @Package com.la.garage.http.op 
 */
public class AccessoryHttp extends CommHttp{
	//<----------------------------------------(查询)开始--------------------------------------------------->
	//二手查询接口
	private String SEARCH_ACCESSORY_METHOD = "/message/searchMessage.do";
	//分类ID
	private String AssayId = "assayId";
	//品牌ID
	private String BrandId = "brandId";
	//车型ID
	private String BrandModelId = "brandModelId";
	//类型ID
	private String TypesId = "typesId";
    //地区
    private String Address = "address";
    //排序
    private String OrderBy = "orderBy";
	/**
	 * 二手查询接口
	 * @param mContext
	 * @param listener
	 * @param assayId 分类ID
	 * @param brandId 品牌ID
	 * @param brandModelId 车型ID
	 * @param typesId 类型ID
	 * @param address 地区
	 * @param orderBy 排序
	 * @param content 
	 * @param pageNumber
	 * @param pageSize
	 * @param timestamp
	 * @param userId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostSearchAccessory(Context mContext,
			BaseHttpResponseListenerInterface listener, String assayId,
			String brandId, String brandModelId,
			String typesId, String address,
			String orderBy,String content, String pageNumber, String pageSize,
			String timestamp, String userId, Object tag,
			Class<?> mRespClazz) {
		// The handler is built first so that the tag can be set on it before the post, and it is
		// the only object that carries listener and mRespClazz into the request.
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The seven filters are optional. Each one is sent only when it is non-null and non-empty,
		// so passing null or "" for brandId leaves the brandId key out of the form instead of
		// sending a blank value.
		if(assayId!=null&&assayId.length()>0){
			paramsMap.put(AssayId, assayId);
		}
		if(brandId!=null&&brandId.length()>0){
			paramsMap.put(BrandId, brandId);
		}
		if(brandModelId!=null&&brandModelId.length()>0){
			paramsMap.put(BrandModelId, brandModelId);
		}
		if(typesId!=null&&typesId.length()>0){
			paramsMap.put(TypesId, typesId);
		}
		if(address!=null&&address.length()>0){
			paramsMap.put(Address, address);
		}
		if(orderBy!=null&&orderBy.length()>0){
			paramsMap.put(OrderBy, orderBy);
		}
		// Content is the inherited key for the free-text search term, and it follows the same
		// skip-if-empty rule as the filters.
		if(content!=null&&content.length()>0){
			paramsMap.put(Content, content);
		}
		// Paging, timestamp and user fields are put without checks, so these four keys are always
		// in the map even when an argument is null. The values are passed through as the caller's
		// strings with no parsing.
		paramsMap.put(PageNumber, pageNumber);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(UserId	, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		// The URL is plain concatenation, so BASEURL followed by /message/searchMessage.do gives
		// the full address. Each method in this class differs mainly in this path and in the map
		// it builds.
		BaseHttpClient.post(ServerUrl.BASEURL+SEARCH_ACCESSORY_METHOD, params,
				respon);
	}
	//<----------------------------------------(查询)结束--------------------------------------------------->
	
	//<----------------------------------------(发布)开始--------------------------------------------------->
	//二手新增接口
	private String ADD_ACCESSORY_METHOD = "/message/saveMessage.do";
	/**
	 * Publishing uses snake_case keys such as brand_id and assay_id, while search uses camelCase
	 * keys such as brandId and assayId. The two sets are separate fields and cannot be swapped
	 * between requests.
	 */
	private String Message_id = "message_id";
	private String Brand_model_id = "brand_model_id";
	private String Brand_id = "brand_id";
	private String Assay_id= "assay_id";
	private String Title = "title";
	private String Description = "description";
	private String Type = "type";
	private String Original_cost= "original_cost";
    private String Freight= "freight";
    private String Types_id= "types_id";
    private String Price= "price";
	private String Path= "path";
	/**
	 * 二手新增接口
	 * @param mContext
	 * @param listener
	 * @param brand_model_id 车型ID
	 * @param brand_id 品牌ID
	 * @param assay_id 分类id
	 * @param title 标题
	 * @param description 描述
	 * @param type
	 * @param original_cost 原价
	 * @param freight 邮费
	 * @param types_id 状态
	 * @param price 价格
	 * @param address 地区
	 * @param path 图片
	 * @param userId
	 * @param messageId 消息ID
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostAddAccessory(Context mContext,
			BaseHttpResponseListenerInterface listener,String brand_model_id, String brand_id,
			String assay_id, String title,String description,
			String type, String original_cost,String freight,String types_id, String price,
			String address, String path, String userId, String messageId, 
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Unlike search, every field is put unconditionally, so a null argument still becomes a
		// key mapped to null. The listing id goes out under message_id here.
		paramsMap.put(Message_id, messageId);
		paramsMap.put(Brand_model_id, brand_model_id);
		paramsMap.put(Brand_id, brand_id);
		paramsMap.put(Assay_id, assay_id);
		paramsMap.put(Title, title); 
		paramsMap.put(Description, description);
		paramsMap.put(Type, type);
		paramsMap.put(Original_cost, original_cost); 
		paramsMap.put(Freight, freight);
		paramsMap.put(Types_id, types_id);
		paramsMap.put(Price, price); 
		// Address is the camelCase key declared in the search section, so the region is sent as
		// address in both requests even though the other publish keys are snake_case.
		paramsMap.put(Address, address);
		paramsMap.put(Path, path);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag); 
		BaseHttpClient.post(ServerUrl.BASEURL+ADD_ACCESSORY_METHOD, params,
				respon);
	}
	//<----------------------------------------(发布)结束--------------------------------------------------->
	
	//<----------------------------------------(详情)开始--------------------------------------------------->
	//根据ID获取消息详情
	private  String GET_ACCESSORY_DETAIL_METHOD = "/message/getOneMessage.do";
	/**
	 * Fetches one listing. The id is sent under the literal key messageId, not the message_id key
	 * used when publishing, and userId travels alongside it.
	 */
	public void httpPostGetAccessoryDetail(Context mContext,
			BaseHttpResponseListenerInterface listener,String userId,
			String messageId, Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("messageId", messageId);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+GET_ACCESSORY_DETAIL_METHOD, params,
				respon);
	}
	//<----------------------------------------(详情)结束--------------------------------------------------->
	//<----------------------------------------(收藏)开始--------------------------------------------------->
	//二手收藏
	private  String ADD_FAVORITE_METHOD = "/message/saveAttention.do";
	/**
	 * 二手收藏
	 * @param mContext
	 * @param listener
	 * @param userId
	 * @param messageId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetAccessoryAddFavorite(Context mContext,
			BaseHttpResponseListenerInterface listener,String userId,
			String messageId, Object tag, Class<?> mRespClazz) {
		// This request has the same form as the detail request, with messageId and userId, and
		// only the endpoint path differs.
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("messageId", messageId);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+ADD_FAVORITE_METHOD, params,
				respon);
	}
	//<----------------------------------------(收藏)结束--------------------------------------------------->
	//<----------------------------------------(删除)开始--------------------------------------------------->
	//删除消息
	private  String DEL_ACCESSORY_METHOD = "/message/delMessage.do";
	/**
	 * 删除消息
	 * @param mContext
	 * @param listener
	 * @param userId
	 * @param messageId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetDelAccessory(Context mContext,
			BaseHttpResponseListenerInterface listener,String userId,
			String messageId, Object tag, Class<?> mRespClazz) {
		// Delete builds the same two-field form as detail and favorite, so changing the messageId
		// literal in one of these three methods does not change the others.
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("messageId", messageId);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+DEL_ACCESSORY_METHOD, params,
				respon);
	}
	//<----------------------------------------(删除)结束--------------------------------------------------->
	//<----------------------------------------(评论)开始--------------------------------------------------->
	//获取评论列表
	private  String GET_COMMENT_METHOD = "/message/getComment.do";
		/**
		 * 获取评论列表
		 * @param mContext
		 * @param listener
		 * @param timestamp
		 * @param pageNumber
		 * @param pageSize
		 * @param messageId
		 * @param userId
		 * @param tag
		 * @param mRespClazz
		 */
		public void httpPostGetAccessoryCommentList(Context mContext,
				BaseHttpResponseListenerInterface listener,String timestamp,
				String pageNumber, String pageSize,String messageId, String userId,  
				Object tag, Class<?> mRespClazz) {
			// Comments are paged like search: timestamp, pageNumber and pageSize are passed
			// through unchecked, and messageId names the listing whose comments are requested.
			BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
					listener, mRespClazz);
			//参数
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put(Timestamp, timestamp);
			paramsMap.put(PageNumber, pageNumber);
			paramsMap.put(PageSize, pageSize);
			paramsMap.put("messageId", messageId);
			paramsMap.put(UserId, userId);
			BaseRequestParams params = new BaseRequestParams(paramsMap);
			respon.setTag(tag);
			BaseHttpClient.post(ServerUrl.BASEURL+GET_COMMENT_METHOD, params,
					respon);
		}
		
		//评论接口
		private  String ADD_COMMENT_METHOD = "/message/addComment.do";
		/**
		 * 评论接口
		 * @param mContext
		 * @param listener
		 * @param messageId 消息ID
		 * @param content 内容
		 * @param userId
		 * @param tag
		 * @param mRespClazz
		 */
		public void httpPostGetAccessoryAddComment(Context mContext,
				BaseHttpResponseListenerInterface listener,String messageId,
				String content, String userId,  
				Object tag, Class<?> mRespClazz) {
			BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
					listener, mRespClazz);
			//参数
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("messageId", messageId);
			paramsMap.put(UserId, userId);
			// The comment text uses the same inherited Content key as the search term. Here it is
			// put even when null or empty, unlike in search.
			paramsMap.put(Content, content);
			BaseRequestParams params = new BaseRequestParams(paramsMap);
			respon.setTag(tag);
			BaseHttpClient.post(ServerUrl.BASEURL+ADD_COMMENT_METHOD, params,
					respon);
		}
	//<----------------------------------------(评论)结束--------------------------------------------------->
}
