package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TLS sockets for one host that may be reached by IP: the handshake names the host (SNI) and the
 * certificate is checked against the host, not the IP dialled. Certificates are trusted by the
 * given key store, or by the system's when it holds none.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {
    private final SSLContext sslContext;
    private final String host;

    public KeyStoreSocketFactory(KeyStore keyStore, String host) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        this.host = host;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore != null && keyStore.size() > 0 ? keyStore : null);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, factory.getTrustManagers(), null);
    }

    private SSLSocket named(Socket socket) {
        SSLSocket sslSocket = (SSLSocket) socket;
        if (!HostResolver.isIpLiteral(host)) {
            SSLParameters parameters = sslSocket.getSSLParameters();
            parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
            sslSocket.setSSLParameters(parameters);
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return named(sslContext.getSocketFactory().createSocket());
    }

    @Override
    public Socket connectSocket(Socket sock, String target, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
        if (localAddress != null || localPort > 0) {
            sslSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        sslSocket.connect(new InetSocketAddress(target, port), HttpConnectionParams.getConnectionTimeout(params));
        sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        sslSocket.startHandshake();
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String target, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = named(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
        sslSocket.startHandshake();
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
