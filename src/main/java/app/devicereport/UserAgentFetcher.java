package app.devicereport;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

/**
 * Helper class to obtain the user-agent string from the webview settings.
 *
 * <li>Uses WebSettings.getDefaultUserAgent() on API 17 and above.</li>
 * <li>Uses reflection on the WebSettings constructor below API 17.</li>
 * <li>Falls back to creating a WebView on the UI thread otherwise.</li>
 */
class UserAgentFetcher {
  private static final String logTag = "h.a.b.a.i0";

  private final Activity activity;

  /**
   * The activity supplies the context and the UI thread for the WebView fallback.
   */
  UserAgentFetcher(Activity activity) {
    this.activity = activity;
  }

  /**
   * Creates a throwaway WebView on the UI thread. onSuccess is always called, with a null agent if
   * creation failed.
   */
  private void fetchUserAgentOnUiThread(final DataCollectorTask.PropertyCallback callback) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String userAgent = null;
        try {
          WebView webview = new WebView(activity);
          userAgent = webview.getSettings().getUserAgentString();
          webview.clearHistory();
          webview.clearCache(true);
          webview.pauseTimers();
          webview.resumeTimers();
          webview.destroy();
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webview.freeMemory();
          }
        } catch (Exception ex) {
          Log.d(logTag, "Problem creating/destroying Webview. " + ex.toString());
        } finally {
          if (userAgent != null) {
            Log.d(logTag, "User-Agent obtained from Webview");
          }
          UserAgentInfo userAgentInfo = new UserAgentInfo();
          userAgentInfo.setWebViewUserAgent(userAgent);
          callback.onSuccess(userAgentInfo);
        }
      }
    });
  }

  void getUserAgent(DataCollectorTask.PropertyCallback callback) {
    // A partial result is reported first; onSuccess() follows with the user-agent.
    callback.onPartial(new UserAgentInfo());
    String userAgent = null;
    Constructor<WebSettings> constructor = null;
    if (android.os.Build.VERSION.SDK_INT >= 17) {
      // Needs API 17 and reads the agent without creating a WebView.
      userAgent = WebSettings.getDefaultUserAgent(activity);
      Log.d(logTag, "User-Agent obtained from normal WebSettings call.");
    } else {
      // Below API 17 the hidden WebSettings constructor is used via reflection.
      try {
        constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
        constructor.setAccessible(true);
        userAgent = constructor.newInstance(activity, null).getUserAgentString();
        Log.d(logTag, "User-Agent obtained from WebSettings via reflection.");
      } catch (Exception ex) {
        Log.d(logTag, "Problem using reflection, fall back to WebView... " + ex.toString());
      } finally {
        // Accessibility is reset whether or not the reflective call succeeded.
        if (constructor != null) {
          constructor.setAccessible(false);
        }
      }
    }
    // A null agent from either path falls back to the UI thread, so onSuccess then arrives later
    // and on that thread.
    if (userAgent != null) {
      UserAgentInfo userAgentInfo = new UserAgentInfo();
      userAgentInfo.setWebViewUserAgent(userAgent);
      callback.onSuccess(userAgentInfo);
    } else {
      fetchUserAgentOnUiThread(callback);
    }
  }
}
