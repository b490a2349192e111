package com.rallavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Service;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startCreatesBothModulesFromTheHost() {
        MainActivity activity = TestAccess.start();

        assertSame(activity, MainActivity.INSTANCE);
        assertSame(RuntimeEnvironment.getApplication(), AndroidStorage.context);
        assertEquals("NativePort", TestAccess.<NativePort>module("NativePort").getName());
        assertEquals("AndroidStorage", TestAccess.<AndroidStorage>module("AndroidStorage").getName());
    }

    @Test
    public void storageSavesReadsBackAndRemoves() {
        TestAccess.start();
        AndroidStorage storage = TestAccess.module("AndroidStorage");
        TestAccess.Calls calls = new TestAccess.Calls();

        storage.setItem("cart", "tea\ncake", calls);
        storage.getItem("cart", calls);
        storage.removeItem("cart", calls);
        storage.getItem("cart", calls);

        assertEquals(4, calls.calls.size());
        assertArrayEquals(new Object[]{}, calls.calls.get(0));
        assertArrayEquals(new Object[]{"tea\ncake\n"}, calls.calls.get(1));
        assertArrayEquals(new Object[]{}, calls.calls.get(3));
    }

    @Test
    public void storageRefusesNamesOutsideTheFilesFolder() {
        TestAccess.start();
        AndroidStorage storage = TestAccess.module("AndroidStorage");
        TestAccess.Calls calls = new TestAccess.Calls();
        File outside = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "x");

        storage.setItem("../x", "secret", calls);
        storage.setItem("", "secret", calls);
        storage.getItem("../x", calls);

        assertFalse(outside.exists());
        assertEquals(3, calls.calls.size());
        for (Object[] args : calls.calls) {
            assertArrayEquals(new Object[]{}, args);
        }
    }

    @Test
    public void toastShowsTheMessage() {
        TestAccess.start();
        TestAccess.<NativePort>module("NativePort").toast("Order saved");

        assertEquals("Order saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskServiceStartedRunsNoTask() {
        MyTaskService service = Robolectric.setupService(MyTaskService.class);

        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
    }
}
