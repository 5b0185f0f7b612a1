/*
 * Writes the QueuePresenter into the QueueFragment's field named presenter, with no null check.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.presenter.QueuePresenter;

public final class QueuePresenterInjector {

   public static void setQueuePresenter(QueueFragment fragment, QueuePresenter queuePresenter) {
      fragment.presenter = queuePresenter;
   }
}
