/*
 * Receives a request's outcome: the filled entity, or a failure status.
 */
package com.soltarix.master.net.http;

import com.soltarix.master.net.entity.SimpleHttpEntity;

public interface SimpleHttpCallback {
	public void onFailue(int status, SimpleHttpEntity entity);
	public void onSuccess(SimpleHttpEntity entity);
}
