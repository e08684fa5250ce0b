package com.brinevik.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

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

/**
 * The service layer against the stand-in bank server on a loopback port: server error codes and
 * the tamper check.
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
        String code;
        String msg;

        boolean finished() {
            return events.contains("finish");
        }

        APPResponseHandler<T> handler(Class<T> cls, String key) {
            return new APPResponseHandler<T>(cls, key) {
                @Override
                public void onSuccess(T response) {
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    events.add("success");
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
