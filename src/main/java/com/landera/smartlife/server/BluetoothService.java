/*
 * Runs one client thread per connection. That thread sends the pending setData frame once, then
 * reads until the link ends. Partial frames carry over from one read to the next, so a frame split
 * across reads still arrives whole. Every listener callback runs on that client thread, not on the
 * main thread. Closing the socket, whether because write failed or in onDestroy, ends the read
 * loop, which then reports disconnect.
 */
package com.landera.smartlife.server;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.landera.smartlife.utils.BlueToothByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 与门锁的蓝牙串口连接：connect在客户端线程里打开RFCOMM连接并一直读，
 * 收到的字节按帧切开（帧头0x89，[1]为整帧长度），每一整帧交给listener.read；连接断开时回调disconnect
 */
public class BluetoothService extends Service {

    private static final String TAG = "BluetoothService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final MyBinder binder = new MyBinder();
    private BlueToothStateListener listener;
    private BluetoothSocket socket;
    private Thread clientThread;
    /**
     * Used by the next successful connect and then cleared, so it is sent at most once.
     */
    private byte[] data;

    public interface BlueToothStateListener {
        void successConnect();

        void read(byte[] msg);

        void disconnect();
    }

    public class MyBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setBlueToothStateListener(BlueToothStateListener listener) {
        this.listener = listener;
    }

    /**
     * 连接成功后立刻发送的一帧
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isClientThreadStop() {
        // True both when connect was never started and when the last client thread has finished.
        return clientThread == null || !clientThread.isAlive();
    }

    public synchronized void connect(final String mac) {
        // A second connect while a thread is alive is ignored, even for a different mac.
        if (!isClientThreadStop()) {
            return;
        }
        clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runClient(mac);
            }
        }, "bluetooth-client");
        clientThread.start();
    }

    private void runClient(String mac) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A malformed mac or a missing adapter throws a runtime exception here. It lands in
            // the catch and reports disconnect just as a lost link does.
            socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            if (listener != null) {
                listener.successConnect();
            }
            if (data != null) {
                write(data);
                data = null;
            }
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[256];
            // read blocks until bytes arrive and returns -1 when the stream ends, which stops the
            // loop.
            for (int n; (n = in.read(bytes)) > 0; ) {
                buffer.write(bytes, 0, n);
                // The returned buffer is either empty or starts at a head byte whose frame is not
                // complete yet.
                buffer = cutFrames(buffer.toByteArray());
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "runClient: " + e);
        }
        // Reached both after a failed connect and after the link drops, so listeners get
        // disconnect in either case.
        close();
        if (listener != null) {
            listener.disconnect();
        }
    }

    /**
     * 交出已收齐的帧，返回还不成帧的剩余字节
     */
    private ByteArrayOutputStream cutFrames(byte[] received) {
        int start = 0;
        while (start < received.length) {
            // Bytes before a head byte cannot start a frame and are dropped.
            if (received[start] != BlueToothByteUtil.HEAD_FROM_LOCK) {
                start++;
                continue;
            }
            if (start + 1 >= received.length) {
                break;
            }
            int length = received[start + 1] & 0xFF;
            // A length under 3 cannot hold head, length and check, so only this head byte is
            // skipped and the search goes on.
            if (length < 3) {
                start++;
                continue;
            }
            if (start + length > received.length) {
                break;
            }
            // Example: for 00 89 05 a b c 89 0E, the 00 is skipped and the five bytes from 89 to c
            // go to listener.read. Then 89 0E is returned as the rest, because its frame needs 14
            // bytes.
            byte[] frame = Arrays.copyOfRange(received, start, start + length);
            start += frame.length;
            if (listener != null) {
                listener.read(frame);
            }
        }
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        rest.write(received, start, received.length - start);
        return rest;
    }

    public void write(byte[] frame) {
        try {
            if (socket != null && socket.isConnected()) {
                socket.getOutputStream().write(frame);
                socket.getOutputStream().flush();
            }
        } catch (IOException e) {
            Log.e(TAG, "write: " + e);
            // Closing the socket also ends the blocking read in runClient, which then calls
            // disconnect.
            close();
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close: " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        close();
    }
}
