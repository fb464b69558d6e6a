/*
 * Keeps starred article ids in the StarArticle table of the shared DatabaseHelper database.
 * getCreateTableSql supplies the schema, and the static methods query, insert and delete rows by
 * article_id. Insert and delete catch and print their exceptions, so callers never see a database
 * error from them.
 */
package com.soltarix.master.news.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.soltarix.master.data.DatabaseHelper;
import com.soltarix.master.utils.ApplicationUtils;

import java.util.ArrayList;

/**
 * Static helpers for the user's favourite (starred) articles, kept by articleId.
 */
public class ChannelDBManager {

	private ChannelDBManager() {
	}

	public static class StarTable implements BaseColumns {
		public static String TABLE_NAME = "StarArticle";
		public static String ARTICLE_ID = "article_id";
	}

	public static String getCreateTableSql() {
		// Because of the UNIQUE constraint on article_id, an id can appear only once, and the
		// AUTOINCREMENT _ID records the order in which ids were starred.
		return "CREATE TABLE " + StarTable.TABLE_NAME + "(" + StarTable._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + StarTable.ARTICLE_ID
				+ " INTEGER UNIQUE);";
	}

	/**
	 * The starred article ids, the most recently starred first. Never null.
	 */
	public static ArrayList<Integer> getStarArticleIdList() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Sorting by _ID descending puts the newest star first: with rows _ID 1 → 42 and _ID 2 →
		// 7, the result is [7, 42].
		Cursor cursor = DatabaseHelper.getDatabase().query(StarTable.TABLE_NAME,
				new String[] { StarTable.ARTICLE_ID }, null, null, null, null,
				StarTable._ID + " DESC");
		// A null cursor ends the loop, so the caller gets an empty list instead of an exception.
		while (cursor != null && cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		ApplicationUtils.closeCursor(cursor);
		return ids;
	}

	/**
	 * Starring an article that is already starred changes nothing.
	 */
	public static void saveStarArticle(Context context, int articleId) {
		// The check comes first, so a repeated star is never sent to insert, where the UNIQUE
		// column would reject it.
		if (isStarred(articleId)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(StarTable.ARTICLE_ID, articleId);
		try {
			DatabaseHelper.getDatabase().insert(StarTable.TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteStarAricle(Context context, int articleId) {
		try {
			// Deleting an id that is not starred removes no rows and causes no error.
			DatabaseHelper.getDatabase().delete(StarTable.TABLE_NAME,
					StarTable.ARTICLE_ID + "=?", new String[] { String.valueOf(articleId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isStarred(int articleId) {
		Cursor cursor = DatabaseHelper.getDatabase().query(StarTable.TABLE_NAME, null,
				StarTable.ARTICLE_ID + "=?", new String[] { String.valueOf(articleId) },
				null, null, null);
		// A null cursor counts as not starred.
		boolean starred = cursor != null && cursor.getCount() > 0;
		ApplicationUtils.closeCursor(cursor);
		return starred;
	}
}
