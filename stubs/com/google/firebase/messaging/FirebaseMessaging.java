// Stand-in for Firebase Cloud Messaging: keeps the topics this device subscribes to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Recorded at once, unlike Firebase, which subscribes asynchronously and returns a Task.
        topics.add(topic);
    }

    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
