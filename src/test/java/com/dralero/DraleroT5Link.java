/*
 * Sets up a Robolectric Bluetooth environment in which one bonded device's RFCOMM socket is wired
 * to a T5Device, and collects the results of jobs for tests. attach grants the Bluetooth connect
 * and scan permissions, enables the shadow adapter, and creates the socket with
 * CommService.SPP_UUID. It then connects both directions of the socket's streams to the device
 * before returning it. Results copies each listener callback into a queue with an "ok" flag added,
 * and next drains that queue until it finds an answer that is not a progress report.
 */
package com.dralero;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dralero.device.CommService;
import com.dralero.inf.CilpRetrunListener;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import t5device.T5Device;

/**
 * Pairs the stand-in T5 with the platform's Bluetooth (Robolectric shadows): a bonded device
 * named "T5-STANDIN" whose serial-port socket is wired to the stand-in.
 */
public final class DraleroT5Link {

    private DraleroT5Link() {
    }

    public static T5Device attach() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:15:83:00:12:34");
        shadowOf(device).setName("T5-STANDIN");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(CommService.SPP_UUID);
        T5Device t5 = new T5Device();
        // Bytes that the code under test writes to the socket go to the device's host sink.
        shadowOf(socket).setOutputStream(t5.hostSink());
        // The device is started with the feeder of the socket's input stream, so its replies reach
        // whoever reads that socket.
        t5.start(shadowOf(socket).getInputStreamFeeder());
        return t5;
    }

    /** Collects the JSON a job hands to its listener; "ok" tells onSucceed from onFailure. */
    public static class Results implements CilpRetrunListener {
        /**
         * A blocking queue lets callbacks add results from any thread while a test thread waits in
         * next.
         */
        public final LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();

        @Override
        public void onSucceed(JSONObject o) {
            put(o, true);
        }

        @Override
        public void onFailure(JSONObject o) {
            put(o, false);
        }

        private void put(JSONObject o, boolean ok) {
            try {
                // Parsing the object's text makes a copy, so adding "ok" leaves the listener's
                // JSONObject unchanged.
                queue.add(new JSONObject(o.toString()).put("ok", ok));
            } catch (Exception e) {
                // Wrapped unchecked because the listener methods declare no checked exceptions.
                throw new IllegalStateException(e);
            }
        }

        /** The next answer that is not a progress report (status "2"). */
        public JSONObject next(int seconds) throws InterruptedException {
            // One deadline covers the whole call; for example, seconds = 5 sets it 5000 ms from
            // now.
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (true) {
                // Math.max keeps each wait at least 1 ms. A null from poll means nothing arrived
                // before the deadline and ends the wait with an AssertionError.
                JSONObject o = queue.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                if (o == null) {
                    throw new AssertionError("no answer within " + seconds + " s");
                }
                // optString gives "" when "status" is absent, so such answers are returned. Only
                // "2" is skipped, and polling then continues against the same deadline.
                if (!"2".equals(o.optString("status"))) {
                    return o;
                }
            }
        }
    }
}
