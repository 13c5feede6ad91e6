// Stand-in for Volley's AuthFailureError (Volley is replaced, see VolleyError): what
// Request.getHeaders() and getBody() may throw.
package com.android.volley;

public class AuthFailureError extends VolleyError {

    /**
     * Only the message constructor exists here. Volley also has no-argument, Intent and
     * NetworkResponse ones.
     */
    public AuthFailureError(String message) {
        super(message);
    }
}
