/*
 * Collects the fields of one chat push through chained setters; send() then turns them into a
 * data-only FCM JSON message and posts it on OkHttp's background thread. Call initialize(), set
 * fields in any order, then call send(). Each builder holds its own fields, while the HTTP client
 * is shared. A field that is never set is left out of the JSON, because org.json removes a key
 * that is put with a null value. The outcome is only logged; nothing is returned or retried.
 */
package com.galbera.fcm;

import com.galbera.Galbera;
import com.galbera.R;
import com.galbera.Utils.Constants;
import com.galbera.Utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a chat push to one device through FCM's HTTP send endpoint (legacy API, server key from
 * R.string.fcm_server_key). The push is data only; MyFirebaseMessagingService reads its keys:
 * title, body, type ("chat"), reference_id (the room key), username, uid, op_id, fcm_token.
 */
public class FcmNotificationBuilder {
    private static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * A single client serves every builder, so all sends share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private String mTitle;
    private String mMessage;
    private String mUsername;
    private String mUid;
    private String mGroup;
    private String mOpId;
    private String mFirebaseToken;
    private String mReceiverFirebaseToken;

    /**
     * Instances come only from initialize().
     */
    private FcmNotificationBuilder() {
    }

    public static FcmNotificationBuilder initialize() {
        return new FcmNotificationBuilder();
    }

    public FcmNotificationBuilder title(String title) {
        mTitle = title;
        return this;
    }

    public FcmNotificationBuilder message(String message) {
        mMessage = message;
        return this;
    }

    public FcmNotificationBuilder username(String username) {
        mUsername = username;
        return this;
    }

    public FcmNotificationBuilder uid(String uid) {
        mUid = uid;
        return this;
    }

    /** The chat room key; it travels as the reference id. */
    public FcmNotificationBuilder Group(String group) {
        mGroup = group;
        return this;
    }

    public FcmNotificationBuilder op_id(String opId) {
        mOpId = opId;
        return this;
    }

    public FcmNotificationBuilder firebaseToken(String firebaseToken) {
        mFirebaseToken = firebaseToken;
        return this;
    }

    public FcmNotificationBuilder receiverFirebaseToken(String receiverFirebaseToken) {
        mReceiverFirebaseToken = receiverFirebaseToken;
        return this;
    }

    /**
     * A JSONException while building the payload is logged, and nothing is sent.
     */
    public void send() {
        String payload;
        try {
            JSONObject data = new JSONObject();
            data.put("title", mTitle);
            data.put("body", mMessage);
            data.put("type", Constants.N_TYPE_CHAT);
            data.put("reference_id", mGroup);
            data.put("username", mUsername);
            data.put("uid", mUid);
            data.put("op_id", mOpId);
            data.put("fcm_token", mFirebaseToken);
            JSONObject root = new JSONObject();
            // "to" addresses the receiver's token. The token set through firebaseToken() travels
            // inside data as fcm_token.
            root.put("to", mReceiverFirebaseToken);
            root.put("data", data);
            payload = root.toString();
        } catch (JSONException e) {
            Util.e("FcmNotificationBuilder", e.toString());
            return;
        }
        // The server key is read from resources on every send rather than kept in a field.
        String serverKey = Galbera.Companion.getInstance().getString(R.string.fcm_server_key);
        Request request = new Request.Builder()
                .url(FCM_URL)
                .addHeader("Authorization", "key=" + serverKey)
                .post(RequestBody.create(payload, JSON))
                .build();
        // Returns at once; the callback runs later, off the main thread.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util.e("FcmNotificationBuilder", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Every HTTP status, error codes included, lands here and is only logged. The
                // response is closed to free its connection.
                Util.e("FcmNotificationBuilder", "sent: " + response.code());
                response.close();
            }
        });
    }
}
