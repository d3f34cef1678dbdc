/*
 * Stand-in for the client of Google Cloud Messaging, Google's push service, which no registry here
 * serves and which is not rebuilt: only the members that the app calls, working on this device alone.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** The message's "message_type" extra; a plain message carries none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /** A new registration id for this package and these senders. */
    public String register(String... senderIds) throws IOException {
        // Built locally and never throws, unlike the real client, which asks Google's servers and
        // throws IOException when that fails.
        return TextUtils.join(",", senderIds) + ":" + context.getPackageName() + ":" + UUID.randomUUID();
    }
}
