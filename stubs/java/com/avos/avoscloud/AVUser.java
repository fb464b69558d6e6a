// Local stand-in for the cloud SDK: a "_User" object; sign-in through another site's auth data, kept in memory.
package com.avos.avoscloud;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVUser extends AVObject {
	static volatile AVUser currentUser;

	/** A sign-in on another site: its token, the token's expiry, the site ("weibo") and the user's id there. */
	public static class AVThirdPartyUserAuth {
		final String accessToken;
		final String expiredAt;
		final String snsType;
		final String userId;

		public AVThirdPartyUserAuth(String accessToken, String expiredAt, String snsType, String userId) {
			this.accessToken = accessToken;
			this.expiredAt = expiredAt;
			this.snsType = snsType;
			this.userId = userId;
		}
	}

	public AVUser() {
		super("_User");
	}

	public static AVUser getCurrentUser() {
		return currentUser;
	}

	public static void logOut() {
		currentUser = null;
	}

	public String getEmail() {
		return getString("email");
	}

	public void setEmail(String email) {
		put("email", email);
	}

	/**
	 * Signs in the "_User" whose authData.<site>.uid is the auth's user id, or a new one, after storing the
	 * auth's token in it; that user becomes the current user.
	 */
	@SuppressWarnings("unchecked")
	public static void loginWithAuthData(AVThirdPartyUserAuth auth, final LogInCallback<AVUser> callback) {
		AVUser user = null;
		synchronized (AVOSCloud.store) {
			for (Map<String, Object> row : AVOSCloud.rows("_User")) {
				Object authData = row.get("authData");
				Object site = authData instanceof Map ? ((Map<String, Object>) authData).get(auth.snsType) : null;
				Object uid = site instanceof Map ? ((Map<String, Object>) site).get("uid") : null;
				if (uid != null && uid.toString().equals(auth.userId)) {
					user = (AVUser) fromRow("_User", row, null);
					break;
				}
			}
			if (user == null) {
				user = new AVUser();
			}
			Map<String, Object> authData = new LinkedHashMap<String, Object>();
			if (user.get("authData") instanceof Map) {
				authData.putAll((Map<String, Object>) user.get("authData"));
			}
			Map<String, Object> site = new LinkedHashMap<String, Object>();
			site.put("uid", auth.userId);
			site.put("access_token", auth.accessToken);
			site.put("expires_at", auth.expiredAt);
			authData.put(auth.snsType, site);
			user.put("authData", authData);
			user.saveNow();
		}
		currentUser = user;
		final AVUser loggedIn = user;
		AVOSCloud.post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.done(loggedIn, null);
				}
			}
		});
	}
}
