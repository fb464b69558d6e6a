/*
 * Holds app-wide settings as static state: a lazily created shared ID list, Universal Image Loader
 * display options that are built on first request and then reused, and a few values kept in the
 * settings SharedPreferences from ApplicationUtils. The image getters differ only in placeholder
 * drawable and the corner radius given to RoundedBitmapDisplayer, and callers hand the returned
 * options to the loader. Each preference getter reads back what its matching setter wrote,
 * returning 0 or false before any write.
 */
package com.soltarix.master;

import android.content.SharedPreferences;

import com.soltarix.master.utils.ApplicationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {

	private static List<String> mCacheId;

	/**
	 * Creates the list on the first call and returns that same instance afterwards, so every
	 * caller reads and changes one shared list.
	 */
	public static List<String> getCacheId() {
		if (mCacheId == null) {
			mCacheId = new ArrayList<>();
		}
		return mCacheId;
	}

	private static DisplayImageOptions sDisplayImageOptions;
	private static DisplayImageOptions sDisplayImageOptionsNotCache;
	private static DisplayImageOptions sDisplayImageOptionsCicle;
	private static int sCicleSize;
	private static DisplayImageOptions sDisplayImageOptionsCicleCom;
	private static int sCicleComSize;

	// 默认的Imageloader参数设置
	public static DisplayImageOptions getDisplayImageOptions() {
		// Built once with a corner radius of 0, so images are not rounded; the loading, empty-URI
		// and failure states all show icon_load.
		if (sDisplayImageOptions == null) {

			sDisplayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_load).showImageForEmptyUri(R.drawable.icon_load)
					.showImageOnFail(R.drawable.icon_load).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();

		}

		return sDisplayImageOptions;
	}


	// 默认的Imageloader参数设置
	public static DisplayImageOptions getDisplayImageOptionsNotCache() {
		// Enables memory and disk caching exactly like the default set; the only difference is a
		// corner radius of 55.
		if (sDisplayImageOptionsNotCache == null) {
			sDisplayImageOptionsNotCache = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_load).showImageForEmptyUri(R.drawable.icon_load)
					.showImageOnFail(R.drawable.icon_load).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).displayer(new RoundedBitmapDisplayer(55)).build();
		}

		return sDisplayImageOptionsNotCache;
	}

	public static DisplayImageOptions getDisplayImageOptionscicle(int size) {
		// Kept apart from the other getters' options, and built again when the radius changes.
		if (sDisplayImageOptionsCicle == null || sCicleSize != size) {
			sCicleSize = size;
			sDisplayImageOptionsCicle = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_load).showImageForEmptyUri(R.drawable.icon_load)
					.showImageOnFail(R.drawable.icon_load).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).displayer(new RoundedBitmapDisplayer(size)).build();
		}

		return sDisplayImageOptionsCicle;
	}

	/**
	 * Follows the same rebuild rule as the method above but uses the person_center_image_face
	 * placeholder: calls with 10, then 20, then 10 build options three times, while 10 followed by
	 * 10 builds once.
	 */
	public static DisplayImageOptions getDisplayImageOptionscicleCom(int size) {
		if (sDisplayImageOptionsCicleCom == null || sCicleComSize != size) {
			sCicleComSize = size;
			sDisplayImageOptionsCicleCom = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.person_center_image_face)
					.showImageForEmptyUri(R.drawable.person_center_image_face)
					.showImageOnFail(R.drawable.person_center_image_face).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).displayer(new RoundedBitmapDisplayer(size)).build();
		}

		return sDisplayImageOptionsCicleCom;
	}

	/**
	 * Uses commit, which writes synchronously, so the index is stored by the time this returns.
	 */
	public static void saveCurrentTabIndex(int index) {
		SharedPreferences preferences = ApplicationUtils.getSettingPreferences();
		SharedPreferences.Editor e = preferences.edit();
		e.putInt("currentTab", index);
		e.commit();
	}

	/**
	 * Returns 0 when no tab index has been saved yet.
	 */
	public static int getCurrentTabIndex() {
		SharedPreferences preferences = ApplicationUtils.getSettingPreferences();
		return preferences.getInt("currentTab", 0);
	}

	public static void setFristInstall(boolean isFristInstall) {
		SharedPreferences preferences = ApplicationUtils.getSettingPreferences();
		SharedPreferences.Editor e = preferences.edit();
		e.putBoolean("isFristInstall", isFristInstall);
		e.commit();
	}

	/**
	 * Defaults to false until setFristInstall(true) has been called; MainActivity launches the
	 * guide while this is false.
	 */
	public static boolean isFristInstall() {
		SharedPreferences preferences = ApplicationUtils.getSettingPreferences();
		return preferences.getBoolean("isFristInstall", false);
	}
}
