/*
 * Writes the DialogRouter into the OldRecorderFragment's dialogRouter field, with no null check.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.navigation.DialogRouter;

public final class OldRecorderFragmentInjector {

   public static void setDialogRouter(OldRecorderFragment fragment, DialogRouter dialogRouter) {
      fragment.dialogRouter = dialogRouter;
   }
}
