// Stand-in for React Native: an Application that holds the host of the React instance.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
