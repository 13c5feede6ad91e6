// Stand-in for Volley's Response (Volley is replaced, see VolleyError): the listener interfaces
// a request answers through, on the main thread.
package com.android.volley;

public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
