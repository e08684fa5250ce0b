package com.dralero.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * The byte pipe to the T5: a Bluetooth serial-port (SPP) link. A reader thread keeps whatever
 * the T5 sends in a receive buffer; the drivers take bytes from it with timeouts.
 */
public class CommService {

    private static final String TAG = "CommService";
    /** Serial-port profile service id. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** With no address given, the first paired device whose name starts with this is the T5. */
    public static final String T5_NAME_PREFIX = "T5";

    /** Link states returned by getState. */
    public static final int STATE_CONNECTED = 0;
    public static final int STATE_IDLE = 10;
    public static final int STATE_LOST = -6;

    /** Transport type: 1 Bluetooth (the only one here). */
    public static int type = 1;

    /**
     * One link for the whole process; every driver reads and writes through this instance.
     */
    private static CommService instance;

    private final Object lock = new Object();
    /**
     * Starts at 64 KB and doubles when full; it never shrinks.
     */
    private byte[] rxBuf = new byte[64 * 1024];
    private int rxLen = 0;

    private volatile int state = STATE_IDLE;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;
    private Thread reader;

    public static synchronized CommService getInstance() {
        if (instance == null) {
            instance = new CommService();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public boolean isConnect() {
        return state == STATE_CONNECTED;
    }

    /**
     * Finds the T5: the device with the given address, or with an empty address the first
     * paired device named "T5...". Returns false when Bluetooth is off or no T5 is paired.
     */
    public boolean openDevice(Context context, String addr) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                Log.i(TAG, "bluetooth adapter not available");
                return false;
            }
            device = null;
            // Any address that is null or not valid (e.g. lowercase hex) falls back to the search
            // by name, not only an empty one.
            if (addr != null && BluetoothAdapter.checkBluetoothAddress(addr)) {
                device = adapter.getRemoteDevice(addr);
            } else {
                Set<BluetoothDevice> bonded = adapter.getBondedDevices();
                if (bonded != null) {
                    for (BluetoothDevice d : bonded) {
                        String name = d.getName();
                        if (name != null && name.startsWith(T5_NAME_PREFIX)) {
                            device = d;
                            break;
                        }
                    }
                }
            }
            return device != null;
        } catch (SecurityException e) {
            Log.e(TAG, "no bluetooth permission", e);
            return false;
        }
    }

    /** Opens the serial-port socket to the device found by openDevice and starts the reader. */
    public boolean connectDevice() {
        if (device == null) {
            return false;
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // Discovery slows the RFCOMM connect, so it is stopped first.
                adapter.cancelDiscovery();
            }
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up or fails; keep this off the main thread.
            s.connect();
            socket = s;
            in = s.getInputStream();
            out = s.getOutputStream();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "connect failed", e);
            closeSocket();
            state = STATE_IDLE;
            return false;
        }
        synchronized (lock) {
            // Bytes left from an earlier link are dropped before the new one counts as connected.
            rxLen = 0;
        }
        state = STATE_CONNECTED;
        // The reader keeps its own stream reference, since closeSocket nulls the field.
        final InputStream stream = in;
        reader = new Thread("T5-reader") {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    while (!isInterrupted()) {
                        int n = stream.read(buf);
                        if (n < 0) {
                            break;
                        }
                        append(buf, n);
                    }
                } catch (IOException e) {
                    Log.i(TAG, "link read ended: " + e.getMessage());
                }
                // A reader left from an earlier connection must not mark the current link lost or
                // close its socket; closeDevice clears reader and state first, so an intended
                // close never reads as STATE_LOST.
                if (reader == this && state == STATE_CONNECTED) {
                    // the T5 went away
                    state = STATE_LOST;
                    closeSocket();
                }
            }
        };
        // Daemon so a blocked read does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    /** Stops the reader and closes the socket. */
    public boolean closeDevice() {
        Thread r = reader;
        // Cleared before the interrupt so the ending thread sees it is no longer current.
        // Interrupt alone does not end a blocked read; closing the socket does.
        reader = null;
        state = STATE_IDLE;
        if (r != null) {
            r.interrupt();
        }
        closeSocket();
        return true;
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close", e);
        }
        socket = null;
        in = null;
        out = null;
    }

    private void append(byte[] data, int n) {
        synchronized (lock) {
            if (rxLen + n > rxBuf.length) {
                // Example: 64 KB holding 60 KB with 8 KB arriving grows to 128 KB.
                byte[] bigger = new byte[Math.max(rxBuf.length * 2, rxLen + n)];
                System.arraycopy(rxBuf, 0, bigger, 0, rxLen);
                rxBuf = bigger;
            }
            System.arraycopy(data, 0, rxBuf, rxLen, n);
            rxLen += n;
            // Wakes readData and readExact waiting on the lock.
            lock.notifyAll();
        }
    }

    /** Takes up to max bytes from the receive buffer into buf[off]; caller holds the lock. */
    private int take(byte[] buf, int off, int max) {
        int n = Math.min(max, rxLen);
        System.arraycopy(rxBuf, 0, buf, off, n);
        // The rest moves to the front: with 10 bytes buffered and max 4, 6 remain starting at
        // rxBuf[0].
        System.arraycopy(rxBuf, n, rxBuf, 0, rxLen - n);
        rxLen -= n;
        return n;
    }

    /** Drops whatever has been received and not read. */
    public void clearInput() {
        synchronized (lock) {
            rxLen = 0;
        }
    }

    /**
     * Reads what the T5 sends: waits up to timeoutMs for the first byte, then keeps reading
     * until no byte came for quietMs (0: take only what is there) or buf is full.
     *
     * @return the number of bytes read, or -1 when nothing came in time
     */
    public int readData(byte[] buf, int quietMs, int timeoutMs) {
        return readData(buf, buf.length, quietMs, timeoutMs);
    }

    /** As readData, reading at most max bytes. */
    public int readData(byte[] buf, int max, int quietMs, int timeoutMs) {
        max = Math.min(max, buf.length);
        if (max <= 0) {
            return -1;
        }
        // A negative timeout counts as 0: -1 at once unless bytes are already buffered.
        long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 0);
        synchronized (lock) {
            try {
                // A loop because wait can wake early or spuriously; the remaining time is
                // recomputed each pass.
                while (rxLen == 0) {
                    long wait = deadline - System.currentTimeMillis();
                    if (wait <= 0) {
                        return -1;
                    }
                    lock.wait(wait);
                }
                int got = take(buf, 0, max);
                // Each new chunk restarts the quiet period, so a steady stream keeps the call
                // going until buf is full.
                while (got < max && quietMs > 0) {
                    long quietEnd = System.currentTimeMillis() + quietMs;
                    while (rxLen == 0) {
                        long wait = quietEnd - System.currentTimeMillis();
                        if (wait <= 0) {
                            break;
                        }
                        lock.wait(wait);
                    }
                    if (rxLen == 0) {
                        break;
                    }
                    got += take(buf, got, max - got);
                }
                return got;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
    }

    /**
     * Reads exactly max bytes unless timeoutMs passes first.
     *
     * @return the number of bytes read (less than max on timeout), or -1 when none came
     */
    public int readExact(byte[] buf, int max, int timeoutMs) {
        max = Math.min(max, buf.length);
        long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 0);
        int got = 0;
        synchronized (lock) {
            try {
                while (got < max) {
                    if (rxLen > 0) {
                        got += take(buf, got, max - got);
                        continue;
                    }
                    long wait = deadline - System.currentTimeMillis();
                    if (wait <= 0) {
                        break;
                    }
                    lock.wait(wait);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A count below max means the deadline passed; callers must compare the count, not only
        // test for -1.
        return got == 0 ? -1 : got;
    }

    /** Writes len bytes in one piece; returns len, or -1 when the link is down. */
    public int writeData(byte[] data, int len) {
        // Local copy because closeSocket may null the field from the reader thread.
        OutputStream o = out;
        if (o == null || state != STATE_CONNECTED) {
            return -1;
        }
        try {
            o.write(data, 0, len);
            o.flush();
            return len;
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            return -1;
        }
    }
}
