// Stand-in for the Snap Creative Kit pieces (renamed com.dorberel.kit.sdk) missing from the in-tree copy:
// the queue that metrics are pushed to for upload.
package com.dorberel.kit.sdk.core.metrics;

public interface MetricQueue<T> {
    void push(T metric);
}
