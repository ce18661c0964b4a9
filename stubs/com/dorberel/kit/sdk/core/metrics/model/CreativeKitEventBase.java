// Stand-in for the Snap Creative Kit pieces (renamed com.dorberel.kit.sdk) missing from the in-tree copy:
// the base of every Creative Kit event.
package com.dorberel.kit.sdk.core.metrics.model;

public final class CreativeKitEventBase {
    public final KitEventBase kit_event_base;

    private CreativeKitEventBase(Builder builder) {
        this.kit_event_base = builder.kit_event_base;
    }

    public static final class Builder {
        private KitEventBase kit_event_base;

        public Builder kit_event_base(KitEventBase kit_event_base) {
            this.kit_event_base = kit_event_base;
            return this;
        }

        public CreativeKitEventBase build() {
            return new CreativeKitEventBase(this);
        }
    }
}
