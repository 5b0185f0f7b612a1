package com.garmevex.dictate

import android.content.Context
import com.garmevex.dictate.component.AppComponent
import com.garmevex.dictate.service.backup.BackupTaskService
import com.garmevex.dictate.service.logs.CountLogsService
import com.garmevex.dictate.service.logs.DeleteLogsService
import com.garmevex.dictate.service.logs.DeviceInfoService
import com.garmevex.dictate.service.recorderUpload.DeleteLayersService

/**
 * The application's object graph, reached from any context as AppGraph[context] or
 * AppGraph.from(context): the AppComponent that TproApplication holds. appComponent(),
 * injector() and component() all give that same graph, which injects the services below.
 */
class AppGraph private constructor(appComponent: AppComponent) : AppComponent by appComponent {

    fun appComponent(): AppGraph = this

    fun injector(): AppGraph = this

    fun component(): AppGraph = this

    fun inject(service: BackupTaskService) = injectBackupTaskService(service)

    fun inject(service: CountLogsService) = injectCountLogsService(service)

    fun inject(service: DeleteLogsService) = injectDeleteLogsService(service)

    fun inject(service: DeviceInfoService) = injectDeviceInfoService(service)

    fun inject(service: DeleteLayersService) = injectDeleteLayersService(service)

    companion object {
        fun from(context: Context): AppGraph =
            AppGraph((context.applicationContext as TproApplication).appComponent)

        operator fun get(context: Context): AppGraph = from(context)
    }
}
