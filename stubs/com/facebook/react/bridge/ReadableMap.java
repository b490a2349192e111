// Stand-in for React Native: a JavaScript object handed to a native method.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    String getString(String name);

    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();
}
