/*
 * Calls three plugins that report on the phone through PluginPage and compares the callback script
 * each one evaluates. Wi-Fi status follows the shadowed active network, the login parameters carry
 * device values the test reads from AndroidUtil, and the bank page query answers an empty string.
 * Each request names its callback in the "callback" field.
 */
package com.brinevik.mbank.app.android.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinevik.utils.AndroidUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plugins that tell the page about the phone: Wi-Fi or not, the login parameters, and the bank
 * page list (its asset is hidden from a reader and not in this tree: the plugin answers as it
 * does when the asset is missing).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginInfoTest {

    private PluginPage h5;

    @Before
    public void setUp() throws Exception {
        h5 = new PluginPage();
    }

    @Test
    public void wifiStatusFollowsTheActiveNetwork() throws Exception {
        // The shadowed service comes from the same activity the plugins run in, so the network set
        // here is the one they read.
        ConnectivityManager cm = (ConnectivityManager) h5.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        JSONObject ask = new JSONObject().put("callback", "onWifi");

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected network of type Wi-Fi gives "YES".
        assertEquals("onWifi(\"YES\")", h5.call("getUserWiFiStatus", ask));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        // A connected mobile network (subtype 13) gives "NO", so only the active network's type
        // decides the answer.
        assertEquals("onWifi(\"NO\")", h5.call("getUserWiFiStatus", ask));
    }

    @Test
    public void loginParamsNameThisDevice() throws Exception {
        String js = h5.call("getLoginParams", new JSONObject().put("callback", "Login.params"));
        assertTrue(js, js.startsWith("Login.params({") && js.endsWith("})"));
        // Strips "Login.params(" and the final ")" to parse the object argument.
        JSONObject params = new JSONObject(js.substring("Login.params(".length(), js.length() - 1));
        assertEquals("A", params.getString("DEVICE_TYPE"));
        assertEquals(AndroidUtil.getDeviceUUID(h5.activity), params.getString("DEVICE_ID"));
        assertEquals(AndroidUtil.getHostIP(h5.activity), params.getString("LOGIN_IP"));
    }

    @Test
    public void bankPageQueryAnswersEmptyWithoutItsAsset() throws Exception {
        // With the asset missing, the callback gets an empty string literal, not null.
        assertEquals("Bank.list(\"\")", h5.call("bankPageQueryPlugin", new JSONObject().put("callback", "Bank.list")));
    }
}
