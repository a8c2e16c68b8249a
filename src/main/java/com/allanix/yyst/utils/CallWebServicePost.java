/*
 * Runs a form-encoded HTTP POST on its own thread and delivers the parsed JSON reply to a
 * ServiceCallBack. Before sending, the URL's host is swapped for the value from backend(). Only a
 * 200 reply is parsed as JSON; any other status yields null. The result is posted to a Handler,
 * which calls ServiceResult with the caller's stateno, so the callback runs on the thread that
 * built this object. Each constructor casts its context, fragment or adapter argument to
 * ServiceCallBack, so the argument must implement that interface or construction throws
 * ClassCastException.
 */
package com.allanix.yyst.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.easemob.chat.EMConversation;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CallWebServicePost extends Thread {
	public static final int HTTP_RESPONSE_STATUS_SUCCESS = 200;
	private String url;
	private List<BasicNameValuePair> params;
	private Context context;
	private ServiceCallBack serviceCallBack;
	/**
	 * Echoed back unchanged to the callback, so one callback can tell its different requests
	 * apart.
	 */
	private int stateno;
	private Fragment fragment;
	private BaseAdapter adapter;

	public CallWebServicePost(Context context,
					String url, List<BasicNameValuePair> params, int stateno) {
		super();
		// Only this constructor sets context, which the Toast on code 4001 needs.
		this.context = context;
		this.url = url;
		this.params = params;
		serviceCallBack = (ServiceCallBack) context;
		this.stateno = stateno;
	}


	public CallWebServicePost(Fragment fragment,
							  String url, List<BasicNameValuePair> params, int stateno) {
		super();
		this.fragment = fragment;
		this.url = url;
		this.params = params;
		serviceCallBack = (ServiceCallBack) fragment;
		this.stateno = stateno;
	}

	private ArrayAdapter<EMConversation> adapter2;

	public CallWebServicePost(BaseAdapter adapter,
							  String url, List<BasicNameValuePair> params, int stateno) {
		super();
		this.adapter = adapter;
		this.url = url;
		this.params = params;
		serviceCallBack = (ServiceCallBack) adapter;
		this.stateno = stateno;
	}


	/**
	 * Any exception from the request or from JSON parsing becomes what = -1 with no object; a
	 * non-200 status still gives what = 1, with obj null.
	 */
	public void run() {
		android.os.Message message = new android.os.Message();
		try {
			message.what = 1;
			message.obj = getJSONObjectFromUrl(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			message.what = -1;
		}
		resuestHandler.sendMessage(message);
		super.run();
	}

	/**
	 * Built in a field initializer with no Looper argument, so it binds to the Looper of the
	 * thread that calls the constructor, and construction on a thread with no Looper throws.
	 */
	Handler resuestHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
					case 1: {
						JSONObject data = (JSONObject) msg.obj;
						// A null result here means the status was not 200, and the callback gets
						// null just as in the failure case.
						if (data == null) {
							serviceCallBack.ServiceResult(null, stateno);
							break;
						}
						// The code arrives as a string; a missing or non-numeric code throws, the
						// catch below logs it, and the callback is not called.
						int code = Integer.parseInt(data.getString("code"));
						// Code 4001 shows a toast and ends the process before any callback is
						// made.
						if (code == 4001) {
							Toast.makeText(context, "内存不足", Toast.LENGTH_SHORT).show();
							System.exit(0);
						}
						// Any code other than 4001, including 2000, passes the whole JSON object
						// to the callback, which must check the code itself.
						if (code == 2000)
							serviceCallBack.ServiceResult((JSONObject) msg.obj, stateno);
						else
							serviceCallBack.ServiceResult((JSONObject) msg.obj, stateno);
						if (code == 4001) {
							Toast.makeText(context, "手机内存不足", Toast.LENGTH_SHORT).show();
							System.exit(0);
						}
					}
					break;
					// Network and parse failures end here, so callers get null for these just as
					// for a non-200 status.
					case -1:
						serviceCallBack.ServiceResult(null, stateno);
						break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	// 请求URl获取JSON对象
	public JSONObject getJSONObjectFromUrl(String url,
										   List<BasicNameValuePair> params) throws JSONException,
					ClientProtocolException, IOException {
		JSONObject jsonObject = null;
		// 发送请求并获得响应对象
		HttpResponse httpResponse = postRequest(url, params);
		// The body is decoded as UTF-8 only for status 200, and a body that is not valid JSON
		// throws JSONException, which run turns into -1.
		final int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == HTTP_RESPONSE_STATUS_SUCCESS) {
			String strResult = EntityUtils
							.toString(httpResponse.getEntity(),"UTF-8");
			jsonObject = new JSONObject(strResult);
		}
		return jsonObject;
	}

	// 后端地址的设置（系统属性 yyst.backend）：URL 所写的主机换成它，路径和参数不变
	public static String backend(String url) {
		return url.replaceFirst("^http://[^/]+", System.getProperty("yyst.backend", "http://127.0.0.1:8088"));
	}

	/**
	 * HttpClient发送Post请求
	 */
	public HttpResponse postRequest(String url, List<BasicNameValuePair> params)
					throws ClientProtocolException, IOException {
		// A new client is built for each request, and a connect or read that exceeds 5000 ms
		// throws an IOException, which reaches the callback as null.
		HttpClient httpClient = new DefaultHttpClient();
		// 请求超时
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		// 读取超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		// 通过URL创建http post对象
		HttpPost httpPost = new HttpPost(backend(url));
		// 设置post对象参数
		httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		// Non-200 replies are returned rather than thrown, and the caller checks the status.
		return httpClient.execute(httpPost, new BasicHttpContext());
	}
}
