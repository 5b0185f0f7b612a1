/*
 * Registers a notification channel by id on this Context through
 * NotificationChannelHelper.createChannel, which does nothing below API 26.
 */
package com.garmevex.dictate.extensions.notification

import android.content.Context
import com.garmevex.dictate.model.types.NotificationChannelHelper

fun Context.addNotificationChannel(channelId: String) = NotificationChannelHelper.createChannel(this, channelId)
