package com.taltalio.worker;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The HTTPS socket factory of Controller.sslClient: its sockets come from the given SSLContext.
 * It builds on the constructor and the socket methods that both Android's own and Apache's
 * SSLSocketFactory have.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

	private final javax.net.ssl.SSLSocketFactory factory;

	public MySSLSocketFactory(SSLContext context) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super((KeyStore) null);
		factory = context.getSocketFactory();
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
