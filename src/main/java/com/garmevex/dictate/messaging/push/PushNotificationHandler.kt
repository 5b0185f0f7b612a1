/*
 * Turns the data payload of a push message into app work: it reads a numeric action type and a
 * user id, logs that the message arrived, and then starts or enqueues the service that matches the
 * type. Most branches only copy a few payload fields into Intent extras, using fixed defaults when
 * a field is missing, and leave all the real work to the services they start. The user-visible
 * notification path is the only one that reads Realm, and it shows the notification only when the
 * payload's user matches the signed-in user. Unknown types are logged and otherwise ignored.
 */
package com.garmevex.dictate.messaging.push

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.core.content.ContextCompat
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import com.google.firebase.messaging.RemoteMessage
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.model.types.NotificationHelper
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.resetTask
import com.garmevex.dictate.service.backup.BackupTaskService
import com.garmevex.dictate.service.logs.DeleteLogsService
import com.garmevex.dictate.service.logs.DeviceInfoService
import com.garmevex.dictate.service.logs.LogDatabaseService
import com.garmevex.dictate.service.logs.LogFilesService
import com.garmevex.dictate.service.logs.SendLogsService
import com.garmevex.dictate.service.pushNotification.ActionCode
import com.garmevex.dictate.service.recorderUpload.DeleteLayersService
import com.garmevex.dictate.service.recorderUpload.DeleteTaskService
import com.garmevex.dictate.service.recorderUpload.EnableDebugModeService
import com.garmevex.dictate.service.recorderUpload.RecorderSimpleUploadService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadJobService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.service.taskQueueBuilder.ResetMixTaskService
import io.realm.Realm
import org.json.JSONArray
import org.threeten.bp.Instant
import java.util.ArrayList
import java.util.Date

/**
 * Payload values are strings; ids and counts are parsed with toInt, so a non-numeric userId, type
 * or days value throws out of this function, while toBoolean simply treats anything other than
 * "true" (in any case) as false.
 */
fun handlePushMessage(
    context: Context,
    data: Map<String, String>,
    remoteMessage: RemoteMessage?
) {
    if (data.isEmpty()) return
    // Messages without a type are dropped before anything is logged; a type that matches no branch
    // below is still logged and then does nothing.
    if(!data.containsKey("type")) return

    val userId = if(data["userId"] != null) data["userId"]!!.toInt() else -1
    val type = if(data["type"] != null) data["type"]!!.toInt() else -1

    // Logging happens before dispatch, so every typed message with a user id is recorded even if
    // its branch later skips or fails.
    logNotificationReceived(context, userId, type)

    when {
        type == ActionCode.SIMPLE.code -> {
            val vibrate = data["vibrate"]?.toBoolean() ?: false
            // Only messages that carry a notification payload reach the user; a data-only message
            // of this type does nothing after it is logged.
            remoteMessage?.notification?.apply {
                showUserNotification(
                    context,
                    vibrate,
                    userId,
                    remoteMessage.messageId ?: "",
                    this
                )
            }
        }
        type == ActionCode.SILENT_SIMPLE_RESET.code -> {
            if (data.containsKey("fileNameOnDevice")) {
                val fileNameOnDevice = data["fileNameOnDevice"] ?: ""
                // A missing or non-numeric oldTaskId becomes -1 rather than throwing, unlike
                // userId above.
                val oldTaskId = data["oldTaskId"]?.toIntOrNull() ?: -1
                if (fileNameOnDevice.isNotBlank()) {
                    // TransferService is started as a plain service before the upload service so
                    // it is already running when the upload begins; the same order is used for
                    // both backup branches.
                    val serviceIntent = Intent(context, TransferService::class.java)
                    context.startService(serviceIntent)
                    val startIntent = Intent(context, RecorderSimpleUploadService::class.java)
                    startIntent.putExtra("uuid", fileNameOnDevice)
                    startIntent.putExtra("oldTaskId", oldTaskId)
                    ContextCompat.startForegroundService(context, startIntent)
                }
            }
        }
        type == ActionCode.SILENT_MULTIPART_RESET.code -> {
            if (data.containsKey("fileNameOnDevice")) {
                val fileNameOnDevice = data["fileNameOnDevice"] ?: ""
                val silentUpload = data["silentUpload"]?.toBoolean() ?: false
                val remix = data["remix"]?.toBoolean() ?: false
                val notifyWebSocket = data["NotifyWebSocket"]?.toBoolean() ?: false
                if (!fileNameOnDevice.isNullOrBlank()) {
                    val oldTaskId = data["oldTaskId"]?.toIntOrNull() ?: -1
                    // A remix hands the work to ResetMixTaskService and skips resetTask; only the
                    // non-remix path resets the task before queuing an upload, and silentUpload
                    // and oldTaskId are passed only on that path.
                    if(remix) {
                        val startIntent = Intent(context, ResetMixTaskService::class.java)
                        startIntent.putExtra("uuid", fileNameOnDevice)
                        startIntent.putExtra("NotifyWebSocket", notifyWebSocket)
                        ContextCompat.startForegroundService(context, startIntent)
                    } else {
                        // resetTask runs on this thread before the upload service is started, so
                        // the service sees the task already reset.
                        resetTask(fileNameOnDevice, oldTaskId)
                        val startIntent =
                            Intent(context, RecorderUploadService::class.java)
                        startIntent.action = "AddUpload"
                        startIntent.putExtra("uuid", fileNameOnDevice)
                        startIntent.putExtra("oldTaskId", oldTaskId)
                        startIntent.putExtra("silentUpload", silentUpload)
                        startIntent.putExtra("NotifyWebSocket", notifyWebSocket)
                        ContextCompat.startForegroundService(context, startIntent)
                    }
                }
            }
        }
        type == ActionCode.DIRECT_MULTIPART_UPLOAD.code -> {
            if (data.containsKey("fileNameOnDevice")) {
                // The name is trimmed here so a whitespace-only value is skipped, while the reset
                // branches above pass the value through untrimmed.
                val fileNameOnDevice = data["fileNameOnDevice"]?.trim() ?: ""
                if (fileNameOnDevice.isNotBlank()) {
                    val startIntent = Intent(context, RecorderUploadService::class.java)
                    startIntent.action = "AddUpload"
                    startIntent.putExtra("uuid", fileNameOnDevice)
                    ContextCompat.startForegroundService(context, startIntent)
                }
            }
        }
        type == ActionCode.DELETE_TASK_DATA.code -> {
            if (data.containsKey("fileNameOnDevice")) {
                val fileNameOnDevice = data["fileNameOnDevice"]?.trim() ?: ""
                if (fileNameOnDevice.isNotBlank()) {
                    val intent = Intent(context, DeleteTaskService::class.java)
                    intent.putExtra("uuid", fileNameOnDevice)
                    ContextCompat.startForegroundService(context, intent)
                }
            }
        }
        type == ActionCode.DELETE_TASK_LAYERS.code -> {
            try {
                if(data.containsKey("uuids")) {
                    // uuids arrives as a JSON array string; bad JSON or a non-string entry throws
                    // into the catch below and is only logged, so this branch never throws to the
                    // caller.
                    val uuids = JSONArray(data["uuids"])
                    val uuidsArray = ArrayList<String>()
                    for (i in 0 until uuids.length()) {
                        uuidsArray.add(uuids.getString(i))
                    }
                    // An empty array enqueues nothing; the files directory path is resolved here
                    // and passed along in the intent.
                    if(uuidsArray.isNotEmpty()) {
                        val intent = Intent()
                        intent.putExtra("fileDir", getFilesDirPath(context))
                        intent.putExtra("uuids", uuidsArray.toTypedArray())
                        DeleteLayersService.enqueue(context, intent)
                    }
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
        type == ActionCode.TOGGLE_DEBUG_MODE.code -> {
            val intent = Intent(context, EnableDebugModeService::class.java)
            intent.putExtra("debugMode", if(data["debugMode"] != null) data["debugMode"]?.toBoolean() ?: false else false)
            intent.putExtra("userId", if(data["userId"] != null) data["userId"]!!.toInt() else -1)
            // JobIntentService requires the same job id every time work is enqueued for a given
            // service class, so 1060 must stay the same for EnableDebugModeService.
            JobIntentService.enqueueWork(context, EnableDebugModeService::class.java, 1060, intent)
        }
        type == ActionCode.LOG_DATABASE.code -> {
            // The payload key is "NotifyWebSocket" with a capital N, and the same spelling is used
            // for the extra; a missing or non-"true" value gives false.
            val notifyWebSocket = if(data["NotifyWebSocket"] != null) data["NotifyWebSocket"]?.toBoolean() ?: false else false
            val userIdWhisper = if(data["userId"] != null) data["userId"]!!.toInt() else -1
            val intent = Intent()
            intent.putExtra("userId", userIdWhisper)
            intent.putExtra("NotifyWebSocket", notifyWebSocket)
            LogDatabaseService.launcher(context, intent)
        }
        type == ActionCode.LOG_FILES.code -> {
            val notifyWebSocket = if(data["NotifyWebSocket"] != null) data["NotifyWebSocket"]?.toBoolean() ?: false else false
            val intent = Intent()
            intent.putExtra("userId", if(data["userId"] != null) data["userId"]!!.toInt() else -1)
            intent.putExtra("NotifyWebSocket", notifyWebSocket)
            LogFilesService.launcher(context, intent)
        }
        type == ActionCode.SEND_WHISPER_LOGS.code -> {
            // An empty Intent is passed, unlike the launcher call in logNotificationReceived,
            // which attaches a WhisperLog.
            SendLogsService.launcher(context, Intent())
        }
        type == ActionCode.DELETE_WHISPER_LOGS.code -> {
            val intent = Intent()
            intent.putExtra("userId", if(data["userId"] != null) data["userId"]!!.toInt() else -1)
            // A missing days value is sent as 0 under the extra name "DaysToDelete".
            intent.putExtra("DaysToDelete", if(data["days"] != null) data["days"]!!.toInt() else 0)
            DeleteLogsService.enqueueDelete(context, intent)
        }
        type == ActionCode.DEVICE_INFO.code -> {
            val notifyWebSocket = if(data["NotifyWebSocket"] != null) data["NotifyWebSocket"]?.toBoolean() ?: false else false
            val intent = Intent()
            intent.putExtra("userId", if(data["userId"] != null) data["userId"]!!.toInt() else -1)
            intent.putExtra("NotifyWebSocket", notifyWebSocket)
            DeviceInfoService.enqueueDeviceInfo(context, intent)
        }
        type == ActionCode.BACKUP_TASK.code -> {
            val fileNameOnDevice = data["fileNameOnDevice"]
            fileNameOnDevice?.apply {
                // Only an empty string is skipped here; a whitespace-only name is still sent on to
                // the backup service.
                if (fileNameOnDevice.isNotEmpty()) {
                    val serviceIntent = Intent(context, TransferService::class.java)
                    context.startService(serviceIntent)
                    val backupTaskIntent = Intent(context, BackupTaskService::class.java)
                    // The action string is what separates a whole-task backup from a layer backup;
                    // in this branch the name goes into the extra for a task uuid.
                    backupTaskIntent.action = "ActionBackupTask"
                    backupTaskIntent.putExtra("FromPush", true)
                    backupTaskIntent.putExtra("TaskUuidToBackup", fileNameOnDevice)
                    ContextCompat.startForegroundService(context, backupTaskIntent)
                }
            }
        }
        type == ActionCode.BACKUP_TASK_LAYERS.code -> {
            val fileNameOnDevice = data["fileNameOnDevice"]
            fileNameOnDevice?.apply {
                if (fileNameOnDevice.isNotEmpty()) {
                    val serviceIntent = Intent(context, TransferService::class.java)
                    context.startService(serviceIntent)
                    val backupTaskIntent = Intent(context, BackupTaskService::class.java)
                    // Same service as the task backup, but the action and the extra name mark the
                    // value as a layer uuid.
                    backupTaskIntent.action = "ActionBackupLayer"
                    backupTaskIntent.putExtra("LayerUuidToBackup", fileNameOnDevice)
                    backupTaskIntent.putExtra("FromPush", true)
                    ContextCompat.startForegroundService(context, backupTaskIntent)
                }
            }
        }
        type == ActionCode.START_UPLOAD_JOB_SCHEDULE.code -> {
            val firebaseJobDispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
            // The job is recurring and lives FOREVER, so it stays scheduled across reboots; each
            // run may start anywhere from 0 to 3600 seconds into its window, and the tag is the
            // service class name.
            val myJob = firebaseJobDispatcher.newJobBuilder()
                    .setService(RecorderUploadJobService::class.java)
                    .setTag(RecorderUploadJobService::class.java.name)
                    .setLifetime(Lifetime.FOREVER)
                    .setRecurring(true)
                    .setTrigger(Trigger.executionWindow(0, 60 * 60))
                    .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                    // constraints that need to be satisfied for the job to run
                    .setConstraints(2)
                    .build()
            // mustSchedule throws instead of returning an error code when the driver cannot
            // schedule the job, and that exception is not caught in this function.
            firebaseJobDispatcher.mustSchedule(myJob)
        }
        type == ActionCode.STOP_UPLOAD_JOB_SCHEDULE.code -> {
            val firebaseJobDispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
            // cancelAll cancels every job scheduled through this dispatcher, not only the upload
            // job started above.
            firebaseJobDispatcher.cancelAll()
        }
    }
}

/**
 * Shows the notification only when the signed-in user's id equals the payload's userId; if the
 * payload has no userId and no valid user is loaded, both sides are -1 and the notification is
 * still shown.
 */
private fun showUserNotification(
        context: Context,
        vibrate: Boolean,
        userId: Int,
        messageId: String,
        notification: RemoteMessage.Notification,
) {
    val localRealm = Realm.getDefaultInstance()
    val user = localRealm.loadValidUser()
    // The id is copied to a primitive before the Realm instance is closed, because a Realm object
    // cannot be read once its instance is closed.
    val userRowId = user?.id ?: -1
    localRealm.close()
    val title = notification.title ?: ""
    val body = notification.body ?: ""
    if(userRowId == userId) {
        NotificationHelper.showNotification(
                context,
                messageId,
                title,
                body,
                vibrate
        )
    }
}

private fun logNotificationReceived(context: Context, userId: Int, type: Int) {
    // Without a user id there is no user to attach the log to, so nothing is sent.
    if(userId == -1) return
    val whisperLogObject = WhisperLog(
        userId,
        -1,
        "",
        Date(Instant.now().toEpochMilli()),
        "Notification received \n\nType: $type"
    )
    // The log entry goes to SendLogsService as a Serializable or Parcelable extra keyed
    // "WhisperLog", and that service does the actual sending.
    val intent = Intent()
    intent.putExtra("WhisperLog", whisperLogObject)
    SendLogsService.launcher(context, intent)
}
