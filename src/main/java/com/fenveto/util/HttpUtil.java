/*
 * Sends form-encoded POSTs and plain GETs, creating a new Apache DefaultHttpClient for each call.
 * Each call returns the response body as a UTF-8 string, or null when the status is not 200. A
 * POST wraps the caller's object in a ReqMessage that carries the app version, serialized by Gson
 * into one form field named data. GET responses can be kept in a static in-memory list of at most
 * MAX_SIZE URL/body pairs shared by all callers, which clearCache empties. All state is static, so
 * the getInstance singleton only supplies the methods.
 */
package com.fenveto.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.msg.ReqMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Timeouts are in milliseconds: 5 s to connect, and 10 s both for socket reads and for waiting
	 * on a pooled connection.
	 */
	private static final int DEFAULT_CONN_TIMEOUT = 5 * 1000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
	private static HttpUtil mInstance;
	private static MyLogger mLog = MyLogger.getLogger("HttpUtil");
	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	private static CookieStore cookieStore = null;
	private static final int MAX_SIZE = 100;
	/**
	 * When non-null, this is sent as the Cookie header on POSTs; getCookie is the method that sets
	 * it.
	 */
	private static String mCookie;

	// 缓存队列没有用equals去重，有可能存在重复数据
	private static ArrayList<BasicValue> mCache = new ArrayList<BasicValue>();

	/**
	 * Creates the instance lazily, checking a second time under the class lock.
	 */
	public static HttpUtil getInstance() {
		if (mInstance == null) {
			synchronized (HttpUtil.class) {
				if (mInstance == null) {
					mInstance = new HttpUtil();
				}
			}
		}
		return mInstance;
	}

	public void clearCache() {
		mCache.clear();
	}

	public String sendPost(Context ctx, String path, Object obj, boolean bCached) {
		String ret = null;
		// The server base comes from the system property zenbetra.server, or the built-in default
		// when the property is unset. path is appended as it is, with no separator added.
		String url = new StringBuilder(System.getProperty("zenbetra.server", "http://203.0.113.10:8080/webapp/")).append(path).toString();
		String key = path;
		MyApplication app = MyApplication.getInstance();
		ReqMessage msg = new ReqMessage(app.getAppVer());
		if (obj != null) {
			msg.setData(obj);
		}
		Gson gson = new Gson();
		Long start = System.currentTimeMillis();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		// key is used only in the timing log. When obj is given, it shows the path followed by the
		// JSON body.
		if (obj != null)
			key = key + "?data='" + gson.toJson(msg);
		// The whole request, including the version, goes as one URL-encoded form field named data,
		// even when obj is null.
		valuePairs.add(new BasicNameValuePair("data", gson.toJson(msg)));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(valuePairs, "UTF-8");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = new BasicHttpParams();
			ConnManagerParams.setTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(
					DEFAULT_MAX_CONNECTIONS));
			ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
			HttpProtocolParams.setVersion(httpParams, org.apache.http.HttpVersion.HTTP_1_1);
			HttpClientParams.setCookiePolicy(httpClient.getParams(),
					CookiePolicy.BROWSER_COMPATIBILITY);
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);
			httpClient.setParams(httpParams);
			if(mCookie != null)
				httpPost.addHeader("Cookie", mCookie);
			// Any exception from the request (timeout, I/O, bad URL) is caught below and leaves
			// ret null. Callers therefore get null both for failures and for statuses other than
			// 200.
			HttpResponse response = httpClient.execute(httpPost);
			int sc = response.getStatusLine().getStatusCode();
			// Only 200 counts as success. Any other status, even 204, returns null at once and
			// skips the timing log.
			if (sc == 200) {
				ret = EntityUtils.toString(response.getEntity(), "utf-8");
			} else {
				mLog.e(new StringBuilder("zz sendPost error=").append(sc).append(" path=")
						.append(path).append(" key=").append(gson.toJson(msg)).toString());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Long end = System.currentTimeMillis();
		mLog.w(new StringBuilder("sendPost key=").append(key).append(" ").append((end - start))
				.toString());
		mLog.w(new StringBuilder("sendPost ret=").append(ret).toString());
		return ret;
	}
	
	/**
	 * Joins every cookie whose name and value are both non-empty into name=value; pairs and stores
	 * the result in mCookie for later POSTs. For example, sid=1 and lang=en give sid=1;lang=en;.
	 */
	private void getCookie(DefaultHttpClient httpClient) {
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		mCookie = sb.toString();
	}

	/**
	 * When bCached is true and the URL is in the list, the stored body is returned without a
	 * request. Otherwise the URL is fetched with the same client settings as sendPost.
	 */
	public String sendGet(String url, boolean bCached) {
		String ret = null;
		int count = mCache.size();
		if (bCached) { // 先从缓存中获取
			// The scan runs newest first, so when a URL appears more than once the most recently
			// stored body wins.
			for (int i = (count - 1); i >= 0; i--) {
				BasicValue value = mCache.get(i);
				if (url.equals(value.getKey())) {
					ret = value.getValue();
					return ret;
				}
			}
		}

		Long start = System.currentTimeMillis();
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = new BasicHttpParams();
			ConnManagerParams.setTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT); // 在连接池中取得连接的超时时间
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(
					DEFAULT_MAX_CONNECTIONS));
			ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
			HttpProtocolParams.setVersion(httpParams, org.apache.http.HttpVersion.HTTP_1_1);
			HttpClientParams.setCookiePolicy(httpClient.getParams(),
					CookiePolicy.BROWSER_COMPATIBILITY);
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);
			httpClient.setParams(httpParams);
			HttpResponse response = httpClient.execute(httpGet);
			int sc = response.getStatusLine().getStatusCode();
			if (sc == 200) {
				ret = EntityUtils.toString(response.getEntity(), "utf-8");
			} else {
				mLog.e("sendGet error=" + sc + " url=" + url);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Long end = System.currentTimeMillis();
		mLog.w("sendGet " + url + " " + (end - start));

		// Only successful, non-empty bodies are stored, so a failed or empty fetch is retried on
		// the next call.
		if (bCached && ret != null && !"".equals(ret)) {
			// count is the size read before the request. When it equals MAX_SIZE, the oldest entry
			// at index 0 is dropped first, so 100 entries plus one new one stay at 100.
			if (count == MAX_SIZE)
				mCache.remove(0);

			BasicValue value = new BasicValue();
			value.setKey(url);
			value.setValue(ret);
			mCache.add(value);
		}
		return ret;
	}
}
