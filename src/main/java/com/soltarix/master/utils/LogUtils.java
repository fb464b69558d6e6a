package com.soltarix.master.utils;

import android.util.Log;

import com.soltarix.master.BuildConfig;

/**
 * Logcat wrapper, quiet in release builds. A null tag or message is logged as "null".
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(String.valueOf(tag), String.valueOf(msg));
		}
	}
}
