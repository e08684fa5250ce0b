/*
 * Drives the navigation and login plugins through PluginPage, which registers the config.xml
 * plugins on a plain Robolectric activity and plays the page's side of the bridge. Each test calls
 * a handler by name. It then checks which activity the plugin started, using the shadow's
 * next-started queue, whether the activity is finishing, and the login state. That state lives in
 * the UserManager singleton, which both the plugins and the test read and write.
 */
package com.brinevik.mbank.app.android.plugin;

import android.content.Intent;

import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.activity.MainActivity;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.utils.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plugins that move between screens from an H5 page outside the main screen (gotoIndex,
 * gotoLogin, gotoBack, changePwdPlugin) and the login the page hands over (backSession,
 * getUserLoginSession).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginNavigationTest {

    /**
     * A new page is built before each test, so the started-activity queue and the finishing flag
     * begin empty every time.
     */
    private PluginPage h5;

    @Before
    public void setUp() throws Exception {
        h5 = new PluginPage();
    }

    @Test
    public void gotoIndexOpensTheMainScreenAtItsIndex() throws Exception {
        // gotoIndex takes an empty JSON object. The target screen is carried by the intent's
        // action rather than an extra, and the test expects exactly "GotoIndex".
        h5.call("gotoIndex", new JSONObject());
        Intent next = shadowOf(h5.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GotoIndex", next.getAction());
    }

    @Test
    public void gotoLoginLogsOutAndOpensTheLoginScreen() throws Exception {
        // Logs a user in first so the logout has something to clear. user() fills only the login
        // ID and department.
        UserManager.getInstance().setUserInfo(user("13800000001"));
        h5.call("gotoLogin", new JSONObject());
        assertFalse(UserManager.getInstance().isLogin());
        assertNull(UserManager.getInstance().getUserInfo());
        Intent next = shadowOf(h5.activity).getNextStartedActivity();
        assertEquals(GoLoginActivity.class.getName(), next.getComponent().getClassName());
        // Unlike changePwdPlugin with flag "1", gotoLogin leaves the H5 page open under the login
        // screen.
        assertFalse(h5.activity.isFinishing());
    }

    @Test
    public void gotoBackClosesThePage() throws Exception {
        // gotoBack needs no data, and a null payload must still reach the handler and finish the
        // activity.
        h5.call("gotoBack", null);
        assertTrue(h5.activity.isFinishing());
    }

    @Test
    public void changePwdLogsOutOnlyOnFlagOne() throws Exception {
        UserManager.getInstance().setUserInfo(user("13800000001"));
        // Flag "0" changes nothing: the user stays logged in and nothing is started, so
        // getNextStartedActivity answers null.
        h5.call("changePwdPlugin", new JSONObject().put("flag", "0"));
        assertTrue(UserManager.getInstance().isLogin());
        assertNull(shadowOf(h5.activity).getNextStartedActivity());

        // Flag "1" clears the login, starts GoLoginActivity and, unlike gotoLogin, also finishes
        // the page.
        h5.call("changePwdPlugin", new JSONObject().put("flag", "1"));
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(GoLoginActivity.class.getName(),
                shadowOf(h5.activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(h5.activity.isFinishing());
    }

    @Test
    public void pageHandsOverTheLoginAndReadsItBack() throws Exception {
        // nobody logged in: no answer
        assertNull(h5.call("getUserLoginSession", new JSONObject().put("callback", "onUser")));

        // backSession takes the login fields as top-level keys of the page JSON and makes them the
        // current user. These are the same key names that getUserLoginSession answers with.
        h5.call("backSession", new JSONObject().put("LOGIN_ID", "13800000001").put("USER_NAME", "张三")
                .put("USER_DEPT", "D01"));
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals("张三", UserManager.getInstance().getUserInfo().getUSER_NAME());

        // The answer calls the page's callback with the user JSON passed as one quoted string, in
        // the shape onUser("{...}").
        String js = h5.call("getUserLoginSession", new JSONObject().put("callback", "onUser"));
        assertTrue(js, js.startsWith("onUser(\"") && js.endsWith("\")"));
        // "onUser(" is 7 characters, so substring(7, length - 1) keeps the quoted literal.
        // JSONTokener turns it back into the unescaped JSON text, which is then parsed as an
        // object.
        JSONObject user = new JSONObject((String) new org.json.JSONTokener(js.substring(7, js.length() - 1)).nextValue());
        assertEquals("13800000001", user.getString("LOGIN_ID"));
        assertEquals("张三", user.getString("USER_NAME"));
    }

    /**
     * Builds a minimal user with only a login ID and department, which is enough for isLogin to
     * report true after setUserInfo.
     */
    private static UserInfoVo user(String phone) {
        UserInfoVo vo = new UserInfoVo();
        vo.setLOGIN_ID(phone);
        vo.setUSER_DEPT("D01");
        return vo;
    }
}
