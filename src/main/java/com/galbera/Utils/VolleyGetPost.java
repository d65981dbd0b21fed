package com.galbera.Utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galbera.Galbera;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the backend. isGet true sends a GET (data already in the url), false a POST whose
 * form body is what setParams returns. setParams and setHeaders are each handed a fresh mutable map
 * and run on the caller's thread when execute() is called. The body or the error arrives on the main
 * thread; with no network, onNetError() is called instead and nothing is sent.
 */
public abstract class VolleyGetPost {
    private final Activity activity;
    private final Context context;
    private final String url;
    private final boolean isGet;

    public VolleyGetPost(Activity activity, Context context, String url, boolean isGet) {
        this.activity = activity;
        this.context = context;
        this.url = url;
        this.isGet = isGet;
    }

    public abstract void onVolleyResponse(String response);

    public abstract void onVolleyError(VolleyError error);

    public abstract void onNetError();

    public abstract Map<String, String> setParams(Map<String, String> params);

    public abstract Map<String, String> setHeaders(Map<String, String> headers);

    public void execute() {
        Context ctx = context != null ? context : activity;
        if (!Util.isConnectingToInternet(ctx)) {
            onNetError();
            return;
        }
        final Map<String, String> params = setParams(new HashMap<String, String>());
        final Map<String, String> headers = setHeaders(new HashMap<String, String>());
        StringRequest request = new StringRequest(isGet ? Request.Method.GET : Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onVolleyResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onVolleyError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            // The backend answers JSON, which is UTF-8 when no charset is named.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
                String body = new String(response.data, Charset.forName(charset));
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // No automatic retry: a POST must not reach the server twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Galbera.Companion.getInstance().addToRequestQueue(request);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
