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
import com.brinevik.mbank.app.android.sqlite.DBConfig;
import com.brinevik.mbank.app.android.sqlite.DBConstans;
import com.brinevik.mbank.app.android.sqlite.DBHelper;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseDecryptDelegate;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.sputil.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import bankserver.BankServer;

/**
 * Login screens against the stand-in bank server on a loopback port: request setup as
 * MyApplication does it, waiting for answers, drawing gestures, reading dialogs.
 */
public abstract class LoginTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected BankServer server;
    protected YTBaseApplication app;

    @Before
    public void startServer() throws Exception {
        app = (YTBaseApplication) RuntimeEnvironment.getApplication();
        // the login screen asks for these first
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YTBaseRequestParams.setParamsInitListener(new YTBaseRequestParams.OnParamsInitListener() {
            @Override
            public Map<String, Object> onAddCommonParams() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("CLIENT_NO", "login-test-device");
                map.put("DEVICE_ID", "login-test-device");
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
        // the menu database, as MyApplication.initDBConfig opens it (menus are fetched after login)
        DBConfig.Builder db = new DBConfig.Builder(app);
        db.setDBVersion(DBConstans.DB_VERSION);
        db.setDBName(DBConstans.DB_NAME);
        db.setDBSQL(DBConstans.createSQL());
        DBHelper.getInstance().init(db.build());
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        SharedPreferenceUtil.removeAllData();
        UserManager.getInstance().setUserInfo(null);
        UserManager.getInstance().setFragmentKind(null);
        server = BankServer.start(0, tmp.newFolder());
        Constans.updateServerUrl(server.serviceBaseUrl(), server.resourceBaseUrl(), server.collectBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected interface Cond {
        boolean ok();
    }

    /** Runs the main looper until cond holds (server answers arrive on it). */
    protected static void await(String what, Cond cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.ok()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets more than the double-click interval pass before the next tap. */
    protected static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags across the dots (1..9, row by row) of a laid-out gesture pad. */
    protected static void draw(LockPatternView view, int... dots) {
        float cw = view.getWidth() / 3f;
        float ch = view.getHeight() / 3f;
        assertTrue("gesture pad not laid out", cw > 0 && ch > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int d = dots[i] - 1;
            float x = cw * (d % 3 + 0.5f);
            float y = ch * (d / 3 + 0.5f);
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
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    protected Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs the phone in through the service (SMS code the server sent), as LoginFragment does. */
    protected UserInfoVo loginBySms(String phone) throws Exception {
        YTRequestParams p = new YTBaseRequestParams(0);
        p.put("TYPE", "6");
        p.put("PHONE", phone);
        call("common/smsCodeSend.do", p, Object.class);
        p = new YTBaseRequestParams(0);
        p.put("LOGIN_ID", phone);
        p.put("SMSCODE", server.lastSmsCode(phone));
        p.put("LOGIN_TYPE", "1");
        UserInfoVo vo = call("login/newUserLogin.do", p, UserInfoVo.class);
        UserManager.getInstance().setUserInfo(vo);
        SharedPreferenceUtil.setInfoToShared("name_memory_acc", phone);
        return vo;
    }

    /** Stores the gesture for the logged-in user, as LockSettingActivity sends it. */
    protected void setGestureOnServer(String phone, String gesture) throws Exception {
        YTRequestParams p = new YTBaseRequestParams(0);
        p.put("LOGIN_ID", phone);
        p.put("LOGIN_TYPE", "3");
        p.put("SIGNALDATA", CryptoUtil.sm2Encrypt(app, gesture));
        p.put("IS_OPENSIGNAL", "1");
        call("easy/setGestureFingerPwd.do", p, Object.class);
        SharedPreferenceUtil.setInfoToShared(phone + "GestureLoginIsOpened", true);
    }

    protected <T> T call(String uri, YTRequestParams params, Class<T> cls) throws Exception {
        final Object[] out = new Object[2];
        String key = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl(uri), params, new APPResponseHandler<T>(cls, key) {
            @Override
            public void onSuccess(T response) {
                out[0] = response;
            }

            @Override
            public void onFailure(String code, String msg) {
                out[1] = code + " " + msg;
            }
        }, key);
        await(uri, () -> out[0] != null || out[1] != null);
        assertTrue(uri + ": " + out[1], out[1] == null);
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }
}
