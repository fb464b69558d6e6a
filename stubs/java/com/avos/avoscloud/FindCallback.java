// Local stand-in for the cloud SDK: the result of AVQuery.findInBackground, delivered on the main looper.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
	public abstract void done(List<T> objects, AVException e);
}
