/*
 * Builds a TLS SSLContext with a single trust manager whose check methods are empty, and sends
 * both createSocket overloads to that context's socket factory. Sockets therefore never come from
 * the parent's keystore-based setup.
 */
package app.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The "https" scheme's socket factory: it accepts the server's certificate chain without
 * checking it and any host name, as HttpTask's log says.
 */
public class TlsSocketFactory extends SSLSocketFactory {

	private final javax.net.ssl.SSLSocketFactory factory;

	public TlsSocketFactory() throws Exception {
		// The null keystore only satisfies the parent constructor; the sockets come from the field
		// set below.
		super((KeyStore) null);
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// With null key managers no client certificate is offered, and a null random source lets
		// SSLContext use its default.
		sslContext.init(null, new TrustManager[] { trustAll }, null);
		factory = sslContext.getSocketFactory();
		setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(socket, host, port, autoClose);
	}
}
