package com.soltarix.master.data;

import android.content.Context;

import com.soltarix.master.net.entity.SimpleHttpEntity;
import com.soltarix.master.utils.LogUtils;

/**
 * Loads data of type T from the network and keeps a local copy: cacheLocalData reads the copy,
 * and a successful request saves what it got through saveData.
 */
public abstract class NetDataLoader<T> {

	protected Context mContext;

	public abstract void cacheLocalData();

	public abstract T getData();

	public abstract void clearCache();

	public abstract void requestNetData();

	public abstract void saveData(T data);

	protected void dataRequestSuccess(T data) {
		saveData(data);
	}

	protected void dataRequestFailue(SimpleHttpEntity entity) {
		LogUtils.e(getClass().getSimpleName(), "request failed: " + (entity == null ? null : entity.msg));
	}
}
