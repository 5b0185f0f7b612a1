/*
 * Wires recording upload: a network helper, an upload interactor builder, a recorder-upload
 * presenter and a task-queue interactor. The module keeps the context given at construction and
 * uses it only to build the network helper, while the other providers return their Dagger-built
 * arguments as interfaces.
 */
package com.garmevex.dictate.di.module

import android.content.Context
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilder
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilderImpl
import com.garmevex.dictate.rules.helper.NetworkHelper
import com.garmevex.dictate.rules.helper.NetworkHelperImpl
import com.garmevex.dictate.rules.presenter.RecorderUploadPresenter
import com.garmevex.dictate.rules.presenter.RecorderUploadPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class UploadModule(private val context: Context) {

    /**
     * Built here rather than injected because it needs the context, and with no scope each
     * injection gets a new helper.
     */
    @Provides
    fun provideNetworkHelper(): NetworkHelper {
        return NetworkHelperImpl(context)
    }

    @Provides
    fun provideRecordingUploadInteractorBuilder(recordingUploadInteractorBuilder: RecordingUploadInteractorBuilderImpl): RecordingUploadInteractorBuilder =
        recordingUploadInteractorBuilder

    @Provides
    fun provideRecorderUploadPresenter(recorderUploadPresenter: RecorderUploadPresenterImpl): RecorderUploadPresenter {
        return recorderUploadPresenter
    }

    @Provides
    fun provideUpdateTaskQueueInteractor(updateTaskQueueInteractor: UpdateTaskQueueInteractorImpl): UpdateTaskQueueInteractor {
        return updateTaskQueueInteractor
    }
}
