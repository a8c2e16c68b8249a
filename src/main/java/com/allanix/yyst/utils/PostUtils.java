/*
 * Sends HTTP POST requests through Apache HttpClient, either as UTF-8 form fields or as a raw file
 * body, and turns a 200 reply into a JSONObject. The blocking postRequest overloads return the
 * HttpResponse to the caller. The overloads that take an ICallback wrap the same call in a
 * runnable on a shared cached thread pool, parse the body there and hand the result, or null, to
 * the callback on that worker thread. getJSONObjectFromUrl sends the form request and parses the
 * reply on the calling thread.
 */
package com.allanix.yyst.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostUtils {

	/**
	 * Only this status leads to parsing the body; any other status gives a null result.
	 */
	public final static int HTTP_RESPONSE_STATUS_SUCCESS = 200;

	private static final String TAG = "PostUtils"; //$NON-NLS-1$

	private static PostUtils Instance = null;

	/**
	 * A cached pool reuses idle threads and starts a new one when all are busy, so concurrent
	 * requests do not queue behind each other.
	 */
	private Executor mExecutor = Executors.newCachedThreadPool();

	public static synchronized PostUtils getInstance() {
		if (Instance == null) {
			Instance = new PostUtils();
		}

		return Instance;
	}

	private PostUtils() {
	}

	/**
	 * Creates a new DefaultHttpClient for each call and blocks the calling thread until the reply
	 * arrives; protocol and I/O errors propagate to the caller.
	 */
	public HttpResponse postRequest(String url, List<BasicNameValuePair> params)
			throws ClientProtocolException, IOException {
		Log.v(TAG, "postRequest");

		// HttpClient 对象
		HttpClient httpClient = new DefaultHttpClient();

		// 获得HttpPost对象
		HttpPost httpPost = new HttpPost(url);

		//设置参数
		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

		return httpClient.execute(httpPost, new BasicHttpContext());
	}
	
	// 本地文件上传到服务器上
		public HttpResponse postRequest(String url, String fileStr)
				throws ClientProtocolException, IOException {
			// Sends the whole file at fileStr as the request body, typed binary/octet-stream, with
			// no form fields around it.
			Log.v(TAG, "postFileRequest");
			HttpClient httpClient = new DefaultHttpClient();
			// 获得HttpPost对象
			HttpPost httpPost = new HttpPost(url);
			//文件
			File file = new File(fileStr);
			FileEntity fileEntity = new FileEntity(file,"binary/octet-stream");
			fileEntity.setContentType("binary/octet-stream");
			
			//设置参数
			httpPost.setEntity(fileEntity);
			return httpClient.execute(httpPost, new BasicHttpContext());
		}

	/**
	 * Returns at once. The request runs later on the pool, and the callback fires from a worker
	 * thread, so any UI update inside it has to be posted to the main thread.
	 */
	public void postRequest(String url, List<BasicNameValuePair> params,
			ICallback callback) {
		Log.d(TAG, "postRequest");

		mExecutor.execute(new PostRequestRunnable(url, params, callback));
	}
	
	public void postRequest(String url, String fileStr,
			ICallback callback) {
		Log.d(TAG, "postRequest");

		mExecutor.execute(new PostFileRequestRunnable(url, fileStr, callback));
	}
	
	/**
	 * The blocking variant returns null for a non-200 status and throws network and JSON errors.
	 */
	public JSONObject getJSONObjectFromUrl(String url, List<BasicNameValuePair> params)
			throws JSONException, ClientProtocolException, IOException {
		String requestData = null;
		JSONObject jsonRequestData = null;
		HttpResponse response = null;

		response = postRequest(url, params);
		if (response.getStatusLine().getStatusCode() == HTTP_RESPONSE_STATUS_SUCCESS) {
			requestData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			jsonRequestData = new JSONObject(requestData);
		}

		return jsonRequestData;
	}

	private class PostFileRequestRunnable implements Runnable {

		private String mUrl;
		private String mFilePath;
		private ICallback mCallback;

		public PostFileRequestRunnable(String url, String filepath,
				ICallback callback) {
			mUrl = url;
			mFilePath = filepath;
			mCallback = callback;
		}

		@Override
		public void run() {
			
			String requestData = null;
			JSONObject jsonRequestData = null;
			HttpResponse response = null;

			try {
				response = postRequest(mUrl, mFilePath);
				
				// A non-200 reply skips parsing, so the callback below receives a null JSONObject.
				if (response.getStatusLine().getStatusCode() == HTTP_RESPONSE_STATUS_SUCCESS) {
					requestData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					jsonRequestData = new JSONObject(requestData);
				}

				if (mCallback != null) {
					mCallback.execute(jsonRequestData);
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				if (mCallback != null) {
					// A bare null literal reaches the Object... parameter as a null array, so the
					// callback sees objs == null here, unlike the non-200 case, where objs[0] is
					// null.
					mCallback.execute(null);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.execute(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.execute(null);
				}
			}
		}
	}
	
	private class PostRequestRunnable implements Runnable {
		
		private String mUrl;
		private List<BasicNameValuePair> mParams;
		private ICallback mCallback;

		public PostRequestRunnable(String url,
				List<BasicNameValuePair> params, ICallback callback) {
			mUrl = url;
			mParams = params;
			mCallback = callback;
		}

		@Override
		public void run() {
			
			String requestData = null;
			JSONObject jsonRequestData = null;
			HttpResponse response = null;

			try {
				// Resolves to the outer instance's blocking form overload because mParams is a
				// List.
				response = postRequest(mUrl, mParams);

				if (response.getStatusLine().getStatusCode() == HTTP_RESPONSE_STATUS_SUCCESS) {
					requestData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					jsonRequestData = new JSONObject(requestData);
				}

				if (mCallback != null) {
					mCallback.execute(jsonRequestData);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.execute(null);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.execute(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.execute(null);
				}
			}
		}
	}
}
