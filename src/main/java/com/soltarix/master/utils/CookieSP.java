package com.soltarix.master.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

public class CookieSP  {
	public static void loginCookies(Context context) {
		List<String> cookies = new ArrayList<String>();
		// the default attributes go with each cookie
		String attributes = "; " + TextUtils.join("; ", getDefaultCookie());
		cookies.add("activity_login_name=" + PreferencesUtil.getUserNameByPreferences() + attributes);
		cookies.add("passport=PASSPORT_TOKEN_PLACEHOLDER" + attributes);
		synCookies(context, "https://activity.static.gamesite.example/activity/app/", cookies);
		synCookies(context, "https://activity.gamesite.example/activity/app/myCode.php", cookies);
		synCookies(context, "https://bbs.gamesite.example/", cookies);
	}

	public static void logoutCookies(Context context) {
		List<String> cookies = new ArrayList<String>();
		String attributes = "; " + TextUtils.join("; ", getDefaultCookie());
		cookies.add("activity_login_name=" + attributes);
		cookies.add("passport=" + attributes);
		synCookies(context, "https://activity.static.gamesite.example/activity/app/", cookies);
		synCookies(context, "https://activity.gamesite.example/activity/app/myCode.php", cookies);
		synCookies(context, "https://bbs.gamesite.example/", cookies);
	}

	/**
	 * Whether the url is one of the site's own https pages, the pages that get the login cookies
	 * and the app's "android" JavaScript bridge.
	 */
	public static boolean isSitePage(String url) {
		Uri uri = Uri.parse(url);
		return "https".equals(uri.getScheme()) && uri.getHost() != null
				&& ("." + uri.getHost()).endsWith(".gamesite.example");
	}

	/**
	 * For a web view whose pages reach the app's "android" bridge: false lets one of the site's
	 * own pages load in place, any other link is opened outside the app.
	 */
	public static boolean openOutsideSite(Context context, String url) {
		if (isSitePage(url)) {
			return false;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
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
		cookies.add("secure");
		return cookies;
	}
}
