/*
 * Creates and upgrades the SQLite database that stores past search keywords, one row per keyword
 * in a single text column.
 */
package com.melmevex.five_gapp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search history database: one table named like the database, whose first column is the
 * searched keyword.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table is always historySearch, whatever database name the constructor received.
		db.execSQL("create table historySearch(keyword text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, wiping all saved history before it is recreated
		// empty.
		db.execSQL("drop table if exists historySearch");
		onCreate(db);
	}
}
