/*
 * Drives the login and registration activities against the server from LoginTestBase. It covers
 * SMS login with missing and wrong input, the saved-account list behind the login icon, the two
 * registration steps, a known phone sent back to login, and WeChat login for a bound and an
 * unbound account. Codes are never guessed: the test reads the last code the server sent to a
 * phone with server.lastSmsCode. Results are checked through UserManager, shared preferences
 * (cleared before each test by the base class), Robolectric's toast and dialog shadows, and the
 * intents an activity started or returned.
 */
package com.brinevik.mbank.app.android.activity;

import static com.brinevik.mbank.app.host.StandInBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * SMS-code login, two-step registration and WeChat login (bound / unbound account) against the
 * stand-in bank server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends LoginTestBase {

    /**
     * Phone used by most tests; the server's user number for it is E1001, as the asserts show.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void smsLoginTakesTheSentCodeAndRefusesAWrongOneOrNoPhone() throws Exception {
        GoLoginActivity a = Robolectric.buildActivity(GoLoginActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.login_phone_et);
        EditText code = a.findViewById(R.id.login_code_et);

        // With the phone field empty, the tap must stop at the empty-account toast.
        click(a.findViewById(R.id.login_btn));
        assertEquals(a.getString(R.string.login_acc_cannot_empty), ShadowToast.getTextOfLatestToast());

        phone.setText(PHONE);
        click(a.findViewById(R.id.tv_login_send));
        // This toast confirms that the server answered the send request.
        await("sms", () -> "短信已发送！".equals(ShadowToast.getTextOfLatestToast()));
        String sent = server.lastSmsCode(PHONE);
        assertNotNull(sent);

        // Picks a code sure to differ from the one sent: "111111" if the sent code is "000000",
        // otherwise "000000".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        click(a.findViewById(R.id.login_btn));
        // The refusal shows in a dialog whose text is collected from all its TextViews.
        await("refusal", () -> latestDialog() != null && latestDialog().isShowing()
                && dialogText(latestDialog()).contains("短信验证码错误"));
        assertFalse(UserManager.getInstance().isLogin());
        // Closed so the dialog does not stay over the screen for the next tap.
        latestDialog().dismiss();

        code.setText(sent);
        click(a.findViewById(R.id.login_btn));
        await("login", () -> UserManager.getInstance().isLogin());
        assertEquals("E1001", UserManager.getInstance().getUserInfo().getUSER_NO());
        // After login the phone is remembered under name_memory_acc, the token is kept under
        // "Token" plus the phone, and the phone joins the HistoricalUser list.
        assertEquals(PHONE, SharedPreferenceUtil.getInfoFromShared("name_memory_acc"));
        assertEquals(UserManager.getInstance().getUserInfo().getTOKEN(), SharedPreferenceUtil.getInfoFromShared("Token" + PHONE));
        assertTrue(SharedPreferenceUtil.getInfoFromShared("HistoricalUser").contains(PHONE));
        assertTrue("opened without a target: back to the caller", a.isFinishing());
    }

    @Test
    public void iconListsTheAccountsLoggedInBeforeAndTheChosenOneLogsIn() throws Exception {
        for (String p : new String[] {PHONE, "13800000002"}) {
            GoLoginActivity a = Robolectric.buildActivity(GoLoginActivity.class).setup().get();
            ((EditText) a.findViewById(R.id.login_phone_et)).setText(p);
            // Each phone gets its own screen, and both logins add to the saved-account history.
            sendCodeAndLogin(a, p);
        }
        GoLoginActivity a = Robolectric.buildActivity(GoLoginActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.login_phone_et);
        // The field shows the last account logged in, masked to its first three and last four
        // digits: 13800000002 becomes 138****0002.
        assertEquals("138****0002", phone.getText().toString());
        click(a.findViewById(R.id.ivLoginIcon));
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView accounts = pop.getContentView().findViewById(R.id.lvLoginPopUser);
        assertEquals(2, accounts.getCount());
        // the newest first, masked
        assertTrue(texts(accounts.getAdapter().getView(0, null, accounts)).startsWith("138****0002|"));
        // Row 1 is the older account, PHONE; choosing it closes the popup and fills the field with
        // its masked number.
        assertTrue(accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 1));
        assertFalse(pop.isShowing());
        assertEquals("138****0001", phone.getText().toString());
        sendCodeAndLogin(a, PHONE);
        assertEquals("E1001", UserManager.getInstance().getUserInfo().getUSER_NO());

        // deleting one of the two keeps the other
        GoLoginActivity again = Robolectric.buildActivity(GoLoginActivity.class).setup().get();
        click(again.findViewById(R.id.ivLoginIcon));
        ListView left = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvLoginPopUser);
        // Taps the delete icon in the top row.
        click(left.getAdapter().getView(0, null, left).findViewById(R.id.ivItemRLayoutLoginPopLvDelete));
        String saved = SharedPreferenceUtil.getInfoFromShared("HistoricalUser");
        // Both phones begin with 138000, so splitting the stored text on it and subtracting one
        // counts the saved accounts; a single 13800000002 splits into an empty string and 00002,
        // giving 1.
        assertEquals(1, saved.split("138000").length - 1);
    }

    @Test
    public void aNumberInThe19RangeIsSentForItsCode() throws Exception {
        GoLoginActivity a = Robolectric.buildActivity(GoLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_phone_et)).setText("19900000001");
        click(a.findViewById(R.id.tv_login_send));
        // Only checks that a send request for a 199 number reached the server, by matching the
        // path in its request log.
        await("sms request", () -> server.received().stream().anyMatch(r -> r.contains("common/smsCodeSend.do")));
    }

    /** Sends the code from the login screen, enters the one the phone got, logs in. */
    private void sendCodeAndLogin(GoLoginActivity a, String phone) throws Exception {
        // Reset so that a toast left from an earlier send cannot satisfy the wait at once.
        ShadowToast.reset();
        click(a.findViewById(R.id.tv_login_send));
        await("sms", () -> "短信已发送！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.login_code_et)).setText(server.lastSmsCode(phone));
        click(a.findViewById(R.id.login_btn));
        // The screen finishing is taken as the end of login, since it was opened without a target.
        await("login", a::isFinishing);
    }

    @Test
    public void registrationInTwoStepsLandsLoggedInOnMain() throws Exception {
        String newPhone = "13900000009";
        RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.register_phone_et)).setText(newPhone);
        click(first.findViewById(R.id.tv_register_send));
        // Waits for the server to hold a code for the new phone and for the code field to take
        // focus after the send.
        await("sms", () -> server.lastSmsCode(newPhone) != null && first.findViewById(R.id.register_code_et).hasFocus());
        ((EditText) first.findViewById(R.id.register_code_et)).setText(server.lastSmsCode(newPhone));

        click(first.findViewById(R.id.register_btn));
        // Without the agreement box ticked, the first tap is refused with a toast.
        assertEquals("请同意《用户隐私协议》", ShadowToast.getTextOfLatestToast());
        click(first.findViewById(R.id.register_iv_check));
        click(first.findViewById(R.id.register_btn));
        final Intent[] second = new Intent[1];
        // The intent goes into a one-element array because a lambda can only capture effectively
        // final locals; nextStarted also removes the intent it returns.
        await("step two", () -> (second[0] = nextStarted(first)) != null);
        assertEquals(RegisterSecondActivity.class.getName(), second[0].getComponent().getClassName());
        // The second step receives the phone as its user_id extra.
        assertEquals(newPhone, second[0].getStringExtra("user_id"));

        RegisterSecondActivity s = Robolectric.buildActivity(RegisterSecondActivity.class, second[0]).setup().get();
        ((EditText) s.findViewById(R.id.register_name_et)).setText("Zhao Lei");
        ((EditText) s.findViewById(R.id.register_id_et)).setText("E2001");
        ((EditText) s.findViewById(R.id.register_email_et)).setText("zhao.lei@example.com");
        // Choosing female is what makes SEX come back as "F" below.
        click(s.findViewById(R.id.tv_select_female));
        click(s.findViewById(R.id.register_btn));
        final Intent[] main = new Intent[1];
        await("main", () -> (main[0] = nextStarted(s)) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // Main is started with the GotoIndex action, and the new user is logged in with the
        // entered ID as user number.
        assertEquals("GotoIndex", main[0].getAction());
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals("E2001", UserManager.getInstance().getUserInfo().getUSER_NO());
        assertEquals("F", UserManager.getInstance().getUserInfo().getSEX());
        assertEquals(newPhone, SharedPreferenceUtil.getInfoFromShared("name_memory_acc"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void registeringAKnownPhoneHandsTheNumberBackToLogin() throws Exception {
        RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.register_phone_et)).setText(PHONE);
        click(first.findViewById(R.id.tv_register_send));
        await("sms", () -> server.lastSmsCode(PHONE) != null && first.findViewById(R.id.register_code_et).hasFocus());
        ((EditText) first.findViewById(R.id.register_code_et)).setText(server.lastSmsCode(PHONE));
        click(first.findViewById(R.id.register_iv_check));
        click(first.findViewById(R.id.register_btn));
        await("back", first::isFinishing);
        // A phone the server already knows is handed back through the activity result, with the
        // number in the phoneNum extra.
        assertEquals(0x0200, org.robolectric.Shadows.shadowOf(first).getResultCode());
        assertEquals(PHONE, org.robolectric.Shadows.shadowOf(first).getResultIntent().getStringExtra("phoneNum"));
        // Null here means that no other activity was started.
        assertNull(nextStarted(first));
    }

    @Test
    public void wechatLoginOfABoundAccount() throws Exception {
        // Sets the WeChat account the platform reports, union ID wx-union-1001, which the server
        // has bound to 13800000001.
        ShareSDK.getPlatform(Wechat.NAME).setClientAccount("wx-union-1001", "Zhang", "", "m");
        GoLoginActivity a = Robolectric.buildActivity(GoLoginActivity.class).setup().get();
        click(a.findViewById(R.id.wechat_login_iv));
        await("login", () -> UserManager.getInstance().isLogin());
        assertEquals("13800000001", UserManager.getInstance().getUserInfo().getUSER_ID());
        assertEquals("13800000001", SharedPreferenceUtil.getInfoFromShared("name_memory_acc"));
        assertTrue(a.isFinishing());
        // the menus are fetched again as logged in: the manager's role menu is stored
        await("menus", () -> {
            for (DynamicMenuVo m : DynamicMenuManage.sharedDynamicMenuManage(a).queryMenusByRoleId("")) {
                if ("M0301".equals(m.getMenuId())) return true;
            }
            return false;
        });
    }

    @Test
    public void wechatLoginOfAnUnboundAccountBindsItToThePhone() throws Exception {
        // An account the server does not know, so WeChat login leads to the bind screen carrying
        // its union ID.
        ShareSDK.getPlatform(Wechat.NAME).setClientAccount("wx-new-7", "New", "", "f");
        GoLoginActivity a = Robolectric.buildActivity(GoLoginActivity.class).setup().get();
        click(a.findViewById(R.id.wechat_login_iv));
        final Intent[] bind = new Intent[1];
        await("bind screen", () -> (bind[0] = nextStarted(a)) != null);
        assertEquals(WeChatBindActivity.class.getName(), bind[0].getComponent().getClassName());
        assertEquals("wx-new-7", bind[0].getStringExtra("UNIONID"));
        // Nobody is logged in before binding.
        assertFalse(UserManager.getInstance().isLogin());

        String phone = "13800000002";
        WeChatBindActivity b = Robolectric.buildActivity(WeChatBindActivity.class, bind[0]).setup().get();
        ((EditText) b.findViewById(R.id.wechat_phone_et)).setText(phone);
        click(b.findViewById(R.id.tv_wechat_send));
        // the app has the answer when its countdown runs
        await("sms", () -> server.lastSmsCode(phone) != null && !b.findViewById(R.id.tv_wechat_send).isClickable());
        ((EditText) b.findViewById(R.id.wechat_Code_et)).setText(server.lastSmsCode(phone));
        // Binding links wx-new-7 to 13800000002 and logs in as that user, E1002.
        click(b.findViewById(R.id.wechat_bind_btn));
        final Intent[] main = new Intent[1];
        await("main", () -> (main[0] = nextStarted(b)) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals("E1002", UserManager.getInstance().getUserInfo().getUSER_NO());
        // the token is kept under the phone, where the silent re-login reads it
        assertEquals(UserManager.getInstance().getUserInfo().getTOKEN(), SharedPreferenceUtil.getInfoFromShared("Token" + phone));

        // the WeChat account is now bound: the next WeChat login goes straight in
        UserManager.getInstance().setUserInfo(null);
        GoLoginActivity again = Robolectric.buildActivity(GoLoginActivity.class).setup().get();
        // With the account bound, the same WeChat login now logs in without the bind screen.
        click(again.findViewById(R.id.wechat_login_iv));
        await("login", () -> UserManager.getInstance().isLogin());
        assertEquals("E1002", UserManager.getInstance().getUserInfo().getUSER_NO());
    }
}
