/*
 * Dagger factory that builds a LpmRepository from a Resources and an
 * IsFinancialConnectionsAvailable. get() reads both providers on every call and hands the values
 * to newInstance, so the factory itself caches nothing. create() wraps two providers in a new
 * factory, and newInstance lets callers build the repository from values they already hold.
 * Whether repeated calls share objects depends only on the providers passed in.
 */
package com.stripe.android.ui.core.forms.resources;

import android.content.res.Resources;

import com.stripe.android.payments.financialconnections.IsFinancialConnectionsAvailable;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LpmRepository_Factory implements Factory<LpmRepository> {
  private final Provider<Resources> resourcesProvider;

  private final Provider<IsFinancialConnectionsAvailable> isFinancialConnectionsAvailableProvider;

  public LpmRepository_Factory(Provider<Resources> resourcesProvider,
      Provider<IsFinancialConnectionsAvailable> isFinancialConnectionsAvailableProvider) {
    this.resourcesProvider = resourcesProvider;
    this.isFinancialConnectionsAvailableProvider = isFinancialConnectionsAvailableProvider;
  }

  @Override
  public LpmRepository get() {
    // Providers are read in constructor order, resources first, then the availability check.
    return newInstance(resourcesProvider.get(), isFinancialConnectionsAvailableProvider.get());
  }

  public static LpmRepository_Factory create(Provider<Resources> resourcesProvider,
      Provider<IsFinancialConnectionsAvailable> isFinancialConnectionsAvailableProvider) {
    return new LpmRepository_Factory(resourcesProvider, isFinancialConnectionsAvailableProvider);
  }

  // Skips the providers entirely; the arguments go straight to the repository constructor.
  public static LpmRepository newInstance(Resources resources,
      IsFinancialConnectionsAvailable isFinancialConnectionsAvailable) {
    return new LpmRepository(resources, isFinancialConnectionsAvailable);
  }
}
