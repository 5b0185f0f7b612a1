package com.garmevex.dictate.navigation;

/**
 * This factory is a lazily held singleton, but each get() or create() yields a distinct
 * TaskAttachmentNavigatorImpl.
 */
public final class SessionFactory implements dagger.internal.Factory<TaskAttachmentNavigatorImpl> {
  private static final class Holder {
    private static final SessionFactory INSTANCE = new SessionFactory();
  }

  public static SessionFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static TaskAttachmentNavigatorImpl create() {
    return new TaskAttachmentNavigatorImpl();
  }

  @Override
  public TaskAttachmentNavigatorImpl get() {
    return create();
  }
}
