/*
 * Opens the socket for a URL for the inherited HttpMachine. The "http" scheme gets a plain TCP
 * socket, and every other scheme gets a TLS socket from the default SSL factory. When useProxy()
 * is true, the socket goes to the proxy host and port instead of the URL's host.
 */
package com.quavatec.net.https;

import com.quavatec.net.http.HttpMachine;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class JDKHttpsMachine extends HttpMachine
{
    public void openSocket(URL url) throws IOException {
        if(url.getProtocol().equals("http")) { // plain default
            if(useProxy()) {
                setSocket(new Socket(getProxyHost(), getProxyPort()));
            } else {
                int port = (url.getPort()==-1) ? 80 : url.getPort();
                setSocket(new Socket(url.getHost(), port, true));
            }
        } else {
            SocketFactory factory = SSLSocketFactory.getDefault();
            if(useProxy()) {
                setSocket(createTlsSocket(factory, getProxyHost(), getProxyPort()));
            } else {
                int port = (url.getPort()==-1) ? 443 : url.getPort();
                setSocket(createTlsSocket(factory, url.getHost(), port));
            }
        }
    }

    private static Socket createTlsSocket(SocketFactory factory, String host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
        SSLParameters params = socket.getSSLParameters();
        // Makes the TLS handshake check the certificate name against host, as HTTPS does; a
        // default SSLSocket skips this check.
        params.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(params);
        return socket;
    }
}
