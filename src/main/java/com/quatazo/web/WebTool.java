/*
 * Builds POST requests to the server: doPost sends url-encoded form fields and doPostUploadFile2 a
 * multipart body with one file, both through open, which sets timeouts and extra headers, and
 * send, which writes the body and checks the status. A non-2xx answer is turned into an
 * IOException, so callers only ever get a readable body stream. That stream belongs to the caller,
 * and inputStream2String reads it to the end as UTF-8 and closes it.
 */
package com.quatazo.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP calls to the server. Each returns the answer's body; an answer that is not 2xx throws, so
 * the caller shows its network error.
 */
public class WebTool {

	/**
	 * One fixed boundary separates every multipart body; it is sent again in the Content-Type
	 * header so the server can split the parts.
	 */
	private static final String BOUNDARY = "----zy2FormBoundary7MA4YWxk";

	/**
	 * 表单 POST（UTF-8）。params 为 null 时提交空表单，值为 null 的参数不提交；headers 为附加请求头，可为 null。
	 */
	public InputStream doPost(String url, Map<String, String> params, Map<String, String> headers)
			throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Null values are dropped, and a null or empty map gives an empty body.
				if (e.getValue() == null) continue;
				// The '&' goes only between pairs; e.g. {a:"1", b:"x y"} gives "a=1&b=x+y", since
				// URLEncoder writes a space as '+'.
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url, headers);
		// Content-Type is set after open, so one passed in headers is replaced.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		return send(conn, body.toString().getBytes("UTF-8"));
	}

	/**
	 * multipart/form-data POST：文件放在 fieldName 下，params 为其余字段。fileName 为上传的文件名（null
	 * 用文件本身的名字），contentType 为文件类型（null 为 application/octet-stream），headers 为附加请求头。
	 */
	public InputStream doPostUploadFile2(String url, String fieldName, File file,
			Map<String, String> params, String fileName, String contentType,
			Map<String, String> headers) throws IOException {
		// The whole body is built in memory first, because send uses fixed-length streaming and
		// needs the exact byte count before writing.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) continue;
				// Each field is its own part, written before the file part, with the value as it
				// is and no encoding.
				write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n");
			}
		}
		// A null fileName takes the file's own name and a null contentType takes
		// application/octet-stream.
		write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName
				+ "\"; filename=\"" + (fileName != null ? fileName : file.getName()) + "\"\r\nContent-Type: "
				+ (contentType != null ? contentType : "application/octet-stream") + "\r\n\r\n");
		InputStream in = new FileInputStream(file);
		try {
			copy(in, body);
		} finally {
			in.close();
		}
		// The boundary followed by "--" ends the body; the leading CRLF ends the file's bytes.
		write(body, "\r\n--" + BOUNDARY + "--\r\n");
		HttpURLConnection conn = open(url, headers);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		return send(conn, body.toByteArray());
	}

	/** 以 UTF-8 读出全部文字 */
	public String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The bytes are decoded as UTF-8 whatever charset the server declares.
		return out.toString("UTF-8");
	}

	private HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(6000);
		conn.setReadTimeout(20000);
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		return conn;
	}

	private InputStream send(HttpURLConnection conn, byte[] body) throws IOException {
		// Fixed-length mode has to be set before getOutputStream, and the body's length must match
		// exactly what is written.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		// getResponseCode waits for the server's answer; on a non-2xx code the connection is
		// closed before throwing, so the caller gets no stream to close.
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
		return conn.getInputStream();
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// read returns -1 at the end of the stream; each pass copies at most 8192 bytes.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}
}
