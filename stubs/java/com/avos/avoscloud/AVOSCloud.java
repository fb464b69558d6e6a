// Local stand-in for the cloud SDK: holds the in-process object store, loaded from JSON files (see initialize).
package com.avos.avoscloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AVOSCloud {
	public static Context applicationContext;

	/**
	 * className -> objectId -> row. A row holds stored values: String, Boolean, Integer/Long/Double, Date,
	 * AVObject.Pointer, List and Map of these; objectId, createdAt and updatedAt are among its keys.
	 */
	static final Map<String, LinkedHashMap<String, Map<String, Object>>> store = new HashMap<String, LinkedHashMap<String, Map<String, Object>>>();
	private static long lastTime;

	/**
	 * Empties the store and loads every *.json file of the directory named by the system property
	 * avoscloud.data (default stubs/data/cloud), in name order. Each file maps class names to arrays of
	 * objects; a later object with the same objectId adds its fields to the earlier one.
	 */
	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		File dir = new File(System.getProperty("avoscloud.data", "stubs/data/cloud"));
		File[] files = dir.isDirectory() ? dir.listFiles() : new File[] { dir };
		if (files == null || !dir.exists()) {
			Log.w("AVOSCloud", "no objects: " + dir.getAbsolutePath() + " does not exist");
			files = new File[0];
		}
		Arrays.sort(files);
		synchronized (store) {
			store.clear();
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".json")) {
					load(file);
				}
			}
		}
		AVUser.currentUser = null;
		AVInstallation.current = null;
		PushService.defaultPushCallback = null;
		PushService.unsubscribedChannels.clear();
	}

	private static void load(File file) {
		try {
			JSONObject classes = new JSONObject(read(file));
			Date loadTime = now();
			for (Iterator<String> names = classes.keys(); names.hasNext();) {
				String className = names.next();
				JSONArray objects = classes.getJSONArray(className);
				for (int i = 0; i < objects.length(); i++) {
					@SuppressWarnings("unchecked")
					Map<String, Object> row = (Map<String, Object>) AVObject.toStored(objects.getJSONObject(i));
					Object objectId = row.get("objectId");
					row.put("objectId", objectId == null ? newObjectId() : objectId.toString());
					saveRow(className, row);
					row = row(className, (String) row.get("objectId"));
					for (String key : new String[] { "createdAt", "updatedAt" }) {
						if (row.get(key) instanceof String) {
							row.put(key, parseDate((String) row.get(key)));
						}
					}
					if (!(row.get("createdAt") instanceof Date)) {
						row.put("createdAt", loadTime);
					}
					if (!(row.get("updatedAt") instanceof Date)) {
						row.put("updatedAt", row.get("createdAt"));
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad JSON in " + file + ": " + e.getMessage(), e);
		}
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	static Date parseDate(String iso) {
		for (String pattern : new String[] { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'" }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return format.parse(iso);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		throw new IllegalArgumentException("not an ISO date: " + iso);
	}

	static String formatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** The current time, later than any time it returned before, so saves order by createdAt. */
	static synchronized Date now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return new Date(lastTime);
	}

	static String newObjectId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
	}

	/** Adds the row's fields to the stored row with its objectId, or stores it as a new row. */
	static void saveRow(String className, Map<String, Object> row) {
		synchronized (store) {
			LinkedHashMap<String, Map<String, Object>> rows = store.get(className);
			if (rows == null) {
				rows = new LinkedHashMap<String, Map<String, Object>>();
				store.put(className, rows);
			}
			String objectId = (String) row.get("objectId");
			Map<String, Object> stored = rows.get(objectId);
			if (stored == null) {
				rows.put(objectId, new LinkedHashMap<String, Object>(row));
			} else {
				stored.putAll(row);
			}
		}
	}

	/** The rows of a class, in the order they were stored. */
	static List<Map<String, Object>> rows(String className) {
		synchronized (store) {
			LinkedHashMap<String, Map<String, Object>> rows = store.get(className);
			return rows == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(rows.values());
		}
	}

	static Map<String, Object> row(String className, String objectId) {
		synchronized (store) {
			LinkedHashMap<String, Map<String, Object>> rows = store.get(className);
			return rows == null ? null : rows.get(objectId);
		}
	}

	/** Whether the device has a connected network: without one, queries fail as the SDK's do. */
	static boolean connected() {
		ConnectivityManager manager = applicationContext == null ? null
				: (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return manager == null || info != null && info.isConnected();
	}

	/** Runs the callback on the main looper, as the callers touch views in it. */
	static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
