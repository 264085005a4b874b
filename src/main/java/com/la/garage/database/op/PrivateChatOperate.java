/*
 * Reads and writes PrivateChat rows through the DbManager DAO session, building raw where clauses
 * for greenDAO's queryRaw. Besides insert-or-replace and delete by key, it fetches the unread
 * messages sent in one direction, a two-way conversation history paged backward by row key, and
 * per-peer contact lists built from the messages a user sent or received.
 */
package com.la.garage.database.op;

import android.content.Context;
import android.util.Log;

import com.la.garage.database.dao.PrivateChatDao;
import com.la.garage.database.entity.PrivateChat;

import java.util.List;

public class PrivateChatOperate {

    public static long addOrReplacePrivateChat(Context context,
                                               PrivateChat privateChat) {
        // insertOrReplace overwrites any row with the same key and returns the row id.
        return DbManager.getInstance(context).mDaoSession
                .insertOrReplace(privateChat);
    }

    // 未读私聊
    public static List<PrivateChat> getNotReadListPrivateChat(
            Context mContext, String fromUserId, String toUserId) {

        // Covers one direction only: messages from fromUserId to toUserId still marked 0, oldest
        // first so they come back in send order.
        String sql = " where FROM_USER_ID=?"
                + " and TO_USER_ID = ?" + " and IS_READ=0 "
                + " order by PC_TIME asc ";

        return DbManager.getInstance(mContext)
                .mDaoSession.getPrivateChatDao().queryRaw(sql,
                        String.valueOf(fromUserId), String.valueOf(toUserId));
    }

    // 按照聊天记录倒序分页获取
    public static List<PrivateChat> getHistoryListPrivateChat(
            Context mContext, String fromUserId, String toUserId, int page,
            int pageSize, long firstId) {

        StringBuffer sbf = new StringBuffer();
        // paging is done via firstId, so the offset always stays at the start
        int startIndex = 0;
        // Matches both directions of the conversation; the four arguments passed at the end (from,
        // to, to, from) fill these placeholders in order.
        String sql = " where ((FROM_USER_ID=?"
                + " and TO_USER_ID = ?"
                + ") or  (FROM_USER_ID=?" + " and TO_USER_ID = ?"
                + "))";
        sbf.append(sql);
        // Keyset paging: with firstId 120 and pageSize 20 the query returns up to 20 messages with
        // _ID below 120, newest first; a firstId of 0 or less starts from the latest message.
        if (firstId > 0) {
            sql = " and _ID < " + firstId;
            sbf.append(sql);
        }
        sql = " order by _ID desc" + " LIMIT " + (startIndex * pageSize) + " , "
                + pageSize;
        sbf.append(sql);
        PrivateChatDao dao = DbManager.getInstance(mContext).mDaoSession
                .getPrivateChatDao();
        return dao.queryRaw(sbf.toString(),
                String.valueOf(fromUserId), String.valueOf(toUserId),
                String.valueOf(toUserId), String.valueOf(fromUserId));
    }

    // 获取自己发过的并按照(发给谁的id)分组
    public static List<PrivateChat> getGroupToPrivateChatContact(
            Context mContext, String userId) {
        // Yields one row per recipient the user has written to, with the groups ordered by
        // PC_TIME; rows that have no time are left out.
        String sql = " where FROM_USER_ID=?"
                + "  and PC_TIME is not null GROUP BY FROM_USER_ID,TO_USER_ID order by PC_TIME desc ";

        List<PrivateChat> listPrivateChat = DbManager.getInstance(mContext)
                .mDaoSession.getPrivateChatDao().queryRaw(sql, String.valueOf(userId));
        Log.d("lzf", "group from =" + listPrivateChat.size());
        return listPrivateChat;

    }

    // 获取别人发给自己的并按照(谁发的id)分组
    public static List<PrivateChat> getGroupFromPrivateChatContact(
            Context mContext, String userId) {
        // Mirror of the query above, grouped by sender: one row per user who wrote to userId.
        String sql = " where TO_USER_ID=?"
                + "  and PC_TIME is not null GROUP BY TO_USER_ID,FROM_USER_ID order by PC_TIME desc ";

        List<PrivateChat> listPrivateChat = DbManager.getInstance(mContext)
                .mDaoSession.getPrivateChatDao().queryRaw(sql, String.valueOf(userId));
        Log.d("lzf", "group to =" + listPrivateChat.size());
        return listPrivateChat;

    }

    /**
     * Deleting a key that matches no row leaves the table unchanged.
     */
    public static void delPrivateChatById(Context context, Long id) {
        PrivateChatDao dao = DbManager.getInstance(context).mDaoSession
                .getPrivateChatDao();
        dao.deleteByKey(id);
    }

}
