// Local stand-in for the cloud SDK: analytics; there is no backend to report to, so every call does nothing.
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onFragmentStart(String pageName) {
	}

	public static void onFragmentEnd(String pageName) {
	}
}
