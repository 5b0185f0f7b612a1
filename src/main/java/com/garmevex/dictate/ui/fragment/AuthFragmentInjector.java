/*
 * Each static setter writes one presenter or the navigator straight into an AuthFragment field,
 * with no null check and no required order. A field left unset keeps its old value, so the caller
 * must set every one the fragment uses before the fragment reads it.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.navigation.AuthNavigator;
import com.garmevex.dictate.rules.presenter.AuthPresenter;
import com.garmevex.dictate.rules.presenter.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.SignaturePresenter;

public final class AuthFragmentInjector {

   public static void setPresenter(AuthFragment fragment, AuthPresenter presenter) {
      fragment.presenter = presenter;
   }

   public static void setSignaturePresenter(AuthFragment fragment, SignaturePresenter signaturePresenter) {
      fragment.signaturePresenter = signaturePresenter;
   }

   public static void setContactMailPresenter(AuthFragment fragment, ContactMailPresenter contactMailPresenter) {
      fragment.contactMailPresenter = contactMailPresenter;
   }

   public static void setAuthNavigator(AuthFragment fragment, AuthNavigator authNavigator) {
      fragment.authNavigator = authNavigator;
   }
}
