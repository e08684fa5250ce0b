package com.brinevik.mbank.app.android.h5container;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brinevik.jsbridge.BridgeUtil;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseDecryptDelegate;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import bankserver.BankServer;
import okhttp3.Cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H5 container: WebViewActivity opens a page of the stand-in server with the session cookies and
 * the plugins of res/xml/config.xml; the page (played by BridgePage) calls a plugin by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MyApplication fails on its second start in one sandbox
public class H5ContainerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BankServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the common params and crypto delegates MyApplication.initRequestConfig sets
        YTBaseRequestParams.setParamsInitListener(new YTBaseRequestParams.OnParamsInitListener() {
            @Override
            public Map<String, Object> onAddCommonParams() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("CLIENT_NO", "test-device");
                map.put("DEVICE_ID", "test-device");
                map.put("CLIENT_TYPE", "A");
                return map;
            }
        });
        APPRestClient.setEncryptDelegate(new APPRestClient.EncryptDelegate() {
            @Override
            public String getEncryptString(String value, String merchantId) {
                return CryptoUtil.encryptDataWithSM(app, value, merchantId);
            }
        });
        APPResponseHandler.setDecryptDelegate(new APPResponseDecryptDelegate() {
            @Override
            public String getDecryptString(String value, String merchantId) {
                return CryptoUtil.decryptDataWithSM(app, value, merchantId);
            }
        });
        APPRestClient.clearCookies();
        server = BankServer.start(0, tmp.newFolder());
        Constans.updateServerUrl(server.serviceBaseUrl(), server.resourceBaseUrl(), server.collectBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageOfTheServerGetsSessionAndReachesConfigPluginsByName() throws Exception {
        String session = login("13800000001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        String url = ServiceUrlManager.getServiceAbsUrl(Constans.H5_PAGE_PREFIX + "page/hotNews/hotNews.html");
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.NAME_URL, url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) activity.findViewById(R.id.webView);

        // the page of the server's page address, with the bridge script the app also carries
        assertEquals(server.serviceBaseUrl() + "/page/android.html#page/hotNews/hotNews.html",
                shadowOf(webView).getLastLoadedUrl());
        assertTrue(get(url).contains("jsbridge-1.0.4.js"));
        assertEquals(BridgeUtil.assetFileContent(activity, "jsbridge-1.0.4.js"),
                get(server.serviceBaseUrl() + "/page/jsbridge-1.0.4.js"));
        // the login session goes with the WebView's requests
        String cookies = CookieManager.getInstance().getCookie(server.serviceBaseUrl());
        assertTrue(cookies, cookies != null && cookies.contains("JSESSIONID=" + session));

        BridgePage page = new BridgePage(webView);
        assertEquals("onWifi(\"YES\")",
                page.callHandler("getUserWiFiStatus", new JSONObject().put("callback", "onWifi")));
        assertNull(page.callHandler("getUserWifiStatus", new JSONObject().put("callback", "onWifi")));
    }

    /** Logs in with an SMS code through the service layer; returns the session cookie's value. */
    private String login(String phone) throws Exception {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PHONE", phone);
        params.put("TYPE", "6");
        call("common/smsCodeSend.do", params);
        params = new YTBaseRequestParams(0);
        params.put("LOGIN_ID", phone);
        params.put("LOGIN_TYPE", "1");
        params.put("SMSCODE", server.lastSmsCode(phone));
        assertEquals("000000", call("login/newUserLogin.do", params));
        for (Cookie c : APPRestClient.getCookies()) {
            if ("JSESSIONID".equals(c.name())) {
                return c.value();
            }
        }
        throw new AssertionError("no session cookie");
    }

    /** Posts like the app's screens do and waits for the answer; returns the result code. */
    private String call(String uri, YTRequestParams params) throws Exception {
        final String[] code = {null};
        final boolean[] done = {false};
        String key = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl(uri), params, new APPResponseHandler<Map>(Map.class, key) {
            @Override
            public void onSuccess(Map response) {
                code[0] = "000000";
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                code[0] = errorCode;
            }

            @Override
            public void onFinish() {
                done[0] = true;
            }
        }, key);
        long end = System.currentTimeMillis() + 10000;
        while (!done[0]) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return code[0];
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
