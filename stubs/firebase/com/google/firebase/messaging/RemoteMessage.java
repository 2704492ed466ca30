/*
 * Stand-in for com.google.firebase:firebase-messaging's RemoteMessage (it comes out with
 * FirebaseMessagingService, see there): an FCM message and its data, built with
 * new RemoteMessage.Builder(to).addData(key, value).build() as with the real library.
 * Only the members the app calls (getData, getMessageId, getSentTime) and the Builder that builds one.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final String messageId;
    private final long sentTime = System.currentTimeMillis();

    private RemoteMessage(Map<String, String> data, String messageId) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private String messageId;

        /** @param to the address the message is sent to (e.g. "sender@fcm.googleapis.com"); not kept here */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data, messageId);
        }
    }
}
