// Stand-in for Play Core in-app updates (not served; it asks the Play Store, which is not here): the store is asked
// about this app's installed version and answers that no update is available.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                int installed;
                try {
                    installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return Task.failure(e);
                }
                // the store holds nothing newer than the installed version
                return Task.success(new AppUpdateInfo(app.getPackageName(), installed, UpdateAvailability.UPDATE_NOT_AVAILABLE));
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                return info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(appUpdateType);
            }
        };
    }
}
