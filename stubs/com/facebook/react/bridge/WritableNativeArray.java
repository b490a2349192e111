// Stand-in for React Native: an array built on the native side for JavaScript, kept in a plain list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements ReadableArray {
    private final List<ReadableMap> values = new ArrayList<>();

    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return values.get(index);
    }
}
