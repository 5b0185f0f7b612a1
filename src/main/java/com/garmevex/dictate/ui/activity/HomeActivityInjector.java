/*
 * Each static setter writes one dependency straight into the matching HomeActivity field, with no
 * null check and no required order. A field that is never set keeps its old value, so the caller
 * must set every one the activity uses before the activity reads it.
 */
package com.garmevex.dictate.ui.activity;

import com.garmevex.dictate.navigation.TaskNavigator;
import com.garmevex.dictate.rules.presenter.HomePresenter;
import com.garmevex.dictate.service.pushNotification.FirebaseTokenFetcher;

import java.util.concurrent.Executor;

public final class HomeActivityInjector {

   public static void setPresenter(HomeActivity activity, HomePresenter presenter) {
      activity.presenter = presenter;
   }

   public static void setExecutor(HomeActivity activity, Executor executor) {
      activity.executor = executor;
   }

   /**
    * Named in full because it is not imported; this is the Play Core AppUpdateManager that the
    * activity's manager field holds.
    */
   public static void setManager(HomeActivity activity, com.google.android.play.core.appupdate.AppUpdateManager manager) {
      activity.manager = manager;
   }

   public static void setTaskNavigator(HomeActivity activity, TaskNavigator taskNavigator) {
      activity.taskNavigator = taskNavigator;
   }

   public static void setFirebaseTokenFetcher(HomeActivity activity, FirebaseTokenFetcher firebaseTokenFetcher) {
      activity.firebaseTokenFetcher = firebaseTokenFetcher;
   }
}
