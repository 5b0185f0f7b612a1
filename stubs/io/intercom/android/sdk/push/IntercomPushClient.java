// Stand-in for the Intercom SDK's push client (not served; it talks to Intercom's servers): an Intercom push is one
// whose "receiver" is "intercom_sdk"; handling one posts its message as a notification; the device token is kept in
// the SDK's preferences, where the SDK keeps the token it registers.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Map;

public class IntercomPushClient {
    private static final String CHANNEL = "intercom_chat_replies_channel";

    public boolean isIntercomPush(Map<String, String> data) {
        return data != null && "intercom_sdk".equals(data.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> data) {
        if (!isIntercomPush(data)) {
            return;
        }
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat replies", NotificationManager.IMPORTANCE_HIGH));
        }
        String conversation = data.get("conversation_id");
        String title = data.get("author_name") != null ? data.get("author_name") : data.get("app_name");
        manager.notify("intercom", conversation == null ? 0 : conversation.hashCode(),
                new NotificationCompat.Builder(application, CHANNEL)
                        .setSmallIcon(application.getApplicationInfo().icon)
                        .setContentTitle(title)
                        .setContentText(data.get("message"))
                        .setAutoCancel(true)
                        .build());
    }

    public void sendTokenToIntercom(Application application, String token) {
        application.getSharedPreferences("INTERCOM_SDK_PREFS", Context.MODE_PRIVATE).edit()
                .putString("device_token", token).apply();
    }
}
