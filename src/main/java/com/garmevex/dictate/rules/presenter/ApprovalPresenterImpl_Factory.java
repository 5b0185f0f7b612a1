package com.garmevex.dictate.rules.presenter;

import dagger.internal.Factory;

/**
 * ApprovalPresenterImpl takes no dependencies, so one stateless factory instance serves every
 * caller.
 */
public final class ApprovalPresenterImpl_Factory implements Factory<ApprovalPresenterImpl> {
  @Override
  public ApprovalPresenterImpl get() {
    return newInstance();
  }

  public static ApprovalPresenterImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApprovalPresenterImpl newInstance() {
    return new ApprovalPresenterImpl();
  }

  /**
   * The holder defers creating that factory until create() first runs. Class initialization
   * guarantees it happens only once.
   */
  private static final class InstanceHolder {
    private static final ApprovalPresenterImpl_Factory INSTANCE =
        new ApprovalPresenterImpl_Factory();
  }
}
