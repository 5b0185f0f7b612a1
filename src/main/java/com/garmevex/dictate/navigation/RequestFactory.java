package com.garmevex.dictate.navigation;

public final class RequestFactory implements dagger.internal.Factory<LegacyDocumentNavigator> {
  private static final class Holder {
    private static final RequestFactory INSTANCE = new RequestFactory();
  }

  public static RequestFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static LegacyDocumentNavigator create() {
    return new LegacyDocumentNavigator();
  }

  /**
   * Never returns a shared navigator: each call goes through create() and allocates a new one.
   */
  @Override
  public LegacyDocumentNavigator get() {
    return create();
  }
}
