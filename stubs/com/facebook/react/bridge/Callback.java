// Stand-in for React Native's bridge, the host app's runtime: a JavaScript callback.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
