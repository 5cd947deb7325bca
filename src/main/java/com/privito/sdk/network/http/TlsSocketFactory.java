/*
 * Wraps the platform's SSLCertificateSocketFactory, built with a handshake timeout in milliseconds
 * and an optional session cache. Each createSocket variant delegates, then passes the socket
 * through enableTls. That step enables every supported protocol whose name starts with "TLS".
 * Cipher suites come from the wrapped factory unchanged.
 */
package com.privito.sdk.network.http;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's SSL socket factory, with every TLS version that a socket supports turned on.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    @NonNull
    private final SSLSocketFactory delegate;

    private TlsSocketFactory(@NonNull SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @NonNull
    public static TlsSocketFactory create(int timeout, @Nullable SSLSessionCache sessionCache) {
        return new TlsSocketFactory(SSLCertificateSocketFactory.getDefault(timeout, sessionCache));
    }

    /**
     * With supported protocols SSLv3, TLSv1, TLSv1.1 and TLSv1.2, the enabled set becomes TLSv1,
     * TLSv1.1 and TLSv1.2; a socket that is not an SSLSocket is returned untouched.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol.startsWith("TLS")) {
                    protocols.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
