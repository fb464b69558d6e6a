/*
 * Sends a SimpleHttpEntity as an HTTP POST in the background and reports the outcome through a
 * SimpleHttpCallback. request pairs the entity and callback in a RequestRunnable and hands it to
 * ClientPool. Its run method builds a new client with 20-second timeouts and a RetryHandler,
 * appends op to the entity's base URL, and sends either a multipart body or a URL-encoded form,
 * depending on isHaveFile. On status 200 the body text, its "posts" value and the fields parsed
 * from it are written into the same entity before onSuccess. Any other status and any caught IO
 * error go to onFailue as -1.
 */
package com.soltarix.master.net.http;

import android.text.TextUtils;
import android.util.Log;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonReader;
import com.soltarix.master.net.entity.SimpleHttpEntity;
import com.soltarix.master.utils.ClientPool;
import com.soltarix.master.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostRequest {
	public static final int REQUEST_ENTITY_SUCCESS = 1;
	public static final int REQUEST_ENTITY_FAILUE = 0;
	/**
	 * Both timeouts are in milliseconds, so 20000 means 20 seconds; the socket timeout limits each
	 * wait for incoming data rather than the whole exchange.
	 */
	private static final int SOCKE_TIMEOUT = 20000;
	private static final int CONNECT_TIMEOUT = 20000;
	/**
	 * Only 200 counts as success; every other status and each caught exception reaches onFailue as
	 * -1, so callers never see the server's own code.
	 */
	private final static int REQUEST_SUCCESS = 200;
	private final static int REQUEST_FAILUE = -1;

	/**
	 * Checks on the caller's thread: a null entity goes straight to onFailue with -1 and a null
	 * entity, and nothing is queued.
	 */
	public static void request(SimpleHttpEntity entity,
			SimpleHttpCallback callback) {
		if (entity != null) {
			RequestRunnable rr = new RequestRunnable(entity.getTypeUrl);
			// Entity and callback must be set before the runnable is submitted, since run reads
			// them and the constructor takes only the base URL.
			rr.requestTask(entity, callback);
			ClientPool.getInstance().submit(rr);
		} else {
			if (callback != null) {
				callback.onFailue(REQUEST_FAILUE, null);
			}
		}
	}

	public static class RequestRunnable implements Runnable {
		private SimpleHttpEntity entity;
		/**
		 * Holds the HTTP status once run has finished, or -1 on any failure; it is written on the
		 * thread that runs the task.
		 */
		public int status;
		private SimpleHttpCallback callback;
		String URL = null;

		RequestRunnable(String URL) {
			this.URL = URL;
		}

		@Override
		public void run() {
			HttpClient httpclient = null;
			try {
				HttpParams params = new BasicHttpParams();
				params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
						CONNECT_TIMEOUT);
				params.setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKE_TIMEOUT);
				httpclient = new DefaultHttpClient(params);
				((DefaultHttpClient) httpclient)
						.setHttpRequestRetryHandler(new RetryHandler());
				// A base of .../api with op login becomes .../api/login; with a null or empty op
				// the base is used as it is.
				String url = getRequestUrl(URL, entity);
				HttpPost post = new HttpPost(url);
				HttpEntity httpEntity = getHttpEntity(entity);
				post.setEntity(httpEntity);
				HttpResponse response = httpclient.execute(post);
				status = response.getStatusLine().getStatusCode();
				if (status == REQUEST_SUCCESS) {
					String res = EntityUtils.toString(response.getEntity());
					entity.result = res;
					Log.e("HttpRequest", "result:" + res);
					try {
						// The raw "posts" value is kept as a string ahead of the typed read below;
						// a body that is not a JSON object only skips this step.
						JSONObject obj = new JSONObject(res);
						if (obj.has("posts")) {
							entity.posts = obj.getString("posts");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					StringReader sreader = new StringReader(res);
					JsonReader jsonReader = new JsonReader(sreader);
					JsonObjectReader joReader = new JsonObjectReader(jsonReader);
					// Fills the entity's fields from the same body text, so onSuccess receives the
					// request's own entity, now carrying the response.
					joReader.readObject(entity);
					if (callback != null) {
						callback.onSuccess(entity);
					}
				} else {
					status = REQUEST_FAILUE;
					if (callback != null) {
						callback.onFailue(status, entity);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				LogUtils.e("JackTag", "ClientProtocolException->" + e.getMessage());
				status = REQUEST_FAILUE;
				if (callback != null) {
					callback.onFailue(status, entity);
				}
			} catch (IOException e) {
				e.printStackTrace();
				LogUtils.e("JackTag", "IOException->" + e.getMessage());
				status = REQUEST_FAILUE;
				if (callback != null) {
					callback.onFailue(status, entity);
				}
			} finally {
				// Each request has its own client: its connection is released here.
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}

		private String getRequestUrl(String url, SimpleHttpEntity httpEntity) {
			return !TextUtils.isEmpty(entity.op) ? url + "/" + entity.op : url;
		}

		public void requestTask(SimpleHttpEntity entity,
				SimpleHttpCallback callback) {
			this.entity = entity;
			this.callback = callback;
		}

	}

	/**
	 * Picks a multipart body when the entity carries a file and a URL-encoded form otherwise;
	 * returns null if UTF-8 is rejected.
	 */
	private static HttpEntity getHttpEntity(SimpleHttpEntity entity) {
		HttpEntity httpEntity = null;
		try {
			if (entity.isHaveFile) {
				httpEntity = getMultipart(entity);
			} else {
				httpEntity = getBasicNameValuePair(entity);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpEntity;
	}

	private static HttpEntity getBasicNameValuePair(SimpleHttpEntity entity)
			throws UnsupportedEncodingException {
		// Entries whose key or value is null or an empty string are dropped, and kept values are
		// sent as their toString text.
		HashMap<String, Object> requestmap = entity.getParams();
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		for (Entry<String, Object> mapentry : requestmap.entrySet()) {
			if ((mapentry.getKey() != null) && (mapentry.getValue() != null)
					&& !mapentry.getValue().equals("")
					&& !mapentry.getKey().equals("")) {
				BasicNameValuePair pair = new BasicNameValuePair(
						mapentry.getKey(), mapentry.getValue().toString());
				valuePairs.add(pair);
			}
		}
		// op is always sent as a form field as well, even when it is also the last segment of the
		// URL path.
		valuePairs.add(new BasicNameValuePair("op", entity.op));
		return new UrlEncodedFormEntity(valuePairs, "utf-8");
	}

	public static MultipartEntity getMultipart(SimpleHttpEntity entity) {
		MultipartEntity multipartEntity = new MultipartEntity();
		try {
			HashMap<String, Object> requestmap = entity.getParams();
			for (Entry<String, Object> mapentry : requestmap.entrySet()) {
				if ((mapentry.getKey() != null) && (mapentry.getValue() != null)
						&& !mapentry.getValue().equals("")
						&& !mapentry.getKey().equals("")) {
					// The key "file" is read as a local path and sent as an image/jpeg file part;
					// every other value becomes a UTF-8 text part.
					if (mapentry.getKey().equals("file")) {
						FileBody fbo = new FileBody(new File(mapentry
								.getValue().toString()), "image/jpeg");
						multipartEntity.addPart("file", fbo);
					} else {
						multipartEntity.addPart(mapentry.getKey(), new StringBody(
								mapentry.getValue().toString(), Charset
										.forName("utf-8")));
					}
				}
			}
			multipartEntity.addPart("op",
					new StringBody(entity.op, Charset.forName("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return multipartEntity;
	}

	public static class RetryHandler implements HttpRequestRetryHandler {

		@Override
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			boolean isRetry;
			// HttpClient passes 1 after the first failure, so this allows three retries, four
			// attempts in all, but only while the request has not been sent: a post that reached
			// the server is not sent again.
			Boolean sent = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
			// HTTP_REQ_SENT may be absent from the context, so it is compared through
			// Boolean.TRUE.equals, which treats null as not sent.
			if (executionCount > 3 || Boolean.TRUE.equals(sent)) {
				Log.d("HttpRequest", "retry more than 3 times");
				isRetry = false;
			} else {
				Log.d("HttpRequest", "retry at " + executionCount + " times");
				isRetry = true;
			}
			return isRetry;
		}
		
	}

}
