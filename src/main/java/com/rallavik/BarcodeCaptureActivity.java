/*
 * Scans barcodes by taking a picture from camera 0 about once a second and running the Play
 * Services barcode detector on each picture. onCreate sets up the SurfaceView and starts the loop.
 * The surface callbacks open, orient and release the camera, and toggle the stop flag that pauses
 * and resumes the loop. Each picture goes to jpegCallback. On a hit it finishes the activity with
 * the first decoded value and passes that value to NativePort.barCodeSuccessCallback; otherwise it
 * schedules another capture and restarts the preview.
 */
package com.rallavik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;

public class BarcodeCaptureActivity extends Activity implements SurfaceHolder.Callback {
    private boolean stop = false;
    /**
     * Static so the anonymous callbacks and surfaceCreated can reach this activity; onCreate
     * overwrites it with the newest instance.
     */
    public static Activity context;
    Camera camera;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Camera.PictureCallback rawCallback;
    Camera.ShutterCallback shutterCallback;
    Camera.PictureCallback jpegCallback;
    TextView testView;
    /**
     * Degrees passed to setDisplayOrientation; surfaceCreated recomputes it from the display
     * rotation before openCamera reads it.
     */
    int orientation = 0;
    private boolean camPermissionGranted = false;
    private static final int CAM_PERMISSIONS_CODE = 5;
    private Runnable camPermissionsCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);

        surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Runs once per takePicture; a new detector is built and released for every picture.
        jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {

                try {

                    BarcodeDetector detector =
                            new BarcodeDetector.Builder(context)
                                    .setBarcodeFormats(1775)
                                    .build();

                    Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                    int newWidth = 640;
                    // The ratio is taken as a double so the height keeps the aspect ratio; with
                    // int division a 4000x3000 picture would give 0. Traced: 640 * (3000 / 4000.0)
                    // = 480, so the bitmap is scaled to 640x480.
                    int newHeight = (int)Math.floor(newWidth * ((double) bmp.getHeight() / bmp.getWidth()));
                    bmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);

                    Frame qrframe = new Frame.Builder()
                            .setBitmap(bmp)
                            .build();

                    SparseArray<Barcode> barcodes = detector.detect(qrframe);
                    detector.release();

                    JSONArray finalCodes = new JSONArray();

                    for (int i = 0; i < barcodes.size(); ++i) {
                        Barcode data = barcodes.valueAt(i);
                        finalCodes.put(data.displayValue);
                    }

                    // Only the first entry of the detector's result is used, even when several
                    // codes were found.
                    if (finalCodes.length() > 0) {

                        Intent i = new Intent();
                        i.putExtra("code", finalCodes.getString(0));
                        setResult(RESULT_OK, i);
                        // The result is set and the activity finished before the JavaScript
                        // callback runs. Clearing the static field afterwards keeps a later
                        // picture from invoking the same callback again.
                        finish();
                        NativePort.barCodeSuccessCallback.invoke(finalCodes.getString(0));
                        NativePort.barCodeSuccessCallback = null;
                        return;
                    } else {
                        scheduleCapture();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    scheduleCapture();
                }
                // takePicture stops the preview, so the preview is restarted here after every miss
                // or error.
                refreshCamera();
            }
        };

        scheduleCapture();

    }

    /**
     * The Handler is created inside runOnUiThread so it binds to the main looper, whichever thread
     * called this; captureImage then runs there 1000 ms later.
     */
    private void scheduleCapture() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stop is set in surfaceDestroyed and ends the capture loop once the surface is
                // gone, until surfaceCreated starts it again.
                if (stop) return;

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        captureImage(null);

                    }
                }, 1000);
            }
        });
    }

    /**
     * v is not read; the capture loop passes null.
     */
    public void captureImage(View v) {
        try {
            camera.takePicture(null, null, jpegCallback);
        } catch (Exception ex) {
            // No picture comes, for example before the camera is open, so the next one is scheduled.
            scheduleCapture();
        }
    }

    public void refreshCamera() {
        if (surfaceHolder.getSurface() == null) {

            return;
        }

        try {
            // An exception here, for example when no preview is running, is ignored so the restart
            // below is still attempted.
            camera.stopPreview();
        } catch (Exception e) {
        }

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refreshCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int requiredOrientation = orientation;

        // Each case sets (90 - rotation) mod 360: 0 gives 90, 90 gives 0, 180 gives 270 and 270
        // gives 180. An unmatched rotation keeps the previous value.
        switch (context.getWindowManager().getDefaultDisplay()
                .getRotation()) {
            case Surface.ROTATION_0:
                requiredOrientation = 90;
                break;
            case Surface.ROTATION_90:
                requiredOrientation = 0;
                break;
            case Surface.ROTATION_180:
                requiredOrientation = 270;
                break;
            case Surface.ROTATION_270:
                requiredOrientation = 180;
                break;
        }

        orientation = requiredOrientation;

        // Opened after orientation is set, since openCamera passes it to setDisplayOrientation.
        openCamera();
        // The surface is back after surfaceDestroyed ended the capture loop, so it starts again.
        if (stop) {
            stop = false;
            scheduleCapture();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
            camera.release();
        } catch (Exception ex) {
        }

        // Nulling the camera makes later takePicture and preview calls throw into their catch
        // blocks until openCamera runs again.
        camera = null;
        stop = true;
    }

    public void openCamera() {
        try {
            // If opening fails, for example while another app holds the camera, the method returns
            // with no preview, and capture attempts keep failing and rescheduling.
            camera = Camera.open(0);
            camera.setDisplayOrientation(orientation);
        } catch(RuntimeException ex) {
            System.err.println(ex);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(352, 288);
        // Continuous video focus is set only where the device lists it as supported; otherwise the
        // default mode stays.
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }
}
