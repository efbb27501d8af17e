package com.litesuits.orm.db;

import android.content.Context;

/**
 * Stand-in for LiteOrm's database settings: the file, its version and what to do on upgrade.
 */
public class DataBaseConfig {
    public Context context;
    public String dbName;
    public int dbVersion = 1;
    public OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext();
        this.dbName = dbName;
    }

    public interface OnUpdateListener {
        void onUpdate(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
