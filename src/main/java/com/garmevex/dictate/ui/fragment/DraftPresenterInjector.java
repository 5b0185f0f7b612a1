/*
 * Writes the DraftPresenter into the DraftFragment's field named presenter, with no null check.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.presenter.DraftPresenter;

public final class DraftPresenterInjector {

   public static void setDraftPresenter(DraftFragment fragment, DraftPresenter draftPresenter) {
      fragment.presenter = draftPresenter;
   }
}
