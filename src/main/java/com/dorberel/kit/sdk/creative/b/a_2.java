/*
 * Builds the analytics event sent when a creative-kit share starts: a server event whose data
 * holds a share-start record wrapping a creative-kit event base. The inner kit event base comes
 * from the injected factory, given the creative kit type and a fixed version string. The class
 * holds no other state, so each call builds a fresh event from scratch.
 */
package com.dorberel.kit.sdk.creative.b;

import com.dorberel.kit.sdk.core.metrics.business.KitEventBaseFactory;
import com.dorberel.kit.sdk.core.metrics.model.CreativeKitEventBase;
import com.dorberel.kit.sdk.core.metrics.model.CreativeKitShareStart;
import com.dorberel.kit.sdk.core.metrics.model.KitType;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;
import com.dorberel.kit.sdk.core.metrics.model.ServerEventData;

import javax.inject.Inject;

public final class a_2 {

    /**
     * The only dependency; it is asked for a new kit event base on every call.
     */
    private final KitEventBaseFactory do__2;

    @Inject
    a_2(KitEventBaseFactory kitEventBaseFactory) {
        this.do__2 = kitEventBaseFactory;
    }

    /**
     * <p>
     * Creates a shareStart {@link ServerEvent}
     * </p>
     * <p>
     * The kit event base is built by {@link KitEventBaseFactory}.
     * </p>
     */
    public final ServerEvent do__2() {
        // Builders nest from the inside out: the factory's base goes into the creative-kit base,
        // that into the share-start record, that into the event data, and that into the event,
        // with each build() closing one layer.
        return new ServerEvent.Builder()
                .event_data(
                        new ServerEventData.Builder()
                                .creative_kit_share_start(
                                        new CreativeKitShareStart.Builder()
                                                .creative_kit_event_base(
                                                        new CreativeKitEventBase.Builder()
                                                                .kit_event_base(do__2.createKitEventBase(KitType.CREATIVE_KIT,
                                                                        "1.6.7"))
                                                                .build()
                                                )
                                                .build()
                                )
                                .build()
                ).build();
    }
}
