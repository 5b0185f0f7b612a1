/*
 * Dagger factory for UpdateUserSignatureInteractor: get() resolves an
 * UpdateUserSignatureInteractorImpl, hands it to ContactAndSignatureModule, and returns that impl
 * via Preconditions.checkNotNull.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractorImpl;
import javax.inject.Provider;

public final class UpdateUserSignatureInteractorProvider 
	implements Factory<UpdateUserSignatureInteractor> {
	  /**
	   * The same module type is used by the contact mail, signature presenter and contact email
	   * factories.
	   */
	  private final ContactAndSignatureModule module;

	  /**
	   * Yields the impl; reuse across calls depends on this Provider, not on the factory.
	   */
	  private final Provider<UpdateUserSignatureInteractorImpl> provider;

	  public UpdateUserSignatureInteractorProvider(ContactAndSignatureModule module,
			  Provider<UpdateUserSignatureInteractorImpl> provider) {
	    this.module = module;
	    this.provider = provider;
	  }

	  /**
	   * Every call resolves impl and calls the module again.
	   */
	  @Override
	  public UpdateUserSignatureInteractor get() {
	    return provideUpdateUserSignatureInteractor(module, provider.get());
	  }

	  public static UpdateUserSignatureInteractorProvider create(ContactAndSignatureModule module,
	      Provider<UpdateUserSignatureInteractorImpl> provider) {
	    return new UpdateUserSignatureInteractorProvider(module, provider);
	  }

	  public static UpdateUserSignatureInteractor provideUpdateUserSignatureInteractor(
	      ContactAndSignatureModule instance, UpdateUserSignatureInteractorImpl impl) {
	    // The module's return value is not carried forward; impl reaches the check unchanged.
	    instance.provideUpdateUserSignatureInteractor(impl);
	    return Preconditions.checkNotNull(impl, "Cannot return null from a non-@Nullable @Provides method");
	  }
}
