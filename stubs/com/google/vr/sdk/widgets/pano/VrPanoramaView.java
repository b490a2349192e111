// Stand-in for the Google VR panorama widget, a renderer that can't run here: it shows the last loaded
// bitmap flat, and reports loads and clicks to its listener on the UI thread.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class VrPanoramaView extends ImageView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VrPanoramaEventListener eventListener = new VrPanoramaEventListener();
    private int displayMode = DisplayMode.EMBEDDED;

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onClick();
            }
        });
    }

    public void setEventListener(VrPanoramaEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setDisplayMode(int displayMode) {
        // Only stored: no mode changes how this view draws.
        this.displayMode = displayMode;
    }

    /** May be called from any thread; the result is reported on the UI thread. */
    public void loadImageFromBitmap(final Bitmap bitmap, Options options) {
        // Options are ignored; the bitmap is shown flat, not as a panorama.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null || bitmap.isRecycled()) {
                    eventListener.onLoadError("No image to show");
                    return;
                }
                setImageBitmap(bitmap);
                eventListener.onLoadSuccess();
            }
        });
    }

    public static class Options {
        public static final int TYPE_MONO = 1;

        public int inputType = TYPE_MONO;
    }

    public static class DisplayMode {
        public static final int EMBEDDED = 1;
        public static final int FULLSCREEN_STEREO = 3;
    }
}
