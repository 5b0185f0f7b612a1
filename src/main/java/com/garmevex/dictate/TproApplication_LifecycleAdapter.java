/*
 * Forwards lifecycle events to the application object: ON_START runs onMoveToForeground, ON_STOP
 * runs onMoveToBackground, and every other event is ignored.
 */
package com.garmevex.dictate;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class TproApplication_LifecycleAdapter implements GeneratedAdapter {
  final TproApplication application;

  TproApplication_LifecycleAdapter(TproApplication application) {
    this.application = application;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    // When a logger is passed, approveCall decides whether each callback runs; without one, the
    // callback always runs.
    boolean callMethod;
    if (logger != null) {
      callMethod = true;
    } else {
      callMethod = false;
    }
    // Calls with onAny set return before any callback runs.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!callMethod || logger.approveCall("onMoveToForeground", 1)) {
        application.onMoveToForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!callMethod || logger.approveCall("onMoveToBackground", 1)) {
        application.onMoveToBackground();
      }
    }
  }
}
