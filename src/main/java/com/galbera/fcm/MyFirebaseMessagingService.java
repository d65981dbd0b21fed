package com.galbera.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galbera.Home_Activity;
import com.galbera.Utils.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Shows a notification for each incoming push, except a chat message of the room that is open now
 * (CHAT_ROOM, set by Chat_Fragment and cleared by Home_Activity). Tapping it opens Home_Activity
 * with the push's message, type and reference id, from which Home routes to the chat, review list,
 * event or admin messages. Data keys: title, body, type, reference_id (a notification payload's
 * title and body are used when the data has none).
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static String CHAT_ROOM = "";

    private static final String CHANNEL_ID = "galbera_messages";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");
        String type = data.get("type");
        String refId = data.get("reference_id");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            if (title == null) title = notification.getTitle();
            if (body == null) body = notification.getBody();
        }
        if (Constants.N_TYPE_CHAT.equals(type) && refId != null && refId.equals(CHAT_ROOM)) {
            return;
        }
        showNotification(title == null ? "" : title, body == null ? "" : body,
                type == null ? "" : type, refId == null ? "" : refId);
    }

    private void showNotification(String title, String body, String type, String refId) {
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        Intent intent = new Intent(this, Home_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constants.INTENT_MSG_DETAIL, body);
        intent.putExtra(Constants.INTENT_TYPE, type);
        intent.putExtra(Constants.INTENT_REF_ID, refId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_HIGH));
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }
}
