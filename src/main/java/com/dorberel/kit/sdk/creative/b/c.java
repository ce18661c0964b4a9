/*
 * Records operational metrics for the creative kit by pushing counts and timers onto an injected
 * metric queue. Every metric name gets a prefix made of the version string and a creative segment,
 * built by the private helper. Both public methods are synchronized on the instance, so pushes
 * from one instance never interleave.
 */
package com.dorberel.kit.sdk.creative.b;

import androidx.annotation.NonNull;

import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.OpMetricFactory;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;
import com.dorberel.kit.sdk.creative.dagger.scope.CreativeScope;

import javax.inject.Inject;

@CreativeScope
public final class c {
    /**
     * Dots become underscores, so a version such as 1.2.3 appears as 1_2_3 in metric names.
     */
    private static final String if_ = "1.6.7".replace('.', '_');

    private final MetricQueue<OpMetric> do__2;

    @Inject
    public c(MetricQueue<OpMetric> metricQueue) {
        this.do__2 = metricQueue;
    }

    private static String for_(@NonNull String metricNamePostfix) {
        // For the postfix share and a version 1.2.3 this gives 1_2_3:creative:share.
        return String.format("%s:creative:%s", if_, metricNamePostfix);
    }

    public final synchronized void do__2(@NonNull String metricNamePostfix) {
        // A count always records the value 1, so each call adds one occurrence.
        do__2.push(OpMetricFactory.createCount(for_(metricNamePostfix), 1L));
    }

    public final synchronized void if_(@NonNull String metricNamePostfix, long value) {
        // The value is passed to the timer unchanged; its unit is whatever the caller measured.
        do__2.push(OpMetricFactory.createTimer(for_(metricNamePostfix), value));
    }
}
