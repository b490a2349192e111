/*
 * Stores and reads text files in the app's internal files directory for JavaScript, and clears a
 * thread from MyFcmListenerService.unreadMessages. getItem, setItem and removeItem each pass the
 * name through resolveFile, which keeps every path inside that directory. Each of them ends by
 * invoking the callback, whether or not the file operation worked. The static context must be set
 * before any file call, because resolveFile reads its files directory. The nested Package
 * registers the module with React Native.
 */
package com.rallavik;

import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;
import com.rallavik.push.MyFcmListenerService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidStorage extends ReactContextBaseJavaModule {
    /**
     * Read only by resolveFile; a file call made while it is unset throws inside the try and is
     * answered like any other failure.
     */
    public  static  Context context;

    public AndroidStorage(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void clearUnreadMessageThread(String thread){
        MyFcmListenerService.unreadMessages.remove(thread);
    }

    /**
     * Both paths are made canonical, so ".." parts and links are resolved before the prefix check.
     * For example "notes/a.txt" stays under the base and is accepted. "../x" resolves to the
     * base's parent and "." to the base itself, and both fail, because the result must start with
     * the base path plus a separator.
     */
    private static File resolveFile(String name) throws IOException {
        File base = context.getFilesDir().getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    @ReactMethod
    public void getItem(String name, Callback callback) {
        try {
            File file = resolveFile(name);
            FileReader reader = new FileReader(file);
            BufferedReader bReader = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String line = bReader.readLine();
            while( line != null){
                // Every line, including the last, gets a newline, so a non-empty result always
                // ends with one.
                sb.append(line).append("\n");
                line = bReader.readLine();
            }
            bReader.close();
            String response = sb.toString();
            callback.invoke(response);
        } catch(Exception e) {
            Log.e("CONSOLE", String.valueOf(e.getMessage()));
            // A missing file or an invalid name gives a call with no arguments, unlike the
            // single-string call on success.
            callback.invoke();
        }
    }

    @ReactMethod
    public void setItem(String name, String data, Callback callback) {
        try {
            File file = resolveFile(name);
            FileWriter writer = new FileWriter(file);
            BufferedWriter bWriter = new BufferedWriter(writer);
            bWriter.write(data);
            bWriter.close();
            callback.invoke();
        } catch(Exception e) {
            Log.e("CONSOLE", String.valueOf(e.getMessage()));
            callback.invoke();
        }
    }

    @ReactMethod
    public void removeItem(String name, Callback callback){
        try{
            File file = resolveFile(name);
            file.delete();
            callback.invoke();
        } catch(Exception e) {
            Log.e("CONSOLE", String.valueOf(e.getMessage()));
            callback.invoke();
        }
    }
    @Override
    public String getName() {
        return "AndroidStorage";
    }

    public static class Package implements ReactPackage {

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();

            modules.add(new AndroidStorage(reactContext));

            return modules;
        }
    }    
}
