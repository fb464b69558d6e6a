package com.soltarix.master.net.entity;

import java.util.HashMap;

/**
 * One request to the server and its answer, as HttpPostRequest uses it: the URL and op say where
 * to post, getParams() what to send. The answer's raw text lands in result, its "posts" in posts,
 * and its other fields in the public fields of the same name.
 */
public class SimpleHttpEntity {

	/** Base URL; a non-empty op is appended as a path segment. */
	public String getTypeUrl;
	public String op;
	public String result;
	public String posts;
	public String msg;
	/** Sends the params as multipart, the "file" param being a file path. */
	public boolean isHaveFile;

	private HashMap<String, Object> mParams = new HashMap<String, Object>();

	public HashMap<String, Object> getParams() {
		return mParams;
	}
}
