package com.soltarix.master.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltarix.master.App;
import com.soltarix.master.news.data.ChannelDBManager;
import com.soltarix.master.video.data.VideoDBManager;

/**
 * The app's local database "master.db": the video cache, the starred articles and the search
 * history, each table created from its manager's SQL.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "master.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper sHelper;
	private static Context sContext;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The open database of the running App; the helper is made again when the App changes.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		Context context = App.getApplication();
		if (sHelper == null || sContext != context) {
			sHelper = new DatabaseHelper(context);
			sContext = context;
		}
		return sHelper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(VideoDBManager.getCreateTableSql());
		db.execSQL(ChannelDBManager.getCreateTableSql());
		db.execSQL(MySearchDbManager.getCreateTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to migrate.
	}
}
