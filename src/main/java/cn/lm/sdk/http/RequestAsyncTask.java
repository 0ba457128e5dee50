/*
 * Runs one HTTP request off the main thread through NetWorkUtils and passes the outcome to a
 * success listener or an error listener on the UI thread. Callers set the method, form parameters
 * and timeout before execute. doInBackground makes the request, retries once with an explicit Host
 * header on any failure, and hands the status and the result holder to onProgressUpdate through
 * publishProgress, which picks the listener.
 */
package cn.lm.sdk.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import fusion.lm.communal.utils.various.LmGameLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Http 网络请求 AsyncTask 封装。
 */
public class RequestAsyncTask extends AsyncTask<Object, Object, Object> {

	public static int HTTP_METHOD_GET = 1;
	public static int HTTP_METHOD_POST = 2;

	/**
	 * Any value other than HTTP_METHOD_POST takes the GET path.
	 */
	public int method = HTTP_METHOD_GET;

	/**
	 * Connect and read timeout in milliseconds, shared by every task because the field is static.
	 */
	public static int HTTP_TIMEOUT = 5 * 1000;
	/**
	 * Sent as the POST form body, where null gives an empty body; the GET path does not use it.
	 */
	private Map<String, Object> maps;

	public byte[] body;

	public String mUrl;

	public ResponseListener<String> mResponseListener;

	public ResponseErrorListener mResponseErrorListener;

	public RequestAsyncTask(String url,
			ResponseListener<String> responseListener,
			ResponseErrorListener responseErrorListener) {
		this.mUrl = url;
		this.mResponseListener = responseListener;
		this.mResponseErrorListener = responseErrorListener;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setMapData(Map<String, Object> params) {
		if (this.maps == null) {
			maps = new HashMap<String, Object>();
		}

		// The given map replaces any earlier one, and a null argument leaves maps null.
		this.maps = params;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// A URL passed to execute is used only when the constructor was given none.
		if (mUrl == null) {
			mUrl = (String) params[0];
		}

		int retCode;

		// One holder serves both the first try and the retry, so the retry overwrites its value or
		// its exception.
		ReferenceType<String> result = new ReferenceType<String>(null);

		if (method == HTTP_METHOD_POST) {
			retCode = NetWorkUtils.httpPostRequest(mUrl, maps, result,
					HTTP_TIMEOUT);
			LmGameLogger.i("host1:"+mUrl);
			// On any failure, including -1, the same URL is tried once more with its host also
			// sent as the "Host" header. If parsing fails, host stays empty, so the retry has
			// no Host header.
			if(retCode!=200){
				String host = "";
				try{
					URL url = new URL(mUrl);
					host = url.getHost();
				}catch(MalformedURLException e){
					e.printStackTrace();
				}
				retCode = NetWorkUtils.httpPostHostRequest(mUrl, maps,true, host, result,HTTP_TIMEOUT);
			}

			// The result travels through publishProgress rather than the return value, so delivery
			// happens in onProgressUpdate and doInBackground returns null.
			publishProgress(retCode, result);
		} else {
			retCode = NetWorkUtils.httpGetHostRequest(mUrl,false,"", result,
					HTTP_TIMEOUT);
			LmGameLogger.i("host2:"+mUrl);
			// GET uses the same single retry as POST; its first try goes through
			// httpGetHostRequest with needhost false, so it sends no Host header of its own.
			if(retCode!=200){
				String host = "";
				try{
					URL url = new URL(mUrl);
					host = url.getHost();
				}catch(MalformedURLException e){
					e.printStackTrace();
				}
				retCode = NetWorkUtils.httpGetHostRequest(mUrl, true,host, result,
							HTTP_TIMEOUT);
			}

			publishProgress(retCode, result);
		}

		return null;

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);

		Integer retCode = (Integer) values[0];
		ReferenceType<String> result = (ReferenceType<String>) values[1];

		// Success needs both status 200 and a non-empty body; a 200 with an empty body and no
		// stored exception falls through to the generic error.
		if (retCode == 200 && !TextUtils.isEmpty(result.value)) {
			mResponseListener.onResponse(result.value);
		} else {
			if (result.exception != null) {
				mResponseErrorListener.onErrorResponse(result.exception);
			} else {
				mResponseErrorListener.onErrorResponse(new Exception("网络异常，请求失败！"));
			}

		}

	}

}
