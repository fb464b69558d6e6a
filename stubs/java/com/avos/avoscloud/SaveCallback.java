// Local stand-in for the cloud SDK: the end of a save (object, installation or file), delivered on the main looper.
package com.avos.avoscloud;

public abstract class SaveCallback {
	public abstract void done(AVException e);
}
