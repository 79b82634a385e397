// Stand-in for Google Cloud Messaging: registering sender ids hands back a registration id made
// for them (kept in registrations), and a broadcast's type is its "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final Map<String, String> registrations = new ConcurrentHashMap<>();
    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    /**
     * Makes no server call: the same sender ids in the same order always get the same id back from
     * registrations.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        for (String id : senderIds) {
            if (id == null || id.isEmpty()) {
                throw new IOException("no sender id");
            }
        }
        return registrations.computeIfAbsent(String.join(",", senderIds), k -> UUID.randomUUID().toString());
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
