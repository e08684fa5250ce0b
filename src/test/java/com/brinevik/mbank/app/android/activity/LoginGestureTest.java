/*
 * Tests the gesture lock screens against the server. LockSettingActivity saves a pattern, and
 * gesture login is reached from GoLoginActivity's popup. A wrong-attempt count is kept in shared
 * preferences under the phone, and the third miss offers SMS login. LockShowActivity reports a
 * successful check. Each test first logs a phone in by SMS through LoginTestBase, patterns are
 * drawn as dot numbers with draw, and an Events subscriber on the default EventBus records the set
 * and check events in the order they arrive.
 */
package com.brinevik.mbank.app.android.activity;

import static com.brinevik.mbank.app.host.StandInBank.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.gesturelock.GestureLockCheckEvent;
import com.brinevik.mbank.app.android.activity.gesturelock.GestureLockSetEvent;
import com.brinevik.mbank.app.android.activity.gesturelock.LockPatternView;
import com.brinevik.mbank.app.android.activity.gesturelock.LockSettingActivity;
import com.brinevik.mbank.app.android.activity.gesturelock.LockShowActivity;
import com.brinevik.mbank.app.android.fragment.fragment.login.GestureLoginFragment;
import com.brinevik.mbank.app.android.fragment.fragment.login.LoginFragment;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock: setting a gesture, logging in with it (reached through "other ways" on the login
 * screen), wrong gestures counted up to the switch to SMS login, and the check screen's event.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGestureTest extends LoginTestBase {

    private static final String PHONE = "13800000003";

    /** Records the gesture events the H5 plugins wait for. */
    public static class Events {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onSet(GestureLockSetEvent e) {
            got.add("set " + e.isSuccess);
        }

        @Subscribe
        public void onCheck(GestureLockCheckEvent e) {
            got.add("check " + e.isSuccess);
        }
    }

    private final Events events = new Events();

    @Before
    public void register() {
        // Registered before each test and unregistered after it, so this test's recorder stops
        // receiving events from the process-wide default bus.
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    /** Logged out, on the login screen, switched to gesture login through the "other ways" popup. */
    private GoLoginActivity openGestureLogin() {
        // Clearing the user and the cookies makes the login screen open logged out.
        UserManager.getInstance().setUserInfo(null);
        APPRestClient.clearCookies();
        GoLoginActivity a = Robolectric.buildActivity(GoLoginActivity.class).setup().get();
        click(a.findViewById(R.id.other_login_tv));
        // The "other ways" choice appears as a popup window, read back through the application
        // shadow.
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.rlayoutLoginPopGes));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragments_contains) instanceof GestureLoginFragment);
        return a;
    }

    @Test
    public void gestureSetTwiceThenLogsIn() throws Exception {
        loginBySms(PHONE);
        Activity set = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        LockPatternView pad = set.findViewById(R.id.lpvSetPassword);
        // Three dots are below the minimum, so the tip must show gesture_min_num.
        draw(pad, 1, 2, 3);
        assertEquals(set.getString(R.string.gesture_min_num), ((TextView) set.findViewById(R.id.tvSetInputTip)).getText().toString());
        draw(pad, 1, 2, 3, 6, 9);
        // A second drawing that differs in its last dot (8 instead of 9) must give
        // gesture_not_same.
        draw(pad, 1, 2, 3, 6, 8);
        assertEquals(set.getString(R.string.gesture_not_same), ((TextView) set.findViewById(R.id.tvSetInputTip)).getText().toString());
        // Two matching drawings complete the setting.
        draw(pad, 1, 2, 3, 6, 9);
        draw(pad, 1, 2, 3, 6, 9);
        await("saved", set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(1, shadowOf(set).getResultIntent().getFlags());
        // The preference key is the phone followed by GestureLoginIsOpened.
        assertTrue(SharedPreferenceUtil.getInfoFromShared(PHONE + "GestureLoginIsOpened", false));
        // Exactly one event was posted, the successful set; the failed tries before it posted
        // none.
        assertEquals("[set true]", events.got.toString());

        GoLoginActivity a = openGestureLogin();
        // The pattern just set logs in; E1003 is the server's user number for this phone.
        draw((LockPatternView) a.findViewById(R.id.lpvGLoginPassword), 1, 2, 3, 6, 9);
        await("login", () -> UserManager.getInstance().isLogin());
        assertEquals("E1003", UserManager.getInstance().getUserInfo().getUSER_NO());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongGesturesAreCountedAndTheThirdSendsToSmsLogin() throws Exception {
        loginBySms(PHONE);
        // The digits name dots 1, 2, 3, 6, 9 as draw numbers them.
        setGestureOnServer(PHONE, "12369");
        GoLoginActivity a = openGestureLogin();
        LockPatternView pad = a.findViewById(R.id.lpvGLoginPassword);
        TextView tip = a.findViewById(R.id.tvGLoginInputTip);

        // 7, 8, 9, 6 never matches that pattern; each miss adds one to the stored count, and the
        // tip is polled for its first-miss text.
        draw(pad, 7, 8, 9, 6);
        await("first miss", () -> tip.getText().toString().contains("还剩2次"));
        assertEquals(1, SharedPreferenceUtil.getInfoFromShared(PHONE + "GestureWrongTimes", 0));
        draw(pad, 7, 8, 9, 6);
        await("second miss", () -> tip.getText().toString().contains("还剩1次"));
        draw(pad, 7, 8, 9, 6);
        final String max = a.getString(R.string.gesture_wrong_times_max);
        // The third miss shows a dialog with gesture_wrong_times_max instead of a tip, and the
        // user stays logged out.
        await("third miss", () -> latestDialog() != null && latestDialog().isShowing() && dialogText(latestDialog()).contains(max));
        assertEquals(3, SharedPreferenceUtil.getInfoFromShared(PHONE + "GestureWrongTimes", 0));
        assertFalse(UserManager.getInstance().isLogin());
        // The dialog's positive button switches the screen to the SMS login fragment.
        click(latestDialog().findViewById(R.id.btnCommentPointPositive));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragments_contains) instanceof LoginFragment);
    }

    @Test
    public void checkScreenReportsTheResultToThePlugins() throws Exception {
        loginBySms(PHONE);
        setGestureOnServer(PHONE, "14789");
        // started by the checkGesture plugin: no Flag
        Activity show = Robolectric.buildActivity(LockShowActivity.class, new Intent()).setup().get();
        LockPatternView pad = show.findViewById(R.id.lpvPassword);
        draw(pad, 1, 2, 3, 6);
        await("miss", () -> ((TextView) show.findViewById(R.id.tvInputTip)).getText().toString().contains("还剩2次"));
        // A miss posts no event, so the list stays empty until a check succeeds.
        assertTrue(events.got.isEmpty());
        // a check screen opened again goes on counting the misses
        Activity again = Robolectric.buildActivity(LockShowActivity.class, new Intent()).setup().get();
        // The second screen's first miss already shows the second-miss text, so the miss count
        // carries over between check screens.
        draw(again.findViewById(R.id.lpvPassword), 1, 2, 3, 6);
        await("second miss", () -> ((TextView) again.findViewById(R.id.tvInputTip)).getText().toString().contains("还剩1次"));
        // The right pattern, drawn on the first screen, finishes that screen and posts a single
        // successful check.
        draw(pad, 1, 4, 7, 8, 9);
        await("checked", show::isFinishing);
        assertEquals("[check true]", events.got.toString());
    }
}
