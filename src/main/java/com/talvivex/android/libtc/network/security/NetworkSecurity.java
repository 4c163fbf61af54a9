/*
 * Builds TLS settings once, in the constructor: the platform's default trust managers and a TLS
 * SSLContext initialised with them. It then hands out the context, the managers, a socket factory
 * from that context and the default hostname verifier.
 */
package com.talvivex.android.libtc.network.security;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS settings for https and wss connections: the platform's trusted certificates and hostname
 * check.
 */
public class NetworkSecurity {

    private final TrustManager[] trustManagers;
    private final SSLContext sslContext;

    public NetworkSecurity() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            trustManagers = factory.getTrustManagers();
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // takes the default source.
            sslContext.init(null, trustManagers, null);
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a failed init surfaces as an unchecked exception, so
            // construction needs no checked handling.
            throw new IllegalStateException(e);
        }
    }

    public SSLContext sslContext() {
        return sslContext;
    }

    public TrustManager[] trustManagers() {
        return trustManagers;
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslContext.getSocketFactory();
    }

    public HostnameVerifier hostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
