package com.soltarix.master.net.http;

import com.soltarix.master.net.entity.SimpleHttpEntity;

public interface SimpleHttpCallback {
	/**
	 * status is always -1; entity is null only when none was given.
	 */
	public void onFailue(int status, SimpleHttpEntity entity);
	public void onSuccess(SimpleHttpEntity entity);
}
