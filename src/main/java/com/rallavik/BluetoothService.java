package com.rallavik;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Keeps one Bluetooth Serial Port Profile link to a printer. States: 0 none, 1 listen (ready for a
 * connection), 2 connecting, 3 connected. Each change goes to the handler as
 * NativePort.MESSAGE_STATE_CHANGE with arg1 set to the new state.
 */
public class BluetoothService {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private int mState = STATE_NONE;
    private Thread mThread;
    private BluetoothSocket mSocket;

    public BluetoothService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(NativePort.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /** Drops any link and waits for the next connect. */
    public synchronized void start() {
        close();
        setState(STATE_LISTEN);
    }

    /** Drops any link and opens a new one to the device off the UI thread. */
    public synchronized void connect(final BluetoothDevice device) {
        close();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runLink(device);
            }
        });
        mThread.setDaemon(true);
        setState(STATE_CONNECTING);
        mThread.start();
    }

    /** Sends the bytes over the link; nothing is sent while not connected. */
    public void write(byte[] out) {
        BluetoothSocket socket;
        Thread link;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            socket = mSocket;
            link = mThread;
        }
        try {
            socket.getOutputStream().write(out);
        } catch (IOException e) {
            Log.e("CONSOLE", "write failed", e);
            linkEnded(link, NativePort.MESSAGE_CONNECTION_LOST);
        }
    }

    private void runLink(BluetoothDevice device) {
        InputStream in;
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            synchronized (this) {
                if (mThread != Thread.currentThread()) {
                    socket.close();
                    return;
                }
                mSocket = socket;
                in = socket.getInputStream();
                setState(STATE_CONNECTED);
            }
        } catch (IOException e) {
            Log.e("CONSOLE", "unable to connect", e);
            linkEnded(Thread.currentThread(), NativePort.MESSAGE_UNABLE_CONNECT);
            return;
        }
        // Reads until the link drops; the printer sends nothing that this app uses.
        try {
            byte[] buffer = new byte[256];
            while (in.read(buffer) >= 0) {
            }
        } catch (IOException e) {
        }
        linkEnded(Thread.currentThread(), NativePort.MESSAGE_CONNECTION_LOST);
    }

    /** Reports the end of a link, unless this service already dropped or replaced it. */
    private synchronized void linkEnded(Thread link, int what) {
        if (link != mThread) {
            return;
        }
        close();
        mHandler.sendEmptyMessage(what);
        setState(STATE_NONE);
    }

    private synchronized void close() {
        mThread = null;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
            mSocket = null;
        }
    }
}
