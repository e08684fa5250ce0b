/*
 * Collects a new gesture pattern in two strokes and saves it on the server. onPatternDetected
 * rejects strokes under four cells, keeps the first accepted stroke in firstPattern, and compares
 * the second with it; a mismatch starts over. A matching pair goes to saveGesture, which sends the
 * encrypted pattern. On success it writes per-account gesture flags to shared preferences and
 * finishes with a result. On failure it restarts entry and shows either the server message or a
 * logout dialog. postResult and the eventPosted flag let both the success path and onDestroy
 * report the result, while the event is posted only once.
 */
package com.brinevik.mbank.app.android.activity.gesturelock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.application.MyApplication;
import com.brinevik.mbank.app.android.widget.TopBarManage;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

/**
 * Sets a new gesture: drawn twice, then saved on the server (easy/setGestureFingerPwd.do with
 * IS_OPENSIGNAL "1"). Extra Flag "change" = change flow after LockShowActivity checked the old one
 * (LockShowActivity.pwdString). Result RESULT_OK with intent flags 1 (set), 2 (changed) or 3 (left
 * without setting, change flow); posts GestureLockSetEvent once.
 */
public class LockSettingActivity extends YTBaseActivity implements LockPatternView.OnPatternListener {

    /**
     * These two values only choose the tip colour in setInputTip: TIP_ERROR gives red and anything
     * else gives the notice colour.
     */
    private static final int TIP_NORMAL = 1;
    private static final int TIP_ERROR = 2;
    /**
     * A stroke with fewer cells is refused before any comparison; for example, a three-cell stroke
     * shows the minimum-cells tip and leaves firstPattern unchanged.
     */
    private static final int MIN_CELLS = 4;

    private LockPatternView lpvPassword;
    private TextView tvInputTip;
    private View viewTopBar;
    /**
     * Set in initData from the "Flag" extra; it decides the title, the result on back, the check
     * against the old pattern and the result flag after saving.
     */
    private boolean isChange;
    /** The first drawing, waiting for the confirmation. */
    private String firstPattern;
    /**
     * Set by the first postResult call, so later calls post nothing; for example, onDestroy after
     * a successful save.
     */
    private boolean eventPosted;

    @Override
    protected int getContentLayout() {
        return R.layout.lock_setting;
    }

    @Override
    protected void initGui() {
        viewTopBar = findViewById(R.id.topBar);
        lpvPassword = (LockPatternView) findViewById(R.id.lpvSetPassword);
        tvInputTip = (TextView) findViewById(R.id.tvSetInputTip);
        lpvPassword.setOnPatternListener(this);
    }

    @Override
    protected void initData() {
        // The constant is compared first, so a missing extra (null) gives false instead of
        // throwing.
        isChange = "change".equals(getIntent().getStringExtra("Flag"));
        TopBarManage topBarManage = new TopBarManage(activity, viewTopBar);
        topBarManage.initTopBarTitle(isChange ? "修改手势密码" : "设置手势密码", R.color.white);
        topBarManage.setLeftButton("", true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        resetTopBar(viewTopBar);
        setInputTip(TIP_NORMAL, getString(R.string.gesture_draw_new));
    }

    @Override
    protected void initAction() {
    }

    @Override
    public void onBackPressed() {
        // Only the change flow sets a result on back; the set flow just finishes.
        if (isChange) {
            // tells LockShowActivity to close as well
            setResult(Activity.RESULT_OK, new Intent().setFlags(3));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // After a successful save postResult(true) has already run, so this reports false only
        // when the screen closes without saving.
        postResult(false);
        super.onDestroy();
    }

    private void postResult(boolean success) {
        if (!eventPosted) {
            eventPosted = true;
            EventBus.getDefault().post(new GestureLockSetEvent(success));
        }
    }

    @Override
    public void onPatternStart() {
        // The tip depends on whether a first drawing is waiting: null means draw a new pattern,
        // otherwise draw it again.
        setInputTip(TIP_NORMAL, getString(firstPattern == null ? R.string.gesture_draw_new : R.string.gesture_draw_again));
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (pattern.size() < MIN_CELLS) {
            setInputTip(TIP_ERROR, getString(R.string.gesture_min_num));
            // The short stroke stays on screen in Wrong mode instead of being cleared, and a
            // waiting first drawing is kept.
            lpvPassword.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            return;
        }
        String drawn = LockPatternView.patternToString(pattern);
        // The grid is cleared before branching, so every accepted stroke, whatever its outcome,
        // leaves an empty grid for the next one.
        lpvPassword.clearPattern();
        if (firstPattern == null) {
            // In the change flow the first drawing is checked against the old pattern held in
            // LockShowActivity.pwdString; an equal drawing is refused and firstPattern stays null.
            if (isChange && drawn.equals(LockShowActivity.pwdString)) {
                setInputTip(TIP_ERROR, getString(R.string.gesture_same_as_old));
                return;
            }
            firstPattern = drawn;
            setInputTip(TIP_NORMAL, getString(R.string.gesture_draw_again));
        } else if (!firstPattern.equals(drawn)) {
            // A mismatch discards the first drawing, so the user must draw two fresh strokes
            // again.
            firstPattern = null;
            setInputTip(TIP_ERROR, getString(R.string.gesture_not_same));
        } else {
            saveGesture(drawn);
        }
    }

    private void setInputTip(int tipType, String tip) {
        tvInputTip.setTextColor(getResources().getColor(tipType == TIP_ERROR ? R.color.red : R.color.textColor_notice));
        tvInputTip.setText(tip);
    }

    /** Stores the gesture on the server; on success marks gesture login as on for the account. */
    private void saveGesture(final String gesture) {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("LOGIN_ID", UserManager.getInstance().getUserInfo().getUSER_ID());
        params.put("LOGIN_TYPE", "3");
        // Only the SM2-encrypted form of the pattern string goes into the request parameters.
        params.put("SIGNALDATA", CryptoUtil.sm2Encrypt(MyApplication.getInstance(), gesture));
        params.put("IS_OPENSIGNAL", "1");
        params.put("SIGN_NO", "01");
        showLoadingView();
        // A new random key is made for each request and passed both to the response handler and to
        // post.
        final String key = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("easy/setGestureFingerPwd.do"), params,
                new APPResponseHandler<Map>(Map.class, key) {
                    @Override
                    public void onSuccess(Map map) {
                        hideLoadingView();
                        // Preference keys are prefixed with the remembered account name, so each
                        // account keeps its own login status and wrong-attempt count.
                        String acc = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
                        SharedPreferenceUtil.setInfoToShared(acc + SharedPreferenceUtil.GESTURE_LOGIN_STATUS, true);
                        SharedPreferenceUtil.setInfoToShared(acc + SharedPreferenceUtil.GESTURE_WRONG_TIMES, 0);
                        // Clears the old pattern held by LockShowActivity once the new one is
                        // stored.
                        LockShowActivity.pwdString = "";
                        // Posting true before finish makes the later postResult(false) in
                        // onDestroy do nothing.
                        postResult(true);
                        // Flag 2 for the change flow, 1 for a first setting.
                        setResult(Activity.RESULT_OK, new Intent().setFlags(isChange ? 2 : 1));
                        finish();
                    }

                    @Override
                    public void onFailure(String code, String errMsg) {
                        hideLoadingView();
                        // Any failure sends the user back to drawing the first stroke.
                        firstPattern = null;
                        setInputTip(TIP_NORMAL, getString(R.string.gesture_draw_new));
                        // These four codes take the logout path instead of the plain message
                        // dialog.
                        if ("009".equals(code) || "101".equals(code) || "102".equals(code) || "103".equals(code)) {
                            sessionTimeOut(errMsg);
                            return;
                        }
                        new CommentPointDialog.Builder(activity).setTitle("温馨提示").setContent(errMsg)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                    }
                }, key);
    }

    /** Session gone: log out and go to the login screen (flag 272 as the other screens do). */
    private void sessionTimeOut(String errMsg) {
        // The logout happens before the dialog appears; the login screen opens only when the user
        // confirms.
        UserManager.getInstance().loginOut(activity);
        new CommentPointDialog.Builder(activity).setContent(errMsg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, GoLoginActivity.class);
                        intent.setFlags(272);
                        startActivity(intent);
                        finish();
                    }
                }).create();
    }
}
