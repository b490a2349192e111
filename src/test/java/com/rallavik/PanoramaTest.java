package com.rallavik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoramaTest {
    private HttpServer server;
    private final AtomicInteger missingServed = new AtomicInteger();

    /** Serves /wide.png (40x20) and /tall.png (30x60); anything else is 404. */
    @Before
    public void serveImages() throws Exception {
        final byte[] wide = png(40, 20);
        final byte[] tall = png(30, 60);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/wide.png") ? wide : path.equals("/tall.png") ? tall : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                missingServed.incrementAndGet();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Opens the viewer from NativePort as JavaScript does, and returns its view. */
    private VrPanoramaView open(int idx, String... paths) {
        MainActivity main = TestAccess.start();
        JSONArray urls = new JSONArray();
        for (String path : paths) {
            urls.put(url(path));
        }
        TestAccess.<NativePort>module("NativePort").openPanoramaViewer(urls.toString(), idx);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VRViewActivity.class.getName(), intent.getComponent().getClassName());
        VRViewActivity viewer = Robolectric.buildActivity(VRViewActivity.class, intent).setup().get();
        return viewer.findViewById(R.id.pano_view);
    }

    private static int shownWidth(VrPanoramaView view) {
        return view.getDrawable() == null ? 0 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static void awaitShown(VrPanoramaView view, int width) throws InterruptedException {
        TestAccess.await(() -> shownWidth(view) == width);
    }

    @Test
    public void opensOnIdxAndTapsStepThroughWrapping() throws Exception {
        VrPanoramaView view = open(1, "/wide.png", "/tall.png");
        awaitShown(view, 30);

        view.performClick();
        awaitShown(view, 40);
        view.performClick();
        awaitShown(view, 30);
    }

    @Test
    public void unreadableUrlLeavesThePlaceholderAndATapMovesOn() throws Exception {
        VrPanoramaView view = open(0, "/missing.png", "/wide.png");
        ThreadPoolExecutor downloads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        TestAccess.await(() -> missingServed.get() == 1 && downloads.getActiveCount() == 0);
        assertEquals(1, shownWidth(view));

        view.performClick();
        awaitShown(view, 40);
    }
}
