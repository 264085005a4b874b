/*
 * Static helpers that store, page through and delete MessageModel rows through the DAO session
 * that DbManager holds, looking that session up from the context on every call.
 */
package com.la.garage.database.op;

import android.content.Context;
import android.util.Log;

import com.la.garage.database.dao.MessageModelDao;
import com.la.garage.database.entity.MessageModel;

import java.util.List;

public class MessageModelOperate {

    public static long addMessageModel(Context context,
                                       MessageModel MessageModel) {
        return DbManager.getInstance(context).mDaoSession
                .insertOrReplace(MessageModel);
    }

    public static List<MessageModel> getListMessageModelByPage(
            Context mContext, String userId, int page, int pageSize) {

        // page is zero-based and becomes an offset, so page 2 with pageSize 10 gives LIMIT 20 ,
        // 10, the third block of ten newest messages; userId is bound to the placeholder rather
        // than joined into the text.
        String sql = " where USER_ID=?" + " order by MSG_TIME desc "
                + " LIMIT " + (page * pageSize) + " , " + pageSize;
        Log.d("lzf", "sql=" + sql);
        return DbManager.getInstance(mContext)
                .mDaoSession.getMessageModelDao().queryRaw(sql, String.valueOf(userId));
    }

    public static void delMessageModelById(Context context, Long id) {
        MessageModelDao dao = DbManager.getInstance(context).mDaoSession.getMessageModelDao();
        dao.deleteByKey(id);
    }

}
