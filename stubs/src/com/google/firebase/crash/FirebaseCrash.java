// Stand-in for Firebase Crash Reporting (firebase-crash): that library is retired, not served here, and
// reported to Google's servers. Its logcat call writes to the Android log only.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private FirebaseCrash() {
    }

    public static void logcat(int level, String tag, String message) {
        Log.println(level, tag, message);
    }
}
