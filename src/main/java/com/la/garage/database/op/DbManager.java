package com.la.garage.database.op;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.la.garage.database.dao.DaoMaster;
import com.la.garage.database.dao.DaoSession;

/**
 * Opens the local database once; the UI thread and the chat threads share its session.
 */
public class DbManager {

    private static final String DB_NAME = "garage.db";
    private static DbManager instance;

    public DaoSession mDaoSession;

    private DbManager(Context context) {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null)
                .getWritableDatabase();
        mDaoSession = new DaoMaster(db).newSession();
    }

    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

}
