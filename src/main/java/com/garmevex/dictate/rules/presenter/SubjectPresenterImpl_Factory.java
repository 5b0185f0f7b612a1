/*
 * Builds SubjectPresenterImpl from three providers, two of type SubjectInteractor and one of
 * UpdateSubjectInteractor. Each get() resolves all three and passes them on in a fixed order.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.SubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubjectPresenterImpl_Factory implements Factory<SubjectPresenterImpl> {
  /**
   * This and the next field share the type SubjectInteractor, so only their position tells them
   * apart; swapping them anywhere in this file would still compile but hand each interactor to the
   * other's role.
   */
  private final Provider<SubjectInteractor> scheduleSubjectInteractorProvider;

  private final Provider<SubjectInteractor> searchSubjectInteractorProvider;

  private final Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider;

  public SubjectPresenterImpl_Factory(
      Provider<SubjectInteractor> scheduleSubjectInteractorProvider,
      Provider<SubjectInteractor> searchSubjectInteractorProvider,
      Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider) {
    this.scheduleSubjectInteractorProvider = scheduleSubjectInteractorProvider;
    this.searchSubjectInteractorProvider = searchSubjectInteractorProvider;
    this.updateSubjectInteractorProvider = updateSubjectInteractorProvider;
  }

  @Override
  public SubjectPresenterImpl get() {
    // Order here must stay schedule, search, update to match newInstance and the presenter
    // constructor; the two SubjectInteractor arguments cannot be checked by type.
    return newInstance(scheduleSubjectInteractorProvider.get(), searchSubjectInteractorProvider.get(), updateSubjectInteractorProvider.get());
  }

  public static SubjectPresenterImpl_Factory create(
      Provider<SubjectInteractor> scheduleSubjectInteractorProvider,
      Provider<SubjectInteractor> searchSubjectInteractorProvider,
      Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider) {
    return new SubjectPresenterImpl_Factory(scheduleSubjectInteractorProvider, searchSubjectInteractorProvider, updateSubjectInteractorProvider);
  }

  public static SubjectPresenterImpl newInstance(
      SubjectInteractor scheduleSubjectInteractor, SubjectInteractor searchSubjectInteractor,
      UpdateSubjectInteractor updateSubjectInteractor) {
    return new SubjectPresenterImpl(scheduleSubjectInteractor, searchSubjectInteractor, updateSubjectInteractor);
  }
}
