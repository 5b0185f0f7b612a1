package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.presenter.ApprovalPresenter;

public final class ApprovalPresenterInjector {

   /**
    * Writes the field of a PlaceholderFragment directly with no null check.
    */
   public static void setApprovalPresenter(PlaceholderFragment fragment, ApprovalPresenter approvalPresenter) {
      fragment.approvalPresenter = approvalPresenter;
   }
}
