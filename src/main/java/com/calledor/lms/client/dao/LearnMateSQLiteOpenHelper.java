/*
 * Defines the local SQLite schema: on creation it builds one cache table with a unique download
 * code plus two indexes, and on upgrade it only logs the version change. The version handed to the
 * superclass is CURRENT_DATABASE_VERSION.
 */
package com.calledor.lms.client.dao;

import android.database.sqlite.SQLiteDatabase;
import android.enhance.wzlong.dao.AdvancedSQLiteOpenHelper;
import android.util.Log;

public class LearnMateSQLiteOpenHelper extends AdvancedSQLiteOpenHelper {

    public static final int OLDEST_DATABASE_VERSION = 1;

    public static final int CURRENT_DATABASE_VERSION = 1;

    public static final String DB_NAME = "learn_mate.db";

    /**
     * The name is passed on as given; DB_NAME is not applied here.
     */
    public LearnMateSQLiteOpenHelper(String dbName) {
        super(dbName, CURRENT_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuffer createCacheInfoTab = new StringBuffer();
            // _downloadCode is unique through constraint un_dc, so inserting a second row with the
            // same code fails, while SQLite still allows several rows whose code is null.
            createCacheInfoTab.append("create table if not exists " + TableName.CACHE_INFO_TAB)
                    .append(" (id integer primary key autoincrement, _downloadCode varchar(255), _type int not null, _resType varchar(64) not null, _name varchar(255) not null,")
                    .append(" _url varchar(255) not null, _savedPath varchar(255) not null, _progress int, _fileSize long, _downloading int, constraint un_dc unique(_downloadCode))");
            db.execSQL(createCacheInfoTab.toString());
            // Unlike the table, the indexes have no if-not-exists guard; any failure in this block
            // is caught below and only logged.
            db.execSQL("create index ix_type_cache on " + TableName.CACHE_INFO_TAB + " (_type asc)");
            db.execSQL("create index ix_resType_cache on " + TableName.CACHE_INFO_TAB + " (_resType asc)");
            Log.i("DB_ANDROID_TAG", "Database object create completed.\n");
        } catch (Exception e) {
            Log.e("DB_ANDROID_TAG", "Create database object failed.\n", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("DB_ANDROID_TAG", "Current database version has bean updated from " + oldVersion + " to " + newVersion);
    }

}
