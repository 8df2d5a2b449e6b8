/*
 * Fetches a URL with a blocking GET and parses the whole body as one UTF-8 JSON object, so callers
 * must run it off the main thread.
 */
package cn.m4399.recharge.utils.common.network;

import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking http requests, for worker threads.
 */
public class HttpStack {

	public static HttpStack newHttpStack() {
		return new HttpStack();
	}

	/**
	 * GET the url.
	 * 
	 * @return The JSON body, or null on any failure.
	 */
	public JSONObject performRequest(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			// getInputStream throws for HTTP error statuses, so those, a connect or read timeout
			// of 10 s each, and a body that is not JSON all end in the catch and return null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			FtnnLog.w("HttpStack", "Request failed: " + url + ", " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
