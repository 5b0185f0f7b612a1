// Stand-in for ThreeTenABP's AndroidThreeTen (its AAR needs the threetenbp jar without the time-zone database, while
// this build uses the threetenbp jar that carries org/threeten/bp/TZDB.dat itself): init loads the zone rules that jar
// provides, once, as AndroidThreeTen loads them from the app's assets.
package com.jakewharton.threetenabp;

import android.app.Application;
import android.content.Context;

import org.threeten.bp.zone.ZoneRulesProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AndroidThreeTen {
    private static final AtomicBoolean initialized = new AtomicBoolean();

    private AndroidThreeTen() {
    }

    public static void init(Application application) {
        init((Context) application);
    }

    public static void init(Context context) {
        if (initialized.getAndSet(true)) {
            return;
        }
        if (ZoneRulesProvider.getAvailableZoneIds().isEmpty()) {
            throw new IllegalStateException("No time-zone rules are available");
        }
    }
}
