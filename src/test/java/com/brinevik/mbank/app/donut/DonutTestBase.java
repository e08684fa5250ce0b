package com.brinevik.mbank.app.donut;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.http.AsyncHttpClient;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseDecryptDelegate;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import bankserver.BankServer;
import okhttp3.Dispatcher;

/**
 * Donut and schedule screens against the stand-in bank server on a loopback port: request setup
 * as MyApplication does it, a logged-in user, hosting a tab fragment, waiting for answers.
 */
public abstract class DonutTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected BankServer server;
    protected Context app;
    protected File dataDir;

    @Before
    public void setUpService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        YTBaseRequestParams.setParamsInitListener(new YTBaseRequestParams.OnParamsInitListener() {
            @Override
            public Map<String, Object> onAddCommonParams() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("CLIENT_NO", "donut-test-device");
                map.put("DEVICE_ID", "donut-test-device");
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
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        dataDir = tmp.newFolder();
        copySeed(dataDir);
        prepareData(dataDir);
        server = BankServer.start(0, dataDir);
        Constans.updateServerUrl(server.serviceBaseUrl(), server.resourceBaseUrl(), server.collectBaseUrl());
    }

    @After
    public void stopServer() {
        UserManager.getInstance().setUserInfo(null);
        if (server != null) {
            server.stop();
        }
    }

    /** Lets a test change the seed data before the server starts. */
    protected void prepareData(File dir) throws Exception {
    }

    private static void copySeed(File to) throws IOException {
        final Path from = Paths.get("stubs/bankserver-data").toAbsolutePath();
        final Path dest = to.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = dest.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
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

    /**
     * Waits until no request of the service layer is running and their answers have been
     * handled: answers of several loads may otherwise arrive out of order.
     */
    protected static void settle() throws Exception {
        Field f = APPRestClient.class.getDeclaredField("client");
        f.setAccessible(true);
        final Dispatcher d = ((AsyncHttpClient) f.get(null)).getHttpClient().dispatcher();
        await("requests", () -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
    }

    /** Lets more than the double-click interval pass, then taps. */
    protected static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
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
        return vo;
    }

    /** One service call, waited for; a failure fails the test. */
    protected <T> T call(String uri, YTRequestParams params, Class<T> cls) throws Exception {
        final Object[] out = new Object[2];
        String key = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl(uri), params, new APPResponseHandler<T>(cls, key) {
            @Override
            public void onSuccess(T data) {
                out[0] = data == null ? new Object() : data;
            }

            @Override
            public void onFailure(String code, String msg) {
                out[1] = code + " " + msg;
            }
        }, key);
        await(uri, new Cond() {
            @Override
            public boolean ok() {
                return out[0] != null || out[1] != null;
            }
        });
        assertTrue(uri + " failed: " + out[1], out[1] == null);
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    /** A visible host screen showing the fragment, as MainActivity shows a tab. */
    protected DonutHostActivity host(YTBaseFragment fragment) {
        ActivityController<DonutHostActivity> c = Robolectric.buildActivity(DonutHostActivity.class).setup().visible();
        DonutHostActivity a = c.get();
        a.changeFragment(fragment, false);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Binds each row of the list's adapter into a fresh holder and collects its texts. */
    protected static String rows(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            sb.append('[').append(texts(bind(rv, i).itemView)).append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    protected static RecyclerView.ViewHolder bind(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** All texts shown (visible) in a view tree; nested lists are bound row by row. */
    protected static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            sb.append(rows((RecyclerView) v));
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
