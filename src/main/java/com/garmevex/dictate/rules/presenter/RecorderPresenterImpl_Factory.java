/*
 * Builds RecorderPresenterImpl instances from ten injected providers: a Dispatcher plus
 * interactors for creating, updating, saving as draft and deleting task queues, inserting and
 * finishing layers, building a recording mixer, updating subjects and reading subject history. The
 * constructor (or the static create) only stores the providers. Each get() asks every provider for
 * a value and hands the ten values to newInstance, which calls the presenter constructor. Nothing
 * is resolved until get() runs, so a missing or failing binding surfaces on first use rather than
 * when the factory is built.
 */
package com.garmevex.dictate.rules.presenter;

import async.executor.Dispatcher;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.CreateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.FinishLayerInteractor;
import com.garmevex.dictate.rules.domain.interactor.InsertLayerInteractor;
import com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory contract, so get() is the only entry point the injection graph uses;
 * create and newInstance are static helpers that reach the same constructor.
 */
public final class RecorderPresenterImpl_Factory implements Factory<RecorderPresenterImpl> {
  /**
   * Supplies the Dispatcher passed as the presenter's first argument; the factory keeps the
   * provider rather than one Dispatcher, so every get() asks for it again.
   */
  private final Provider<Dispatcher> mainThreadProvider;

  private final Provider<CreateTaskQueueInteractor> createTaskQueueInteractorProvider;

  private final Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider;

  private final Provider<SaveDraftTaskQueueInteractor> saveDraftTaskQueueInteractorProvider;

  private final Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider;

  private final Provider<InsertLayerInteractor> insertLayerInteractorProvider;

  private final Provider<FinishLayerInteractor> finishLayerInteractorProvider;

  private final Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider;

  private final Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider;

  private final Provider<SubjectHistoryInteractor> subjectHistoryInteractorProvider;

  public RecorderPresenterImpl_Factory(
      Provider<Dispatcher> mainThreadProvider,
      Provider<CreateTaskQueueInteractor> createTaskQueueInteractorProvider,
      Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider,
      Provider<SaveDraftTaskQueueInteractor> saveDraftTaskQueueInteractorProvider,
      Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider,
      Provider<InsertLayerInteractor> insertLayerInteractorProvider,
      Provider<FinishLayerInteractor> finishLayerInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider,
      Provider<SubjectHistoryInteractor> subjectHistoryInteractorProvider) {
    // Providers are stored as given, with no null check and no call to get(), so a null provider
    // only fails with a NullPointerException when get() is first called.
    this.mainThreadProvider = mainThreadProvider;
    this.createTaskQueueInteractorProvider = createTaskQueueInteractorProvider;
    this.updateTaskQueueInteractorProvider = updateTaskQueueInteractorProvider;
    this.saveDraftTaskQueueInteractorProvider = saveDraftTaskQueueInteractorProvider;
    this.deleteTaskQueueInteractorProvider = deleteTaskQueueInteractorProvider;
    this.insertLayerInteractorProvider = insertLayerInteractorProvider;
    this.finishLayerInteractorProvider = finishLayerInteractorProvider;
    this.recordingMixerInteractorBuilderProvider = recordingMixerInteractorBuilderProvider;
    this.updateSubjectInteractorProvider = updateSubjectInteractorProvider;
    this.subjectHistoryInteractorProvider = subjectHistoryInteractorProvider;
  }

  @Override
  public RecorderPresenterImpl get() {
    // Java evaluates arguments left to right, so the providers are queried in field order from the
    // Dispatcher to subject history; if one throws, the later providers are never asked and no
    // presenter is built. Each call builds a new presenter from whatever each provider returns at
    // that moment.
    return newInstance(
        mainThreadProvider.get(),
        createTaskQueueInteractorProvider.get(),
        updateTaskQueueInteractorProvider.get(),
        saveDraftTaskQueueInteractorProvider.get(),
        deleteTaskQueueInteractorProvider.get(),
        insertLayerInteractorProvider.get(),
        finishLayerInteractorProvider.get(),
        recordingMixerInteractorBuilderProvider.get(),
        updateSubjectInteractorProvider.get(),
        subjectHistoryInteractorProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same ten providers in the same order; it exists
   * so callers can obtain a factory through a static method.
   */
  public static RecorderPresenterImpl_Factory create(
      Provider<Dispatcher> mainThreadProvider,
      Provider<CreateTaskQueueInteractor> createTaskQueueInteractorProvider,
      Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider,
      Provider<SaveDraftTaskQueueInteractor> saveDraftTaskQueueInteractorProvider,
      Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider,
      Provider<InsertLayerInteractor> insertLayerInteractorProvider,
      Provider<FinishLayerInteractor> finishLayerInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider,
      Provider<SubjectHistoryInteractor> subjectHistoryInteractorProvider) {
    return new RecorderPresenterImpl_Factory(mainThreadProvider, createTaskQueueInteractorProvider, updateTaskQueueInteractorProvider, saveDraftTaskQueueInteractorProvider, deleteTaskQueueInteractorProvider, insertLayerInteractorProvider, finishLayerInteractorProvider, recordingMixerInteractorBuilderProvider, updateSubjectInteractorProvider, subjectHistoryInteractorProvider);
  }

  /**
   * Lets a caller build the presenter from ready instances, bypassing the providers; all ten
   * parameter types differ, so a swapped argument fails to compile rather than miswiring silently.
   */
  public static RecorderPresenterImpl newInstance(Dispatcher mainThread,
      CreateTaskQueueInteractor createTaskQueueInteractor,
      UpdateTaskQueueInteractor updateTaskQueueInteractor,
      SaveDraftTaskQueueInteractor saveDraftTaskQueueInteractor,
      DeleteTaskQueueInteractor deleteTaskQueueInteractor,
      InsertLayerInteractor insertLayerInteractor, FinishLayerInteractor finishLayerInteractor,
      RecordingMixerInteractorBuilder recordingMixerInteractorBuilder,
      UpdateSubjectInteractor updateSubjectInteractor,
      SubjectHistoryInteractor subjectHistoryInteractor) {
    // Arguments are forwarded positionally in the order the presenter constructor declares them,
    // Dispatcher first and subject history last.
    return new RecorderPresenterImpl(mainThread, createTaskQueueInteractor, updateTaskQueueInteractor, saveDraftTaskQueueInteractor, deleteTaskQueueInteractor, insertLayerInteractor, finishLayerInteractor, recordingMixerInteractorBuilder, updateSubjectInteractor, subjectHistoryInteractor);
  }
}
