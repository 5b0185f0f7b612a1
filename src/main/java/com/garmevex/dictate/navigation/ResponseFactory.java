package com.garmevex.dictate.navigation;

public final class ResponseFactory implements dagger.internal.Factory<TaskEditorNavigatorImpl> {
  private static final class Holder {
    private static final ResponseFactory INSTANCE = new ResponseFactory();
  }

  public static ResponseFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static TaskEditorNavigatorImpl create() {
    return new TaskEditorNavigatorImpl();
  }

  /**
   * Delegates to create(), so both paths give a fresh TaskEditorNavigatorImpl each time.
   */
  @Override
  public TaskEditorNavigatorImpl get() {
    return create();
  }
}
