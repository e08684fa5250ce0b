/*
 * Checks the plugins that read and write SharedPreferenceUtil, a store the test also seeds and
 * inspects directly. setUp wipes the store before the page is built, so keys from other tests
 * cannot leak in. Client DB keys are prefixed with the account held under name_memory_acc, and the
 * test switches that account to show the data stays separate. The last test sends JSON without the
 * key each handler requires and checks that the store, the answer and the broadcasts stay
 * unchanged. It then sends the key and checks the effect.
 */
package com.brinevik.mbank.app.android.plugin;

import android.content.Intent;

import com.brinevik.utils.sputil.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plugins that keep page data in the app's store: the web session (setSession / getSession),
 * the per-account scratch store (operateClientDB), and what a page JSON without its required key
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStorageTest {

    private PluginPage h5;

    @Before
    public void setUp() throws Exception {
        // Every value read in these tests then comes from the test or from the plugins it calls.
        SharedPreferenceUtil.removeAllData();
        h5 = new PluginPage();
    }

    @Test
    public void sessionSetThenGetReturnsWhatWasSet() throws Exception {
        // The session mixes a string, an array and a number, so all three kinds must survive the
        // round trip.
        JSONObject sess = new JSONObject("{\"CUST_NAME\":\"张三\",\"ACCT\":[\"6222\",\"6228\"],\"N\":2}");
        // setSession answers nothing, and the data must sit under sessData.
        assertNull(h5.call("setSession", new JSONObject().put("sessData", sess)));

        String js = h5.call("getSession", new JSONObject().put("callback", "App.onSession"));
        // getSession passes the stored JSON unquoted to the callback. The callback name may be
        // dotted, as in App.onSession, and is used as given.
        assertEquals("App.onSession(" + sess + ")", js);
    }

    @Test
    public void clientDbSetGetDelKeepEachAccountsOwnData() throws Exception {
        // Sets the current account whose value operateClientDB puts in front of its keys.
        SharedPreferenceUtil.setInfoToShared("name_memory_acc", "13800000001");
        JSONObject form = new JSONObject("{\"PAYEE\":\"李四\",\"AMT\":\"100.00\"}");

        // set stores data under account + key, here 13800000001transfer, and saves totalNum under
        // account + PageTempNum. It answers the fixed success text as a quoted string.
        assertEquals("onSet(\"暂存成功\")", h5.call("operateClientDB", new JSONObject()
                .put("type", "set").put("key", "transfer").put("data", form)
                .put("callback", "onSet").put("totalNum", "3")));
        assertEquals(form.toString(), SharedPreferenceUtil.getInfoFromShared("13800000001transfer"));
        assertEquals("3", SharedPreferenceUtil.getInfoFromShared("13800000001PageTempNum"));

        JSONObject get = new JSONObject().put("type", "get").put("key", "transfer").put("callback", "onGet");
        // get answers the stored JSON unquoted, matching form's own toString.
        assertEquals("onGet(" + form + ")", h5.call("operateClientDB", get));

        // another account on this phone does not see it
        SharedPreferenceUtil.setInfoToShared("name_memory_acc", "13900000002");
        // Under another account the key 13900000002transfer is absent, and get answers an empty
        // quoted string.
        assertEquals("onGet(\"\")", h5.call("operateClientDB", get));

        SharedPreferenceUtil.setInfoToShared("name_memory_acc", "13800000001");
        // del answers its success text and removes the entry, so a later get answers empty, as for
        // an unknown key.
        assertEquals("onDel(\"删除成功\")", h5.call("operateClientDB", new JSONObject()
                .put("type", "del").put("key", "transfer").put("callback", "onDel")));
        assertEquals("onGet(\"\")", h5.call("operateClientDB", get));
    }

    @Test
    public void pageJsonWithoutItsRequiredKeyChangesNothing() throws Exception {
        // Seeds the session directly under WEB_SESSION, the key whose value getSession answers
        // with below.
        SharedPreferenceUtil.setInfoToShared("WEB_SESSION", "{\"A\":\"1\"}");
        // setSession without sessData: the stored session stays
        assertNull(h5.call("setSession", new JSONObject().put("data", new JSONObject())));
        assertEquals("cb({\"A\":\"1\"})", h5.call("getSession", new JSONObject().put("callback", "cb")));

        // operateClientDB without type: nothing stored, no answer
        SharedPreferenceUtil.setInfoToShared("name_memory_acc", "13800000001");
        assertNull(h5.call("operateClientDB", new JSONObject().put("key", "k")
                .put("data", new JSONObject()).put("callback", "cb")));
        // Reading with an empty default shows that no entry was written for account + key.
        assertEquals("", SharedPreferenceUtil.getInfoFromShared("13800000001k", ""));

        // getBindResult without result: no broadcast (the app's start may have sent its own), the page stays open
        int before = broadcasts().size();
        h5.call("getBindResult", new JSONObject());
        // Without result, nothing is broadcast and the activity is not finishing.
        assertEquals(before, broadcasts().size());
        assertFalse(h5.activity.isFinishing());

        // with it, the binding result is broadcast and the page closes
        h5.call("getBindResult", new JSONObject().put("result", "0"));
        // Any result value triggers the broadcast, and the new intent is the one appended at index
        // before.
        List<Intent> sent = broadcasts();
        assertEquals(before + 1, sent.size());
        Intent last = sent.get(before);
        // The broadcast carries this fixed action string.
        assertEquals("com.brinevik.ydyx.jszl.device_binding_success", last.getAction());
        assertTrue(h5.activity.isFinishing());
    }

    /**
     * Every broadcast the application has sent so far, in order, as recorded by its shadow.
     */
    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }
}
