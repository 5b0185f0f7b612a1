// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (see FirebaseMessaging): the service the
// messaging library starts with a com.google.firebase.MESSAGING_EVENT intent for each received message (the payload
// in the intent's extras, as RemoteMessage reads it) and with a com.google.firebase.messaging.NEW_TOKEN intent
// (extra "token") when the token changes. The intent is handled on the calling thread, then the service stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                String type = intent.getStringExtra("message_type");
                // only downstream data/notification messages ("gcm") reach onMessageReceived
                if (type == null || "gcm".equals(type)) {
                    Bundle extras = intent.getExtras();
                    onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
                }
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
