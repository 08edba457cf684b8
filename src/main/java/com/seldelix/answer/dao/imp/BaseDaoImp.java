/*
 * Base for the DAO classes. Both constructors fetch the SQLite database from MySqLiteHelp into db,
 * which subclasses query directly; the Activity form passes the caller's Activity to that helper.
 */
package com.seldelix.answer.dao.imp;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.seldelix.answer.utils.MySqLiteHelp;

public class BaseDaoImp {
    SQLiteDatabase db;
    private Context context;
    public  BaseDaoImp(Activity activity) {
        db = MySqLiteHelp.GetDatabaseInstance(activity);
        this.context = context;
    }
    public  BaseDaoImp() {
        db = MySqLiteHelp.GetDatabaseInstance();
        this.context = context;
    }
}
