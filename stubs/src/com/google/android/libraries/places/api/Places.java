/*
 * Stand-in for Google Places' Places (com.google.android.libraries.places:places). The versions served
 * here (6.x) no longer have AutocompleteSupportFragment, which the app uses, and Google's Places server
 * is not reachable from this machine. It keeps the key the app starts it with.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {}

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
