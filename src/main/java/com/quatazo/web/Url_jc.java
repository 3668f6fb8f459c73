/*
 * Opens a plain GET to an address and reports only its HTTP status, so a caller can tell whether a
 * page answers before showing it.
 */
package com.quatazo.web;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Probes an address before a screen shows it.
 */
public class Url_jc {

	/** GET 的 HTTP 状态码；连接失败时返回 -1 */
	public static int getStatusCode(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(20000);
			conn.setUseCaches(false);
			// getResponseCode sends the request; any failure, a bad address or a timeout included,
			// becomes -1, and finally disconnects on both paths.
			return conn.getResponseCode();
		} catch (Exception e) {
			return -1;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
