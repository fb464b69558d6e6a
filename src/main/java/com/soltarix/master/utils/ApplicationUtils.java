package com.soltarix.master.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * App-wide helpers. The two preference files are reached without a Context, through the one that
 * App hands over at start.
 */
public class ApplicationUtils {

	private static final String SETTING_PREFERENCES = "setting";
	private static final String SETTING_NAME_PREFERENCES = "setting_name";

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * App settings: the last tab, the first-install flag, the home feed's ids.
	 */
	public static SharedPreferences getSettingPreferences() {
		return sContext.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The user's state: login, token, push switch, update check (see PreferencesUtil).
	 */
	public static SharedPreferences getSettingNamePreferences() {
		return sContext.getSharedPreferences(SETTING_NAME_PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Accepts null.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Fades an image in the first time its URL is shown; later displays of the same URL appear at
	 * once.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		private static final Set<String> sDisplayed = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView && sDisplayed.add(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	}
}
