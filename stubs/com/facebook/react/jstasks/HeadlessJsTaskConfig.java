// Stand-in for React Native: what a headless JavaScript task would run.
package com.facebook.react.jstasks;

public class HeadlessJsTaskConfig {
}
