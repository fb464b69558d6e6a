// Local stand-in for the cloud SDK: the upload progress of an AVFile, in percent.
package com.avos.avoscloud;

public abstract class ProgressCallback {
	public abstract void done(Integer percentDone);
}
