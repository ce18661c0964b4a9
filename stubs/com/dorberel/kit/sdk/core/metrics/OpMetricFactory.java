// Stand-in for the Snap Creative Kit pieces (renamed com.dorberel.kit.sdk) missing from the in-tree copy:
// makes the operational metrics the kit counts and times.
package com.dorberel.kit.sdk.core.metrics;

import com.dorberel.kit.sdk.core.metrics.model.OpMetric;

public final class OpMetricFactory {
    private OpMetricFactory() {
    }

    public static OpMetric createCount(String metricName, long count) {
        return new OpMetric(metricName, OpMetric.Type.COUNT, count);
    }

    public static OpMetric createTimer(String metricName, long latencyMillis) {
        return new OpMetric(metricName, OpMetric.Type.TIMER, latencyMillis);
    }
}
