package com.rallavik;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's example, not part of the default test run: Robolectric creates MainApplication and
 * MainActivity from the manifest, then this plays the JavaScript side and calls the modules.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        TestAccess.start();
        NativePort nativePort = TestAccess.module("NativePort");
        AndroidStorage storage = TestAccess.module("AndroidStorage");

        nativePort.toast("Hello from JavaScript");
        System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());

        storage.setItem("settings.json", "{\"site\":\"North\"}",
                args -> System.out.println("setItem(settings.json) called back with " + args.length + " arguments"));
        storage.getItem("settings.json", args -> System.out.println("getItem(settings.json) -> " + args[0]));
        storage.getItem("missing.json",
                args -> System.out.println("getItem(missing.json) called back with " + args.length + " arguments"));
    }
}
