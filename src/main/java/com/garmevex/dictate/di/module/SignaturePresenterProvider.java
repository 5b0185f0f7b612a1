/*
 * Dagger factory for SignaturePresenter: each get() takes a SignaturePresenterImpl from the
 * Provider, hands it to ContactAndSignatureModule, then returns the impl via
 * Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.presenter.SignaturePresenter;
import com.garmevex.dictate.rules.presenter.SignaturePresenterImpl;
import javax.inject.Provider;

public final class SignaturePresenterProvider implements Factory<SignaturePresenter> {
  /**
   * The same module type backs the contact mail presenter and the contact email and signature
   * interactor factories.
   */
  private final ContactAndSignatureModule module;

  private final Provider<SignaturePresenterImpl> provider;

  public SignaturePresenterProvider(ContactAndSignatureModule module, Provider<SignaturePresenterImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * Delegates to the static method so get() and direct callers share one path.
   */
  @Override
  public SignaturePresenter get() {
    return provideSignaturePresenter(module, provider.get());
  }

  public static SignaturePresenterProvider create(ContactAndSignatureModule module,
      Provider<SignaturePresenterImpl> provider) {
    return new SignaturePresenterProvider(module, provider);
  }

  public static SignaturePresenter provideSignaturePresenter(ContactAndSignatureModule instance,
      SignaturePresenterImpl impl) {
    // Only impl is carried forward; the module call's return value is dropped.
    instance.provideSignaturePresenter(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}
