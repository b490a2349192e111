/*
 * Turns incoming push data messages into system notifications and handles token refresh. A message
 * is shown only when its "alert" field is "true". Messages that carry both a uuid and a thread are
 * added to a shared static map, and every stored message becomes one line of an inbox-style
 * notification; other messages show their body as big text. A static counter supplies both the
 * notification id and the PendingIntent request code, and it moves forward after each post. On a
 * new token, the service subscribes to topics, stores the token, and passes the new and old tokens
 * to the registration sender.
 */
package com.rallavik.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rallavik.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Static, so it is shared by every call in the process. It stays within 0..999999 because it
     * wraps to 0 after that value is used.
     */
    private static int notId = 0;

    /**
     * Outer key is the thread, inner key is the uuid, and the value is the whole data map.
     * LinkedHashMap keeps threads and messages in arrival order. A repeated uuid replaces its data
     * but keeps its first position.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Map>> unreadMessages = new LinkedHashMap();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("CONSOLE", "RemoteMessage Received/////////////////////////////////////////////////////////////");
        Map data = remoteMessage.getData();

        String alert = (String) data.get("alert");

        // Comparing against the literal also covers a missing "alert": the value is null and the
        // message is silently dropped.
        if ("true".equals(alert)) {
            showNotification(data);
        }
    }

    private void showNotification(Map data) {
        String title = (String) data.get("title");
        String body = (String) data.get("body");
        String uuid = (String) data.get("uuid");
        String thread = (String) data.get("thread");

        String contentTitle = title;
        boolean multiline = false;

        // Thread messages are collected and shown together in an inbox-style notification
        if (uuid != null && thread != null) {
            // The message is stored before the title check below, so a thread message without a
            // title still appears in the next inbox notification.
            if (unreadMessages.get(thread) == null) {
                unreadMessages.put(thread, new LinkedHashMap());
            }
            unreadMessages.get(thread).put(uuid, data);
            contentTitle = "Messages";
            multiline = true;
        }

        String channelId = "my_channel_01";

        // The channel is created before the title check, so it exists even when this call posts
        // nothing.
        createNotificationChannel(channelId);

        // A null title posts nothing, but the notification id is not advanced.
        if (title == null) {
            return;
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id as request code gives each notification its own one-shot
        // PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(this, notId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat
                .Builder(this)
                .setContentTitle(contentTitle)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(intent);


        if (multiline) {

            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
            // Lines come from every thread, not only the current one. For example, thread A with
            // two messages and thread B with one gives three lines, with A's lines first.
            for(String t: unreadMessages.keySet()) {
                for(Map msg : unreadMessages.get(t).values()) {
                    String body1 = (String) msg.get("body");
                    String from = (String) msg.get("senderName");
                    // Sender and body are joined with ":" and no space, so "X" and "hi" give
                    // "X:hi". A missing body yields "X:null".
                    if (from != null) {
                        inbox.addLine(from + ":" + body1);
                    } else {
                        inbox.addLine(body1);
                    }
                }
            }

            notificationBuilder.setStyle(inbox);


        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setContentText(body);
        }

        // This follows the same API-level guard as channel creation, since channels exist only
        // from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(channelId);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(notId, notificationBuilder.build());

        // The increment comes after notify, so the posted id matches the request code used for the
        // PendingIntent. After 999999 is posted, the counter reaches 1000000 and resets to 0.
        notId++;
        if (notId > 999999) {
            notId = 0;
        }

    }

    /**
     * Registers a low-importance channel with lights and vibration. In the pattern, elements
     * alternate off and on durations in milliseconds. Any exception is swallowed so that a channel
     * failure does not stop the caller from posting.
     */
    public void createNotificationChannel(String channelId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);

                String name = "Main Channel";
                String description = "Main Channel";

                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(description);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Subscribes to topics, saves the new token under the key shared with
     * MyInstanceIDListenerService and registers it with the backend, with the previous token.
     */
    @Override
    public void onNewToken(String token) {
        // The previous token is read before it is overwritten, so it can be sent as the old token.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String token_stored = prefs.getString(MyInstanceIDListenerService.REGISTRATION_TOKEN_KEY, null);

        subscribeToTopics();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(MyInstanceIDListenerService.REGISTRATION_TOKEN_KEY, token);
        // commit writes synchronously, so the new token is saved before the server call. If that
        // call fails, the new token stays stored.
        edit.commit();
        MyInstanceIDListenerService.sendRegistrationToServer(token, token_stored);
    }

    private static final String[] TOPICS = {"new-build"};

    private void subscribeToTopics() {
        try {
            for (String t : TOPICS) {
                // The per-topic catch logs the error and moves on to the next topic.
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(t);

                } catch (Exception e) {
                    Log.e("CONSOLE", e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            Log.e("CONSOLE", e.getMessage(), e);
        }

    }
}
