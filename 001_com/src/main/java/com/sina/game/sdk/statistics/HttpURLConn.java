/*
 * Both public forms feed one private post. It sets 30-second connect and read timeouts, writes the
 * body with the given content type, and reads the whole reply as UTF-8. A form map is URL-encoded
 * with UTF-8 first.
 */
package com.sina.game.sdk.statistics;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP POSTs of the statistics code; callers run them off the main thread. The answer
 * body goes to onComplete, a failure or a status other than 200 to onFail.
 */
public class HttpURLConn {
	private static final int TIMEOUT = 30 * 1000;

	public static void post(String url, byte[] body, ResponseListener listener) {
		post(url, body, "application/octet-stream", listener);
	}

	/**
	 * Posts the map as a URL-encoded form.
	 */
	public static void post(String url, Map<String, Object> data, ResponseListener listener) {
		StringBuilder sb = new StringBuilder();
		try {
			// Entries are joined in the map's iteration order; String.valueOf turns a null value
			// into the text null.
			for (Map.Entry<String, Object> e : data.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			post(url, sb.toString().getBytes("UTF-8"), "application/x-www-form-urlencoded", listener);
		} catch (java.io.UnsupportedEncodingException e) {
			listener.onFail(e);
		}
	}

	private static void post(String url, byte[] body, String contentType, ResponseListener listener) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			// Only 200 counts as success; other 2xx codes such as 204 go to onFail too.
			if (code != HttpURLConnection.HTTP_OK) {
				listener.onFail(new java.io.IOException("HTTP " + code + " from " + url));
				return;
			}
			InputStream in = conn.getInputStream();
			String response = new String(StreamUtils.toByte(in), "UTF-8");
			StreamUtils.close(in);
			listener.onComplete(response);
		} catch (Exception e) {
			listener.onFail(e);
		} finally {
			// disconnect runs on every path, success or failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
