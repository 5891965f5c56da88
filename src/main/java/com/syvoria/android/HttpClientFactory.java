/*
 * Lazily builds one Apache HttpClient over a thread-safe pooled connection manager, with connect
 * and read timeouts taken from integer resources given in seconds. The getter is synchronized, so
 * only the first call builds and every later call gets the same instance.
 */
package com.syvoria.android;

import android.content.res.Resources;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HttpClient shared by all threads. Being a single DefaultHttpClient, it keeps the
 * server's session cookie for every later request.
 */
public final class HttpClientFactory {

    /**
     * Limit for the whole pool and also for each host, so a single server may use all 32
     * connections.
     */
    private static final int MAX_CONNECTIONS = 32;

    /**
     * Null until the first getThreadSafeClient call; guarded by the class lock.
     */
    private static HttpClient sClient;

    private HttpClientFactory() {
    }

    public static synchronized HttpClient getThreadSafeClient() {
        if (sClient == null) {
            // Requires the application instance to exist, since the resources come from it and not
            // from a caller's Context.
            Resources resources = MetlifeApplication.getInstance().getResources();
            HttpParams params = new BasicHttpParams();
            // The resources hold seconds, converted to the milliseconds HttpConnectionParams
            // expects: 30 becomes 30000.
            HttpConnectionParams.setConnectionTimeout(params, resources.getInteger(R.integer.co_timeout_seconds) * 1000);
            HttpConnectionParams.setSoTimeout(params, resources.getInteger(R.integer.so_timeout_seconds) * 1000);
            // Responses the callers leave unconsumed hold their connection: a wide pool keeps
            // them from blocking later requests.
            ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
            // Raises the per-host default to the same limit instead of the library's default.
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS));

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // Only http on port 80 and https on port 443 are registered, so URLs with any other
            // scheme cannot connect.
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // The same params go to the connection manager, which reads the pool limits, and to
            // the client, which reads the timeouts.
            sClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return sClient;
    }
}
