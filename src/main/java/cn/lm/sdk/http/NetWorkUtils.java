/*
 * Sends blocking HTTP GET and form-encoded POST requests over HttpURLConnection and returns the
 * status code, with the UTF-8 response body or the caught exception written into a ReferenceType
 * holder. The four request methods share one shape: open the connection, set headers and timeouts,
 * write the body from prepareParam if it is a POST, throw on any status other than 200, then drain
 * the stream into a byte buffer. No exception leaves these methods: each is printed and stored in
 * the holder, and the return value is -1 when no status was read.
 */
package cn.lm.sdk.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetWorkUtils {

	static {
		// Runs once when the class loads; on the JDK's HttpURLConnection this property lets
		// restricted headers such as Host be set by the host-aware methods below.
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
	}

	/**
	 * The timeout applies to connecting and to each read. Any non-200 code is returned as is,
	 * with its exception stored in result.
	 */
	public static int httpGetRequest(String url, ReferenceType<String> result,
			int timeOut) {

		// Stays -1 if an exception comes before a status is read, for example from a malformed URL
		// or a failed connect.
		int retCode = -1;
		InputStream inputStream = null;
		ByteArrayOutputStream out = null;
		byte result_data[];
		try {

			URL _url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) _url.openConnection();

			conn.setRequestProperty("referer", "");
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);

			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.connect();

			retCode = conn.getResponseCode();

			// Throwing here sends a non-200 status to the catch block, so result gets the
			// exception while retCode already holds the real code, such as 404.
			if (retCode != 200) {
				throw new Exception("网络错误:" + retCode);
			}

			inputStream = conn.getInputStream();
			out = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int len;

			// read returns -1 at end of stream, which ends the loop; the 2048-byte buffer only
			// sets the chunk size, not a limit on the body.
			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			result_data = out.toByteArray();
			String entity = new String(result_data, "UTF-8");
			// A null holder is allowed, and the body is then read and dropped. If reading fails
			// after a 200, retCode stays 200 while the holder gets the exception and no value.
			if (result != null) {
				result.value = entity;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (result != null) {
				result.exception = ex;
			}

		} finally {
			// Closing here releases the streams on every exit path, including the early throw for
			// a non-200 code; the null checks cover the paths that never opened them.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return retCode;
	}

	/**
	 * Works like httpGetRequest but also sends a Charset header and a fixed referer; the Host
	 * header is replaced only when needhost is true and host is non-empty, otherwise the
	 * connection uses the URL's own host.
	 */
	public static int httpGetHostRequest(String url, boolean needhost,
			String host, ReferenceType<String> result, int timeOut) {

		int retCode = -1;
		InputStream inputStream = null;
		ByteArrayOutputStream out = null;
		byte result_data[];
		try {

			URL _url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) _url.openConnection();

			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("referer",
					"http://www.baidu.com");
			if (needhost && !TextUtils.isEmpty(host)) {
				conn.setRequestProperty("Host", host);
			}

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);

			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.connect();

			retCode = conn.getResponseCode();

			if (retCode != 200) {
				throw new Exception("网络错误:" + retCode);
			}

			inputStream = conn.getInputStream();
			out = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int len;

			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			result_data = out.toByteArray();
			String entity = new String(result_data, "UTF-8");
			if (result != null) {
				result.value = entity;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (result != null) {
				result.exception = ex;
			}

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return retCode;
	}

	/**
	 * Sends paramMap as a form-encoded POST body; a null or empty map becomes an empty string, so
	 * the request is still a POST, with a zero-length body.
	 */
	public static int httpPostRequest(String url, Map<String, Object> paramMap,
			ReferenceType<String> result, int timeOut) {

		int retCode = -1;
		InputStream inputStream = null;
		ByteArrayOutputStream out = null;
		byte result_data[];
		try {

			URL _url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) _url.openConnection();

			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("referer",
					"http://www.baidu.com");

			// Every header must be set before getOutputStream, which opens the connection; after
			// that, further request properties can no longer be added.
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept", "application/json");
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);

			conn.setDoInput(true);
			conn.setUseCaches(false);

			byte[] postData = prepareParam(paramMap).getBytes("UTF-8");

			if (postData != null) {
				conn.setDoOutput(true);
				// The method is set before getOutputStream because opening the output stream fixes
				// the request line.
				conn.setRequestMethod("POST");
				DataOutputStream out1 = new DataOutputStream(
						conn.getOutputStream());
				out1.write(postData);
				out1.close();
			}
			// When getOutputStream has already opened the connection, this call has no further
			// effect.
			conn.connect();

			retCode = conn.getResponseCode();

			if (retCode != 200) {
				throw new Exception("网络异常：" + retCode);
			}

			inputStream = conn.getInputStream();
			out = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int len;

			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			result_data = out.toByteArray();
			String entity = new String(result_data, "UTF-8");
			if (result != null) {
				result.value = entity;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (result != null) {
				result.exception = ex;
			}

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return retCode;
	}

	/**
	 * Works like httpPostRequest, but it sets the timeouts first, may replace the Host header with
	 * hostip, and sends no Charset or referer header.
	 */
	public static int httpPostHostRequest(String url,
			Map<String, Object> paramMap, boolean needhost, String hostip,
			ReferenceType<String> result, int timeOut) {

		int retCode = -1;
		InputStream inputStream = null;
		ByteArrayOutputStream out = null;
		byte result_data[];
		try {

			URL _url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);

			if (needhost && !TextUtils.isEmpty(hostip)) {
				conn.setRequestProperty("Host", hostip);
			}

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept", "application/json");

			conn.setDoInput(true);
			conn.setUseCaches(false);

			byte[] postData = prepareParam(paramMap).getBytes("UTF-8");

			if (postData != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				DataOutputStream out1 = new DataOutputStream(
						conn.getOutputStream());
				out1.write(postData);
				out1.close();
			}
			conn.connect();

			retCode = conn.getResponseCode();

			if (retCode != 200) {
				throw new Exception("网络异常：" + retCode);
			}

			inputStream = conn.getInputStream();
			out = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			int len;

			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			result_data = out.toByteArray();
			String entity = new String(result_data, "UTF-8");
			if (result != null) {
				result.value = entity;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (result != null) {
				result.exception = ex;
			}

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return retCode;
	}

	// =========================================================
	// 参数设置
	// =========================================================
	private static String prepareParam(Map<String, Object> paramMap) {

		// Joins entries as key=value pairs separated by &, in the map's iteration order, using
		// each value's string form with no URL-encoding; a map that iterates a=1 before b=x y
		// gives "a=1&b=x y", and a null value appears as the text "null".
		StringBuffer sb = new StringBuffer();
		if (paramMap == null || paramMap.isEmpty()) {
			return "";
		} else {
			for (String key : paramMap.keySet()) {
				Object obj = paramMap.get(key);
				// An empty buffer marks the first pair, so only the later pairs get a leading &.
				if (sb.length() < 1) {
					sb.append(key).append("=").append(obj);
				} else {
					sb.append("&").append(key).append("=").append(obj);
				}
			}
		}

		return sb.toString();
	}
}
