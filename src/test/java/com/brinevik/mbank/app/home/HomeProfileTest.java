/*
 * Robolectric tests that drive the profile, logout, session-timeout and gesture-settings screens
 * against a StandInBank rule, whose BankServer answers the app's HTTP calls while setUp logs a
 * user in before each test. Each test builds an activity or shows a fragment in TabHostActivity,
 * then uses StandInBank.await to poll a condition until the asynchronous server answer has reached
 * the UI. The tests then check the views, the intents that Robolectric recorded instead of
 * launching, and shared state: the UserManager singleton, APPRestClient cookies,
 * SharedPreferenceUtil values and files under the server's web directory. clickText presses dialog
 * buttons by their visible label.
 */
package com.brinevik.mbank.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.activity.SettingActivity;
import com.brinevik.mbank.app.android.activity.gesturelock.LockSettingActivity;
import com.brinevik.mbank.app.android.activity.mycenter.EditMessageActivity;
import com.brinevik.mbank.app.android.fragment.fragment.favor.MyCenterFragment;
import com.brinevik.mbank.app.android.fragment.fragment.favor.ScheduleFragment;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.sputil.SharedPreferenceUtil;
import com.brinevik.mbank.app.host.StandInBank;
import com.brinevik.mbank.app.host.TabHostActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import bankserver.BankServer;

/** My centre, the profile screen (head image upload, reload), logout and the session timeout. */
@RunWith(RobolectricTestRunner.class)
public class HomeProfileTest {

    /**
     * Holds the picked head image; JUnit creates the folder before each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Supplies the server and the login helper; the timeout test replaces its server field while
     * it runs.
     */
    @Rule
    public StandInBank bank = new StandInBank();

    /**
     * Copied from the rule in setUp and read for webDir and serviceBaseUrl.
     */
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        server = bank.server;
        // Logs in as the account whose number the profile test expects in the phone field and the
        // settings test uses as its preference-key prefix.
        bank.login("13800000001");
    }

    /**
     * Depth-first search that clicks the first clickable TextView whose text equals the label
     * exactly, returning true once it has clicked. A matching view that is not clickable is passed
     * over and the search goes on, so a dialog with "取消" and "确定" gets only the "确定" button
     * pressed.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isClickable()) {
            v.performClick();
            return true;
        }
        // Children are tried in index order, and the loop returns on the first hit, so at most one
        // view is clicked per call.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void myCentreShowsTheUserAndCountsAndOpensTheProfile() throws Exception {
        // setup() takes the activity through create, start and resume so that showFragment has a
        // live host.
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        MyCenterFragment my = new MyCenterFragment();
        host.showFragment(my);
        final TextView beans = (TextView) my.getView().findViewById(R.id.tv_bean_sum);
        // Waits until the bean count reads "200" and only then reads the name and job fields.
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return "200".equals(beans.getText().toString());
            }
        });
        assertEquals("Zhang Wei", ((TextView) my.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("部门经理", ((TextView) my.getView().findViewById(R.id.tv_job)).getText().toString());
        // The started activity is not run; getNextStartedActivity only returns the intent
        // Robolectric recorded.
        my.getView().findViewById(R.id.iv_my_edit).performClick();
        assertEquals(EditMessageActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void droppedSessionOnMyCentreAndScheduleShowsTheTimeoutAndLeadsToLogin() throws Exception {
        // The same timeout path runs once for each tab, and each pass ends logged in again so the
        // next pass starts from a session.
        for (YTBaseFragment tab : new YTBaseFragment[] {new MyCenterFragment(), new ScheduleFragment()}) {
            // the server restarts on its data: its sessions are gone, the app still counts as logged in
            bank.server.stop();
            bank.server = StandInBank.start(bank.dataDir);
            TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().visible().get();
            host.showFragment(tab);
            StandInBank.await("timeout", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("会话已超时，请重新登录", ((TextView) dialog.findViewById(R.id.tvCommentPointContent)).getText().toString());
            // The login state is already cleared while the dialog is showing, before its button is
            // pressed.
            assertFalse(UserManager.getInstance().isLogin());
            assertTrue(clickText(dialog.getWindow().getDecorView(), "确定"));
            Intent login = shadowOf(host).getNextStartedActivity();
            assertEquals(GoLoginActivity.class.getName(), login.getComponent().getClassName());
            // Compared as one exact sum, so adding or dropping any flag on the login intent fails
            // this check.
            assertEquals(272, login.getFlags());
            bank.login("13800000001");
        }
    }

    @Test
    public void newHeadImageIsUploadedAndTheReloadedProfileHasIt() throws Exception {
        // Granted up front so that permission checks in the head-image flow do not stop the
        // gallery path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final EditMessageActivity edit = Robolectric.buildActivity(EditMessageActivity.class).setup().get();
        final EditText phone = (EditText) edit.findViewById(R.id.et_phone);
        // The phone field stays empty until the profile answer arrives, so a non-empty field marks
        // that answer.
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return phone.getText().length() > 0;
            }
        });
        assertEquals("13800000001", phone.getText().toString());
        assertEquals("zhangwei@mbank.example", ((EditText) edit.findViewById(R.id.et_email)).getText().toString());
        // Kept so that the test can later prove that the upload replaced the URL.
        String oldUrl = UserManager.getInstance().getUserInfo().getIMAGEURL();

        // head -> gallery -> crop -> upload
        edit.findViewById(R.id.ll_edit_head).performClick();
        // Robolectric records the popup instead of drawing it; the latest one is the head-image
        // chooser.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.rlayoutHeadPopFromGallery).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any decodable image file will do here; a plain 40 by 40 bitmap is written as a PNG.
        File picked = new File(tmp.getRoot(), "picked.png");
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries the file Uri the way a gallery answer would, which makes the activity
        // ask for a crop next.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the crop screen writes its picture where EXTRA_OUTPUT says
        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // No crop screen runs under Robolectric, so the test writes the cropped file itself before
        // returning the crop result.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is empty because the activity reads the picture from the output path,
        // not from the intent.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                String url = UserManager.getInstance().getUserInfo().getIMAGEURL();
                // The new URL is expected under the head-image folder with the user number E1001
                // as a prefix.
                return url != null && url.startsWith("img/head/E1001_");
            }
        });
        String newUrl = UserManager.getInstance().getUserInfo().getIMAGEURL();
        assertNotEquals(oldUrl, newUrl);
        // The cropped file must be gone once the upload has finished.
        assertFalse(new File(output.getPath()).exists());

        // the profile as the server now gives it
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PER_USER_NO", "E1001");
        // Asks the server directly, so the check does not depend on what the app cached in
        // UserManager.
        Map reloaded = StandInBank.call("user/userInfoQuery.do", params, Map.class);
        assertEquals(newUrl, reloaded.get("PER_IMG_URL"));
        // The URL is relative to the server's web directory, where the uploaded file must now
        // exist.
        assertTrue(server.webDir().toPath().resolve(newUrl).toFile().isFile());
    }

    @Test
    public void logoutFromTheProfileEndsTheSession() throws Exception {
        // Proves that the login left cookies, so the later empty-cookie wait shows a real change.
        assertFalse(APPRestClient.getCookies().isEmpty());
        ActivityController<TabHostActivity> c = Robolectric.buildActivity(TabHostActivity.class).setup().visible();
        MyCenterFragment my = new MyCenterFragment();
        c.get().showFragment(my);
        final TextView beans = (TextView) my.getView().findViewById(R.id.tv_bean_sum);
        StandInBank.await("answer", () -> "200".equals(beans.getText().toString()));
        my.getView().findViewById(R.id.iv_my_edit).performClick();
        // Robolectric does not launch the activity that the edit icon asks for; the test builds it
        // from the recorded intent.
        EditMessageActivity edit = Robolectric.buildActivity(EditMessageActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.btn_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(clickText(dialog.getWindow().getDecorView(), "是"));
        assertTrue(edit.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
        assertNull(UserManager.getInstance().getUserInfo());
        // The default false would be returned if logout had not written the flag.
        assertTrue(SharedPreferenceUtil.getInfoFromShared("ManualLogout", false));
        // back on my centre: it asks for a login and no longer shows the last user's counts
        c.pause().resume();
        TextView name = (TextView) my.getView().findViewById(R.id.tv_name);
        assertEquals("请登录", name.getText().toString());
        assertTrue(name.isShown());
        assertFalse(beans.isShown());
        // Clearing the cookies happens asynchronously, so the test waits for it instead of
        // asserting at once.
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return APPRestClient.getCookies().isEmpty();
            }
        });
        // calls that need a login are refused now
        final String[] code = new String[1];
        // The same random key goes to the handler and to post.
        String key = com.brinevik.mbank.util.security.CryptoUtil.genRandomKey();
        APPRestClient.post(com.brinevik.service.ServiceUrlManager.getServiceAbsUrl("user/loginUserInfoQuery.do"),
                new YTBaseRequestParams(0), new com.brinevik.service.http.APPResponseHandler<Map>(Map.class, key) {
                    @Override
                    public void onSuccess(Map response) {
                        // A marker that differs from any error code, so a success fails the
                        // assertion below.
                        code[0] = "000000";
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        code[0] = errorCode;
                    }
                }, key);
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return code[0] != null;
            }
        });
        // A refusal must come back as error code "101".
        assertEquals("101", code[0]);
    }

    @Test
    public void securitySettingsTurnTheGestureOffAndOnAndToggleItsTrace() throws Exception {
        String acc = "13800000001";
        // Gesture preferences are keyed by the remembered account plus a suffix; gesture login on
        // and trace hidden makes the trace row visible.
        SharedPreferenceUtil.setInfoToShared("name_memory_acc", acc);
        SharedPreferenceUtil.setInfoToShared(acc + "GestureLoginIsOpened", true);
        SharedPreferenceUtil.setInfoToShared(acc + "ShowGesture", false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final View showRow = settings.findViewById(R.id.lLayoutSettingGestureOn);
        assertEquals(View.VISIBLE, showRow.getVisibility());

        // Flips ShowGesture from false to true at once, without a server call.
        settings.findViewById(R.id.btnSettingShowGesture).performClick();
        assertTrue(SharedPreferenceUtil.getInfoFromShared(acc + "ShowGesture", false));

        // off: the server is told first, then the switch follows
        settings.findViewById(R.id.btnSettingOpenGesture).performClick();
        // The row only hides after the server has answered, so the test polls for GONE.
        StandInBank.await("answer", new StandInBank.Until() {
            @Override
            public boolean done() {
                return showRow.getVisibility() == View.GONE;
            }
        });
        assertFalse(SharedPreferenceUtil.getInfoFromShared(acc + "GestureLoginIsOpened", true));

        // on: drawn in LockSettingActivity, which answers flag 1
        settings.findViewById(R.id.btnSettingOpenGesture).performClick();
        Intent draw = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LockSettingActivity.class.getName(), draw.getComponent().getClassName());
        // receiveResult runs the activity's result handling at once, so the row and flag can be
        // checked straight after.
        shadowOf(settings).receiveResult(draw, Activity.RESULT_OK, new Intent().setFlags(1));
        assertEquals(View.VISIBLE, showRow.getVisibility());
        assertTrue(SharedPreferenceUtil.getInfoFromShared(acc + "GestureLoginIsOpened", false));

        settings.findViewById(R.id.rLayoutSettingChangePwd).performClick();
        // The change-password row opens a web page whose address is built from the server's
        // service base URL.
        assertEquals(server.serviceBaseUrl() + "/page/android.html#page/04/01/04/P040104.html",
                shadowOf(settings).getNextStartedActivity().getStringExtra("URL"));

        // a gesture screen that asks for a new login: passed on, and the settings close
        settings.findViewById(R.id.rLayoutSettingChangeGes).performClick();
        // The result has result code 768 and no data, and the settings screen must pass that code
        // on as its own result.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, 768, null);
        assertTrue(settings.isFinishing());
        assertEquals(768, shadowOf(settings).getResultCode());
    }
}
