/*
 * Stores UserInfo rows with insert-or-replace, returning the row id, and deletes them by primary
 * key, both through the DAO session DbManager holds for the context.
 */
package com.la.garage.database.op;

import android.content.Context;

import com.la.garage.database.dao.UserInfoDao;
import com.la.garage.database.entity.UserInfo;

public class UserInfoOperate {

    public static long addUserInfo(Context context, UserInfo UserInfo) {
        return DbManager.getInstance(context).mDaoSession
                .insertOrReplace(UserInfo);
    }

    public static void delUserInfoById(Context context, Long id) {
        UserInfoDao dao = DbManager.getInstance(context).mDaoSession
                .getUserInfoDao();
        dao.deleteByKey(id);
    }

}
