package com.rallavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BarcodeTest.PictureCamera.class)
public class BarcodeTest {

    /** The camera: each picture it takes is the test's JPEG. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        static byte[] picture;
        static int taken;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            taken++;
            jpeg.onPictureTaken(picture, null);
        }
    }

    private final TestAccess.Calls codes = new TestAccess.Calls();
    private BarcodeCaptureActivity scanner;
    private SurfaceView surface;

    @Before
    public void startScanner() {
        PictureCamera.taken = 0;
        MainActivity main = TestAccess.start();
        TestAccess.<NativePort>module("NativePort").startBarcodeScanner(new TestAccess.Calls(), codes);

        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), intent.getComponent().getClassName());
        scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, intent).setup().get();
        surface = scanner.findViewById(R.id.surfaceView);
        surface(true);
    }

    /** The surface appears (true) or goes away (false), as Android reports it to the scanner. */
    private void surface(boolean created) {
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(surface.getHolder());
            } else {
                callback.surfaceDestroyed(surface.getHolder());
            }
        }
    }

    private static byte[] jpeg(BarcodeFormat format, String text) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 1280, format == BarcodeFormat.QR_CODE ? 1280 : 480);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    @Test
    public void scanHandsTheCodeBackAndFinishes() throws Exception {
        PictureCamera.picture = jpeg(BarcodeFormat.EAN_13, "5901234123457");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, PictureCamera.taken);
        assertEquals(1, codes.calls.size());
        assertArrayEquals(new Object[]{"5901234123457"}, codes.calls.get(0));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void codeOutsideTheFormatsIsNotReportedAndTheNextPictureFollows() throws Exception {
        PictureCamera.picture = jpeg(BarcodeFormat.QR_CODE, "https://example.com/order/7");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, PictureCamera.taken);
        assertTrue(codes.calls.isEmpty());
        assertFalse(scanner.isFinishing());

        PictureCamera.picture = jpeg(BarcodeFormat.CODE_128, "ORDER-42");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, PictureCamera.taken);
        assertArrayEquals(new Object[]{"ORDER-42"}, codes.calls.get(0));
    }

    @Test
    public void scanningGoesOnWhenTheSurfaceComesBack() throws Exception {
        PictureCamera.picture = jpeg(BarcodeFormat.CODE_128, "ORDER-42");
        surface(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, PictureCamera.taken);

        surface(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, PictureCamera.taken);
        assertArrayEquals(new Object[]{"ORDER-42"}, codes.calls.get(0));
    }
}
