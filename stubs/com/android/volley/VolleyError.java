// Stand-in for Volley's VolleyError (the Volley variant the app was written against is not served,
// so Volley is replaced): the error a request hands to its Response.ErrorListener.
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
