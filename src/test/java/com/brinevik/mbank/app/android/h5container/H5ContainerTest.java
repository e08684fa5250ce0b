package com.brinevik.mbank.app.android.h5container;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.app.host.StandInBank;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPRestClient;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
public class H5ContainerTest {

    @Rule
    public StandInBank bank = new StandInBank();

    @Test
    public void pageOfTheServerGetsSessionAndReachesConfigPluginsByName() throws Exception {
        // Logging in first makes the REST client hold a session cookie before the activity starts.
        bank.login("13800000001");
        String session = sessionCookie();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is set before the page calls the plugin, so getUserWiFiStatus should answer "YES".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        String url = ServiceUrlManager.getServiceAbsUrl(Constans.H5_PAGE_PREFIX + "page/hotNews/hotNews.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.NAME_URL, url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Runs the main-looper work posted during setup, so the page load and cookie setup have
        // finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) activity.findViewById(R.id.webView);

        // the page of the server's page address
        assertEquals(bank.server.serviceBaseUrl() + "/page/android.html#page/hotNews/hotNews.html",
                shadowOf(webView).getLastLoadedUrl());
        // the login session goes with the WebView's requests
        String cookies = CookieManager.getInstance().getCookie(bank.server.serviceBaseUrl());
        // The cookie string must contain the same JSESSIONID value the REST client got at login.
        assertTrue(cookies, cookies != null && cookies.contains("JSESSIONID=" + session));

        BridgePage page = new BridgePage(webView);
        assertEquals("onWifi(\"YES\")",
                page.callHandler("getUserWiFiStatus", new JSONObject().put("callback", "onWifi")));
        // This name differs from the registered one only in case, and it answers null, so handler
        // lookup is case-sensitive.
        assertNull(page.callHandler("getUserWifiStatus", new JSONObject().put("callback", "onWifi")));
    }

    /**
     * Returns the first JSESSIONID value and fails the test when the client holds none.
     */
    private static String sessionCookie() {
        for (Cookie c : APPRestClient.getCookies()) {
            if ("JSESSIONID".equals(c.name())) {
                return c.value();
            }
        }
        throw new AssertionError("no session cookie");
    }
}
