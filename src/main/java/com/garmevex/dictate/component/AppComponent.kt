/*
 * Describes the application-wide graph surface: three read-only properties hand out the shared
 * background runner, the main-thread dispatcher and the HTTP client manager, and each inject
 * method receives one application or service instance to be filled. Callers obtain an
 * implementation elsewhere and call the matching inject method with the object being set up.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.service.backup.BackupTaskService
import com.garmevex.dictate.service.logs.CountLogsService
import com.garmevex.dictate.service.logs.DeleteLogsService
import com.garmevex.dictate.service.logs.DeviceInfoService
import com.garmevex.dictate.service.logs.LogDatabaseService
import com.garmevex.dictate.service.logs.LogFilesService
import com.garmevex.dictate.service.logs.SendLogsService
import com.garmevex.dictate.service.recorderUpload.DeleteLayersService
import com.garmevex.dictate.service.websocket.MonitorWebSocketService
import async.executor.Dispatcher
import async.executor.InteractorRunner

interface AppComponent {

    /**
     * These are plain getters, so each read goes to the implementation, which decides whether the
     * same object comes back every time.
     */
    val interactorRunner: InteractorRunner
    val mainThreadDispatcher: Dispatcher
    val okHttpClientManager: OkHttpClientManager

    fun injectTproApplication(application: TproApplication)

    fun injectSendLogsService(service: SendLogsService)

    fun injectLogFilesService(service: LogFilesService)

    fun injectDeleteLogsService(service: DeleteLogsService)

    fun injectLogDatabaseService(service: LogDatabaseService)

    fun injectCountLogsService(service: CountLogsService)

    fun injectDeleteLayersService(service: DeleteLayersService)

    fun injectMonitorWebSocketService(service: MonitorWebSocketService)

    fun injectBackupTaskService(service: BackupTaskService)

    fun injectDeviceInfoService(service: DeviceInfoService)
}
