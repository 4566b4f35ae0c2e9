/*
 * Stand-in for the maker's helper library com.galberio.easyandroid (not served by any registry):
 * the application base with static prefs, display size, numbered configs and the app database.
 */
package com.galberio.easyandroid;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galberio.easyandroid.db.FFDBListener;
import com.galberio.easyandroid.helpers.BasePreferHelper;

public class FFApplication extends Application {
	private static final int DB_VERSION = 1;

	private static FFApplication application;
	public static BasePreferHelper prefer;
	protected static int display_width, display_height;

	public static FFApplication getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		prefer = new BasePreferHelper();
		display_width = getResources().getDisplayMetrics().widthPixels;
		display_height = getResources().getDisplayMetrics().heightPixels;
		if (this instanceof FFDBListener) {
			final FFDBListener listener = (FFDBListener) this;
			SQLiteOpenHelper helper = new SQLiteOpenHelper(this, getPackageName() + ".db", null, DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					listener.onCreate(db);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			};
			helper.getWritableDatabase();
			helper.close();
		}
		onAfterCreateApplication();
	}

	protected void onAfterCreateApplication() {
	}

	/** 第n套配置 */
	public SharedPreferences getConfig(int n) {
		return getSharedPreferences("config" + n, MODE_PRIVATE);
	}
}
