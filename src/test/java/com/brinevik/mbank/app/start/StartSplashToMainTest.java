package com.brinevik.mbank.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.activity.MainActivity;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start of the app from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartSplashToMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StartHost host;

    @Before
    public void setUp() throws Exception {
        // a fresh install: the app's settings database outlives the application within one sandbox
        SharedPreferenceUtil.removeAllData();
        host = new StartHost(tmp.newFolder("png"));
        host.startServer(tmp.newFolder("server"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstStartRefusingPrivacyClosesTheApp() throws Exception {
        Activity splash = host.launch();
        // Gives the splash looper time to show its privacy dialog before its texts are read.
        host.pass(200);
        assertTrue(host.screenTexts(splash).toString(), host.screenTexts(splash).contains("拒绝"));
        host.tap(splash, "拒绝");
        assertTrue(splash.isFinishing());
        // Refusing stores nothing here, unlike agreeing, which stores SHOW_DIALOG_VALUE.
        assertNull(SharedPreferenceUtil.getInfoFromShared("SHOW_DIALOG_KEY"));
        assertNull(host.nextStarted(splash));
    }

    @Test
    public void agreeingReachesMainWithTheServersMenus() throws Exception {
        Activity splash = host.launch();
        host.pass(200);
        host.tap(splash, "同意");
        // Grants each permission request the splash makes until it opens a screen, for up to 20 s.
        Intent next = StartFlow.runSplash(host, splash, 20000);
        assertNotNull("splash opened no screen; shows " + host.screenTexts(splash), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SHOW_DIALOG_VALUE", SharedPreferenceUtil.getInfoFromShared("SHOW_DIALOG_KEY"));
        final Activity main = host.start(next);
        // The menus come from the server's answer, so the texts are polled while looper time
        // passes, for up to 10 s.
        boolean shown = host.waitFor(new StartHost.Until() {
            @Override
            public boolean done() {
                List<String> texts = host.screenTexts(main);
                return texts.contains("项目审批") && texts.contains("合同台账");
            }
        }, 10000);
        assertTrue("home shows no server menus: " + host.screenTexts(main), shown);
    }

    @Test
    public void forcedUpdateStopsAtItsDialog() throws Exception {
        // Update flag 2 gives a dialog with no 否 that stops the start; the next test's flag 1
        // offers 是 and 否.
        host.server.setLatestVersion("9.0.0", 2);
        SharedPreferenceUtil.setInfoToShared("SHOW_DIALOG_KEY", "SHOW_DIALOG_VALUE");
        Activity splash = host.launch();
        Intent next = StartFlow.runSplash(host, splash, 20000);
        // The result is null because runSplash stopped at the update dialog and no screen was
        // opened.
        assertNull(next);
        // Two more seconds show that the dialog stays up and nothing else is started.
        host.pass(2000);
        List<String> texts = host.screenTexts(splash);
        assertTrue(texts.toString(), texts.contains("更新提示") && texts.contains("立即更新"));
        assertFalse(texts.contains("否"));
        assertNull(host.nextStarted(splash));
    }

    @Test
    public void optionalUpdateDeclinedGoesOnToMain() throws Exception {
        host.server.setLatestVersion("9.0.0", 1);
        SharedPreferenceUtil.setInfoToShared("SHOW_DIALOG_KEY", "SHOW_DIALOG_VALUE");
        Activity splash = host.launch();
        assertNull(StartFlow.runSplash(host, splash, 20000));
        List<String> texts = host.screenTexts(splash);
        assertTrue(texts.toString(), texts.contains("是") && texts.contains("否"));
        // Declining lets the same splash go on, so runSplash is called again on it.
        host.tap(splash, "否");
        Intent next = StartFlow.runSplash(host, splash, 20000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tabThatNeedsLoginOpensLogin() throws Exception {
        SharedPreferenceUtil.setInfoToShared("SHOW_DIALOG_KEY", "SHOW_DIALOG_VALUE");
        Activity splash = host.launch();
        Intent next = StartFlow.runSplash(host, splash, 20000);
        Activity main = host.start(next);
        host.pass(500);
        // rbTabDonut is a tab that needs a session; with none, main opens GoLoginActivity.
        host.tap(main, R.id.rbTabDonut);
        Intent login = host.nextStarted(main);
        assertNotNull(login);
        assertEquals(GoLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void backOnMainAsksBeforeLeaving() throws Exception {
        SharedPreferenceUtil.setInfoToShared("SHOW_DIALOG_KEY", "SHOW_DIALOG_VALUE");
        Activity splash = host.launch();
        Activity main = host.start(StartFlow.runSplash(host, splash, 20000));
        host.pass(500);
        // Back is pressed directly, and the looper time after it lets the exit dialog show.
        main.onBackPressed();
        host.pass(100);
        List<String> texts = host.screenTexts(main);
        assertTrue(texts.toString(), texts.contains("退出程序") && texts.contains("确定") && texts.contains("取消"));
        // Cancelling leaves main running.
        host.tap(main, "取消");
        assertFalse(main.isFinishing());
    }
}
