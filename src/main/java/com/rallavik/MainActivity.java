package com.rallavik;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

import org.json.JSONArray;

public class MainActivity extends ReactActivity {
    public static MainActivity INSTANCE;

    /** The panorama shown and the list it steps through (NativePort.openPanoramaViewer). */
    public int panoramaIdx;
    public JSONArray panoramaUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INSTANCE = this;
    }
}
