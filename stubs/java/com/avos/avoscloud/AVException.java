// Local stand-in for the cloud SDK: the checked error that saves and queries report.
package com.avos.avoscloud;

public class AVException extends Exception {
	private static final long serialVersionUID = 1L;

	public AVException(String message, Throwable cause) {
		super(message, cause);
	}
}
