// Stand-in for React Native's bridge, the host app's runtime; the real createMap loads a native
// library that cannot load on the JVM.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
