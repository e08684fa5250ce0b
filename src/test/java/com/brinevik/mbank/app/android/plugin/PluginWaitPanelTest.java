package com.brinevik.mbank.app.android.plugin;

import android.app.Dialog;
import android.content.Intent;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The H5 container as the app opens it (WebViewActivity, WebViewFragment registering
 * res/xml/config.xml): the page opens and closes the wait panel and reaches the other plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginWaitPanelTest {

    @Test
    public void pageOpensAndClosesTheWaitPanelOfItsContainer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.NAME_URL, "http://127.0.0.1:9/mbank/page/android.html#page/04/P04.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        PluginPage.idle();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertNotNull(webView);
        BridgePage page = new BridgePage(webView);

        page.callHandler("openWaitPanel", null);
        PluginPage.idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertNotNull(panel);
        assertTrue(panel.isShowing());

        page.callHandler("hideWaitPanel", null);
        PluginPage.idle();
        assertFalse(panel.isShowing());

        // the container registered the rest of config.xml too
        String js = page.callHandler("getUserWiFiStatus", new JSONObject().put("callback", "onWifi"));
        assertTrue(js, js.equals("onWifi(\"YES\")") || js.equals("onWifi(\"NO\")"));
    }
}
