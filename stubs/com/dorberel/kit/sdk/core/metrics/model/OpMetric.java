// Stand-in for the Snap Creative Kit pieces (renamed com.dorberel.kit.sdk) missing from the in-tree copy:
// one named count or timer value.
package com.dorberel.kit.sdk.core.metrics.model;

public final class OpMetric {
    public enum Type { COUNT, TIMER }

    public final String metric_name;
    public final Type type;
    public final long value;

    public OpMetric(String metricName, Type type, long value) {
        this.metric_name = metricName;
        this.type = type;
        this.value = value;
    }
}
