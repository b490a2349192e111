/*
 * Shows panoramas full screen in stereo and steps through a list of URLs on each tap. Every load
 * runs in two stages. openPanoramaViewer loads a 1x1 placeholder, then the first onLoadSuccess
 * downloads panoUrl on a background thread and loads that image, and the second onLoadSuccess ends
 * the load. The flags blankLoading and panoBusy tell those callbacks apart and hold off new loads
 * in the meantime. The URL list and the current index live on MainActivity.INSTANCE, filled by
 * NativePort.openPanoramaViewer.
 */
package com.rallavik;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.vr.sdk.widgets.pano.VrPanoramaEventListener;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import java.io.InputStream;
import java.net.URL;

public class VRViewActivity extends Activity {


    /**
     * Created in the placeholder stage with mono input and reused for the downloaded image.
     */
    VrPanoramaView.Options panoOptions;
    private VrPanoramaView panoWidgetView;
    private String panoUrl;
    /**
     * True from openPanoramaViewer until the placeholder's success, telling onLoadSuccess which
     * stage finished.
     */
    private boolean blankLoading;
    /**
     * True while a load is under way; set false on the final success, on a load error or on a
     * failed download.
     */
    private boolean panoBusy;


    public VRViewActivity() {
        NativePort.vrViewActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_view);
        NativePort.vrViewActivity = this;

        // Initialize the VrPanoramaView.
        panoWidgetView = findViewById(R.id.pano_view);

        panoWidgetView.setEventListener(new VrPanoramaEventListener() {

            @Override
            public void onLoadSuccess() {
                super.onLoadSuccess();
                // once the blank placeholder is shown, fetch the real panorama
                if (!blankLoading) {
                    // The downloaded image has loaded, so new loads are allowed again.
                    panoBusy = false;
                    return;
                }
                try {
                    // Cleared before the download starts so the next success counts as the real
                    // image.
                    blankLoading = false;
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The image is fetched on a background thread. A failed download
                                // ends the busy state, as onLoadError does, so a tap moves on.
                                InputStream stream = new URL(panoUrl).openStream();
                                Bitmap bm = BitmapFactory.decodeStream(stream);
                                stream.close();
                                panoWidgetView.loadImageFromBitmap(bm, panoOptions);
                            } catch (Exception ex) {
                                panoBusy = false;
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadError(String errorMessage) {
                super.onLoadError(errorMessage);
                panoBusy = false;
            }

            @Override
            public void onClick() {
                // A tap advances to the next URL, wrapping to index 0 after the last one; a tap
                // while a panorama is loading is ignored, as openPanoramaViewer would ignore it.
                if (panoBusy) return;
                MainActivity.INSTANCE.panoramaIdx++;
                // With three URLs and index 2, incrementing gives 3, which is not below 3, so
                // index 0 opens.
                if (MainActivity.INSTANCE.panoramaIdx >= MainActivity.INSTANCE.panoramaUrls.length())
                    MainActivity.INSTANCE.panoramaIdx = 0;

                try {
                    openPanoramaViewer(MainActivity.INSTANCE.panoramaUrls.getString(MainActivity.INSTANCE.panoramaIdx));
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }

            }
        });

        // The url extra is put by NativePort.openPanoramaViewer when it starts this activity.
        String url = getIntent().getExtras().getString("url");

        openPanoramaViewer(url);
    }

    /**
     * Calls made while busy are ignored. Otherwise both flags and the URL are set before the
     * placeholder load starts, so onLoadSuccess sees them set.
     */
    public void openPanoramaViewer(String url) {
        if (panoBusy) return;
        panoBusy = true;
        blankLoading = true;
        panoUrl = url;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panoWidgetView.setDisplayMode(VrPanoramaView.DisplayMode.FULLSCREEN_STEREO);
            }
        });

        // Load a 1x1 placeholder first; the real image follows in onLoadSuccess.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    panoOptions = new VrPanoramaView.Options();
                    panoOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
                    panoWidgetView.loadImageFromBitmap(bm, panoOptions);
                } catch (Exception ex) {
                }
            }
        });
    }

}
