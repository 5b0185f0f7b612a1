/*
 * Asks Play's app update service whether a newer version exists and, if so, opens the full-screen
 * immediate update flow over the given activity. The lookup is asynchronous: its success callback
 * runs on playServiceExecutor, and a failed lookup is not handled.
 */
package com.garmevex.dictate.device

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import java.util.concurrent.Executor

class AppUpdateHelper constructor(
    private val appUpdateManager: AppUpdateManager,
    private val playServiceExecutor: Executor
) {
    fun checkForUpdate(activity: Activity){
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener(playServiceExecutor, { updateInfo ->
                when(updateInfo.updateAvailability()){
                    UpdateAvailability.UPDATE_AVAILABLE -> {
                        if (updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            startImmediateUpdate(updateInfo, activity)
                        }
                    }
                    // An immediate update that is already under way is resumed without checking
                    // again that the type is allowed.
                    UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                        startImmediateUpdate(updateInfo, activity)
                    }
                }
            })
    }

    private fun startImmediateUpdate(updateInfo: AppUpdateInfo, activity: Activity){
        // The outcome of the flow comes back to the activity's onActivityResult, tagged with
        // MY_REQUEST_CODE.
        appUpdateManager.startUpdateFlowForResult(
            updateInfo,
            AppUpdateType.IMMEDIATE,
            activity,
            MY_REQUEST_CODE
        )
    }

    companion object {
        private const val MY_REQUEST_CODE = 13551
    }

}
