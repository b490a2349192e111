/*
 * A React Native headless JS service whose getTaskConfig returns null for every intent, so no
 * JavaScript task config is ever supplied.
 */
package com.rallavik;

import android.content.Intent;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import javax.annotation.Nullable;

public class MyTaskService extends HeadlessJsTaskService {


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    @Nullable
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        return null;

    }
}
