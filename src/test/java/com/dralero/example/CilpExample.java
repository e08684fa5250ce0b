package com.dralero.example;

import com.dralero.DraleroT5Link;
import com.dralero.device.CommService;
import com.dralero.inf.CilpInterface;
import com.dralero.inf.CilpRetrunListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import t5device.EmvCard;
import t5device.T5Device;

/**
 * How a teller app uses the SDK: create CilpInterface, connect the T5, read an IC card and
 * print the JSON the listener gets. Runs against the stand-in T5:
 * mvn -B -q -o test -Dtest=CilpExample -Dsurefire.failIfNoSpecifiedTests=false
 * (the output is in target/surefire-reports/com.dralero.example.CilpExample-output.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CilpExample {

    @Test
    public void readIcCard() throws Exception {
        CommService.getInstance().closeDevice();
        T5Device t5 = DraleroT5Link.attach();
        t5.insertCard(new EmvCard("6222020200112233445", "2912", "A000000333010101", "ZHANG SAN",
                "issuer-key-0001".getBytes()));

        CilpInterface cilp = new CilpInterface(RuntimeEnvironment.getApplication());
        System.out.println("connectBluetooth: " + cilp.connectBluetooth(RuntimeEnvironment.getApplication()));

        final CountDownLatch done = new CountDownLatch(1);
        cilp.getICCardInfo(1, "20240115", "00", 10000, new CilpRetrunListener() {
            @Override
            public void onSucceed(JSONObject json) {
                System.out.println("onSucceed: " + json);
                done.countDown();
            }

            @Override
            public void onFailure(JSONObject json) {
                System.out.println("onFailure: " + json);
                done.countDown();
            }
        });
        done.await(15, TimeUnit.SECONDS);

        CommService.getInstance().closeDevice();
        t5.powerOff();
    }
}
