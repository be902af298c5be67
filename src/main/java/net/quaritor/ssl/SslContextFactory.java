package net.quaritor.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * <code>SslContextFactory</code> interface responsible for creating
 * <code>SSLContext</code> instances.
 *
 */

public interface SslContextFactory {

    /**
     * Initializes and returns the {@link SSLContext javax.net.ssl.SSLContext} instance,
     * if the second argument of this method is <code>true</code>
     * a context with custom certificate verification is created,
     * otherwise a system default one
     *
     * @param hostName String expected server host name
     * @param useCustomVerification boolean flag to control the logic
     * @return {@link SSLContext javax.net.ssl.SSLContext}
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    SSLContext getContext(String hostName, boolean useCustomVerification) throws NoSuchAlgorithmException, KeyManagementException;
}
