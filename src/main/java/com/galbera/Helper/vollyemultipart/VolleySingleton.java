/*
 * getInstance creates the single object lazily under the class lock and ignores its context
 * argument. addToRequestQueue forwards each request to Galbera's companion instance, so the queue
 * itself lives with the application object.
 */
package com.galbera.Helper.vollyemultipart;

import android.content.Context;

import com.android.volley.Request;
import com.galbera.Galbera;

/**
 * Hands requests on to the application's one request queue (Galbera).
 */
public class VolleySingleton {
    private static VolleySingleton instance;

    private VolleySingleton() {
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        Galbera.Companion.getInstance().addToRequestQueue(req);
    }
}
