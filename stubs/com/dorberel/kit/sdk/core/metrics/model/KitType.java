// Stand-in for the Snap Creative Kit pieces (renamed com.dorberel.kit.sdk) missing from the in-tree copy:
// which kit an event comes from.
package com.dorberel.kit.sdk.core.metrics.model;

public enum KitType {
    CORE,
    LOGIN_KIT,
    CREATIVE_KIT
}
