/*
 * Gives HttpClient TLS sockets from the platform's default SSLSocketFactory. connectSocket
 * connects a plain socket, binding it first when a local address is given. createLayeredSocket
 * then wraps that socket in TLS for the target host name.
 */
package com.telnetro.ecal.util.icons;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * The https sockets of HttpClient 4.5, made by the platform's default SSLSocketFactory with the
 * host name checked in the handshake. HttpClient's own SSL factories clash with the legacy
 * org.apache.http classes that Android carries.
 */
public final class TlsSocketFactory implements LayeredConnectionSocketFactory {

    @Override
    public Socket createSocket(HttpContext context) {
        return new Socket();
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                InetSocketAddress localAddress, HttpContext context) throws IOException {
        Socket plain = socket != null ? socket : createSocket(context);
        if (localAddress != null) {
            plain.bind(localAddress);
        }
        plain.connect(remoteAddress, connectTimeout);
        return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
        // Passing true makes closing the TLS socket also close the plain socket beneath it.
        SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
        SSLParameters parameters = ssl.getSSLParameters();
        // HTTPS endpoint identification makes the handshake fail when the certificate does not
        // match target.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(parameters);
        // Starting the handshake here makes certificate and host errors surface during connecting,
        // not on the first read or write.
        ssl.startHandshake();
        return ssl;
    }
}
