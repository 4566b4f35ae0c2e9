/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: told when the app database is
 * created or upgraded.
 */
package com.galberio.easyandroid.db;

import android.database.sqlite.SQLiteDatabase;

public interface FFDBListener {
	void onCreate(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
