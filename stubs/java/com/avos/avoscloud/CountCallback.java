// Local stand-in for the cloud SDK: the result of AVQuery.countInBackground, delivered on the main looper.
package com.avos.avoscloud;

public abstract class CountCallback {
	public abstract void done(int count, AVException e);
}
