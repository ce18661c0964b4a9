// Stand-in for the PayPal Magnes SDK pieces missing from the in-tree copy: the TLS socket factory
// of Magnes' HTTPS calls, over the platform's default TLS context.
package lib.android.paypal.com.magnessdk.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

public final class SslSocketFactoryProvider extends SSLSocketFactory {
    private static SslSocketFactoryProvider instance;
    private final SSLSocketFactory delegate;

    private SslSocketFactoryProvider() throws SSLException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            delegate = context.getSocketFactory();
        } catch (Exception e) {
            throw new SSLException(e.getMessage(), e);
        }
    }

    public static SslSocketFactoryProvider create() throws SSLException {
        return new SslSocketFactoryProvider();
    }

    /** The shared factory, made on first use. */
    public static synchronized SslSocketFactoryProvider get() throws SSLException {
        if (instance == null) {
            instance = create();
        }
        return instance;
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
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
