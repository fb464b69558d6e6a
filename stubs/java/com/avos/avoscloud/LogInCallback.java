// Local stand-in for the cloud SDK: the result of AVUser.loginWithAuthData, delivered on the main looper.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
	public abstract void done(T user, AVException e);
}
