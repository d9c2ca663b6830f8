/*
 * Performs one HTTP GET or POST with Apache HttpClient and returns the status and body as a result
 * object. An HttpDownloadRequest collects the URL and method, query, form and header parameters,
 * an optional body entity, a cookie store and a timeout. executeHttpRequest turns that request
 * into an HttpGet or HttpPost, runs it on the held client with a shared context, and reads the
 * body into memory. startSync wraps that call so failures become a result, and startAsync runs
 * startSync on a new thread and hands the result to a listener. generateHash builds a string key
 * from the request's URL, parameters and cookies.
 */
package com.obtalia.reloaded.networking;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;


public class HttpDownload {
	HttpDownloadRequest request = null;
	/**
	 * Reused by every request on this object; executeHttpRequest overwrites its cookie store
	 * attribute each time.
	 */
	BasicHttpContext mHttpContext = new BasicHttpContext();

	/**
	 * Each object gets its own client by default. Constructors or setClient can supply a shared
	 * one, and executeHttpRequest changes the timeout settings on whichever client is held.
	 */
	DefaultHttpClient client = new DefaultHttpClient();

	
	public DefaultHttpClient getClient() {
		return client;
	}

	public void setClient(DefaultHttpClient client) {
		this.client = client;
	}

	public interface HttpDownloadListener {
		/**
		 * Invoked on the thread started by startAsync, not on the caller's thread.
		 */
		void OnDownloadCompleted(HttpDownload attachedObject, HttpDownloadResult result);
	}	
	
	public static class HttpDownloadResult {
		private int resultCode;
		private byte[] data;
		/**
		 * Defaults to false, so a result from the no-argument constructor reads as failed, with
		 * code 0 and no data.
		 */
		private boolean success = false;
		
		private CookieStore cookies = null;
		
		protected HttpDownloadResult() {
			
		}
		
		protected HttpDownloadResult(boolean success, int resultCode, byte[] data) {
			
			this.success = success;
			this.resultCode = resultCode;
			this.data = data;
		}
		
		public int getResultCode() {
			return resultCode;
		}
		
		protected void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}
		
		public boolean getSuccess() {
			return success;
		}

		
		protected void setSuccess(boolean success) {
			this.success = success;
		}

		
		public byte[] getData() {
			return data;
		}
		
		public String getStringData() {
			// Returned when decoding throws. That includes a null data array, as in every failed
			// result, because the String constructor throws on null.
			String result = "ERROR";
			try {
				result = new String(this.data, "UTF-8");
			} catch (Exception ex) {
				
			}
			
			return result;
		}
		
		protected void setData(byte[] data) {
			this.data = data;
		}


		public void setCookieStore(CookieStore cookies) {
			this.cookies = cookies;
		}

		public CookieStore getCookieStore() {
			return cookies;
		}
	}
	
	public static class HttpDownloadRequest {
		public final static short METHOD_GET = 1;
		public final static short METHOD_POST = 2;

		private short method;
		private String url;
		
		private CookieStore cookies = null;
		
		/**
		 * Milliseconds. executeHttpRequest uses it for the connect timeout, the socket read
		 * timeout and the connection-manager wait alike.
		 */
		private int timeout = 30000;
		
		private ArrayList<BasicNameValuePair> getParams;
		private ArrayList<BasicNameValuePair> headerParams;
		private ArrayList<BasicNameValuePair> postParams;
		private HttpEntity httpEntity;
		
		public HttpDownloadRequest(String url, short method) {
			this.url = url;
			this.method = method;
		}
		
		public void setCookieStore(CookieStore cookies) {
			this.cookies = cookies;
		}
		
		public void setPostParams(ArrayList<BasicNameValuePair> params) {
			this.postParams = params;
		}
		
		public void setHeaderParams(ArrayList<BasicNameValuePair> params) {
			this.headerParams = params;
		}

		public void addPostParam(String key, String value) {
			if (this.postParams == null) {
				this.postParams = new ArrayList<BasicNameValuePair>();
			}
			this.postParams.add(new BasicNameValuePair(key, value));
		}
		
		public void setGetParams(ArrayList<BasicNameValuePair> params) {
			this.getParams = params;
		}

		public void addGetParam(String key, String value) {
			if (this.getParams == null) {
				this.getParams = new ArrayList<BasicNameValuePair>();
			}
			this.getParams.add(new BasicNameValuePair(key, value));
		}

		public void addHeaderParam(String key, String value) {
			if (this.headerParams == null) {
				this.headerParams = new ArrayList<BasicNameValuePair>();
			}
			this.headerParams.add(new BasicNameValuePair(key, value));
		}
		
		public void setHttpEntity(HttpEntity entity) {
			this.httpEntity = entity;
		}
		
		public HttpEntity getHttpEntity() {
			return httpEntity;
		}


		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public short getMethod() {
			return method;
		}

		public void setMethod(short method) {
			this.method = method;
		}

		public int getTimeout() {
			return timeout;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
		
		/**
		 * When a list was set, that same list is returned, so adding to it changes the request.
		 * When none was set, a new empty list is returned, and anything added to it is not kept.
		 */
		public ArrayList<BasicNameValuePair> getGetParams() {
			return this.getParams != null ? this.getParams : new ArrayList<BasicNameValuePair>();
		}

		public CookieStore getCookieStore() {
			return this.cookies;
		}
		
		public ArrayList<BasicNameValuePair> getPostParams() {
			return this.postParams != null ? this.postParams : new ArrayList<BasicNameValuePair>();
		}
		
		public ArrayList<BasicNameValuePair> getHeaderParams() {
			return this.headerParams != null ? this.headerParams : new ArrayList<BasicNameValuePair>();
		}

		/**
		 * Compares method, URL, cookie store and parameters. The cookie store is compared only
		 * when this request has one. Parameters are checked one way: each of this request's pairs
		 * must appear in the other's list. So this [a=1] against other [a=1, b=2] is equal, while
		 * the reverse is not. Headers, timeout and entity are not compared.
		 */
		public boolean equals(HttpDownloadRequest object) {
			boolean result = true;
			if (method != object.method) {
				return false;
			}

			if (this.url == null || object.url == null) {
				return false;
			}
			
			if (!this.url.equals(object.url)) {
				return false;
			}
			
			if (this.cookies != null) {
				if (!this.cookies.equals(object.cookies)) {
					return false;
				}
			}

			// Null lists match only when both are null; an empty list against null does not match.
			if (this.getParams == null || object.getParams == null) {
				if (this.getParams != object.getParams) {
					return false;
				}
			} else {
				for (int i = 0; i < this.getParams.size(); i++) {
					boolean equalsPara = false;
					for (int j = 0; j < object.getParams.size(); j++) {
						if (this.getParams.get(i).getName().equals(object.getParams.get(j).getName())) {
							if (this.getParams.get(i).getValue().equals(object.getParams.get(j).getValue())) {
								equalsPara = true;
								break;
							}
						}
					}
					if (!equalsPara) {
						return false;
					}
				}
			}

			if (this.postParams == null || object.postParams == null) {
				if (this.postParams != object.postParams) {
					return false;
				}
			} else {
				for (int i = 0; i < this.postParams.size(); i++) {
					boolean equalsPara = false;
					for (int j = 0; j < object.postParams.size(); j++) {
						if (this.postParams.get(i).getName().equals(object.postParams.get(j).getName())) {
							if (this.postParams.get(i).getValue().equals(object.postParams.get(j).getValue())) {
								equalsPara = true;
								break;
							}
						}
					}
					if (!equalsPara) {
						return false;
					}
				}
			}

			return result;
		}
	}
	
	public HttpDownload(String url) {
		request = new HttpDownloadRequest(url, HttpDownloadRequest.METHOD_GET);
	}

	public HttpDownload(DefaultHttpClient client, String url) {
		this.client = client;
		request = new HttpDownloadRequest(url, HttpDownloadRequest.METHOD_GET);
	}
	
	public HttpDownload(DefaultHttpClient client, HttpDownloadRequest request) {
		this.client = client;
		this.request = request;
	}
	
	public HttpDownload(HttpDownloadRequest request) {
		this.request = request;
	}
	
	public void startAsync(final HttpDownloadListener listener) {
		
		
		Runnable runnable = new Runnable() {
            public void run() {
            	listener.OnDownloadCompleted(HttpDownload.this, startSync());
            }
		};
		
		// Each call starts a new thread, so two calls on one object can run at once and share
		// mHttpContext and the client.
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Any exception, from URI parsing to a network error, becomes success false, code -1 and null
	 * data, so no exception reaches the caller.
	 */
	public HttpDownloadResult startSync() {
		HttpDownloadResult result = null;
		try {
			result = executeHttpRequest(request);
		} catch (Exception ex) {
			result = new HttpDownloadResult(false, -1, null);
		}
		
		return result;
	}
	
	public HttpDownloadResult executeHttpRequest(HttpDownloadRequest requestData) throws Exception {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int BUFFER_SIZE = 1024;
		byte buffer[] = new byte[BUFFER_SIZE];

		// The request's cookie store, possibly null, is the one the client reads and updates for
		// this call through the context.
		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, requestData.getCookieStore());

		// These params belong to the client, so the timeout also applies to later requests on a
		// shared client.
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, requestData.getTimeout());
		HttpConnectionParams.setSoTimeout(params, requestData.getTimeout());
		ConnManagerParams.setTimeout(params, requestData.getTimeout());

		HttpUriRequest httpUriRequest;
		
		if(requestData.getMethod() == HttpDownloadRequest.METHOD_POST){
			httpUriRequest = new HttpPost();
			((HttpPost) httpUriRequest).setURI(new URI(requestData.getUrl()));
			// A set entity takes precedence over form params; with neither, the POST is sent
			// without a body.
			if (requestData.getHttpEntity() != null) {
				((HttpPost) httpUriRequest).setEntity(requestData.getHttpEntity());
			} else {
				if (requestData.getPostParams().size() > 0) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(requestData.getPostParams(), "UTF-8");
					((HttpPost) httpUriRequest).setEntity(entity);
				}
			}
		}else{
			httpUriRequest = new HttpGet();
			// Only values are URL-encoded, and names are appended as given. E.g. url u with a="x
			// y" builds u?a=x+y& before the final character is dropped.
			String requestUrl = requestData.getUrl() + "?";

			for(int i = 0; i < requestData.getGetParams().size(); i++){
				requestUrl += requestData.getGetParams().get(i).getName() + "=" + URLEncoder.encode(requestData.getGetParams().get(i).getValue(), "UTF-8") + "&";
			}
			// drop the trailing '&', or the '?' when there are no parameters
			requestUrl = requestUrl.substring(0, requestUrl.length() - 1);
			((HttpGet) httpUriRequest).setURI(new URI(requestUrl));
		}
		
		// Headers are added rather than set, so a repeated name is sent once per pair.
		for (int i = 0; i < requestData.getHeaderParams().size(); i++) {
			httpUriRequest.addHeader(requestData.getHeaderParams().get(i).getName(), requestData.getHeaderParams().get(i).getValue());
		}
		
		
		HttpResponse response = this.client.execute(httpUriRequest, mHttpContext);
		HttpDownloadResult res = null;
		// Only 200 counts as success. Any other status, including other 2xx codes such as 204,
		// yields success false, that code and null data.
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream in = response.getEntity().getContent();
			// Reads up to 1024 bytes per call until read returns -1, holding the whole body in
			// memory.
			for (;;) {
				int len = in.read(buffer);
				if (len == -1) {
					break;
				}
				byteBuffer.write(buffer, 0, len);
			}
			
			res = new HttpDownloadResult(true, 200, byteBuffer.toByteArray());
			
			// The cookies handed back are the client's own store, not the request's store placed
			// in the context.
			res.setCookieStore(client.getCookieStore());
			
			if (in != null) {
				in.close();
			}
		} else {
			res = new HttpDownloadResult(false, response.getStatusLine().getStatusCode(), null);
			// The unread body is consumed, so the client's connection is released for later requests.
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
		}
	
		return res;
	}

	public HttpDownloadRequest getRequest() {
		return request;
	}
	
	public String generateHash() {
		// The key is a plain concatenation, not a digest. URL u with GET a=1 and POST b=2 gives
		// ua1b2, and a cookie store appends its toString.
		String result = request.url;
		
		if (request.getParams != null) {
			for (BasicNameValuePair key : request.getParams) {
				result += key.getName() + key.getValue();
			}
		}
		
		if (request.postParams != null) {
			for (BasicNameValuePair key : request.postParams) {
				result += key.getName() + key.getValue();
			}
		}
		
		if (request.cookies != null) {
			result += request.cookies;
		}
		
		return result;
	}
}
