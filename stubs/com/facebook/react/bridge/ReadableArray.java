// Stand-in for React Native: a JavaScript array handed to a native method.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);
}
