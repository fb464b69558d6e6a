package com.soltarix.master.net.entity;

/**
 * Asks the passport for an access token. A 200 answer reads
 * {"access_token":"…","expires":<epoch seconds>}.
 */
public class OauthHttpEntity extends SimpleHttpEntity {

	public OauthHttpEntity(String userName, String password) {
		getTypeUrl = "https://passport.example/oauth";
		op = "access_token";
		getParams().put("username", userName);
		getParams().put("password", password);
	}
}
