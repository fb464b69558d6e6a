/*
 * Reads and writes the app's saved settings and login details as key-value pairs in the
 * SharedPreferences returned by ApplicationUtils.getSettingNamePreferences(), which every method
 * fetches afresh. Each setter opens an editor, puts one value and commits it at once, so a getter
 * called afterwards sees the new value. Each getter supplies its own default for a key never
 * written, and those defaults are what a fresh install reads. The user id is the exception: it
 * comes from the current AVUser session, not from the stored keys.
 */
package com.soltarix.master.utils;

import android.content.SharedPreferences;

import com.avos.avoscloud.AVUser;

public class PreferencesUtil {

	/**
	 * This key defaults to true when unset. IS_PUSH is a separate key that defaults to false, and
	 * the two are read and written independently.
	 */
	private static final String IsPushed = "isPushed";

	private static final String IsLogined = "islogined";
	
	private static final String IsOld = "isold";
	
	private static final String User_Name = "user_name";
	
	private static final String Avatar = "avatar";
	
	private static final String ID = "id";
	
	private static final String Dscription = "description";
	
	private static final String DownloadUrl = "downloadUrl";
	
	private static final String Version = "version";
	
	
	private static final String IS_PUSH = "is_push";
	
	
	private static final String IS_START_GUIDE = "is_start_guide";
	
	private static final String IS_SHOW_HINT = "is_show_hint";
	
	private static final String PicUrl = "picurl";
	
	private static final String USER_ID = "user_id";

	/**
	 * The stored key string is "access_toke" exactly as written; changing it would leave tokens
	 * saved under the old key unreadable.
	 */
	private static final String Access_Token = "access_toke";

	private static final String Figureurl_1 = "figureurl_1";
	
	private static final String Expires_In = "expires_in";
	/**
	 * getBoolean yields true when the key was never written, so push reads as on until it is set
	 * to false.
	 */
	public static Boolean getIsPushedByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getBoolean(IsPushed, true);
	}

	public static void setIsPushedToPreferences(boolean isPush) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IsPushed, isPush);
		// commit writes to disk synchronously on the calling thread and returns whether it
		// succeeded; that boolean is dropped here, as it is in every setter.
		editor.commit();
	}

	public static Boolean getIsLoginedByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getBoolean(IsLogined, false);
	}

	public static void setIsLoginedToPreferences(boolean isLogined) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IsLogined, isLogined);
		editor.commit();
	}
	public static Boolean getIsOldByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getBoolean(IsOld, false);
	}

	public static void setIsOldToPreferences(boolean isOld) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IsOld, isOld);
		editor.commit();
	}
	/**
	 * Returns the empty string when no name is saved. CookieSP.loginCookies puts this value
	 * straight into its cookie, so with no name saved the cookie starts "activity_login_name=;
	 * path=/".
	 */
	public static String getUserNameByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getString(User_Name, "");
	}

	public static void setUserNameToPreferences(String user_name) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(User_Name, user_name);
		editor.commit();
	}

	public static void setAvatarToPreferences(String avatar) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Avatar, avatar);
		editor.commit();
	}
	public static String getIDByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getString(ID, "");
	}

	public static void setIDToPreferences(String id) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(ID, id);
		editor.commit();
	}
	
	public static String getDscriptionByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getString(Dscription, "");
	}

	public static void setDscriptionToPreferences(String dscription) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Dscription, dscription);
		editor.commit();
	}

	public static String getDownloadUrlByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getString(DownloadUrl, "");
	}

	public static void setDownloadUrlToPreferences(String downloadUrl) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DownloadUrl, downloadUrl);
		editor.commit();
	}

	/**
	 * Returns 0 when no version has been stored.
	 */
	public static int getVersionByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getInt(Version, 0);
	}

	public static void setVersionToPreferences(int version) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(Version, version);
		editor.commit();
	}

	/**
	 * This reads a different key from getIsPushedByPreferences and defaults to false rather than
	 * true.
	 */
	public static Boolean getPushByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getBoolean(IS_PUSH, false);
	}

	public static void setPushToPreferences(boolean isPush) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IS_PUSH, isPush);
		editor.commit();
	}

	public static Boolean getStartGuideByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getBoolean(IS_START_GUIDE, false);
	}

	public static void setStartGuideToPreferences(boolean isStartGuide) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IS_START_GUIDE, isStartGuide);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so the hint counts as shown until setIsShowHintToPreferences(false) is
	 * called.
	 */
	public static Boolean getIsShowHintByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getBoolean(IS_SHOW_HINT, true);
	}

	public static void setIsShowHintToPreferences(boolean isShowHint) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IS_SHOW_HINT, isShowHint);
		editor.commit();
	}
	
	public static String getPicUrlByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getString(PicUrl, "");
	}

	public static void setPicUrlToPreferences(String picUrl) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PicUrl, picUrl);
		editor.commit();
	}

	/**
	 * Takes the id from the current AVUser session rather than the stored keys. It returns null,
	 * not the empty string the other getters give, when no user is signed in, so callers must
	 * check for null.
	 */
	public static String getUserIdByPreferences() {
		AVUser user = AVUser.getCurrentUser();
		if(user != null) {
			return user.getObjectId();
		}
		return null;
	}


	public static String getAccess_TokenByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getString(Access_Token, "");
	}

	public static void setAccess_TokenToPreferences(String access_Token) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Access_Token, access_Token);
		editor.commit();
	}

	public static String getFigureurl_1ByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getString(Figureurl_1, "");
	}

	public static void setFigureurl_1ToPreferences(String figureurl_1) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Figureurl_1, figureurl_1);
		editor.commit();
	}

	/**
	 * getLong returns a primitive with default 0, which is boxed here, so the result is never
	 * null.
	 */
	public static Long getExpires_InByPreferences() {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		return sp.getLong(Expires_In, 0);
	}

	/**
	 * putLong takes a primitive long, so the argument is unboxed first, and a null expires_In
	 * throws NullPointerException before anything is written.
	 */
	public static void setExpires_InToPreferences(Long expires_In) {
		SharedPreferences sp = ApplicationUtils.getSettingNamePreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(Expires_In, expires_In);
		editor.commit();
	}

}
