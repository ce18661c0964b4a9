// Stand-in for React Native: module metadata of a lazy package (normally generated at build time).
package com.facebook.react.module.model;

/**
 * Declares no getReactModuleInfos, unlike React Native's interface.
 */
public interface ReactModuleInfoProvider {
}
