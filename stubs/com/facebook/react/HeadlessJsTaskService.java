// Stand-in for React Native: a service that asks for a headless JavaScript task when started and runs
// nothing when there is none. No JavaScript runtime is here, so a task would only be recorded.
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
        if (taskConfig != null) {
            // Starts no task, unlike React Native, which runs it here.
            return START_REDELIVER_INTENT;
        }
        return START_NOT_STICKY;
    }

    protected abstract HeadlessJsTaskConfig getTaskConfig(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
