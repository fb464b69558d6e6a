// Local stand-in for the cloud SDK: a file "upload" that stays on this machine: a save keeps a copy in a folder
// of its own under the app's cache folder, and the url is that copy's file: url.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class AVFile {
	private final String name;
	private final File file;
	private String url;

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
				AVException error = null;
				try {
					File copy = new File(new File(AVOSCloud.applicationContext.getCacheDir(), "files/" + AVOSCloud.newObjectId()), name);
					copy.getParentFile().mkdirs();
					Files.copy(file.toPath(), copy.toPath());
					url = "file://" + copy.getAbsolutePath();
				} catch (IOException e) {
					error = new AVException(name + ": " + file + " cannot be saved", e);
				}
				if (progressCallback != null) {
					progressCallback.done(100);
				}
				if (saveCallback != null) {
					saveCallback.done(error);
				}
			}
		});
	}

	/** The saved copy's url; null before the save. */
	public String getUrl() {
		return url;
	}
}
