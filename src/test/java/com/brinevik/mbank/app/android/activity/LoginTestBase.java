/*
 * Shared base for the login tests. The StandInBank rule supplies the server and its login and call
 * helpers. setUp grants the two permissions the login screen requests and clears all shared
 * preferences, so stored accounts, tokens and gesture flags never carry over between tests. The
 * helpers drive views the way a user would, idling the main looper after each action so that
 * posted work has run before the test asserts.
 */
package com.brinevik.mbank.app.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.mbank.app.android.activity.gesturelock.LockPatternView;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.host.StandInBank;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import bankserver.BankServer;

/**
 * Login screens against the stand-in bank server: waiting for answers, drawing gestures,
 * reading dialogs.
 */
public abstract class LoginTestBase {

    @Rule
    public StandInBank bank = new StandInBank();

    protected BankServer server;
    protected YTBaseApplication app;

    @Before
    public void setUp() throws Exception {
        app = (YTBaseApplication) RuntimeEnvironment.getApplication();
        // the login screen asks for these first
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferenceUtil.removeAllData();
        server = bank.server;
    }

    /** Lets more than the double-click interval pass before the next tap. */
    protected static void click(View v) {
        // Moving the main looper clock forward 1.1 s also runs any tasks that come due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // performClick returns true only when a click listener handled the tap, so a view without
        // one fails here.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags across the dots (1..9, row by row) of a laid-out gesture pad. */
    protected static void draw(LockPatternView view, int... dots) {
        // Each dot sits at the centre of one cell of a 3 by 3 grid.
        float cw = view.getWidth() / 3f;
        float ch = view.getHeight() / 3f;
        assertTrue("gesture pad not laid out", cw > 0 && ch > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int d = dots[i] - 1;
            // On a 300 by 300 pad, dot 6 gives d = 5, x = 100 × 2.5 = 250 and y = 100 × 1.5 = 150.
            float x = cw * (d % 3 + 0.5f);
            float y = ch * (d / 3 + 0.5f);
            // The first touch is a down and the rest are moves 20 ms apart, all sharing downTime
            // t; an up follows 10 ms after the last move, at the same point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All texts shown in a view tree. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            // Texts are collected depth first, each followed by '|', so a row with two texts reads
            // like "a|b|".
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected static Dialog latestDialog() {
        // Robolectric's latest dialog, which can be null, so callers check for it.
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    protected Intent nextStarted(Activity a) {
        // Removes the intent it returns, so each started activity is seen once, and null means
        // nothing more was started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs the phone in by SMS code and remembers it as the login screen's account. */
    protected UserInfoVo loginBySms(String phone) throws Exception {
        UserInfoVo vo = bank.login(phone);
        // Stores the phone as the remembered account so that the login screens open for it.
        SharedPreferenceUtil.setInfoToShared("name_memory_acc", phone);
        return vo;
    }

    /** Stores the gesture for the logged-in user, as LockSettingActivity sends it. */
    protected void setGestureOnServer(String phone, String gesture) throws Exception {
        YTRequestParams p = new YTBaseRequestParams(0);
        p.put("LOGIN_ID", phone);
        p.put("LOGIN_TYPE", "3");
        // The gesture is encrypted with CryptoUtil.sm2Encrypt before sending; its digits are dot
        // numbers as draw uses them.
        p.put("SIGNALDATA", CryptoUtil.sm2Encrypt(app, gesture));
        p.put("IS_OPENSIGNAL", "1");
        StandInBank.call("easy/setGestureFingerPwd.do", p, Object.class);
        // Sets the same local flag that the gesture-setting test finds after a successful save.
        SharedPreferenceUtil.setInfoToShared(phone + "GestureLoginIsOpened", true);
    }
}
