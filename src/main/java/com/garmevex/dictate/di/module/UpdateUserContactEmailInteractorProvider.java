/*
 * Dagger factory for UpdateUserContactEmailInteractor: get() resolves an
 * UpdateUserContactEmailInteractorImpl, passes it to ContactAndSignatureModule, then returns that
 * impl through Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractorImpl;
import javax.inject.Provider;

public final class UpdateUserContactEmailInteractorProvider
    implements Factory<UpdateUserContactEmailInteractor> {
  /**
   * Shares its module type with the contact mail and signature factories; only
   * provideUpdateUserContactEmailInteractor is called.
   */
  private final ContactAndSignatureModule module;

  /**
   * Supplies the impl; whether instances are reused depends on how this Provider was built.
   */
  private final Provider<UpdateUserContactEmailInteractorImpl> provider;

  public UpdateUserContactEmailInteractorProvider(ContactAndSignatureModule module,
      Provider<UpdateUserContactEmailInteractorImpl> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public UpdateUserContactEmailInteractor get() {
    return provideUpdateUserContactEmailInteractor(module, provider.get());
  }

  /**
   * Stores both arguments; nothing runs until get().
   */
  public static UpdateUserContactEmailInteractorProvider create(ContactAndSignatureModule module,
      Provider<UpdateUserContactEmailInteractorImpl> provider) {
    return new UpdateUserContactEmailInteractorProvider(module, provider);
  }

  public static UpdateUserContactEmailInteractor provideUpdateUserContactEmailInteractor(
      ContactAndSignatureModule instance, UpdateUserContactEmailInteractorImpl impl) {
    // The module call's result is not used; impl continues to the check and is returned.
    instance.provideUpdateUserContactEmailInteractor(impl);
    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
  }
}
