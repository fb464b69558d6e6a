// Local stand-in for the JSON stream reader library: a JSON token reader over a Reader, handed on to android.util.JsonReader.
package com.android.json.stream;

import java.io.Reader;

public class JsonReader {
	final android.util.JsonReader reader;

	public JsonReader(Reader in) {
		reader = new android.util.JsonReader(in);
	}
}
