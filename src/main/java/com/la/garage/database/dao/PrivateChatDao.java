package com.la.garage.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.la.garage.database.entity.PrivateChat;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PRIVATE_CHAT".
 */
public class PrivateChatDao extends AbstractDao<PrivateChat, Long> {

    public static final String TABLENAME = "PRIVATE_CHAT";

    /**
     * Properties of entity PrivateChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property FromUserId = new Property(1, String.class, "fromUserId", false, "FROM_USER_ID");
        public final static Property ToUserId = new Property(2, String.class, "toUserId", false, "TO_USER_ID");
        public final static Property PcContent = new Property(3, String.class, "pcContent", false, "PC_CONTENT");
        public final static Property PcTime = new Property(4, java.util.Date.class, "pcTime", false, "PC_TIME");
        public final static Property IsRead = new Property(5, Integer.class, "isRead", false, "IS_READ");
    }

    public PrivateChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PRIVATE_CHAT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"FROM_USER_ID\" TEXT," + // 1: fromUserId
                "\"TO_USER_ID\" TEXT," + // 2: toUserId
                "\"PC_CONTENT\" TEXT," + // 3: pcContent
                "\"PC_TIME\" INTEGER," + // 4: pcTime
                "\"IS_READ\" INTEGER);"); // 5: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRIVATE_CHAT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PrivateChat entity) {
        stmt.clearBindings();
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        String fromUserId = entity.getFromUserId();
        if (fromUserId != null) {
            stmt.bindString(2, fromUserId);
        }
        String toUserId = entity.getToUserId();
        if (toUserId != null) {
            stmt.bindString(3, toUserId);
        }
        String pcContent = entity.getPcContent();
        if (pcContent != null) {
            stmt.bindString(4, pcContent);
        }
        java.util.Date pcTime = entity.getPcTime();
        if (pcTime != null) {
            stmt.bindLong(5, pcTime.getTime());
        }
        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(6, isRead);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected PrivateChat readEntity(Cursor cursor, int offset) {
        return new PrivateChat(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromUserId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // toUserId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pcContent
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // pcTime
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // isRead
        );
    }

    @Override
    protected void readEntity(Cursor cursor, PrivateChat entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPcContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPcTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setIsRead(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(PrivateChat entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PrivateChat entity) {
        return entity != null ? entity.get_id() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
