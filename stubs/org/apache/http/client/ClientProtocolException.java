/*
 * Stand-in for Apache HttpClient's ClientProtocolException, which Android dropped from its SDK
 * (API 23) and which android-all lacks: an HTTP exchange that broke the protocol.
 */
package org.apache.http.client;

import java.io.IOException;

public class ClientProtocolException extends IOException {
    public ClientProtocolException(String message) {
        super(message);
    }
}
