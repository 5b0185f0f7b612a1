package com.garmevex.dictate.model.types

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Notification channels exist from API 26 on; below that both calls do nothing. A channel is
 * named after the last part of its id, e.g. "sync" for "com.garmevex.notifications.sync".
 */
object NotificationChannelHelper {

    /**
     * Creating a channel that exists again only renames it, so this is safe on every start.
     */
    fun createChannel(context: Context, channelId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            manager.createNotificationChannel(
                NotificationChannel(channelId, channelId.substringAfter("com.garmevex.notifications."), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    /**
     * Leaves an existing channel as it is, with any settings the user changed.
     */
    fun ensureChannel(context: Context, channelId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            if (manager.getNotificationChannel(channelId) == null) {
                createChannel(context, channelId)
            }
        }
    }
}
