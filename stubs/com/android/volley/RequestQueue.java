// Stand-in for Volley's RequestQueue (Volley is replaced, see VolleyError): runs each request on
// a background thread and answers on the main thread. No real web service is contacted: hosts
// that have a stand-in are handed to it in this process (api.rss2json.com, fcm.googleapis.com),
// file:, content: and loopback URLs are fetched for real, every other host is unreachable.
package com.android.volley;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FcmSendStandIn;
import com.rss2json.Rss2JsonStandIn;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "volley-network");
            // Must not keep the process alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Volley's RequestQueue is built from a cache and a network and must be started. This one
     * takes a context and runs each added request at once.
     */
    public RequestQueue(Context context) {
        mContext = context;
    }

    /**
     * Unlike Volley, there is no cache, retry policy, cancel or de-duplication: every add runs its
     * request exactly once.
     */
    public <T> Request<T> add(final Request<T> request) {
        if ("fcm.googleapis.com".equals(hostOf(request.getUrl()))) {
            // The FCM stand-in delivers to this install's messaging service, which Android runs on
            // the main thread, so it is called there (still later than this call).
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    T response = null;
                    VolleyError error = null;
                    try {
                        JSONObject body = new JSONObject(new String(request.getBody(), "UTF-8"));
                        byte[] answer = FcmSendStandIn.send(mContext, body).toString().getBytes("UTF-8");
                        response = request.parseNetworkResponse(answer);
                    } catch (VolleyError e) {
                        error = e;
                    } catch (Exception e) {
                        error = new VolleyError(e);
                    }
                    deliver(request, response, error);
                }
            });
            return request;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T response = null;
                VolleyError error = null;
                try {
                    response = request.parseNetworkResponse(perform(request));
                } catch (VolleyError e) {
                    error = e;
                } catch (Exception e) {
                    error = new VolleyError(e);
                }
                final T finalResponse = response;
                final VolleyError finalError = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, finalResponse, finalError);
                    }
                });
            }
        });
        return request;
    }

    private <T> void deliver(Request<T> request, T response, VolleyError error) {
        if (error != null) {
            request.deliverError(error);
        } else {
            request.deliverResponse(response);
        }
    }

    // Worker thread: the raw answer to one request.
    private byte[] perform(Request<?> request) throws Exception {
        String url = request.getUrl();
        if ("api.rss2json.com".equals(hostOf(url))) {
            JSONObject answer = Rss2JsonStandIn.handle(url);
            // The service answers a feed it can't read with status "error" (an HTTP error).
            if ("error".equals(answer.optString("status"))) {
                throw new VolleyError(answer.optString("message"));
            }
            return answer.toString().getBytes("UTF-8");
        }
        return fetch(mContext, url, request.getMethod(), request.getHeaders(), request.getBody());
    }

    private static String hostOf(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? null : host.toLowerCase();
    }

    private static boolean isLoopback(String host) {
        return host != null && (host.equals("localhost") || host.equals("::1") || host.equals("[::1]")
                || host.matches("127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"));
    }

    // Fetches a URL for real where that is allowed: file: (relative paths against the working
    // folder), content: (needs a context) and http(s) on a loopback host. Anything else fails as
    // unreachable. Also used by the rss2json stand-in for the feeds.
    public static byte[] fetch(Context context, String url, int method, Map<String, String> headers, byte[] body)
            throws Exception {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        InputStream in;
        if ("file".equals(scheme)) {
            in = new URL(url).openStream();
        } else if ("content".equals(scheme) && context != null) {
            in = context.getContentResolver().openInputStream(Uri.parse(url));
            if (in == null) {
                throw new VolleyError("cannot open " + url);
            }
        } else if (("http".equals(scheme) || "https".equals(scheme)) && isLoopback(hostOf(url))) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(2500);
            connection.setReadTimeout(2500);
            connection.setRequestMethod(method == Request.Method.POST ? "POST" : "GET");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (method == Request.Method.POST && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // Throws for HTTP error codes.
            in = connection.getInputStream();
        } else {
            throw new VolleyError("unreachable: " + url);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
