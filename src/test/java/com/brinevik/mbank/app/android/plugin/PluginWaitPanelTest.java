/*
 * Runs the H5 container the way the app opens it rather than through PluginPage. WebViewActivity
 * starts with a URL extra, and its fragment registers the config.xml plugins on the container's
 * own WebView. A BridgePage is then attached to that view. The test opens and hides the wait
 * panel, idling the main looper after each call. It then checks one more registered plugin through
 * the same container.
 */
package com.brinevik.mbank.app.android.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.h5container.BridgePage;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 container as the app opens it (WebViewActivity, WebViewFragment registering
 * res/xml/config.xml): the page opens and closes the wait panel and reaches the other plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginWaitPanelTest {

    @Test
    public void pageOpensAndClosesTheWaitPanelOfItsContainer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // The address and page path only need to be accepted by the container; the test never
        // checks what the page loads.
        intent.putExtra(WebViewActivity.NAME_URL, "http://127.0.0.1:9/mbank/page/android.html#page/04/P04.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Runs pending main-looper work so the container has finished setting up before the page
        // calls in.
        PluginPage.idle();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertNotNull(webView);
        // A page side attached to the container's own view, so calls reach whatever its fragment
        // registered.
        BridgePage page = new BridgePage(webView);

        page.callHandler("openWaitPanel", null);
        PluginPage.idle();
        // Takes the latest dialog shown anywhere as the panel; a dialog shown after it would be
        // picked instead.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertNotNull(panel);
        assertTrue(panel.isShowing());

        page.callHandler("hideWaitPanel", null);
        PluginPage.idle();
        // The same dialog object must now be hidden, not replaced by another.
        assertFalse(panel.isShowing());

        // the container registered the rest of config.xml too; on a mobile network there is no Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes the active network as connected mobile data, so getUserWiFiStatus sees no Wi-Fi
        // and answers the quoted text NO.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("onWifi(\"NO\")", page.callHandler("getUserWiFiStatus", new JSONObject().put("callback", "onWifi")));
    }
}
