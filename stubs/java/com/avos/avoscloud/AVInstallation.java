// Local stand-in for the cloud SDK: this device's installation, saved as a "_Installation" object in the local store.
package com.avos.avoscloud;

public class AVInstallation extends AVObject {
	static AVInstallation current;

	AVInstallation() {
		super("_Installation");
	}

	public static synchronized AVInstallation getCurrentInstallation() {
		if (current == null) {
			current = new AVInstallation();
		}
		return current;
	}
}
