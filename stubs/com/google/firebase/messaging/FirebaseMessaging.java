// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging needs a FirebaseApp made from a
// google-services config, which this build has not got): the registration token is made on the device and kept for
// the process, as the messaging service hands one out; deleteToken drops it, so the next getToken makes a new one.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final SecureRandom random = new SecureRandom();
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // "<installation id>:APA91b<registration>", the shape FCM tokens have
            token = randomText(8) + ":APA91b" + randomText(105);
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    private String randomText(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
