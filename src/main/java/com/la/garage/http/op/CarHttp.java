/*
 * Sends POST requests for the user's garage: car brands and models, adding and editing a car,
 * listing the current or another user's cars, and reading, liking and adding log entries for a
 * car. Each public method wraps the listener and response class in a BaseHttpResponseHandler, puts
 * its arguments into a HashMap under string keys, sets the caller's tag on the handler and posts
 * to ServerUrl.BASEURL plus an endpoint path. UserId, PageNumber, PageSize, Timestamp and
 * OtherUserId are used without being declared here, so they come from CommHttp. The keys declared
 * in this class are private to it. No field is reassigned in the shown code, so calls share only
 * constant strings.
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
 * 爱车网络请求
 * @Title:  CarHttp.java 
 * @Package com.la.garage.http.op 
 */
public class CarHttp extends CommHttp{
	//<----------------------------------------(车库)开始--------------------------------------------------->
	/**
	 * 获取车品牌列表
	 */
	private String GET_CAR_BRAND = "/brand/allBrand.do";
	/**
	 * Only userId is sent. The brand list is not filtered by any other argument.
	 */
	public void httpPostGetGarageCarBrandList(Context mContext,
			BaseHttpResponseListenerInterface listener, String userId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(UserId, userId); 
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+GET_CAR_BRAND, params,
				respon);   
	}
	/**
	 * 获取车品牌型号列表
	 */
	private String GET_CAR_BRAND_MODEL = "/brand/allBrandModel.do";
	/**
	 * The brand key here is brand_id, while AccessoryHttp's search sends brandId. Each class keeps
	 * its own private key, so changing one does not affect the other.
	 */
	private String BrandId = "brand_id";
	
	/**
	 * Sends only brand_id, without userId, unlike the other requests in this class.
	 */
	public void httpPostGetGarageCarBrandModelList(Context mContext,
			BaseHttpResponseListenerInterface listener, String brandId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(BrandId, brandId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+GET_CAR_BRAND_MODEL, params,
				respon);
	}
	
	/**
	 * 添加爱车
	 */
	private String ADD_CAR = "/user/saveCar.do";
	/**
	 * These camelCase keys are shared by the add and update requests, so renaming one changes both
	 * request bodies.
	 */
	private String BrandModelId = "brandModelId";
	private String NumberNo = "numberNo";
	private String CarAge = "carAge";
	private String ImgPath = "imgPath";
	public void httpPostGarageAddCar(Context mContext,
			BaseHttpResponseListenerInterface listener, String brandModelId,
			String numberNo, String carAge, String imgPath, String userId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// All values are put unconditionally. A null imgPath, for example, still becomes an
		// imgPath key mapped to null.
		paramsMap.put(BrandModelId, brandModelId);
		paramsMap.put(NumberNo, numberNo); 
		paramsMap.put(CarAge, carAge);
		paramsMap.put(ImgPath, imgPath);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+ADD_CAR, params,
				respon);
	} 

	/**
	 * 编辑爱车
	 */
	private String UPDATE_CAR = "/user/updateCar.do";
	/**
	 * garageId names an existing car. The same key is reused to choose the car when listing logs
	 * and when adding a log.
	 */
	private String GarageId = "garageId";
	public void httpPostGarageUpdateCar(Context mContext,
			BaseHttpResponseListenerInterface listener,String garageId, String brandModelId,
			String numberNo, String carAge, String imgPath, String userId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Update sends the same five fields as add plus garageId. Apart from that field and the
		// endpoint, the body is identical.
		paramsMap.put(GarageId, garageId);
		paramsMap.put(BrandModelId, brandModelId);
		paramsMap.put(NumberNo, numberNo); 
		paramsMap.put(CarAge, carAge);
		paramsMap.put(ImgPath, imgPath);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+UPDATE_CAR, params,
				respon);
	}
	//删除爱车接口
	private  String DEL_CAR = "/user/deleteCar.do";
	//获取当前用户的所有车库
	private  String GET_ALL_CAR = "/user/getAllCar.do";
	public void httpPostGarageGetAllCar(Context mContext,
			BaseHttpResponseListenerInterface listener,String pageNumber,
			String pageSize, String timestamp, String userId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Lists the current user's cars page by page. The page number, page size and timestamp
		// strings are passed as given.
		paramsMap.put(PageNumber, pageNumber);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+GET_ALL_CAR, params,
				respon);  
	}
	
	/**
	 * 获取其他用户所有车库
	 * @param mContext
	 * @param listener
	 * @param pageNumber
	 * @param pageSize
	 * @param timestamp
	 * @param userId
	 * @param otherUserId
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGarageGetOtherUserAllCar(Context mContext,
			BaseHttpResponseListenerInterface listener,String pageNumber,
			String pageSize, String timestamp, String userId,String otherUserId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PageNumber, pageNumber);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(UserId, userId);
		// This request posts to the same getAllCar.do path as the current-user request. The only
		// difference in the form is the extra OtherUserId field next to the caller's own userId.
		paramsMap.put(OtherUserId, otherUserId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+GET_ALL_CAR, params,
				respon);      
	}
	//根据车库ID获取车日志列表
	private  String GET_CAR_LOG_BY_CARID_METHOD = "/user/getCarLogByCarId.do";
	public void httpPostGarageGetCarLogByCarId(Context mContext,
			BaseHttpResponseListenerInterface listener,String pageNumber,
			String pageSize, String timestamp, String garageId,String userId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Log entries are paged the same way as the car list, with garageId added to pick the car
		// whose log is read.
		paramsMap.put(PageNumber, pageNumber);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(GarageId, garageId);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+GET_CAR_LOG_BY_CARID_METHOD, params,
				respon);
	}
	//车日志点赞
	private  String CAR_LOG_ADD_THUMB_UP_METHOD = "/user/carLogPraise.do";
	private  String LogId = "logId";
	public void httpPostGarageCarLogAddThumbUp(Context mContext,
			BaseHttpResponseListenerInterface listener,String logId,String userId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// A like sends only the log id and the liking user's id.
		paramsMap.put(LogId, logId);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+CAR_LOG_ADD_THUMB_UP_METHOD, params,
				respon);
	}
	//取消车日志赞
	private  String CAR_LOG_DELETE_THUMB_UP_METHOD = "/user/deleteCarLogPraise.do";
	private  String LogPraiseId = "logPraiseId";
	//爱车添加日志
	private  String GARAGE_ADD_CAR_LOG_METHOD = "/user/addCarLog.do";
	private  String LogContentText = "logContentText";
	private  String LogContentImgPath = "logContentImgPath";
	public void httpPostGarageAddCarLog(Context mContext,
			BaseHttpResponseListenerInterface listener,String garageId,String logContentText,
			String logContentImgPath,String userId,
			Object tag, Class<?> mRespClazz) {
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext,
				listener, mRespClazz);
		//参数
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(GarageId, garageId);
		// Text and image path are both put unconditionally, so a log with only an image still
		// carries a logContentText key, possibly null.
		paramsMap.put(LogContentText, logContentText);
		paramsMap.put(LogContentImgPath, logContentImgPath);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL+GARAGE_ADD_CAR_LOG_METHOD, params,
				respon);
	}
 
	//<----------------------------------------(车库)结束--------------------------------------------------->
}
