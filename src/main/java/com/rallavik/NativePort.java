/*
 * Exposes native features to JavaScript as the "NativePort" module: toasts, the stored FCM
 * registration token, clearing unread threads, the panorama viewer, the barcode scanner, listing
 * paired Bluetooth devices and printing receipts. Printing is the longest path. printReceipt keeps
 * the job in pendingJob and creates or restarts the Bluetooth service, whose handler calls doPrint
 * once the state turns connected. doPrint turns the job into command bytes and text sent through
 * SendDataByte and SendDataString. State is shared through statics: BarcodeCaptureActivity reads
 * barCodeSuccessCallback, and VRViewActivity reads the panorama list stored on
 * MainActivity.INSTANCE and assigns vrViewActivity.
 */
package com.rallavik;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ViewManager;
import com.rallavik.print.Command;
import com.rallavik.print.PrinterCommand;
import com.rallavik.push.MyFcmListenerService;
import com.rallavik.push.MyInstanceIDListenerService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

public class NativePort extends ReactContextBaseJavaModule {
    ReactApplicationContext reactContext;

    /**
     * Assigned by VRViewActivity in its constructor and in onCreate.
     */
    public static VRViewActivity vrViewActivity;


    public static class Package implements ReactPackage {

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();

            modules.add(new NativePort(reactContext));

            return modules;
        }
    }

    @Override
    public String getName() {
        return "NativePort";
    }

    public NativePort(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Does the same removal as AndroidStorage's method of this name, on the static collection
     * shared through MyFcmListenerService.
     */
    @ReactMethod
    public void clearUnreadMessageThread(String thread){
        MyFcmListenerService.unreadMessages.remove(thread);
    }

    @ReactMethod
    public void getRegistrationToken(final Callback successCallback, Callback failedCallback) {
        // A missing key yields the null default, so exactly one of the two callbacks runs; the
        // failure callback gets no arguments.
        String token = PreferenceManager.getDefaultSharedPreferences(this.getReactApplicationContext())
                .getString(MyInstanceIDListenerService.REGISTRATION_TOKEN_KEY, null);
        if (token != null) {
            successCallback.invoke(token);
        } else {
            failedCallback.invoke();
        }
    }


    /**
     * urls is JSON array text and idx picks the panorama to open. For urls ["a","b"] and idx 1,
     * the viewer opens "b" and MainActivity.INSTANCE keeps the list with index 1, which
     * VRViewActivity's tap handler then advances. Bad JSON or an out-of-range idx throws before
     * any field is stored; the error is logged and nothing opens.
     */
    @ReactMethod
    public void openPanoramaViewer(String urls, int idx) {
        // Without a running MainActivity there is no activity to start from, so the call is
        // dropped silently.
        if (MainActivity.INSTANCE == null) return;
        try {
            JSONArray panoUrls = new JSONArray(urls);
            Intent i = new Intent(MainActivity.INSTANCE, VRViewActivity.class);
            i.putExtra("url", panoUrls.getString(idx));
            MainActivity.INSTANCE.panoramaIdx = idx;
            MainActivity.INSTANCE.panoramaUrls = panoUrls;
            MainActivity.INSTANCE.startActivity(i);
        } catch (Exception e) {
            Log.e("CONSOLE", e.getMessage(), e);
        }

    }


    @ReactMethod
    public void toast(String message) {
        Toast.makeText(this.getReactApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * onBarcodeCapture is kept in the static barCodeSuccessCallback; BarcodeCaptureActivity
     * invokes it with the first decoded value and then clears it.
     */
    @ReactMethod
    public void startBarcodeScanner(final Callback successCallback, final Callback onBarcodeCapture) {
        ReactApplicationContext context = this.getReactApplicationContext();


        Intent intent = new Intent(context, BarcodeCaptureActivity.class);
        Bundle b = new Bundle();
        barCodeSuccessCallback = onBarcodeCapture;
        context.startActivityForResult(intent, BARCODE_REQUEST_CODE, b);
    }

    public static Callback barCodeSuccessCallback;

    public static int BARCODE_REQUEST_CODE = 1231;

    /**
     * Created on the first printReceipt and reused by every later one.
     */
    BluetoothService mService = null;

    /**
     * The error callback comes first in the arguments. An exception after the checks is only
     * logged, and then neither callback runs.
     */
    @ReactMethod
    public void getBluetoothDevices(Callback errorCallback, final Callback successCallback) {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // getDefaultAdapter returns null on devices without Bluetooth.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                errorCallback.invoke("Please enable bluetooth");
                return;
            }

            successCallback.invoke(getDevices());
        } catch (Exception e) {
            Log.e("CONSOLE", e.getMessage(), e);
        }
    }

    /**
     * Only bonded devices are listed, each as a map with name and address. A device whose fields
     * throw is left out, and no bonded devices gives an empty array.
     */
    private WritableNativeArray getDevices() {
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        WritableNativeArray devices = new WritableNativeArray();
        for (BluetoothDevice device : pairedDevices) {
            try {
                WritableNativeMap data = new WritableNativeMap();
                data.putString("name", device.getName());
                data.putString("address", device.getAddress());
                devices.pushMap(data);
            } catch (Exception ex) {
            }
        }

        return devices;
    }


    /**
     * The job waiting for the connection; the state-change handler prints it and then clears it.
     */
    ReadableMap pendingJob;

    /**
     * There are three cases. With no service yet, one is created with a handler and connected.
     * With a service in STATE_NONE, it is started and connected again. In any other state the job
     * is printed at once. In the first two cases the handler prints pendingJob when
     * STATE_CONNECTED arrives.
     */
    @ReactMethod
    public void printReceipt(final String address, final ReadableMap data) {
        try {
            pendingJob = data;

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            ReactApplicationContext app = this.getReactApplicationContext();

            try {
                // A malformed address or a missing adapter throws here; the error is logged and
                // nothing prints.
                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

                if (this.mService == null) {
                    mService = new BluetoothService(app, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Messages other than a state change to STATE_CONNECTED are ignored.
                            if (msg.what == MESSAGE_STATE_CHANGE) {
                                switch (msg.arg1) {
                                    case BluetoothService.STATE_CONNECTED:
                                        if (pendingJob != null) {
                                            doPrint(pendingJob);
                                            // Cleared after printing so a later reconnect does not
                                            // repeat the job.
                                            pendingJob = null;
                                        }
                                        break;
                                }
                            }
                        }
                    });
                    mService.connect(device);
                } else if (mService.getState() == BluetoothService.STATE_NONE) {
                    mService.start();

                    mService.connect(device);
                } else {
                    doPrint(data);
                }
            } catch (Exception ex) {
                Log.e("CONSOLE", ex.getMessage(), ex);
            }


        } catch (Exception e) {
            Log.e("CONSOLE", e.getMessage(), e);
        }

    }

    /**
     * Each section sets byte 2 of a shared Command array, sends that array, then sends text. The
     * arrays are static and changed in place, so each section sets the byte again instead of
     * relying on an earlier value. If reading any field throws, the outer catch logs it and
     * nothing is sent.
     */
    private void doPrint(ReadableMap data) {
        try {
            String title = data.getString("title");
            ReadableArray items = data.getArray("items");
            String subTotal = data.getString("subTotal");
            String total = data.getString("total");
            String tax = data.getString("tax");
            String taxLabel = data.getString("taxLabel");

            String cash = data.getString("cash");
            String change = data.getString("change");

            // Built from a fixed string and sent right after the first ESC_Align change, before
            // the title.
            byte[] bs = PrinterCommand.getBarCommand("Zijiang Electronic Thermal Receipt Printer!", 0, 3, 8);
            Command.ESC_Align[2] = 1;
            this.SendDataByte(Command.ESC_Align);
            this.SendDataByte(bs);
            Command.ESC_Align[2] = 1;
            this.SendDataByte(Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 17;
            this.SendDataByte(Command.GS_ExclamationMark);
            // The title is followed by one extra blank line. Text is encoded as GBK, and an
            // unsupported charset would end the job in the catch.
            this.SendDataByte((title + "\n").getBytes("GBK"));
            this.SendDataByte("\n".getBytes("GBK"));

            Command.ESC_Align[2] = 0;
            this.SendDataByte(Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0;
            this.SendDataByte(Command.GS_ExclamationMark);


            List<Map<String, ?>> list = new ArrayList<>();

            // Each item is converted to a HashMap; one that fails is logged and skipped so the
            // rest still print.
            for (int i = 0; i < items.size(); ++i) {
                try {
                    list.add(items.getMap(i).toHashMap());
                } catch (Exception e) {
                    Log.e("CONSOLE", e.getMessage(), e);
                    continue;
                }

            }

            // A row with empty product and price used as a spacer; the same instance is added at
            // three places in the list.
            Map<String, String> map = new HashMap<>();
            map.put("product", "");
            map.put("price", "");

            Map<String, String> subKey = new HashMap<>();
            subKey.put("product", "    Sub Total");
            subKey.put("price", subTotal);

            Map<String, String> taxKey = new HashMap<>();
            taxKey.put("product", "    " + taxLabel);
            taxKey.put("price", tax);

            Map<String, String> totalKey = new HashMap<>();
            totalKey.put("product", "    Total");
            totalKey.put("price", total);

            Map<String, String> cashKey = new HashMap<>();
            cashKey.put("product", "    Cash");
            cashKey.put("price", cash);

            Map<String, String> changeKey = new HashMap<>();
            changeKey.put("product", "    Change");
            changeKey.put("price", change);


            // Row order after the items: two blank rows, Sub Total, the tax row, Total, a blank
            // row, Cash, Change.
            list.add(map);
            list.add(map);
            list.add(subKey);
            list.add(taxKey);
            list.add(totalKey);
            list.add(map);
            list.add(cashKey);
            list.add(changeKey);


            // Every row is exactly 32 characters: the product is cut to 20 and padded on the
            // right, and the price is cut to 12 and padded on the left. Product "Coffee" and price
            // "3.50" give "Coffee", 14 spaces, 8 spaces, then "3.50". A 29-character product such
            // as "Large Caramel Macchiato Extra" becomes "Large Caramel Mac...".
            for (Map<String, ?> lineItem : list) {
                try {
                    // A row whose product or price is not a String fails the cast; that row is
                    // logged and skipped.
                    String product = (String) lineItem.get("product");
                    String price = (String) lineItem.get("price");
                    product = StringUtils.abbreviate(product, 20);
                    price = StringUtils.abbreviate(price, 12);
                    product = StringUtils.rightPad(product, 20);
                    price = StringUtils.leftPad(price, 12);
                    // Rows carry no newline and are encoded in GBK, as the other text is.
                    this.SendDataByte((product + price).getBytes("GBK"));
                } catch (Exception e) {
                    Log.e("CONSOLE", e.getMessage(), e);
                    continue;
                }

            }
            this.SendDataByte("\n".getBytes("GBK"));
            Command.ESC_Align[2] = 1;
            this.SendDataByte(Command.ESC_Align);

            Command.GS_ExclamationMark[2] = 17;
            this.SendDataByte(Command.GS_ExclamationMark);

            this.SendDataByte("\n".getBytes());
            this.SendDataByte("Welcome again!\n".getBytes("GBK"));

            Command.ESC_Align[2] = 0;
            this.SendDataByte(Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0;
            this.SendDataByte(Command.GS_ExclamationMark);
            this.SendDataByte("\n".getBytes("GBK"));
            this.SendDataByte("\n".getBytes("GBK"));
            this.SendDataByte("\n".getBytes("GBK"));
            Command.ESC_Align[2] = 2;
            this.SendDataByte(Command.ESC_Align);
            this.SendDataString("dae date");
            // The last sends feed paper and then send Command.GS_V_m_n, ending the job.
            this.SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(48));
            this.SendDataByte(Command.GS_V_m_n);

        } catch (Exception ex) {
            Log.e("CONSOLE", ex.getMessage(), ex);
        }
    }

    /**
     * Text is sent only while connected. Otherwise a not-connected toast is shown and
     * the text is dropped.
     */
    private void SendDataString(String data) {
        // mService is assigned before any doPrint call, because doPrint runs only from
        // printReceipt or its handler, so it is not null here.
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this.getReactApplicationContext(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty string sends nothing.
        if (data.length() > 0) {
            try {
                mService.write(data.getBytes("GBK"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void SendDataByte(byte[] data) {
        // Unlike SendDataString, a send while not connected is dropped without a toast.
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            return;
        }
        mService.write(data);
    }

    /**
     * The what codes for handler messages; the handler in printReceipt compares msg.what with
     * MESSAGE_STATE_CHANGE.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
}
