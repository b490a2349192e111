// Stand-in for React Native: the type of a package's view managers; this app declares none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
