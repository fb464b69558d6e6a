package com.soltarix.master.net.entity;

import android.content.Context;

import com.soltarix.master.person.NewVersionUtil;

/**
 * Asks the site for the newest app version. The answer reads
 * {"status":1,"msg":"…","result":{"downloadUrl":"…","description":"…","version":N}}; its result
 * object fills this class's result, which hides the raw-text result of the base class.
 */
public class VersionHttpEntity extends SimpleHttpEntity {

	public int status;
	public NewVersionResultEntity result;

	public VersionHttpEntity(Context context) {
		getTypeUrl = "http://www.game-portal.example/api";
		op = "version";
		getParams().put("versionCode", NewVersionUtil.getVersionCode(context));
		getParams().put("platform", "android");
	}
}
