// Stand-in for the Snap Creative Kit pieces (renamed com.dorberel.kit.sdk) missing from the in-tree copy:
// the event of a Creative Kit share starting.
package com.dorberel.kit.sdk.core.metrics.model;

public final class CreativeKitShareStart {
    public final CreativeKitEventBase creative_kit_event_base;

    private CreativeKitShareStart(Builder builder) {
        this.creative_kit_event_base = builder.creative_kit_event_base;
    }

    public static final class Builder {
        private CreativeKitEventBase creative_kit_event_base;

        public Builder creative_kit_event_base(CreativeKitEventBase creative_kit_event_base) {
            this.creative_kit_event_base = creative_kit_event_base;
            return this;
        }

        public CreativeKitShareStart build() {
            return new CreativeKitShareStart(this);
        }
    }
}
