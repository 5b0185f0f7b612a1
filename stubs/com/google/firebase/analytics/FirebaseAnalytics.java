// Stand-in for Firebase Analytics (not served): keeps the logged events and the current screen per
// activity in memory instead of sending them.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * In this stub, each logged event and screen name only piles up in memory and nothing is ever
 * sent, unlike Firebase Analytics.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<Bundle> params = Collections.synchronizedList(new ArrayList<Bundle>());
    private final Map<Activity, String> screens = Collections.synchronizedMap(new WeakHashMap<Activity, String>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle bundle) {
        events.add(name);
        params.add(bundle);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        screens.put(activity, screenName != null ? screenName : (screenClassOverride != null
                ? screenClassOverride : activity.getClass().getSimpleName()));
    }
}
