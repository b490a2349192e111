package com.rallavik.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.rallavik.AndroidStorage;
import com.rallavik.MainActivity;
import com.rallavik.NativePort;
import com.rallavik.TestAccess;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import backend.RegisterDeviceServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MyFcmListenerService service;

    @Before
    public void setUp() {
        TestAccess.start();
        MyFcmListenerService.unreadMessages.clear();
        service = Robolectric.setupService(MyFcmListenerService.class);
    }

    private static RemoteMessage message(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    private static List<Notification> posted() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    private static List<String> inboxLines() {
        List<Notification> all = posted();
        Notification last = all.get(all.size() - 1);
        assertEquals("Messages", last.extras.getString(Notification.EXTRA_TITLE));
        CharSequence[] lines = last.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        return Arrays.stream(lines).map(CharSequence::toString).collect(Collectors.toList());
    }

    @Test
    public void alertPostsBigTextNotificationOnItsChannel() {
        service.onMessageReceived(message("alert", "true", "title", "Stock", "body", "Tea is low"));

        Notification n = posted().get(0);
        assertEquals("Stock", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tea is low", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("my_channel_01", n.getChannelId());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("my_channel_01"));
    }

    @Test
    public void eachNotificationOpensTheAppWhenTapped() throws Exception {
        service.onMessageReceived(message("alert", "true", "title", "Stock", "body", "Tea is low"));
        service.onMessageReceived(message("alert", "true", "title", "Stock", "body", "Milk is low"));

        for (Notification n : posted()) {
            n.contentIntent.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void otherAlertPostsNothing() {
        service.onMessageReceived(message("alert", "false", "title", "Stock", "body", "Tea is low"));
        service.onMessageReceived(message("title", "Stock", "body", "Tea is low"));

        assertTrue(posted().isEmpty());
    }

    @Test
    public void threadMessagesListEveryUnreadMessageUntilTheirThreadIsCleared() {
        service.onMessageReceived(message("alert", "true", "title", "Ann", "body", "hi",
                "uuid", "1", "thread", "t1", "senderName", "Ann"));
        service.onMessageReceived(message("alert", "true", "title", "Bob", "body", "yo",
                "uuid", "2", "thread", "t2", "senderName", "Bob"));
        assertEquals(Arrays.asList("Ann:hi", "Bob:yo"), inboxLines());

        TestAccess.<NativePort>module("NativePort").clearUnreadMessageThread("t1");
        service.onMessageReceived(message("alert", "true", "title", "Cy", "body", "ok",
                "uuid", "3", "thread", "t3", "senderName", "Cy"));
        assertEquals(Arrays.asList("Bob:yo", "Cy:ok"), inboxLines());

        TestAccess.<AndroidStorage>module("AndroidStorage").clearUnreadMessageThread("t2");
        service.onMessageReceived(message("alert", "true", "title", "Cy", "body", "again",
                "uuid", "4", "thread", "t3", "senderName", "Cy"));
        assertEquals(Arrays.asList("Cy:ok", "Cy:again"), inboxLines());
    }

    @Test
    public void newTokenIsSavedSubscribedAndRegisteredWithTheOldOne() throws Exception {
        RegisterDeviceServer server = new RegisterDeviceServer(0);
        System.setProperty("rallavik.remoteHost", server.getAddress());
        try {
            service.onNewToken("token-1");
            service.onNewToken("token-2");
        } finally {
            System.clearProperty("rallavik.remoteHost");
            server.stop();
        }

        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("new-build"));
        assertEquals(2, server.getRegistrations().size());
        JSONObject first = new JSONObject(server.getRegistrations().get(0));
        JSONObject second = new JSONObject(server.getRegistrations().get(1));
        assertEquals("token-1", first.getString("registrationToken"));
        assertEquals("ANDROID", first.getString("OS"));
        assertFalse(first.has("oldRegistrationToken"));
        assertEquals("token-2", second.getString("registrationToken"));
        assertEquals("token-1", second.getString("oldRegistrationToken"));
    }

    @Test
    public void registrationTokenReachesJavaScriptOnceSaved() {
        NativePort port = TestAccess.module("NativePort");
        TestAccess.Calls ok = new TestAccess.Calls();
        TestAccess.Calls failed = new TestAccess.Calls();

        port.getRegistrationToken(ok, failed);
        System.setProperty("rallavik.remoteHost", "http://127.0.0.1:1");
        service.onNewToken("token-1");
        System.clearProperty("rallavik.remoteHost");
        port.getRegistrationToken(ok, failed);

        assertEquals(1, failed.calls.size());
        assertEquals(1, ok.calls.size());
        assertArrayEquals(new Object[]{"token-1"}, ok.calls.get(0));
    }
}
