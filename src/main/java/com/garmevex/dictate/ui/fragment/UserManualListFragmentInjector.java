/*
 * Writes the UserManualPresenter into the UserManualListFragment's presenter field, with no null
 * check.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.presenter.UserManualPresenter;

public final class UserManualListFragmentInjector {

   public static void setPresenter(UserManualListFragment fragment, UserManualPresenter presenter) {
      fragment.presenter = presenter;
   }
}
