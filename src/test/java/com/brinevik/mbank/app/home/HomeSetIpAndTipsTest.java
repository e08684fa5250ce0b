package com.brinevik.mbank.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.help.Tip;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.SetIpActivity;
import com.brinevik.mbank.app.android.entity.VersionInfoVo;
import com.brinevik.mbank.app.android.location.InputTipsActivity;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.mbank.app.host.StandInBank;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

/** The server address editor (SetIpActivity) and the place tips screen (InputTipsActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeSetIpAndTipsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public StandInBank bank = new StandInBank();

    private BankServer server;
    /**
     * Only the address test starts this server, so it stays null in the tips test; that is why
     * tearDown checks for null.
     */
    private BankServer other;

    @Before
    public void setUp() throws Exception {
        server = bank.server;
    }

    @After
    public void tearDown() {
        if (other != null) {
            other.stop();
        }
    }

    @Test
    public void setIpUpdateMovesLaterCallsToTheNewAddress() throws Exception {
        // Port 0 is used rather than the port of Constans.SERVICE_URL, which the rule's server
        // already holds.
        other = BankServer.start(0, tmp.newFolder());
        // Only this server is told of 9.9.9 here, so the version answer at the end shows which
        // server answered.
        other.setLatestVersion("9.9.9", 1);
        SetIpActivity screen = Robolectric.buildActivity(SetIpActivity.class).setup().get();
        EditText service = (EditText) screen.findViewById(R.id.setting_et_service_url);
        EditText resource = (EditText) screen.findViewById(R.id.setting_et_resource_url);
        // the fields start with the addresses in use
        assertEquals(server.serviceBaseUrl(), service.getText().toString());
        assertEquals(server.resourceBaseUrl(), resource.getText().toString());

        // The padding checks that the screen trims input, since the stored address checked below
        // has no spaces.
        service.setText(" " + other.serviceBaseUrl() + " ");
        resource.setText(other.resourceBaseUrl());
        screen.findViewById(R.id.setting_bt_update).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(other.serviceBaseUrl(), ServiceUrlManager.getServiceBaseUrl());
        assertEquals(other.resourceBaseUrl() + "/a.png", ServiceUrlManager.getResourceAbsUrl("a.png"));

        // This is a real post through APPRestClient to the new base URL, not just a check of the
        // stored strings.
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("APP_VER_NO", "1.0");
        assertEquals("9.9.9", StandInBank.call("common/appVersion.do", params, VersionInfoVo.class).getAPP_VER_NO());
    }

    @Test
    public void inputTipsListsPlacesWithPointsAndReturnsTheChosenOne() {
        InputTipsActivity screen = Robolectric.buildActivity(InputTipsActivity.class).setup().get();
        EditText keyWord = (EditText) screen.findViewById(R.id.keyWord);
        ListView list = (ListView) screen.findViewById(R.id.inputtip_list);

        keyWord.setText("秦淮");
        // Runs what the text change posted to the main looper, so the list is filled before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // "夫子庙" and "新街口" lie in 秦淮区; the district tip itself has no point and is left out
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.rLayoutMapSearchClear).getVisibility());

        shadowOf(list).performItemClick(1);
        assertTrue(screen.isFinishing());
        // The screen answers with result code 101 and puts the chosen tip under the extra
        // ExtraTip.
        assertEquals(101, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        Tip tip = data.getParcelableExtra("ExtraTip");
        // Comparing the name with row 1 of the adapter ties the returned tip to the tapped row.
        assertEquals(((Tip) list.getAdapter().getItem(1)).getName(), tip.getName());

        // blank text clears the tips without a query
        screen = Robolectric.buildActivity(InputTipsActivity.class).setup().get();
        keyWord = (EditText) screen.findViewById(R.id.keyWord);
        list = (ListView) screen.findViewById(R.id.inputtip_list);
        keyWord.setText("南京");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getAdapter().getCount());
        // Two spaces count as blank, so the text is trimmed before it is judged empty.
        keyWord.setText("  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.rLayoutMapSearchClear).getVisibility());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
