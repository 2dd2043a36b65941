/*
 * Wraps inserts, queries and deletes on the battery log table through one SQLiteDatabase handle
 * held in a field. openDB must be called before any other method, because they all use the handle
 * it sets, and closeDB afterwards. Cursors returned by the query methods read from that handle, so
 * they must be used before closeDB.
 */
package com.rs.smart.fullbatteryalarm.dbtables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rs.smart.fullbatteryalarm.dbhelper.Dbhelper;

public class BatteryAlaramtable {
    String TAG = "BatteryAlaramtable";
    Dbhelper dbhelper;
    SQLiteDatabase sqLiteDatabase;

    public BatteryAlaramtable(Context context) {
        this.dbhelper = new Dbhelper(context);
        Log.d(TAG, "Scheduletable constructor executed");
    }
    public void openDB() {
        this.sqLiteDatabase = this.dbhelper.getWritableDatabase();
        Log.d(TAG, "openDB executed");
    }

    public void closeDB() {
        this.sqLiteDatabase.close();
        Log.d(TAG, "closeDB executed");
    }
    public void insertValues(String connectstatus, long time, int batterypercant) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Dbhelper.column_connectionstatus, connectstatus);
        contentValues.put(Dbhelper.column_time, time);
        contentValues.put(Dbhelper.column_batterypercant, batterypercant);
        sqLiteDatabase.insert(Dbhelper.table_name, null, contentValues);
        Log.d(TAG, "insert values executed");
    }

    public Cursor getAllValues() {
        String selectQuery = "select * from " + Dbhelper.table_name;
        Log.e(TAG, "getAllValues: "+selectQuery );

        // The caller owns the returned cursor and must close it.
        return sqLiteDatabase.rawQuery(selectQuery, null);

    }

    public Cursor getRowValues(int rowId) {
        Log.d(TAG, "getall values executed");
        // rowId is an int, so only digits are concatenated; SQLite's integer affinity on rowid
        // turns the quoted '5' into 5, so it matches row 5.
        return sqLiteDatabase.rawQuery("select * from " + Dbhelper.table_name + " where " + Dbhelper.column_rowid + "  =  '" + rowId + "'", null);
    }

    public void deleteAllRecordsFromDb(){
        String deleteQuery = "DELETE FROM "+Dbhelper.table_name;
        Log.d(TAG, "deleteAllRecordsFromDb: "+deleteQuery);
        // Removes every row, but AUTOINCREMENT keeps its counter, so later inserts continue after
        // the highest rowid used before.
        sqLiteDatabase.execSQL(deleteQuery);
    }
}
