/*
 * Writes the RegisterSecurityPinPresenter into the fragment's presenter field, with no null check
 * or other logic.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.presenter.RegisterSecurityPinPresenter;

public final class RegisterSecurityPinFragmentInjector {

   public static void setPresenter(RegisterSecurityPinFragment fragment, RegisterSecurityPinPresenter presenter) {
      fragment.presenter = presenter;
   }
}
