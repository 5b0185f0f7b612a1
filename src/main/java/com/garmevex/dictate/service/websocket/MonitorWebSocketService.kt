package com.garmevex.dictate.service.websocket

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.WEBSOCKET_ADDRESS
import io.realm.Realm
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import javax.inject.Inject

/**
 * Reports what the app did to the monitor web socket while the user's settings ask for
 * monitoring. One socket is kept open for as long as the service runs; lines sent before it is
 * open wait in its queue.
 */
class MonitorWebSocketService : Service() {

    object Launcher {
        /**
         * Each line goes out as one text message, in order.
         */
        fun notifyActionCompleted(context: Context, vararg lines: String) {
            val intent = Intent(context, MonitorWebSocketService::class.java)
            intent.action = "NotifyActionCompleted"
            intent.putExtra("Lines", lines)
            context.startService(intent)
        }
    }

    @Inject
    lateinit var okHttpClientManager: OkHttpClientManager

    private var webSocket: WebSocket? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        AppGraph.from(this).appComponent().injectMonitorWebSocketService(this)
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without monitoring the lines are dropped and the socket, if any, is closed.
        if (!isMonitorEnabled()) {
            stopSelf()
            return START_NOT_STICKY
        }
        val socket = webSocket ?: openWebSocket()
        intent?.getStringArrayExtra("Lines")?.forEach { socket.send(it) }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        webSocket?.close(1000, null)
        webSocket = null
        super.onDestroy()
    }

    private fun isMonitorEnabled(): Boolean {
        val realm = Realm.getDefaultInstance()
        val monitor = realm.loadValidUser()?.userSettings?.monitor ?: false
        realm.close()
        return monitor
    }

    private fun openWebSocket(): WebSocket {
        val request = Request.Builder().url(WEBSOCKET_ADDRESS).build()
        return okHttpClientManager.instance.newWebSocket(request, object : WebSocketListener() {
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // The next report opens a new socket.
                mainHandler.post {
                    if (this@MonitorWebSocketService.webSocket == webSocket) this@MonitorWebSocketService.webSocket = null
                }
                LoggerDelegate.emitter?.invoke(Exception("Monitor web socket failed", t))
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                mainHandler.post {
                    if (this@MonitorWebSocketService.webSocket == webSocket) this@MonitorWebSocketService.webSocket = null
                }
            }
        }).also { webSocket = it }
    }
}
