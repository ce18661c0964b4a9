/*
 * Dagger factory for a_2: get() pulls a KitEventBaseFactory from the stored provider on each call
 * and builds a new a_2, while the static method builds one from a factory the caller already has.
 */
package com.dorberel.kit.sdk.creative.b;

import com.dorberel.kit.sdk.core.metrics.business.KitEventBaseFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class b implements Factory<a_2> {
  private Provider<KitEventBaseFactory> do__2;

  public b(Provider<KitEventBaseFactory> provider) {
    this.do__2 = provider;
  }

  public static a_2 do__2(KitEventBaseFactory kitEventBaseFactory) {
    return new a_2(kitEventBaseFactory);
  }

  @Override
  public final a_2 get() {
    return new a_2(do__2.get());
  }
}
