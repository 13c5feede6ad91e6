// Stand-in for Volley's Request (Volley is replaced, see VolleyError): method, URL, headers and
// body of one request; subclasses turn the fetched bytes into their answer.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    /**
     * Only GET and POST exist here. Volley's Method also has PUT, DELETE, HEAD and others.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    // The bytes sent with a POST, null for none.
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    // Runs on the queue's worker thread: turns the fetched bytes into the answer, throws when it can't.
    protected abstract T parseNetworkResponse(byte[] data) throws Exception;

    // Run on the main thread.
    protected abstract void deliverResponse(T response);

    // Run on the main thread.
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
