// Stand-in for the Snap Creative Kit pieces (renamed com.dorberel.kit.sdk) missing from the in-tree copy:
// the kit and its version, common to every kit event.
package com.dorberel.kit.sdk.core.metrics.model;

public final class KitEventBase {
    public final KitType kit_type;
    public final String kit_version;

    private KitEventBase(Builder builder) {
        this.kit_type = builder.kit_type;
        this.kit_version = builder.kit_version;
    }

    public static final class Builder {
        private KitType kit_type;
        private String kit_version;

        public Builder kit_type(KitType kit_type) {
            this.kit_type = kit_type;
            return this;
        }

        public Builder kit_version(String kit_version) {
            this.kit_version = kit_version;
            return this;
        }

        public KitEventBase build() {
            return new KitEventBase(this);
        }
    }
}
