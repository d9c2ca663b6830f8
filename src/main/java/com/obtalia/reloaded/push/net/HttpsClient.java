/*
 * An Apache HttpClient whose connection manager registers plain HTTP on port 80 and HTTPS on port
 * 443. The HTTPS socket factory checks server certificates against a PKCS12 trust store loaded
 * from a raw resource.
 */
package com.obtalia.reloaded.push.net;

import android.content.Context;

import com.obtalia.reloaded.R;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * HTTP client whose HTTPS connections trust only the certificate authorities in the raw resource
 * sslcakeystore (a PKCS12 trust store).
 */
public class HttpsClient extends DefaultHttpClient {
	/**
	 * The password that opens the trust store resource; it must match the password the store was
	 * saved with.
	 */
	private static final char[] STORE_PASSWORD = "changeit".toCharArray();

	private final Context mContext;

	public HttpsClient(Context context) {
		this.mContext = context;
	}

	/**
	 * DefaultHttpClient calls this when it first needs a connection manager, which is after the
	 * constructor has set mContext. The trust store is therefore loaded at that point.
	 * SingleClientConnManager serves one connection at a time.
	 */
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", newSslSocketFactory(), 443));
		return new SingleClientConnManager(getParams(), registry);
	}

	private SSLSocketFactory newSslSocketFactory() {
		try {
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			// The finally block closes the resource stream even when loading fails.
			InputStream in = mContext.getResources().openRawResource(R.raw.sslcakeystore);
			try {
				trusted.load(in, STORE_PASSWORD);
			} finally {
				in.close();
			}
			return new SSLSocketFactory(trusted);
		} catch (Exception e) {
			// Any failure here turns into an unchecked exception, so the client cannot be used at
			// all rather than running with a different trust setup.
			throw new IllegalStateException("Cannot load the trust store", e);
		}
	}
}
