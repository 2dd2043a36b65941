/*
 * Defines the schema for a single SQLite table that logs a connection status, a time and a battery
 * percentage per row, and opens the database file through Android's SQLiteOpenHelper. The table is
 * created only when the database file does not yet exist, and onUpgrade only logs, so an existing
 * table is left as it is.
 */
package com.rs.smart.fullbatteryalarm.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Dbhelper extends SQLiteOpenHelper {

    String TAG = "dbhelper";
    /**
     * time and batterypercant are TEXT columns, so the numbers callers store in them are saved as
     * text under SQLite type affinity.
     */
    String create_table = "Create Table BatteryAlaramtable(rowid INTEGER PRIMARY KEY AUTOINCREMENT, connectionstatus TEXT NOT NULL,time TEXT NOT NULL, batterypercant TEXT NOT NULL)";

    public static final String database_name = "ScheduleCallsDB2";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    public static final int database_version = 1;


    public static final String table_name = "BatteryAlaramtable";
    public static final String column_rowid = "rowid";
    public static final String column_connectionstatus = "connectionstatus";
    public static final String column_time = "time";
    public static final String column_batterypercant = "batterypercant";

    public Dbhelper(Context context) {
        super(context, database_name, null, database_version);
        Log.d(TAG, "dbhelper constructor executed");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(create_table);
        Log.d(TAG, "oncreate() method executed");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(TAG, "onupgrade() executed");
    }
}
