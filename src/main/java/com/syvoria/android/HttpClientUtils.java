package com.syvoria.android;

import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

import java.io.IOException;

/**
 * Helpers for one-off requests on the shared client.
 */
public final class HttpClientUtils {

    private HttpClientUtils() {
    }

    public static HttpClient get() {
        return HttpClientFactory.getThreadSafeClient();
    }

    /**
     * Gives the response's connection back to the pool; any argument may be null. The client is
     * shared, so its connection manager is left running.
     */
    public static void release(HttpResponse response, HttpRequestBase request, HttpClient client) {
        if (response != null && response.getEntity() != null) {
            try {
                response.getEntity().consumeContent();
            } catch (IOException e) {
                AutoTagLogger.e("Could not consume the response", e);
            }
        }
        if (request != null) {
            request.abort();
        }
    }
}
