// Stand-in for the Snap Creative Kit pieces (renamed com.dorberel.kit.sdk) missing from the in-tree copy:
// the part every kit event starts with: which kit sent it, at which version.
package com.dorberel.kit.sdk.core.metrics.business;

import com.dorberel.kit.sdk.core.metrics.model.KitEventBase;
import com.dorberel.kit.sdk.core.metrics.model.KitType;

import javax.inject.Inject;

public class KitEventBaseFactory {
    @Inject
    public KitEventBaseFactory() {
    }

    public KitEventBase createKitEventBase(KitType kitType, String kitVersion) {
        return new KitEventBase.Builder().kit_type(kitType).kit_version(kitVersion).build();
    }
}
