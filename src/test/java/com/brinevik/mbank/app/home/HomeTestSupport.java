package com.brinevik.mbank.app.home;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.sqlite.DBConfig;
import com.brinevik.mbank.app.android.sqlite.DBConstans;
import com.brinevik.mbank.app.android.sqlite.DBHelper;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.http.APPResponseDecryptDelegate;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import bankserver.BankServer;

/**
 * Shared setup of the home-area tests: what MyApplication sets up for the service layer and the
 * menu database, the stand-in server on a loopback port, and waiting for answers.
 */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** Condition to wait for. */
    interface Done {
        boolean done();
    }

    /** Request delegates, common params and the menu database, as MyApplication.init does. */
    static void initApp(final Context app) {
        YTBaseRequestParams.setParamsInitListener(new YTBaseRequestParams.OnParamsInitListener() {
            @Override
            public Map<String, Object> onAddCommonParams() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("CLIENT_NO", "home-test-device");
                map.put("DEVICE_ID", "home-test-device");
                map.put("CLIENT_TYPE", "A");
                map.put("DEVICE_TYPE", "A");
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
        DBConfig.Builder builder = new DBConfig.Builder(app);
        builder.setDBVersion(DBConstans.DB_VERSION);
        builder.setDBName(DBConstans.DB_NAME);
        builder.setDBSQL(DBConstans.createSQL());
        DBHelper.getInstance().init(builder.build());
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    /** Starts the stand-in server with its data in dir and points the app at it. */
    static BankServer startServer(File dir) throws Exception {
        BankServer server = BankServer.start(0, dir);
        Constans.updateServerUrl(server.serviceBaseUrl(), server.resourceBaseUrl(), server.collectBaseUrl());
        return server;
    }

    /** Posts to the server and waits for the answer; returns DATA, or fails on an error answer. */
    static <T> T call(String uri, YTRequestParams params, Class<T> cls) throws InterruptedException {
        final Object[] got = new Object[2];
        String key = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl(uri), params, new APPResponseHandler<T>(cls, key) {
            @Override
            public void onSuccess(T response) {
                got[0] = response;
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                got[1] = errorCode + " " + errorMsg;
            }
        }, key);
        await(new Done() {
            @Override
            public boolean done() {
                return got[0] != null || got[1] != null;
            }
        });
        assertNull(String.valueOf(got[1]), got[1]);
        return cls.cast(got[0]);
    }

    /** SMS-code login of a seeded user, as LoginFragment does it; the session cookie is kept. */
    static UserInfoVo login(BankServer server, String phone) throws InterruptedException {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("TYPE", "6");
        params.put("PHONE", phone);
        call("common/smsCodeSend.do", params, Map.class);
        params = new YTBaseRequestParams(0);
        params.put("LOGIN_ID", phone);
        params.put("SMSCODE", server.lastSmsCode(phone));
        params.put("TYPE", "6");
        params.put("LOGIN_TYPE", "1");
        return call("login/newUserLogin.do", params, UserInfoVo.class);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(Done done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.done()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
