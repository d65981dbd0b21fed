// Stand-in for the Firebase Instance ID client (firebase-iid): it is served, but without Google's servers
// it hands out no token, and the app dereferences the token with !!. This one makes a token once per
// install, keeps it in SharedPreferences, and answers it synchronously and by task.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The install's token, "<instance id>:<random part>"; the same on every call. */
    public synchronized String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = randomText(8) + ":" + randomText(105);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /** The id and token, by a task completed on the main looper. */
    public Task<InstanceIdResult> getInstanceId() {
        String token = getToken();
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return token.substring(0, token.indexOf(':'));
            }

            @Override
            public String getToken() {
                return token;
            }
        }));
        return source.getTask();
    }

    private static String randomText(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
