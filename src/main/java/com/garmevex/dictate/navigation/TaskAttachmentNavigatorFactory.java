/*
 * Makes TaskAttachmentNavigatorImpl objects for Dagger with no inputs. A single factory instance
 * is reached through getInstance and held by the Holder class.
 */
package com.garmevex.dictate.navigation;

public final class TaskAttachmentNavigatorFactory implements dagger.internal.Factory<TaskAttachmentNavigatorImpl> {
  private static final class Holder {
    private static final TaskAttachmentNavigatorFactory INSTANCE = new TaskAttachmentNavigatorFactory();
  }

  public static TaskAttachmentNavigatorFactory getInstance() {
    return Holder.INSTANCE;
  }

  /**
   * Static, so a navigator can be built without the factory. The result is never cached.
   */
  public static TaskAttachmentNavigatorImpl create() {
    return new TaskAttachmentNavigatorImpl();
  }

  @Override
  public TaskAttachmentNavigatorImpl get() {
    return create();
  }
}
