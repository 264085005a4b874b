/*
 * Builds the app's fixed selection lists once when the class loads and keeps the signed-in user's
 * fields as strings in private preferences. The static block turns parallel name and icon arrays
 * into model lists whose ids come from array positions, and screens read those shared lists
 * directly. saveLogin writes the id, name and avatar; isLogin and getUserId interpret the stored
 * id; logOut blanks the keys so that later checks see a logged-out user. The URL helpers append
 * query parameters to base URLs taken from ServerUrl.
 */
package com.la.garage.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.la.garage.R;
import com.la.garage.http.util.ServerUrl;
import com.la.garage.model.AccessoryModelType;
import com.la.garage.model.ClassifyModel;
import com.la.garage.model.TypeModel;
import com.nortavik.entity.UserLoginEntity;

import java.util.ArrayList;

/**
 * Holds the static option lists and reads and writes login state in the "nortavik_keeper"
 * preferences.
 */
public class Keeper {
	/**
	 * One entry per accessory type, with ids 1 to 17 in array order, matching the non-全部 entries
	 * of listSecondClassifyModel; the list is static and public, so any change made to it is seen
	 * by every reader.
	 */
	public static ArrayList<AccessoryModelType> listAccessoryModel = new ArrayList<AccessoryModelType>();

	// 分类元素
	public static ArrayList<ClassifyModel> listFirstClassifyModel = new ArrayList<ClassifyModel>();
	public static ArrayList<ClassifyModel> listSecondClassifyModel = new ArrayList<ClassifyModel>();
	public static ArrayList<ClassifyModel> listThreeClassifyModel = new ArrayList<ClassifyModel>();

	// 更多选项
	public static ArrayList<TypeModel> listMyOptionModel = new ArrayList<TypeModel>();

	/**
	 * Parallel to arrayAccessoryTypeResId: entry i gets icon i, so both arrays must keep the same
	 * length and order, or the static block throws while the class loads.
	 */
	private static String[] arrayAccessoryType = { "避震器", "轮胎", "制动系统", "燃油",
			"传动系统", "电子管理", "点火系统", "引擎", "音响", "冷却系统", "车神强化", "排气系统", "车身",
			"座椅", "饰品", "其他", "整车" };
	private static int[] arrayAccessoryTypeResId = { R.drawable.icon_bzq,
			R.drawable.icon_lt, R.drawable.icon_zdxt, R.drawable.icon_ry,
			R.drawable.icon_cdxt, R.drawable.icon_dzgl, R.drawable.icon_dhxt,
			R.drawable.icon_yq, R.drawable.icon_yx, R.drawable.icon_lqxt,
			R.drawable.icon_csqh, R.drawable.icon_pqxt, R.drawable.icon_cs,
			R.drawable.icon_zy, R.drawable.icon_sp, R.drawable.icon_other,
			R.drawable.icon_zc };
	private static String[] arrayAccessoryClassify = { "全新", "二手" };
	private static String[] arrayAccessorySort = { "最新发布", "价格最高", "价格最低",
			"人气最高" };
	private static String[] arrayMyOptions = { "在售", "收藏", "附近车行", "个人资料",
			"设置" };
	/**
	 * Must match arrayMyOptions in length and order, because each option name takes the icon at
	 * the same index.
	 */
	private static int[] arrayMyOptionsIcon = { R.drawable.icon_sale,
			R.drawable.icon_collect, R.drawable.icon_dealers_nearby,
			R.drawable.icon_personal_info, R.drawable.icon_setup };

	static {
		listAccessoryModel.clear();
		listFirstClassifyModel.clear();
		listSecondClassifyModel.clear();
		listThreeClassifyModel.clear();
		listMyOptionModel.clear();

		// 新旧程度
		ClassifyModel firstClassifyModel = new ClassifyModel();
		// A leading 全部 entry with id "0" comes first, then array items get ids from i + 1, so 全新
		// is "1" and 二手 is "2".
		firstClassifyModel.setClassifyName("全部");
		firstClassifyModel.setClassifyTypeId("0");
		listFirstClassifyModel.add(firstClassifyModel);
		for (int i = 0; i < arrayAccessoryClassify.length; i++) {
			firstClassifyModel = new ClassifyModel();
			firstClassifyModel.setClassifyName(arrayAccessoryClassify[i]);
			firstClassifyModel.setClassifyTypeId(String.valueOf(i + 1));
			listFirstClassifyModel.add(firstClassifyModel);
		}
		// 配件类型
		ClassifyModel secondClassifyModel = new ClassifyModel();
		secondClassifyModel.setClassifyName("全部");
		secondClassifyModel.setClassifyTypeId("0");
		listSecondClassifyModel.add(secondClassifyModel);
		for (int i = 0; i < arrayAccessoryType.length; i++) {
			secondClassifyModel = new ClassifyModel();
			secondClassifyModel.setClassifyName(arrayAccessoryType[i]);
			secondClassifyModel.setClassifyTypeId(String.valueOf(i + 1));
			listSecondClassifyModel.add(secondClassifyModel);

			// Built in the same loop, so the type with classify id "3" (制动系统) is also
			// AccessoryModelType id 3.
			AccessoryModelType accessoryModelType = new AccessoryModelType(
					i + 1, arrayAccessoryType[i], arrayAccessoryTypeResId[i]);
			listAccessoryModel.add(accessoryModelType);
		}
		// 排序选项
		for (int i = 0; i < arrayAccessorySort.length; i++) {
			ClassifyModel threeClassifyModel = new ClassifyModel();
			threeClassifyModel.setClassifyName(arrayAccessorySort[i]);
			// Unlike the other lists, the sort options have no 全部 entry and their ids start at
			// "0", so 最新发布 is "0" and 人气最高 is "3".
			threeClassifyModel.setClassifyTypeId(String.valueOf(i));
			listThreeClassifyModel.add(threeClassifyModel);
		}
		// 更多选项
		for (int i = 0; i < arrayMyOptions.length; i++) {
			TypeModel typeModel = new TypeModel();
			// Option ids run from 1 to 5 in array order: 在售 is 1 and 设置 is 5.
			typeModel.setTypeId(i + 1);
			typeModel.setTypeName(arrayMyOptions[i]);
			typeModel.setIconResId(arrayMyOptionsIcon[i]);
			listMyOptionModel.add(typeModel);
		}
	}

	/**
	 * Logged in means the stored user_id is neither blank after trimming nor "0"; because
	 * getKeyValue defaults to "", an id that was never saved counts as logged out.
	 */
	public static boolean isLogin(Context mContext) {
		boolean isDenglu = false;
		String id = getKeyValue(mContext, "user_id");
		if (id.trim().length() > 0) {
			if (!id.equals("0")) {
				isDenglu = true;
			}
		}
		return isDenglu;
	}

	/**
	 * Maps an empty stored id to "0", so after logOut this returns "0" while isLogin returns
	 * false; a value of only spaces is returned as it is, since no trimming happens here.
	 */
	public static String getUserId(Context mContext) {
		String id = getKeyValue(mContext, "user_id");
		if (id.length() < 1) {
			id = "0";
		}
		return id;
	}

	// 获取用户名
	public static String getUserName(Context mContext) {
		return getKeyValue(mContext, "user_name");
	}

	// 获取用户头像
	public static String getUserHeadPath(Context mContext) {
		return getKeyValue(mContext, "user_avatarpath");
	}

	// 退出登录时
	public static void logOut(Context mContext) {
		// Overwrites each user key with an empty string instead of removing it; apply writes to
		// disk asynchronously, but reads through the same preferences see the new values at once.
		SharedPreferences sPreferences = mContext.getSharedPreferences(
				"nortavik_keeper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putString("user_id", "");
		editor.putString("user_name", "");
		editor.putString("user_sex", "");
		editor.putString("user_phone", "");
		editor.putString("user_telephone", "");
		editor.putString("user_email", "");
		editor.putString("user_coord", "");
		editor.putString("user_type", "");
		editor.putString("user_birthday", "");
		editor.putString("user_avatarpath", "");
		editor.putString("user_address", "");
		editor.apply();
	}

	/**
	 * Stores only the id, name and avatar path, so the other user_ keys that logOut clears keep
	 * their old values; String.valueOf turns a null object reference into the text "null".
	 */
	public static void saveLogin(Context mContext, UserLoginEntity entity) {
		SharedPreferences sPreferences = mContext.getSharedPreferences(
				"nortavik_keeper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putString("user_id", String.valueOf(entity.getUserId()));
		editor.putString("user_name", String.valueOf(entity.getUserName()));
		editor.putString("user_avatarpath",
				String.valueOf(entity.getHeadImgUrl()));
		editor.apply();
	}

	/**
	 * A general write for any key in the same nortavik_keeper file that the getters read.
	 */
	public static void setKeyValue(Context context, String key, String value) {
		SharedPreferences sPreferences = context.getSharedPreferences(
				"nortavik_keeper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Returns "" when the key was never written, and isLogin and getUserId depend on that default.
	 */
	public static String getKeyValue(Context context, String key) {
		SharedPreferences sPreferences = context.getSharedPreferences(
				"nortavik_keeper", Context.MODE_PRIVATE);
		return sPreferences.getString(key, "");
	}

	/**
	 * Appends the parameters as given, in the fixed order type, userId, path, w, h; for example,
	 * userId "7", type "1", path "a.jpg", w 100 and h 80 give THUMBNAIL_IMG_URL +
	 * "type=1&userId=7&path=a.jpg&w=100&h=80".
	 */
	public static String getThumbnailImagePath(String userId, String type,
			String path, int w, int h) {
		StringBuilder builder = new StringBuilder(ServerUrl.THUMBNAIL_IMG_URL);
		builder.append("type=").append(type).append("&userId=").append(userId)
				.append("&path=").append(path).append("&w=").append(w)
				.append("&h=").append(h);
		return builder.toString();
	}

	/**
	 * Builds the same query as the thumbnail helper without the size parameters, on Big_IMG_URL
	 * instead.
	 */
	public static String getBigImagePath(String userId, String type, String path) {
		StringBuilder builder = new StringBuilder(ServerUrl.Big_IMG_URL);
		builder.append("type=").append(type).append("&userId=").append(userId)
				.append("&path=").append(path);
		return builder.toString();
	}

	/**
	 * Adds a messageId parameter after path, on Big_IMG_URL.
	 */
	public static String getAccoryImagePath(String userId, String type,
			String path, String messageId) {
		StringBuilder builder = new StringBuilder(ServerUrl.Big_IMG_URL);
		builder.append("type=").append(type).append("&userId=").append(userId)
				.append("&path=").append(path).append("&messageId=")
				.append(messageId);
		return builder.toString();
	}

	/**
	 * Extends the four-argument form by appending the w and h size parameters at the end.
	 */
	public static String getAccoryImagePath(String userId, String type,
			String path, String messageId, int w, int h) {
		StringBuilder builder = new StringBuilder(ServerUrl.Big_IMG_URL);
		builder.append("type=").append(type).append("&userId=").append(userId)
				.append("&path=").append(path).append("&messageId=")
				.append(messageId).append("&path=").append(path)
				.append("&w=").append(w).append("&h=").append(h);
		return builder.toString();
	}

	/**
	 * Appends type directly after BASE_SHARE_URL with no separator, so type must supply its own
	 * path and query start; for example, type "car?" with userId "5" and id "9" gives
	 * BASE_SHARE_URL + "car?userId=5&id=9".
	 */
	public static String getShareUrl(String type, String id, String userId) {
		StringBuilder builder = new StringBuilder(ServerUrl.BASE_SHARE_URL);
		builder.append(type).append("userId=").append(userId).append("&id=")
				.append(id);
		return builder.toString();
	}
}
