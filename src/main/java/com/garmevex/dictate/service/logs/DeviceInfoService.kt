/*
 * Records the device name, free internal and external storage, and battery level and scale as one
 * log entry, then sends all stored logs. When the intent asks for it, the same figures also go to
 * the monitoring web socket service. Each value is read once at the start, so the log entry and
 * the web socket message show identical figures.
 */
package com.garmevex.dictate.service.logs

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.extensions.getAvailableExternalBytes
import com.garmevex.dictate.extensions.getAvailableInternalBytes
import com.garmevex.dictate.extensions.getBatteryStatus
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.helper.getDeviceName
import com.garmevex.dictate.service.websocket.MonitorWebSocketService

import io.realm.Realm

import java.util.Date

import javax.inject.Inject

class DeviceInfoService : JobIntentService() {
    companion object {
        fun enqueueDeviceInfo(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, DeviceInfoService::class.java, 1012, work)
        }
    }

    @Inject
    lateinit var okHttpClientManager : OkHttpClientManager

    override fun onCreate()
    {
        AppGraph.from(this).injector().inject(this)

        super.onCreate()
    }

    override fun onHandleWork(intent: Intent) {
        val batteryStatus = getBatteryStatus(applicationContext)
        val availableInternal = getAvailableInternalBytes()
        val availableExternal = getAvailableExternalBytes()
        val deviceName = getDeviceName()
        // The entry is timestamped one millisecond after the current time.
        val date = Date(
            org.threeten.bp.Instant.now()
                .toEpochMilli() + 1
        )
        // The id is not checked, so without the extra the entry is stored with user id -1.
        val userId = intent.getIntExtra("userId", -1)
        val realm = Realm.getDefaultInstance()

        realm.executeTransaction {
            realm.insert(
                WhisperLog(userId, -1, "", date,
                    "Device status:\n\n" +
                    "Device name: $deviceName\n" +
                    "Available internal storage: $availableInternal\n" +
                    "Available external storage: $availableExternal\n" +
                    "Battery level/scale: ${batteryStatus.level}/${batteryStatus.scale}"))
        }

        realm.close()

        // Called with no completion callback; the optional notification and stopSelf follow
        // directly.
        sendAllLogs(okHttpClientManager.instance)

        // Only a true "NotifyWebSocket" extra sends the status; it defaults to false.
        val withLegacy = intent.getBooleanExtra("NotifyWebSocket", false)

        if (withLegacy)
        {
            // The figures are framed by separator lines and passed as varargs to
            // notifyActionCompleted, one string per line.
            val statusMessages = mutableListOf<String>()

            statusMessages.add("##################")
            statusMessages.add("Device status")
            statusMessages.add("------------------")
            statusMessages.add("Device name: $deviceName")
            statusMessages.add("Available internal storage: $availableInternal")
            statusMessages.add("Available external storage: $availableExternal")
            statusMessages.add("Battery level/scale: ${batteryStatus.level}/${batteryStatus.scale}")
            statusMessages.add("------------------")

            MonitorWebSocketService.Launcher.notifyActionCompleted(applicationContext, *statusMessages.toTypedArray())
        }

        stopSelf()
    }
}
