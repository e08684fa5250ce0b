package com.brinevik.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.brinevik.http.TextHttpResponseHandler;
import com.brinevik.mbank.app.android.entity.VersionInfoVo;
import com.brinevik.mbank.app.host.StandInBank;
import com.brinevik.mbank.app.utils.AppConfusedCheck;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bankserver.BankServer;
import okhttp3.Cookie;
import okhttp3.Headers;

/**
 * The service layer against the stand-in bank server on a loopback port: typed answers, server
 * error codes, the per-request key, the session cookie and the tamper check.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceCallsTest {

    @Rule
    public StandInBank bank = new StandInBank();

    private BankServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = bank.server;
    }

    /** Records what a handler got, checking that it came on the main thread. */
    private static class Result<T> {
        final List<String> events = new ArrayList<>();
        T data;
        String code;
        String msg;
        String responseString;

        boolean finished() {
            return events.contains("finish");
        }

        APPResponseHandler<T> handler(Class<T> cls, String key) {
            return new APPResponseHandler<T>(cls, key) {
                @Override
                public void onSuccess(T response) {
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    events.add("success");
                    data = response;
                    responseString = getResponseString();
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    events.add("failure");
                    code = errorCode;
                    msg = errorMsg;
                }

                @Override
                public void onFinish() {
                    events.add("finish");
                }
            };
        }
    }

    private interface Done {
        boolean done();
    }

    private static void await(Done done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.done()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private <T> Result<T> call(String uri, YTRequestParams params, Class<T> cls, String key) throws Exception {
        final Result<T> r = new Result<>();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl(uri), params, r.handler(cls, key), key);
        await(new Done() {
            @Override
            public boolean done() {
                return r.finished();
            }
        });
        return r;
    }

    @Test
    public void serviceCallGivesServerDataToOnSuccessAsTypedObject() throws Exception {
        server.setLatestVersion("2.1.0", 2);
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("APP_TYPE", "001");
        params.put("APP_VER_NO", "2.0.9");
        final Result<VersionInfoVo> r = new Result<>();
        String key = CryptoUtil.genRandomKey();
        APPRestClient.appUpdate(ServiceUrlManager.getServiceAbsUrl("common/appVersion.do"), params,
                r.handler(VersionInfoVo.class, key), key);
        await(new Done() {
            @Override
            public boolean done() {
                return r.finished();
            }
        });
        assertEquals("[success, finish]", r.events.toString());
        assertEquals(VersionInfoVo.FLAG_PUD_FORCE, r.data.getIS_NEED_UPD());
        assertEquals("2.1.0", r.data.getAPP_VER_NO());
        assertTrue(r.responseString, r.responseString.contains("\"IS_NEED_UPD\":\"2\""));
    }

    @Test
    public void serverAndTransportErrorsReachOnFailureWithTheirCode() throws Exception {
        // 101: an endpoint that needs a login, called without a session.
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PER_USER_NO", "1");
        Result<Map> r = call("user/userInfoQuery.do", params, Map.class, CryptoUtil.genRandomKey());
        assertEquals("[failure, finish]", r.events.toString());
        assertEquals("101", r.code);
        assertTrue(r.msg.length() > 0);

        // 006: a fast login with a token the server does not know.
        params = new YTBaseRequestParams(0);
        params.put("LOGIN_ID", "13800000000");
        params.put("LOGIN_TYPE", "0");
        params.put("OLD_TOKEN", "stale");
        r = call("login/newUserLogin.do", params, Map.class, CryptoUtil.genRandomKey());
        assertEquals("006", r.code);

        // No server at the address: the handler's own network code.
        server.stop();
        r = call("common/appVersion.do", new YTBaseRequestParams(0), Map.class, CryptoUtil.genRandomKey());
        assertEquals("[failure, finish]", r.events.toString());
        assertEquals(APPResponseHandler.CODE_NETWORK_ERROR, r.code);
    }

    @Test
    public void answerOnlyOpensWithTheRequestsKey() throws Exception {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("APP_VER_NO", "1.0");
        final Result<VersionInfoVo> r = new Result<>();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/appVersion.do"), params,
                r.handler(VersionInfoVo.class, CryptoUtil.genRandomKey()), CryptoUtil.genRandomKey());
        await(new Done() {
            @Override
            public boolean done() {
                return r.finished();
            }
        });
        assertEquals("[failure, finish]", r.events.toString());
        assertEquals(APPResponseHandler.CODE_PARSE_ERROR, r.code);

        String key = CryptoUtil.genRandomKey();
        String sealed = CryptoUtil.encryptDataWithSM(app, "{\"A\":\"1\"}", key);
        assertTrue(sealed.startsWith("04") && sealed.indexOf(':') > 0);
        assertNull(CryptoUtil.decryptDataWithSM(app, sealed.substring(sealed.indexOf(':') + 1),
                CryptoUtil.genRandomKey()));
        assertEquals("{\"A\":\"1\"}", CryptoUtil.decryptDataWithSM(app, sealed.substring(sealed.indexOf(':') + 1), key));
    }

    @Test
    public void plainTextPostsOfTheAnalyticsAndCacheCheck() throws Exception {
        // CrashTracker / Uploader: JSON text, no key, answer read as text.
        final List<String> got = new ArrayList<>();
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                got.add(statusCode + " " + responseString);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString, Throwable t) {
                got.add(statusCode + " failure " + t.getMessage());
            }
        };
        APPRestClient.post(ServiceUrlManager.getCollectAbsUrl("/forward/transMsg"), "[{\"EVENT\":\"click\"}]", handler, null);
        // H5CacheVersionCheck: no body at all, to a file that does not exist.
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("/R/none.conf"), (String) null, handler, null);
        await(new Done() {
            @Override
            public boolean done() {
                return got.size() == 2;
            }
        });
        assertTrue(got.toString(), got.contains("200 {\"status\":\"true\"}"));
        assertTrue(got.toString(), got.contains("404 failure HTTP 404 Not Found"));
        assertEquals("[{\"EVENT\":\"click\"}]", server.clickUploads().get(0));
    }

    /** The phone of the first user in the server's seeded store. */
    private String registeredPhone() throws Exception {
        String users = new String(java.nio.file.Files.readAllBytes(new java.io.File(bank.dataDir, "users.json").toPath()),
                "UTF-8");
        com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(users);
        com.google.gson.JsonArray list = e.isJsonArray() ? e.getAsJsonArray() : e.getAsJsonObject().getAsJsonArray("LIST");
        return list.get(0).getAsJsonObject().get("PHONE").getAsString();
    }

    @Test
    public void sessionCookieGoesBackUntilCleared() throws Exception {
        String phone = registeredPhone();
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PHONE", phone);
        params.put("TYPE", "6");
        assertEquals("[success, finish]",
                call("common/smsCodeSend.do", params, Map.class, CryptoUtil.genRandomKey()).events.toString());

        params = new YTBaseRequestParams(0);
        params.put("LOGIN_ID", phone);
        params.put("LOGIN_TYPE", "1");
        params.put("SMSCODE", server.lastSmsCode(phone));
        Result<Map> login = call("login/newUserLogin.do", params, Map.class, CryptoUtil.genRandomKey());
        assertEquals("[success, finish]", login.events.toString());
        List<Cookie> cookies = APPRestClient.getCookies();
        assertEquals(1, cookies.size());
        assertEquals("JSESSIONID", cookies.get(0).name());

        params = new YTBaseRequestParams(0);
        params.put("PER_USER_NO", (String) login.data.get("USER_NO"));
        Result<Map> info = call("user/userInfoQuery.do", params, Map.class, CryptoUtil.genRandomKey());
        assertEquals("[success, finish]", info.events.toString());
        assertEquals(login.data.get("USER_NO"), info.data.get("PER_USER_NO"));

        APPRestClient.clearCookies();
        assertEquals("101", call("user/userInfoQuery.do", params, Map.class, CryptoUtil.genRandomKey()).code);
    }

    @Test
    public void tamperCheckReportsTheServersRefusal() throws Exception {
        final List<String> got = new ArrayList<>();
        AppConfusedCheck.AppConfusedCheckListener listener = new AppConfusedCheck.AppConfusedCheckListener() {
            @Override
            public void onSuccess() {
                got.add("ok");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                got.add(errorCode);
            }
        };
        Done answered = new Done() {
            @Override
            public boolean done() {
                return got.size() > 0;
            }
        };
        AppConfusedCheck.getInstance().check(app, listener);
        await(answered);
        assertEquals("[-2]", got.toString());
    }
}
