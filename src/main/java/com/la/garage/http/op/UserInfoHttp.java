/*
 * Builds and sends the app's account and user-content POST requests: login, registration,
 * verification codes, password and profile changes, activity and favourite lists, feedback,
 * company certification, message lists and followed-user details. Every public method follows one
 * pattern. It wraps the caller's context, listener, optional tag and response class in a
 * BaseHttpResponseHandler. It copies its string arguments into a HashMap under the key strings
 * held in this class's fields, wraps that map in BaseRequestParams, and hands both to
 * BaseHttpClient.post with ServerUrl.BASEURL plus an endpoint path. Methods return nothing, so
 * results reach the caller only through the handler and its listener. No state changes between
 * calls, so the methods can be called in any order.
 */
package com.la.garage.http.op;

import android.content.Context;

import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseHandler;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.util.BaseRequestParams;
import com.la.garage.http.util.ServerUrl;
import com.la.garage.util.Encodes;

import java.util.HashMap;

/**
 * Extends CommHttp. The UserId, PageNumber, PageSize, Timestamp and OtherUserId keys used below
 * are not declared in this class, so they are inherited from there.
 */
public class UserInfoHttp extends CommHttp {
	
	/**
	 * Request keys and paths for login. The Phone key is reused by every method here that sends a
	 * mobile number, and the value under PWD is always an MD5 hash, never the raw password.
	 */
	private String Phone = "phone";
	private String PWD = "password";
	/**
	 * Each endpoint path is joined to ServerUrl.BASEURL by plain string concatenation, with no
	 * separator added by this class.
	 */
	private String LOGIN_METHOD = "/user/login.do";
	
	/**
	 * The verification-code key is sent only by registration; the code itself is requested through
	 * SENDCODE_METHOD.
	 */
	private String CODE = "code";
	private String REGISTER_METHOD = "/user/register.do";
	
	private String SENDCODE_METHOD = "/user/getIdentifyingCode.do";
	
	private String GETUSERINFO_METHOD = "/user/getOneUserInfoByphone.do";
	
	/**
	 * Password update sends the hashed new password under its own key, newPwd, not under PWD.
	 */
	private String NEWPWD = "newPwd";
	private String UPDATEPWD = "/user/updatePassword.do";
	
	private String GET_USERINFO_BY_USERID_METHOD = "/user/getOneUserInfoByUserId.do";
	
	private String UPDATE_USER_AVATAR_METHOD = "/user/updateUserAvatar.do";
	private String HeadImgUrl = "headImgUrl";
	
	/**
	 * The keys below are shared by profile update and company certification (Telephone, Address,
	 * Email). Profile update sends them only when non-empty, while certification always sends
	 * them.
	 */
	private String UPDATE_USERINFO_METHOD = "/user/updateUserInfoByUserId.do";// 更新用户信息
	private String Name = "name";
	private String Sex = "sex";
	private String Telephone = "telephone";
	private String Email = "email";
	private String Coord = "coord";
	private String Type = "type";
	private String IdNo = "idNo";
	private String RealName = "realName";
	private String Desc = "desc";
	private String Birthday = "birthday";
	private String Address = "address";
	
	private String GET_OTHER_USER_MESSAGE_METHOD = "/message/getOthersMessageByUserId.do";// 获得其他用户的动态
	/**
	 * OtherId is the key for the other user in activity lookups. It differs from the inherited
	 * OtherUserId key that the followed-users request uses.
	 */
	private String OtherId = "otherId";
	
	private String GET_MESSAGE_BY_USERID_METHOD = "/message/getMessageByUserId.do";// 根据用户的id获得动态
	private String GET_MY_FAVORITE_ACCESSORY_METHOD = "/message/getAllAttention.do";// 获得我的收藏的配件
	
	private String FEEKBACK_METHOD = "/user/addAdvice.do";
	private String AdviceContent = "adviceContent";
	
	private String ENTERPRISE_CERTIFICATION_METHOD = "/user/saveCompanyInfo.do";// 企业认证
	
	/**
	 * Company certification keys, sent together with the shared Address, Telephone, Phone, Email
	 * and UserId keys.
	 */
	private String CompanyName = "companyName";// 公司名称
	private String Location = "location";// 所在位置
	private String OrganizationCode = "organizationCode";// 组织机构代码
	private String ImgPath = "imgPath";// 相片地址
	
	/**
	 * Message-list and mark-read endpoints under the push path; Id is the message identifier key.
	 */
	private String GET_MESSAGE_LIST_METHOD = "/mjpush/getAll.do";// 获得消息列表
	
	private String GET_UPDATE_MESSAGE_READ_METHOD = "/mjpush/update.do";// 更新信息已读
	
	private String Id = "id";// 消息ID
	
	private String GET_LIST_OTHER_USER_INFO_METHOD = "/user/getListOtherUserInfoByUserId.do";// 获取自己关注的用户的个人信息
	
	/**
	 * 登录
	 * @param phone 手机号码
	 * @param pwd	密码
	 */
	public void httpPostLogin(Context mContext,
			BaseHttpResponseListenerInterface listener,
			String phone,
			String pwd,
			Object tag,
			Class<?> mRespClazz){
		// Login builds the handler without a tag and attaches it through setTag. That happens
		// before post, so the tag is already on the handler when the request goes out.
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Phone, phone);
		// Hashing with Encodes.MD5 here, in registration and in password update keeps the three
		// consistent. Changing the hashing in one of them only would make the values they send no
		// longer match each other.
		paramsMap.put(PWD, Encodes.MD5(pwd));
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + LOGIN_METHOD,
				params,
				respon);
	}
	
	/**
	 * 注册
	 * @param mContext 
	 * @param listener
	 * @param phone	手机号码
	 * @param pwd	密码
	 * @param code	验证码
	 * @param mRespClazz
	 */
	public void httpPostRegister(Context mContext,
			BaseHttpResponseListenerInterface listener, 
			String phone, 
			String pwd, 
			String code,
			Object tag,
			Class<?> mRespClazz){
		// Registration passes the tag to the handler constructor and also calls setTag with the
		// same object below. Both routes give the handler the same value.
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener,tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Phone, phone);
		paramsMap.put(PWD, Encodes.MD5(pwd));
		paramsMap.put(CODE, code);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		respon.setTag(tag);
		BaseHttpClient.post(ServerUrl.BASEURL + REGISTER_METHOD,
				params,
				respon);
	}	
	
	/**
	 * 发送验证码
	 * @param mContext 
	 * @param listener
	 * @param phone	手机号码
	 * @param mRespClazz
	 */
	public void httpPostSendCode(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String phone, 
			Class<?> mRespClazz){
		// Sending a code takes no tag, so the handler uses the three-argument constructor and
		// setTag is never called. Callers that share a listener cannot tell this response apart by
		// tag.
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Phone, phone);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + SENDCODE_METHOD,
				params,
				respon);
	}
	
	
	/**
	 * 更新密码
	 * @param mContext
	 * @param listener
	 * @param phone 手机号码
	 * @param newPwd 新密码
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostUpdatePwd(Context mContext,
			BaseHttpResponseListenerInterface listener,
			String phone,
			String newPwd,
			Object tag,
			Class<?> mRespClazz){
		// The tag reaches the handler only through its constructor; no setTag call follows here.
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener,tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(Phone, phone);
		// The phone number identifies the account, and only the hash of the new password is sent.
		paramsMap.put(NEWPWD, Encodes.MD5(newPwd));
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + UPDATEPWD,
				params,
				respon);
	}
	
	/**
	 * 根据用户的id获取用户的个人信息
	 * @param mContext
	 * @param listener
	 * @param userId 用户的id
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetUserInfoByUserId(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String userId, 
			Object tag,
			Class<?> mRespClazz){
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Lookup by id sends a single parameter, the user id under the inherited UserId key.
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_USERINFO_BY_USERID_METHOD,
				params,
				respon);
	}
	
	/**
	 * 更新用户的头像
	 * @param mContext
	 * @param listener
	 * @param userId 用户的id
	 * @param headImgUrl 用户的头像的路径
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostUpdateUserAvatar(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String userId, 
			String headImgUrl, 
			Object tag,
			Class<?> mRespClazz){
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(UserId, userId);
		// headImgUrl is sent as a string path. No image upload happens here, so the image must
		// already be stored wherever that path points.
		paramsMap.put(HeadImgUrl, headImgUrl);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + UPDATE_USER_AVATAR_METHOD,
				params,
				respon);
	}
	
	/**
	 * 更新用户的信息
	 * @param mContext
	 * @param listener
	 * @param userId 用户的id
	 * @param name 用户的名字
	 * @param sex 用户的性别
	 * @param telephone 用户固定电话
	 * @param email 邮箱
	 * @param coord 所在的位置
	 * @param type 用户类型
	 * @param idNo 用户的身份证号
	 * @param realName 用户的真实姓名
	 * @param desc 用户的介绍
	 * @param birthday 用户生日
	 * @param address 用户地址
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostUpdateUserInfo(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String userId, 
			String name,
			String sex,
			String telephone,
			String email,
			String coord,
			String type,
			String idNo,
			String realName,
			String desc,
			String birthday,
			String address,
			Object tag,
			Class<?> mRespClazz){
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// userId is always put, even when null. Every other profile field below is added only when
		// it is non-null and has length above zero, so the request carries just the fields the
		// caller wants changed.
		paramsMap.put(UserId, userId);
		// For example, name "" and sex "1" leave the map holding only userId and sex. Because the
		// check uses length() without trim(), a name of "  " is still sent.
		if(name != null && name.length() > 0){
			paramsMap.put(Name, name);
		}
		if(sex != null && sex.length() > 0){
			paramsMap.put(Sex, sex);
		}
		if(telephone != null && telephone.length() > 0){
			paramsMap.put(Telephone, telephone);
		}
		if(email != null && email.length() > 0){
			paramsMap.put(Email, email);
		}
		if(coord != null && coord.length() > 0){
			paramsMap.put(Coord, coord);
		}
		if(type != null && type.length() > 0){
			paramsMap.put(Type, type);
		}
		if(idNo != null && idNo.length() > 0){
			paramsMap.put(IdNo, idNo);
		}
		if(realName != null && realName.length() > 0){
			paramsMap.put(RealName, realName);
		}
		if(desc != null && desc.length() > 0){
			paramsMap.put(Desc, desc);
		}
		if(birthday != null && birthday.length() > 0){
			paramsMap.put(Birthday, birthday);
		}
		if(address != null && address.length() > 0){
			paramsMap.put(Address, address);
		}
		// The map may end up holding only userId when every optional field is null or empty; it is
		// posted anyway.
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + UPDATE_USERINFO_METHOD,
				params,
				respon);
	}
	
	/**
	 *  获得其他用户的动态
	 * @param mContext
	 * @param listener
	 * @param pageNumber 分页的页码
	 * @param pageSize 分页的每一页显示的条数
	 * @param timestamp 最后一条数据的时间
	 * @param userId 当前用户的ID
	 * @param otherUserId 其他用户的ID
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetOtherUserMessageByUserId(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String pageNumber, 
			String pageSize, 
			String timestamp,
			String userId,
			String otherUserId,
			Object tag,
			Class<?> mRespClazz){
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Paging parameters are passed through as strings without checks. The timestamp of the
		// last item already loaded goes with the page number and size.
		paramsMap.put(PageNumber, pageNumber);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(UserId, userId);
		// The viewer's id goes under UserId and the profile owner's id under OtherId, so swapping
		// the two arguments swaps the roles.
		paramsMap.put(OtherId, otherUserId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_OTHER_USER_MESSAGE_METHOD,
				params,
				respon);
	}
	
	/**
	 * 根据用户的id获得动态
	 * @param mContext
	 * @param listener
	 * @param pageNumber 分页的页码
	 * @param pageSize 分页的每一页显示的条数
	 * @param timestamp 最后一条数据的时间
	 * @param userId 用户的id
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetMessageByUserId(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String pageNumber, 
			String pageSize, 
			String timestamp,
			String userId,
			Object tag,
			Class<?> mRespClazz){
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Same four paging and user keys as the other list requests, with no otherId.
		paramsMap.put(PageNumber, pageNumber);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_MESSAGE_BY_USERID_METHOD,
				params,
				respon);
	}
	
	/**
	 * 根据用户的id获得收藏的配件
	 * @param mContext
	 * @param listener
	 * @param pageNumber 分页的页码
	 * @param pageSize 分页的每一页显示的条数
	 * @param timestamp 最后一条数据的时间
	 * @param userId 用户的id
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetMyFavoriteAccessory(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String pageNumber, 
			String pageSize, 
			String timestamp, 
			String userId,
			Object tag,
			Class<?> mRespClazz){
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Favourite accessories use the same paging keys and posts to the attention endpoint under
		// the message path.
		paramsMap.put(PageNumber, pageNumber);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_MY_FAVORITE_ACCESSORY_METHOD,
				params,
				respon);
	}
	
	/**
	 * 意见反馈
	 * @param mContext 
	 * @param listener
	 * @param adviceContent 意见内容
	 * @param phone 手机号码，可为空
	 * @param userId 用户的id
	 * @param mRespClazz
	 */
	public void httpPostFeekBack(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String adviceContent,
			String phone,
			String userId,
			Object tag,
			Class<?> mRespClazz){
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Advice content and userId are always put. The phone is optional.
		paramsMap.put(AdviceContent, adviceContent);
		paramsMap.put(UserId, userId);
		// Unlike the profile update, this check trims first, so a phone of "   " is left out of
		// the request entirely.
		if(phone != null && phone.trim().length() > 0){
			paramsMap.put(Phone, phone);
		}
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + FEEKBACK_METHOD,
				params,
				respon);	
	}
	
	/**
	 * 企业认证
	 * @param mContext 
	 * @param listener
	 * @param companyName 公司名称
	 * @param address 地址
	 * @param telephone 电话
	 * @param phone 手机
	 * @param location 所在位置
	 * @param organizationCode 组织机构代码
	 * @param imgPath 图片的地址
	 * @param email 邮箱
	 * @param userId 用户的ID
	 * @param mRespClazz
	 */
	public void httpPostEnterpriseCertification(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String companyName, 
			String address,
			String telephone, 
			String phone, 
			String location, 
			String organizationCode, 
			String imgPath,
			String email,
			String userId,
			Object tag,
			Class<?> mRespClazz){
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Every certification field is put unconditionally, including null or empty values.
		// Whatever the caller passes for each of the nine keys is handed to BaseRequestParams as
		// is.
		paramsMap.put(CompanyName, companyName);
		paramsMap.put(Address, address);
		paramsMap.put(Telephone, telephone);
		paramsMap.put(Phone, phone);
		paramsMap.put(Location, location);
		paramsMap.put(OrganizationCode, organizationCode);
		paramsMap.put(ImgPath, imgPath);
		paramsMap.put(Email, email);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + ENTERPRISE_CERTIFICATION_METHOD,
				params,
				respon);
	}
	
	/**
	 * 获得消息列表
	 * @param mContext 
	 * @param listener
	 * @param pageNumber 分页的页码
	 * @param pageSize 分页的每一页显示的条数
	 * @param timestamp 最后一条数据的时间
	 * @param userId 用户的id
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetMessageList(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String pageNumber, 
			String pageSize, 
			String timestamp,
			String userId,
			Object tag, 
			Class<?> mRespClazz){
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The message list uses the same paging keys as the activity requests, posted to the push
		// message endpoint.
		paramsMap.put(PageNumber, pageNumber);
		paramsMap.put(PageSize, pageSize);
		paramsMap.put(Timestamp, timestamp);
		paramsMap.put(UserId, userId);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_MESSAGE_LIST_METHOD,
				params,
				respon);
	}
	
	/**
	 * 获得自己关注的用户的个人信息列表
	 * @param mContext 
	 * @param listener
	 * @param userId 我的用户ID
	 * @param otherUserIdStr 他人用户的id
	 * @param tag
	 * @param mRespClazz
	 */
	public void httpPostGetListOtherUserInfo(Context mContext, 
			BaseHttpResponseListenerInterface listener, 
			String userId, 
			String otherUserIdStr,
			Object tag, 
			Class<?> mRespClazz){
		BaseHttpResponseHandler respon = new BaseHttpResponseHandler(mContext, listener, tag, mRespClazz);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(UserId, userId);
		// otherUserIdStr is sent as one string under the inherited OtherUserId key, not under
		// OtherId. Any joining of several ids into that string is left to the caller.
		paramsMap.put(OtherUserId, otherUserIdStr);
		BaseRequestParams params = new BaseRequestParams(paramsMap);
		BaseHttpClient.post(ServerUrl.BASEURL + GET_LIST_OTHER_USER_INFO_METHOD,
				params,
				respon);
	}

}
