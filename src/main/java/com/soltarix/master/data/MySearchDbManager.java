/*
 * Keeps the search history in the MySearch table of the shared database. DatabaseHelper runs
 * getCreateTableSql when it creates the database, and savePlayedGame replaces a term's row with a
 * fresh one. getSearchHotItemList reads the terms newest first, and deleteAll clears them.
 */
package com.soltarix.master.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.soltarix.master.news.model.SearchHotItem;
import com.soltarix.master.news.model.SearchHotList;
import com.soltarix.master.utils.ApplicationUtils;

/**
 * Static helpers for the local search history ("我的搜索"): one row per term, the latest search
 * first.
 */
public class MySearchDbManager {

	private MySearchDbManager() {
	}

	public static class MySearchTable implements BaseColumns {
		public static String TABLE_NAME = "MySearch";
		public static String NAME = "name";
		public static String DATE = "date";
	}

	public static String getCreateTableSql() {
		return "CREATE TABLE " + MySearchTable.TABLE_NAME + "(" + MySearchTable._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + MySearchTable.NAME + " TEXT,"
				+ MySearchTable.DATE + " LONG);";
	}

	/**
	 * The history, the latest search first. Never null.
	 */
	public static SearchHotList getSearchHotItemList() {
		SearchHotList list = new SearchHotList();
		// Rows with the same millisecond date fall back to _id, so the row inserted later still
		// comes first.
		Cursor cursor = DatabaseHelper.getDatabase().query(MySearchTable.TABLE_NAME,
				new String[] { MySearchTable.NAME }, null, null, null, null,
				MySearchTable.DATE + " DESC, " + MySearchTable._ID + " DESC");
		while (cursor != null && cursor.moveToNext()) {
			SearchHotItem item = new SearchHotItem();
			item.setGameName(cursor.getString(0));
			list.add(item);
		}
		ApplicationUtils.closeCursor(cursor);
		return list;
	}

	/**
	 * Records a search. A term searched before moves to the top instead of appearing twice.
	 */
	public static void savePlayedGame(SearchHotItem item) {
		if (item == null || item.getGameName() == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MySearchTable.NAME, item.getGameName());
		values.put(MySearchTable.DATE, System.currentTimeMillis());
		try {
			// Deleting the term's old rows before inserting gives it the newest date and the
			// highest _id. With "a" then "b" saved, saving "a" again lists a, then b. Matching is
			// on the exact text.
			DatabaseHelper.getDatabase().delete(MySearchTable.TABLE_NAME,
					MySearchTable.NAME + "=?", new String[] { item.getGameName() });
			DatabaseHelper.getDatabase().insert(MySearchTable.TABLE_NAME, null, values);
		} catch (Exception e) {
			// Database errors are printed and swallowed; the caller is not told.
			e.printStackTrace();
		}
	}

	public static void deleteAll() {
		try {
			DatabaseHelper.getDatabase().delete(MySearchTable.TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
