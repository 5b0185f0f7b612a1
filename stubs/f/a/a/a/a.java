// Stand-in for the error-reporting SDK that TproApplication starts for the production and "rocks" servers. The build
// kept its start call only under the shrunk name f.a.a.a.a.f(Application) and the SDK is not identified, so there is
// nothing to report to: start is noted once per process in the device log.
package f.a.a.a;

import android.app.Application;
import android.util.Log;

public final class a {
    private static boolean started;

    private a() {
    }

    public static synchronized void f(Application application) {
        if (!started) {
            started = true;
            Log.i("ErrorReporting", "Error reporting started for " + application.getPackageName());
        }
    }
}
