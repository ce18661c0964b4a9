// Stand-in for the Snap Creative Kit pieces (renamed com.dorberel.kit.sdk) missing from the in-tree copy:
// the data of a server event.
package com.dorberel.kit.sdk.core.metrics.model;

public final class ServerEventData {
    public final CreativeKitShareStart creative_kit_share_start;

    private ServerEventData(Builder builder) {
        this.creative_kit_share_start = builder.creative_kit_share_start;
    }

    public static final class Builder {
        private CreativeKitShareStart creative_kit_share_start;

        public Builder creative_kit_share_start(CreativeKitShareStart creative_kit_share_start) {
            this.creative_kit_share_start = creative_kit_share_start;
            return this;
        }

        public ServerEventData build() {
            return new ServerEventData(this);
        }
    }
}
