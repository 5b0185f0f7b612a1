/*
 * Dagger factory for ContactMailPresenter: each get() takes a ContactMailPresenterImpl from the
 * Provider, passes it to ContactAndSignatureModule, and returns that impl after
 * Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.ContactMailPresenterImpl;
import javax.inject.Provider;

public final class ContactMailPresenterProvider implements Factory<ContactMailPresenter> {
  private final ContactAndSignatureModule module;

  /**
   * Supplies the impl; this class holds no instance of its own.
   */
  private final Provider<ContactMailPresenterImpl> provider;

  public ContactMailPresenterProvider(ContactAndSignatureModule module, Provider<ContactMailPresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public ContactMailPresenter get() {
    return provideContactMailPresenter(module, provider.get());
  }

  /**
   * Static creation hook used in place of the constructor; it only wraps the two arguments.
   */
  public static ContactMailPresenterProvider create(ContactAndSignatureModule module,
      Provider<ContactMailPresenterImpl> provider) {
    return new ContactMailPresenterProvider(module, provider);
  }

  public static ContactMailPresenter provideContactMailPresenter(ContactAndSignatureModule instance,
      ContactMailPresenterImpl impl) {
    // The result of this module call is not what gets returned; impl is.
    instance.provideContactMailPresenter(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}
