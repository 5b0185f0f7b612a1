/*
 * Each static setter writes one collaborator straight into a SettingsFragment field, with no null
 * check and no required order. Two field names differ from their setters: the SettingsPresenter
 * goes into settingsPresenter and the DocumentNavigator into settingsRouter.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.navigation.DocumentNavigator;
import com.garmevex.dictate.rules.presenter.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.SettingsPresenter;
import com.garmevex.dictate.rules.presenter.SignaturePresenter;

public final class SettingsFragmentInjector {

   public static void setPresenter(SettingsFragment fragment, SettingsPresenter presenter) {
      fragment.settingsPresenter = presenter;
   }

   public static void setSignaturePresenter(SettingsFragment fragment, SignaturePresenter signaturePresenter) {
      fragment.signaturePresenter = signaturePresenter;
   }

   public static void setContactMailPresenter(SettingsFragment fragment, ContactMailPresenter contactMailPresenter) {
      fragment.contactMailPresenter = contactMailPresenter;
   }

   /**
    * When tracing how the navigator is used inside the fragment, search for settingsRouter, not
    * documentNavigator.
    */
   public static void setDocumentNavigator(SettingsFragment fragment, DocumentNavigator documentNavigator) {
      fragment.settingsRouter = documentNavigator;
   }
}
