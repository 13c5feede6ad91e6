// Stand-in for Volley's JsonObjectRequest (Volley is replaced, see com.android.volley.VolleyError):
// sends an optional JSON body, answers the JSON object it gets back.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Sends an optional JSON body and parses the reply as a UTF-8 JSONObject, while Volley itself
 * takes the reply's charset from its response headers.
 */
public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject mJsonRequest;
    private final Response.Listener<JSONObject> mListener;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mJsonRequest = jsonRequest;
        mListener = listener;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mJsonRequest == null ? null : mJsonRequest.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected JSONObject parseNetworkResponse(byte[] data) throws Exception {
        return new JSONObject(new String(data, "UTF-8"));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
