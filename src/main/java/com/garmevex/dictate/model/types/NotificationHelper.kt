/*
 * Posts one notification for a push message on a single fixed channel. It makes sure the channel
 * exists, builds the notification with the app's accent color, expandable body text and an
 * optional launch action, then posts it under a fixed tag.
 */
package com.garmevex.dictate.model.types

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.garmevex.dictate.R

/**
 * Posts the user-facing notifications that arrive by push.
 */
object NotificationHelper {
    /**
     * Every push notification posted here shares this channel, so the user's settings for this
     * channel apply to all of them.
     */
    private const val CHANNEL_ID = "com.garmevex.notifications.messages"

    /**
     * One notification per push message: the message id is the notification id, so a message
     * delivered twice replaces itself. Tapping it opens the app.
     */
    fun showNotification(context: Context, messageId: String, title: String, body: String, vibrate: Boolean) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        NotificationChannelHelper.ensureChannel(context, CHANNEL_ID)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.status_bar_logo)
            .setColor(ContextCompat.getColor(context, R.color.colorAccentPrimary))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setAutoCancel(true)
        // If the package has no launch intent, no content intent is set, so tapping the
        // notification opens nothing.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
        }
        if (vibrate) {
            // Timings are in ms: no delay, 250 on, 250 off, 250 on, which gives two short buzzes.
            builder.setVibrate(longArrayOf(0, 250, 250, 250))
        }
        notificationManager.notify("com.garmevex.dictate", messageId.hashCode(), builder.build())
    }
}
