/*
 * Static helpers that keep a local SQLite table of videos and identify rows by their URL.
 * getCreateTableSql gives the schema. saveVideo inserts a row only when isExist finds none for
 * that URL. The per-video reads, updates and single delete select rows with a URL = ? argument.
 * Reads map each cursor row onto a Video and close the cursor through ApplicationUtils before
 * returning. Every method gets its database from DatabaseHelper.getDatabase(), so that helper must
 * be ready before any call here.
 */
package com.soltarix.master.video.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.soltarix.master.data.DatabaseHelper;
import com.soltarix.master.utils.ApplicationUtils;
import com.soltarix.master.video.model.Video;
import com.soltarix.master.video.model.VideoList;

public class VideoDBManager {

	private static String TAG = "VideoDBManager";

	/**
	 * The class is used only through its static members.
	 */
	private VideoDBManager() {
	}

	/**
	 * Column names for the Video table. _ID comes from BaseColumns and becomes the autoincrement
	 * primary key in getCreateTableSql. The thumb_heigth spelling is the real column name used by
	 * every query here, so changing the constant changes the schema.
	 */
	public static class VideoTable implements BaseColumns {
		public static String TABLE_NAME = "Video";
		public static String TITLE = "title";
		public static String VIDEO_ID = "video_id";
		public static String CONTENT = "content";
		public static String DATE = "date";
		public static String THUMB_WIDTH="thumb_width";
		public static String THUMB_HEIGTH="thumb_heigth";
		public static String URL = "url";
		public static String THUMB_URL = "thumb_url";
		public static String LOCAL_PATH = "local_path";
		public static String SIZE = "size";
		public static String DOWNLOAD_STATE = "download_state";

		public static int TYPE_UNDOWNLOAD = 0;
		public static int TYPE_DOWNLOAD = 1;
		public static int TYPE_UNFINISH = 2;
	}

	/**
	 * The url column carries no UNIQUE constraint. One row per URL holds only because saveVideo
	 * checks isExist before inserting.
	 */
	public static String getCreateTableSql() {
		return "CREATE TABLE " + VideoTable.TABLE_NAME + "(" + VideoTable._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + VideoTable.TITLE
				+ " TEXT," + VideoTable.CONTENT + " TEXT,"
				+ VideoTable.THUMB_URL + " TEXT," + VideoTable.LOCAL_PATH
				+ " TEXT," + VideoTable.DATE + " LONG," + VideoTable.URL
				+ " TEXT," + VideoTable.VIDEO_ID + " INTEGER,"
				+ VideoTable.DOWNLOAD_STATE + " INTEGER,"
				+ VideoTable.THUMB_HEIGTH + " INTEGER,"
				+ VideoTable.THUMB_WIDTH + " INTEGER,"
				+ VideoTable.SIZE + " INTEGER);";
	}

	public static int getDownloadState(String url) {
		String selection = VideoTable.URL + "=?";
		String[] selectionArgs = { url };
		Cursor cursor = DatabaseHelper.getDatabase().query(
				VideoTable.TABLE_NAME, null, selection, selectionArgs, null,
				null, null);
		// The result is -1 when no row matches the URL or the query gives no cursor. Otherwise it
		// is the download_state of the first matching row; for example, a row stored with state 1
		// returns 1.
		int state = -1;
		if (cursor != null && cursor.moveToFirst()) {
			state = cursor.getInt(cursor
					.getColumnIndex(VideoTable.DOWNLOAD_STATE));
		}
		ApplicationUtils.closeCursor(cursor);
		return state;
	}

	public static void updateDownloadState(String url, int downloadState) {
		ContentValues values = new ContentValues();
		values.put(VideoTable.DOWNLOAD_STATE, downloadState);

		// Every row whose url matches is updated. If none match, nothing changes and no row is
		// inserted.
		String selection = "" + VideoTable.URL + "=?";
		String[] selectionArgs = new String[] { url };

		DatabaseHelper.getDatabase().update(VideoTable.TABLE_NAME, values,
				selection, selectionArgs);
	}

	/**
	 * Like updateDownloadState, this changes only local_path on matching rows and never creates a
	 * row.
	 */
	public static void updateLocalPath(String url, String localPath) {
		ContentValues values = new ContentValues();
		values.put(VideoTable.LOCAL_PATH, localPath);

		String selection = VideoTable.URL + "=?";
		String[] selectionArgs = new String[] { url };

		DatabaseHelper.getDatabase().update(VideoTable.TABLE_NAME, values,
				selection, selectionArgs);
	}

	/**
	 * Reads every row with no selection or ordering and builds one Video per row. An empty table
	 * yields an empty, non-null list.
	 */
	public static VideoList getVideoList() {
		VideoList videoList = new VideoList();

		Cursor cursor = DatabaseHelper.getDatabase().query(
				VideoTable.TABLE_NAME, null, null, null, null, null,
				null);

		while (cursor != null && cursor.moveToNext()) {
			Video video = new Video();
			video.setmDate(cursor.getString(cursor
					.getColumnIndex(VideoTable.DATE)));
			video.setDesc(cursor.getString(cursor
					.getColumnIndex(VideoTable.CONTENT)));
			video.setSize(cursor.getInt(cursor
					.getColumnIndex(VideoTable.SIZE)));
			video.setThumbUrl(cursor.getString(cursor
					.getColumnIndex(VideoTable.THUMB_URL)));
			video.setUrl(cursor.getString(cursor
					.getColumnIndex(VideoTable.URL)));
			video.setLocalPath(cursor.getString(cursor
					.getColumnIndex(VideoTable.LOCAL_PATH)));
			video.setDownloadState((cursor.getInt(cursor
					.getColumnIndex(VideoTable.DOWNLOAD_STATE))));
			// The title column is read back through setWeddingId, matching saveVideo, which writes
			// getWeddingId into TITLE.
			video.setWeddingId(cursor.getString(cursor
					.getColumnIndex(VideoTable.TITLE)));
			video.setThumbHeight(cursor.getInt(cursor
					.getColumnIndex(VideoTable.THUMB_HEIGTH)));

			video.setThumbWidth(cursor.getInt(cursor
					.getColumnIndex(VideoTable.THUMB_WIDTH)));
			video.setVideoId(cursor.getString(cursor
					.getColumnIndex(VideoTable.VIDEO_ID)));
			videoList.add(video);
		}
		ApplicationUtils.closeCursor(cursor);
		return videoList;
	}

	/**
	 * Returns null when no row has this URL. When several rows match, only the first is mapped.
	 */
	public static Video getVideo(String url) {
		String selection = VideoTable.URL + "=?";
		String[] selectionArgs = { url };

		Cursor cursor = DatabaseHelper.getDatabase().query(
				VideoTable.TABLE_NAME, null, selection, selectionArgs, null,
				null, null);
		Video video = null;
		if (cursor != null && cursor.moveToFirst()) {
			video = new Video();
			video.setmDate(cursor.getString(cursor
					.getColumnIndex(VideoTable.DATE)));
			video.setDesc(cursor.getString(cursor
					.getColumnIndex(VideoTable.CONTENT)));
			video.setSize(cursor.getInt(cursor
					.getColumnIndex(VideoTable.SIZE)));
			video.setThumbUrl(cursor.getString(cursor
					.getColumnIndex(VideoTable.THUMB_URL)));
			video.setUrl(cursor.getString(cursor
					.getColumnIndex(VideoTable.URL)));
			video.setLocalPath(cursor.getString(cursor
					.getColumnIndex(VideoTable.LOCAL_PATH)));
			video.setDownloadState((cursor.getInt(cursor
					.getColumnIndex(VideoTable.DOWNLOAD_STATE))));
			video.setVideoId(cursor.getString(cursor
					.getColumnIndex(VideoTable.VIDEO_ID)));
			video.setWeddingId(cursor.getString(cursor
					.getColumnIndex(VideoTable.TITLE)));
			video.setThumbHeight(cursor.getInt(cursor
					.getColumnIndex(VideoTable.THUMB_HEIGTH)));
		
			video.setThumbWidth(cursor.getInt(cursor
					.getColumnIndex(VideoTable.THUMB_WIDTH)));
		}

		ApplicationUtils.closeCursor(cursor);
		return video;
	}

	public static void saveVideo(Video videoBean) {
		// A URL that already has a row is skipped, and that row is left unchanged.
		if (!isExist(videoBean.getUrl())) {
			ContentValues values = new ContentValues();
			values.put(VideoTable.CONTENT, videoBean.getDesc());
			values.put(VideoTable.DATE, videoBean.getmDate());
			values.put(VideoTable.DOWNLOAD_STATE, videoBean.getDownloadState());
			values.put(VideoTable.SIZE, videoBean.getSize());
			values.put(VideoTable.THUMB_URL, videoBean.getThumbUrl());
			values.put(VideoTable.URL, videoBean.getUrl());
			values.put(VideoTable.LOCAL_PATH, videoBean.getLocalPath());
			values.put(VideoTable.VIDEO_ID, videoBean.getVideoId());
			values.put(VideoTable.TITLE, videoBean.getWeddingId());
			values.put(VideoTable.THUMB_HEIGTH, videoBean.getThumbHeight());
			
			values.put(VideoTable.THUMB_WIDTH, videoBean.getThumbWidth());

			// Insert errors are printed and swallowed, so the caller gets no signal when a row was
			// not written.
			try {
				DatabaseHelper.getDatabase().insert(VideoTable.TABLE_NAME,
						null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isExist(String url) {
		String selection = VideoTable.URL + "=?";
		String[] selectionArgs = { url };

		Cursor cursor = DatabaseHelper.getDatabase().query(
				VideoTable.TABLE_NAME, null, selection, selectionArgs, null,
				null, null);
		boolean isExist = false;
		// Any number of matching rows above zero counts as existing.
		if (cursor != null && cursor.getCount() > 0) {
			isExist = true;
		}
		ApplicationUtils.closeCursor(cursor);
		return isExist;
	}

	/**
	 * Each element goes through saveVideo, so entries whose URL is already stored are skipped.
	 * This includes a repeat of a URL saved earlier in the same list: with two entries for one
	 * URL, only the first is inserted.
	 */
	public static void saveVideoList(VideoList videoList) {
		for (int i = 0; i < videoList.size(); i++) {
			saveVideo(videoList.get(i));
		}
	}

	public static void delete(String url) {
		String selection = VideoTable.URL + "=?";
		String[] selectionArgs = { url };
		try {
			DatabaseHelper.getDatabase().delete(VideoTable.TABLE_NAME,
					selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null where clause deletes every row, and the row count returned by delete is logged.
	 */
	public static void deleteAll() {
		try {
			int row = DatabaseHelper.getDatabase().delete(
					VideoTable.TABLE_NAME, null,
					null);
			Log.e(TAG, "delete VideoTable row:" + row);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
