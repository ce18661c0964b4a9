// Stand-in for React Native: marker of the JS-side modules native code sends to.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
