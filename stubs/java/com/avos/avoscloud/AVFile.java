// Local stand-in for the cloud SDK: a file "upload" that stays on this machine; its url is the file: url of the local path.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;

public class AVFile {
	private final String name;
	private final File file;

	private AVFile(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
		File file = new File(absoluteLocalPath);
		if (!file.isFile()) {
			throw new FileNotFoundException(absoluteLocalPath);
		}
		return new AVFile(name, file);
	}

	public void saveInBackground(final SaveCallback saveCallback, final ProgressCallback progressCallback) {
		AVOSCloud.post(new Runnable() {
			public void run() {
				if (progressCallback != null) {
					progressCallback.done(100);
				}
				if (saveCallback != null) {
					saveCallback.done(file.isFile() ? null : new AVException(name + ": " + file + " is gone", null));
				}
			}
		});
	}

	public String getUrl() {
		return "file://" + file.getAbsolutePath();
	}
}
