/*
 * Builds a JNDI environment from the Application settings and opens an InitialLdapContext with it.
 * For a secure connection it first builds an SSLContext and stores its socket factory in a static
 * field. JNDI then creates the nested SecureSocketFactory by class name, and that factory
 * delegates to the stored one. The static field must therefore be set before the context is
 * constructed, and it is shared by every instance and thread.
 */
package com.fenmetia.tm.server.ldap;

import com.fenmetia.tm.app.Application;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Opens a context on the directory server of the settings (LdapAddress, LdapPort, LdapBindDN,
 * LdapPassword), bound with a simple bind. With LdapSecureConnMode other than 0 the connection
 * is LDAPS: the server certificate is checked against the key store LdapSecureKeyStoreFilePath
 * (type 0 JKS, otherwise PKCS12), or not checked at all when LdapSecureNotCheckSSLCert is "1".
 * The caller closes the context.
 */
@Service
public class LdapContextFactory {

    /**
     * Defaults used only when the LdapPort setting is 0 or below: 389 for a plain connection, 636
     * for LDAPS.
     */
    private static final int LDAP_PORT = 389;
    private static final int LDAPS_PORT = 636;

    /** The socket factory of the secure connection; JNDI reaches it through SecureSocketFactory. */
    private static volatile SSLSocketFactory sslSocketFactory;

    @Autowired
    private Application app;

    /**
     * Binds with the settings' DN and password; the empty base DN makes names relative to the
     * server root.
     */
    public LdapContext create() throws NamingException {
        return create(app.getLdapBindDN(), app.getLdapPassword(), "");
    }

    /** A context bound with the settings' DN, whose names are relative to rootBaseDN ("" for the server root). */
    public LdapContext create(String rootBaseDN) throws NamingException {
        return create(app.getLdapBindDN(), app.getLdapPassword(), rootBaseDN);
    }

    /** A context bound as bindDN with password, whose names are relative to rootBaseDN. */
    public LdapContext create(String bindDN, String password, String rootBaseDN) throws NamingException {
        boolean secure = app.getLdapSecureConnMode() != 0;
        String address = app.getLdapAddress().replaceFirst("^ldaps?://", "").replaceFirst("/+$", "");
        // Example: port 0 in secure mode gives 636, while a configured port such as 1636 is kept
        // in either mode.
        int port = app.getLdapPort() > 0 ? app.getLdapPort() : (secure ? LDAPS_PORT : LDAP_PORT);

        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, (secure ? "ldaps://" : "ldap://") + address + ":" + port + "/" + rootBaseDN);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, bindDN);
        env.put(Context.SECURITY_CREDENTIALS, password);
        // Referrals returned by the server are followed by JNDI instead of being raised as
        // ReferralException.
        env.put(Context.REFERRAL, "follow");
        if (secure) {
            try {
                // A fresh SSL context is built on every secure create and stored before the
                // context opens, because JNDI reaches it only through the static field.
                sslSocketFactory = createSslContext().getSocketFactory();
            } catch (GeneralSecurityException | IOException e) {
                // Key store, file and TLS errors are wrapped so callers deal only with
                // NamingException; the original error is kept as the root cause.
                NamingException ne = new NamingException("Unable to set up the secure LDAP connection");
                ne.setRootCause(e);
                throw ne;
            }
            env.put(Context.SECURITY_PROTOCOL, "ssl");
            // JNDI loads this class by name and calls its static getDefault to obtain the socket
            // factory.
            env.put("java.naming.ldap.factory.socket", SecureSocketFactory.class.getName());
        }
        // Constructing the context performs the simple bind, so wrong credentials or an
        // unreachable server surface here as a NamingException.
        return new InitialLdapContext(env, null);
    }

    private SSLContext createSslContext() throws GeneralSecurityException, IOException {
        TrustManager[] trustManagers;
        if (app.isLdapSecureNotCheckSSLCert()) {
            trustManagers = new TrustManager[] { new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } };
        } else {
            KeyStore keyStore = KeyStore.getInstance(app.getLdapSecureKeyStoreType() == 0 ? "JKS" : "PKCS12");
            String password = app.getLdapSecureKeyStorePassword();
            try (InputStream in = new FileInputStream(app.getLdapSecureKeyStoreFilePath())) {
                // A null password loads the store without checking its integrity; the certificates
                // can still be read.
                keyStore.load(in, password == null ? null : password.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The store's certificates become the trust anchors used to validate the server's
            // certificate chain.
            tmf.init(keyStore);
            trustManagers = tmf.getTrustManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered; the null random source
        // selects the default SecureRandom.
        context.init(null, trustManagers, null);
        return context;
    }

    /**
     * The socket factory that JNDI creates by name for LDAPS (through getDefault); it hands the
     * work to the factory set up by the last create().
     */
    public static class SecureSocketFactory extends SSLSocketFactory {

        /**
         * Each call returns a new wrapper, but all wrappers share the one static factory.
         */
        public static SocketFactory getDefault() {
            return new SecureSocketFactory();
        }

        private SSLSocketFactory delegate() {
            // Before any secure create has run, the wrapper falls back to the JVM's default SSL
            // socket factory.
            return sslSocketFactory != null ? sslSocketFactory : (SSLSocketFactory) SSLSocketFactory.getDefault();
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate().getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate().getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            return delegate().createSocket();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket; autoClose decides whether closing the
            // TLS socket also closes s.
            return delegate().createSocket(s, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return delegate().createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return delegate().createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return delegate().createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return delegate().createSocket(address, port, localAddress, localPort);
        }
    }
}
