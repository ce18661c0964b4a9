/*
 * Dagger factory for c: the private constructor is reached only through the static method, which
 * wraps a metric-queue provider, and get() then asks that provider for a queue and builds a new c
 * on each call.
 */
package com.dorberel.kit.sdk.creative.b;

import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class d implements Factory<c> {
  private final Provider<MetricQueue<OpMetric>> do__2;

  private d(Provider<MetricQueue<OpMetric>> metricQueueProvider) {
    this.do__2 = metricQueueProvider;
  }

  @Override
  public final c get() {
    return new c(do__2.get());
  }

  public static Factory<c> do__2(Provider<MetricQueue<OpMetric>> metricQueueProvider) {
    return new d(metricQueueProvider);
  }
}
