package com.soltarix.master.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

public class CookieSP  {
	public static void loginCookies(Context context) {
		List<String> cookies = getDefaultCookie();
		cookies.add("activity_login_name=" + PreferencesUtil.getUserNameByPreferences());
		cookies.add("passport=PASSPORT_TOKEN_PLACEHOLDER");
		synCookies(context, "http://activity.static.gamesite.example/activity/app/", cookies);
		synCookies(context, "http://activity.gamesite.example/activity/app/myCode.php", cookies);
		synCookies(context, "http://bbs.gamesite.example/", cookies);
	}

	public static void logoutCookies(Context context) {
		List<String> cookies = new ArrayList<String>();
		cookies.add("activity_login_name=;");
		cookies.add("passport=;");
		synCookies(context, "http://activity.static.gamesite.example/activity/app/", cookies);
		synCookies(context, "http://activity.gamesite.example/activity/app/myCode.php", cookies);
		synCookies(context, "http://bbs.gamesite.example/", cookies);
	}
	
	
	public static void synCookies(Context context, String url, List<String> cookies) {

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		if (cookies != null) {
			for (int i = 0; i < cookies.size(); i++) {
				cookieManager.setCookie(url, cookies.get(i) + ";");
			}
		}

		CookieSyncManager.getInstance().sync();
	}
	
	public static List<String> getDefaultCookie() {
		ArrayList<String> cookies = new ArrayList<String>();
		cookies.add("path=/");
		cookies.add("domain=.gamesite.example");
		return cookies;
	}
}
