/*
 * Reads an InputStream to its end and decodes the bytes as UTF-8 text, all in memory.
 * inputStreamToString chains readInputStream into byteToString, and both helpers log failures
 * instead of throwing them.
 */
package cn.lm.sdk.util;

import fusion.lm.communal.utils.various.LmGameLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 将Input流转化为String
 */
public class StreamUtil {
	private static final String TAG = "StreamUtil";

	/**
	 * 将InputStream转成byte[]
	 * 
	 * @return byte[]数据
	 */
	private static byte[] readInputStream(InputStream inputStream) {
		// Reads 1024-byte chunks until read returns -1. On a read failure, the error is logged and
		// the bytes copied so far are returned.
		ByteArrayOutputStream outStream = null;
		try {
			byte[] buffer = new byte[1024];
			int len;
			outStream = new ByteArrayOutputStream();
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
			// this.
			outStream.close();
			inputStream.close();
		} catch (Exception e) {
			LmGameLogger.d(TAG, "readInputStream()方法异常：" + e.getMessage()
					+ e.getCause());
		}
		return outStream.toByteArray();
	}

	/**
	 * 将byte[]转化为String
	 */
	private static String byteToString(byte[] data) {
		String dataStr = null;
		// Returns null when decoding fails, for example when data is null.
		try {
			dataStr = new String(data, "UTF-8");
		} catch (Exception e) {
			LmGameLogger.d(TAG, "byteToString()方法异常：" + e.getMessage()
					+ e.getCause());
		}
		return dataStr;
	}

	public static String inputStreamToString(InputStream inputStream) {
		return byteToString(readInputStream(inputStream));
	}
}
