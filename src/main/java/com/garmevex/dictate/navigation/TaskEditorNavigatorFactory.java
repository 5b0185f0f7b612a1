/*
 * Dagger factory for TaskEditorNavigatorImpl: one factory instance, lazily created in Holder, and
 * a new navigator from each get().
 */
package com.garmevex.dictate.navigation;

public final class TaskEditorNavigatorFactory implements dagger.internal.Factory<TaskEditorNavigatorImpl> {
  private static final class Holder {
    private static final TaskEditorNavigatorFactory INSTANCE = new TaskEditorNavigatorFactory();
  }

  public static TaskEditorNavigatorFactory getInstance() {
    return Holder.INSTANCE;
  }

  /**
   * Returns a new object per call; nothing is reused.
   */
  public static TaskEditorNavigatorImpl create() {
    return new TaskEditorNavigatorImpl();
  }

  @Override
  public TaskEditorNavigatorImpl get() {
    return create();
  }
}
