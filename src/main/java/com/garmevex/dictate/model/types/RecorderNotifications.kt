/*
 * Builds and posts the recorder's notifications: a notice that recording has stopped, notices for
 * upload success and failure, and a running upload progress notice. All are posted under the tag
 * "com.garmevex.dictate", the same tag cancelNotification uses. The stopped notice has id 5, while
 * the three upload notices share id 3, so each upload notice replaces whichever one is showing.
 * Every poster first ensures its channel through NotificationChannelHelper, returns quietly when
 * no NotificationManager is available, and hands any exception to LoggerDelegate.emitter instead
 * of throwing. updateUploadProgress works on a builder the caller keeps and passes back on each
 * update.
 */
@file:JvmName("RecorderNotifications")

package com.garmevex.dictate.model.types

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.garmevex.dictate.R
import com.garmevex.dictate.extensions.isExperimentalMode
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.ui.activity.HomeActivity

/**
 * Cancels by the tag "com.garmevex.dictate" plus the id, so it only removes notifications posted with
 * that same tag. Does nothing if the notification service is unavailable.
 */
fun cancelNotification(
    context: Context,
    notificationId: Int
) {
    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    if (notificationManager != null) {
        // With id 3 this clears whichever upload notice (progress, complete or error) is showing;
        // with id 5 it clears the stopped notice.
        notificationManager.cancel("com.garmevex.dictate", notificationId)
    }
}

/**
 * Posts the notice that recording has stopped, with its text chosen by reason. It is posted under
 * id 5, so a repeated call replaces the earlier notice rather than adding a second one, and
 * tapping it brings HomeActivity forward.
 */
@SuppressLint("InlinedApi")
fun showRecorderStoppedNotification(context: Context, reason: CallType) {
    try {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return

        // 1. Ensure the notification channel exists.
        NotificationChannelHelper.ensureChannel(context, "com.garmevex.notifications.recorder.stopped")

        // 2. Create the notification.
        val notificationBuilder =
            NotificationCompat.Builder(context, "com.garmevex.notifications.recorder.stopped")

        // 3. Assign the notification channel.
        notificationBuilder.setChannelId("com.garmevex.notifications.recorder.stopped")

        // 4. Hide sensitive content of the notification on the lock screen.
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)

        // 5. Set color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.color = ContextCompat.getColor(context, R.color.colorAccentPrimary)
        }

        // 6. Set notification texts.
        val title = context.resources.getString(R.string.record_stopped)
        // Only PHONE_CALL has its own text; every other CallType falls through to the
        // system-reason text.
        val text = when (reason) {
            CallType.PHONE_CALL -> context.resources.getString(R.string.record_stopped_call_reason)
            else -> context.resources.getString(R.string.record_stopped_system_reason)
        }

        // setAutoCancel(true) removes the notice once the user taps it.
        notificationBuilder
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.mipmap.status_bar_logo)
            .setAutoCancel(true)

        // 7. Set vibration, blinking and sound for Android < Oreo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
            isExperimentalMode()) {
            val rawNotificationSound = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + context.packageName + "/" + R.raw.whistle_short
            )
            // The vibration pattern alternates wait and vibrate durations in milliseconds: it
            // starts at once, then gives three 100 ms buzzes separated by 100 ms pauses. The light
            // blinks red, 500 ms on and 2000 ms off.
            notificationBuilder
                .setVibrate(longArrayOf(0, 100, 100, 100, 100, 100))
                .setLights(Color.RED, 500, 2000)
                .setSound(rawNotificationSound)
        }

        // 8. Set notification priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.priority = NotificationManager.IMPORTANCE_HIGH
        } else {
            notificationBuilder.priority = NotificationCompat.PRIORITY_LOW
        }

        // 9. Set a pending intent to open the app when tapping on the notification.
        val openRecorderIntent = Intent(context, HomeActivity::class.java)
        openRecorderIntent.flags =
                // Activity already running? Don't start another one.
                (Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        // Activity already running? Close the activities on top of it.
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val openRecorderPendingIntent =
            PendingIntent.getActivity(context, 0, openRecorderIntent, 0)
        notificationBuilder.setContentIntent(openRecorderPendingIntent)

        // 10. Show the notification.
        notificationManager.notify(
            "com.garmevex.dictate",
            5,
            notificationBuilder.build()
        )
    } catch (ex: Exception) {
        // emitter is nullable; when no emitter is set, the exception is dropped silently and no
        // notice appears.
        LoggerDelegate.emitter?.invoke(ex)
    }
}

/**
 * Reports count finished uploads with a plural title and posts it under id 3, replacing a progress
 * or error notice. A zero or negative count instead removes whatever upload notice holds id 3 and
 * posts nothing.
 */
@SuppressLint("InlinedApi")
fun showUploadCompleteNotification(context: Context, count: Int) {
    if (count <= 0) {
        cancelNotification(context, 3)
        return
    }
    try {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return
        // The single-argument builder carries no channel, so the setChannelId call below is what
        // lets the notice post on Oreo and later.
        val notificationBuilder = NotificationCompat.Builder(context)

        // 1. Ensure the notification channel exists.
        NotificationChannelHelper.ensureChannel(context, "com.garmevex.notifications.recorder")

        // 2. Assign the notification channel.
        notificationBuilder.setChannelId("com.garmevex.notifications.recorder")

        // 3. Hide sensitive content of the notification on the lock screen.
        notificationBuilder
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, 0, Intent(), 0
                )
            )

        // 4. Set color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.color = ContextCompat.getColor(context, R.color.colorAccentQuaternary)
        }

        // 5. Set icon and texts.
        try {
            // If setting the drawable icon throws, the catch block reports it and falls back to
            // the mipmap icon, so the notice still gets the small icon it needs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.ic_check_circle_white_24dp)
            } else {
                notificationBuilder.setSmallIcon(R.mipmap.status_bar_logo)
            }
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
            notificationBuilder.setSmallIcon(R.mipmap.status_bar_logo)
        }
        // The count both selects the plural form and fills in the number. In English, 1 picks the
        // "one" form, and 4 picks the "other" form with 4 inserted.
        val text = context.resources
            .getQuantityString(R.plurals.task_uploaded_multi, count, count)
        notificationBuilder.setContentTitle(text)

        // 6. Set notification priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.priority = NotificationManager.IMPORTANCE_HIGH
        } else {
            notificationBuilder.priority = NotificationCompat.PRIORITY_LOW
        }

        // 7. Show the notification.
        notificationManager.notify("com.garmevex.dictate", 3, notificationBuilder.build())
    } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
    }
}

/**
 * Posts a failed-upload notice with two actions. "Try again" sends action "AddUpload" with the
 * task's uuid to RecorderUploadService, and "open app" starts HomeActivity with the same uuid
 * extra. notificationId serves only as the request code of both PendingIntents; the notice itself
 * is always posted as id 3, replacing any progress or success notice.
 */
@SuppressLint("InlinedApi")
fun showUploadErrorNotification(context: Context, notificationId: Int, uuid: String) {
    try {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return
        val notificationBuilder = NotificationCompat.Builder(context)

        // 1. Ensure the notification channel exists.
        NotificationChannelHelper.ensureChannel(context, "com.garmevex.notifications.recorder")

        // 2. Assign the notification channel.
        notificationBuilder.setChannelId("com.garmevex.notifications.recorder")

        // 3. Hide sensitive content of the notification on the lock screen.
        notificationBuilder
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setAutoCancel(true)

        // 4. Set pending intents when clicking on the notification.
        // Used to upload the file again.
        val retryUploadIntent = Intent(context, RecorderUploadService::class.java)
        retryUploadIntent.action = "AddUpload"
        retryUploadIntent.putExtra("uuid", uuid)

        // Intents that differ only in their extras count as the same PendingIntent, so the request
        // code is what keeps intents for different notificationId values apart. With flags 0, an
        // already existing match keeps its original uuid extra.
        val retryUploadPendingIntent =
            PendingIntent.getService(context, notificationId, retryUploadIntent, 0)

        // Used to open the app.
        val openAppIntent = Intent(context, HomeActivity::class.java)
        openAppIntent.putExtra("uuid", uuid)

        val openRecorderPendingIntent =
            PendingIntent.getActivity(context, notificationId, openAppIntent, 0)

        // 5. Set color and texts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.color = ContextCompat.getColor(context, R.color.colorAccentSecondary)
        }

        notificationBuilder.setContentTitle(context.resources.getString(R.string.task_upload_error))

        // 6. Set notification priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.priority = NotificationManager.IMPORTANCE_HIGH
        } else {
            notificationBuilder.priority = NotificationCompat.PRIORITY_LOW
        }

        // 7. Set the icons, actions and intents.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.ic_error_white_24dp)
            } else {
                notificationBuilder.setSmallIcon(R.mipmap.status_bar_logo)
            }
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
            notificationBuilder.setSmallIcon(R.mipmap.status_bar_logo)
        }

        try {
            // Below Lollipop the action gets resource id 0, which means no icon.
            val retryUploadIcon =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_refresh_gray_24dp else 0
            notificationBuilder.addAction(
                retryUploadIcon,
                context.getString(R.string.try_again),
                retryUploadPendingIntent
            )
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
            // If adding the retry action throws, a fallback action with the same label is added,
            // and it opens the app rather than retrying the upload.
            notificationBuilder.addAction(0, context.getString(R.string.try_again), openRecorderPendingIntent)
        }

        try {
            val openRecorderIcon =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_open_app_24dp else 0
            notificationBuilder.addAction(
                openRecorderIcon,
                context.getString(R.string.open_tpro_app),
                openRecorderPendingIntent
            )
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
            notificationBuilder.addAction(0, context.getString(R.string.open_tpro_app), openRecorderPendingIntent)
        }

        // 8. Show the notification.
        notificationManager.notify("com.garmevex.dictate", 3, notificationBuilder.build())
    } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
    }
}

/**
 * Shows or refreshes the ongoing upload notice using a builder the caller owns. It returns that
 * same builder so it can be passed back on the next update, even when posting failed or no
 * NotificationManager exists.
 */
@SuppressLint("InlinedApi")
fun updateUploadProgress(
        context: Context,
        builder: NotificationCompat.Builder,
        progressTask: Int,
        waitingForInternet: Boolean
): NotificationCompat.Builder {
    try {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return builder

        // 1. Ensure the notification channel exists.
        NotificationChannelHelper.ensureChannel(context, "com.garmevex.notifications.recorder")

        // 2. Assign the notification channel.
        builder.setChannelId("com.garmevex.notifications.recorder")

        // 3. Hide sensitive content of the notification on the lock screen.
        builder
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)

        // 4. Set color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.color = ContextCompat.getColor(context, R.color.colorAccentPrimary)
        }

        // 5. Set the texts, small icon and progress.
        val notificationFormat = context.resources.getString(R.string.task_upload_progress)
        val notificationTitle = context.resources.getString(R.string.task_being_upload)
        val notificationStateText =
                if (waitingForInternet) context.resources.getString(R.string.waiting_upload)
                else context.resources.getString(R.string.preparing_upload)

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_cloud_upload_24dp)
            } else {
                builder.setSmallIcon(R.mipmap.status_bar_logo)
            }
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
            builder.setSmallIcon(R.mipmap.status_bar_logo)
        }

        // With 42, the text is the progress format filled with 42 and the bar is determinate at 42
        // of 100. With 0, the text is the waiting or preparing state text and the bar is
        // indeterminate.
        val notificationProgressText = if (progressTask in 1..100)
            String.format(notificationFormat, progressTask)
        else
            notificationStateText

        // Ongoing, and not auto-cancelled, so the user cannot swipe it away or clear it by
        // tapping. It stays until it is replaced under id 3 or cancelled.
        builder
            .setContentTitle(notificationTitle)
            .setContentText(notificationProgressText)
            .setAutoCancel(false)
            .setOngoing(true)

        // 6. Set notification priority for Android >= Nougat and Android >= Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.priority = NotificationManager.IMPORTANCE_HIGH
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.priority = NotificationCompat.PRIORITY_LOW
        }

        // The progress is indeterminate until the upload has started.
        val isTaskUploadIndeterminate = (progressTask == 0)
        // Only exactly 0 makes the bar indeterminate.
        builder.setProgress(100, progressTask, isTaskUploadIndeterminate)

        // 7. Show the notification.
        notificationManager.notify(
            "com.garmevex.dictate",
            3,
            builder.build()
        )
    } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
    }

    return builder
}
