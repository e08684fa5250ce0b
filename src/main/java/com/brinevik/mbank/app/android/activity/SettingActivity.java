/*
 * Shows the account's gesture-lock settings: a switch that turns gesture login on or off, a switch
 * for whether the gesture trace is shown, and rows that change the gesture or open web pages. Both
 * switches are read from shared preferences under keys prefixed with the remembered account name,
 * and each change is written back under the same prefix, so each account keeps its own flags.
 * Turning the lock on goes through LockSettingActivity and returns through onActivityResult with
 * request code 1. Turning it off posts to the server in openGesture and updates state only on a
 * successful reply. A server failure either re-logs in quietly and retries, ends the session, or
 * shows a failure dialog.
 */
package com.brinevik.mbank.app.android.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.gesturelock.LockSettingActivity;
import com.brinevik.mbank.app.android.activity.gesturelock.LockShowActivity;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.widget.TopBarManage;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.util.Map;

/**
 * 安全设置
 */
public class SettingActivity extends YTBaseActivity implements View.OnClickListener {

    private View viewTopBar;
    private TopBarManage topBarManage;

    private Button btnOpenGes;// 手势开关
    private Button btnShowGes;
    private LinearLayout lLayoutShowGes;
    private RelativeLayout rLayoutChangeGes, rLayoutChangePwd, Wechat_Setting_rLayout;

    /**
     * Mirrors the stored per-account flag; setOpenButton must be called after each change so the
     * switch image and the show-gesture row stay in step.
     */
    private boolean isOpened = false;// 手势密码开启状态
    /**
     * Mirrors the stored per-account show-gesture flag, which defaults to true when nothing is
     * stored.
     */
    private boolean isShowing;// 显示手势状态

    @Override
    protected int getContentLayout() {
        return R.layout.activity_safe_setting;
    }

    @Override
    protected void initGui() {
        viewTopBar = findViewById(R.id.topBar);
        topBarManage = new TopBarManage(activity, viewTopBar);
        topBarManage.initTopBarTitle("安全设置", R.color.white);
        // The left button has no text and simply closes this screen.
        topBarManage.setLeftButton("", true, view -> finish());
        resetTopBar(viewTopBar);


        btnOpenGes = (Button) findViewById(R.id.btnSettingOpenGesture);
        btnShowGes = (Button) findViewById(R.id.btnSettingShowGesture);
        lLayoutShowGes = (LinearLayout) findViewById(R.id.lLayoutSettingGestureOn);
        rLayoutChangeGes = (RelativeLayout) findViewById(R.id.rLayoutSettingChangeGes);
        rLayoutChangePwd = (RelativeLayout) findViewById(R.id.rLayoutSettingChangePwd);
        Wechat_Setting_rLayout = (RelativeLayout) findViewById(R.id.Wechat_Setting_rLayout);
    }

    @Override
    protected void initAction() {
        // 区域开启手势密码
        btnOpenGes.setOnClickListener(this);
        // 显示手势
        btnShowGes.setOnClickListener(this);
        // 更改手势
        rLayoutChangeGes.setOnClickListener(this);
        // 更改登录密码
        rLayoutChangePwd.setOnClickListener(this);
        Wechat_Setting_rLayout.setOnClickListener(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void initData() {
        // The row starts hidden, and setOpenButton reveals it only when the lock is on.
        lLayoutShowGes.setVisibility(View.GONE);
        // The remembered account name prefixes every key used here; for an account "abc" the keys
        // read are "abcGestureLoginIsOpened" and "abcShowGesture".
        String ac = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
        // Defaults to off when nothing is stored for this account.
        isOpened = SharedPreferenceUtil.getInfoFromShared(ac + "GestureLoginIsOpened", false);
        setOpenButton();
        isShowing = SharedPreferenceUtil.getInfoFromShared(ac + "ShowGesture", true);
        setShowButton();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Wechat_Setting_rLayout:
                jumpWeb("/page/android.html#page/04/01/02/P040102.html");
                break;
            case R.id.btnSettingOpenGesture:// 开启手势密码
                // When the lock is already on, this click turns it off through the server;
                // otherwise it starts setup and waits for onActivityResult with request code 1.
                if (isOpened) {
                    openGesture();
                } else {
                    Intent intent = new Intent(activity, LockSettingActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btnSettingShowGesture:
                // Flips the show flag and redraws the switch, then persists the new value under
                // the account prefix.
                if (isShowing) {
                    isShowing = false;
                    setShowButton();
                } else {
                    isShowing = true;
                    setShowButton();
                }
                String ac = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
                SharedPreferenceUtil.setInfoToShared(ac + "ShowGesture", isShowing);
                break;
            case R.id.rLayoutSettingChangeGes:// 更改手势密码,
                Intent intent = new Intent(activity, LockShowActivity.class);
                // The "change" extra selects the change flow in LockShowActivity; it shares
                // request code 1 with setup, so both results land in the same branch below.
                intent.putExtra("Flag", "change");
                startActivityForResult(intent, 1);
                break;
            case R.id.rLayoutSettingChangePwd:// 更改登录密码
                jumpWeb("/page/android.html#page/04/01/04/P040104.html");
                break;
            default:
                break;
        }
    }

    /**
     * Turns the relative page path into a full service URL and passes it to the web container
     * under the "URL" extra.
     */
    private void jumpWeb(String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));
        startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setOpenButton() {
        // The show-gesture row is visible only while the lock is on.
        if (isOpened) {
            btnOpenGes.setBackground(getImage(R.drawable.public_on));
            lLayoutShowGes.setVisibility(View.VISIBLE);

        } else {
            btnOpenGes.setBackground(getImage(R.drawable.public_off));
            lLayoutShowGes.setVisibility(View.GONE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setShowButton() {
        if (isShowing) {
            btnShowGes.setBackground(getImage(R.drawable.public_on));
        } else {
            btnShowGes.setBackground(getImage(R.drawable.public_off));
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The kind of result travels in the returned intent's flags: 1 after first setup, 2 after
        // a change. Both mark the lock as on and persist it, and any other value is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            switch (data.getFlags()) {
                case 1:// 设置成功
                    isOpened = true;
                    setOpenButton();
                    String a = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
                    SharedPreferenceUtil.setInfoToShared(a + "GestureLoginIsOpened", true);
                    break;
                case 2:// 更改成功
                    isOpened = true;
                    setOpenButton();
                    String b = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
                    SharedPreferenceUtil.setInfoToShared(b + "GestureLoginIsOpened", true);
                    break;
                default:
                    break;
            }
        }
        // Result code 768 from the lock screens is passed back to this screen's caller along with
        // the original intent, and then this screen closes.
        if (requestCode == 1 && resultCode == 768) {// 重新登录
            setResult(768, getIntent());
            finish();
        }
    }

    /**
     * Sends the request that turns gesture login off. Local state changes only in onSuccess, so a
     * failed call leaves the switch showing on.
     */
    private void openGesture() {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("LOGIN_ID", UserManager.getInstance().getUserInfo().getUSER_ID());
        params.put("LOGIN_TYPE", "3");
        params.put("SIGNALDATA", "");
        params.put("IS_OPENSIGNAL", "0");
        params.put("SIGN_NO", "01");
        // The same random key is given both to the response handler and to the post call.
        final String randomKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager
                .getServiceAbsUrl("easy/setGestureFingerPwd.do"), params, new APPResponseHandler<Map>(Map.class, randomKey) {

            @Override
            public void onSuccess(Map bean) {
                // Clears the on flag, redraws the switch (which hides the show-gesture row), and
                // stores off for this account.
                isOpened = false;
                setOpenButton();
                String a = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
                SharedPreferenceUtil.setInfoToShared(a + "GestureLoginIsOpened", false);


                // Turning the lock off also resets the show flag to its default of true, so a
                // later setup starts with the trace visible.
                isShowing = true;
                String ac = SharedPreferenceUtil.getInfoFromShared("name_memory_acc");
                SharedPreferenceUtil.setInfoToShared(ac + "ShowGesture", isShowing);


                // Confirms that the lock is off; the OK button only dismisses the dialog.
                new CommentPointDialog.Builder(activity).setTitle("温馨提示")
                        .setContent(getResString(R.string.gesture_close))
                        .setPositiveButton("确定", (dialog, which) -> dialog.dismiss()).create();
            }

            @Override
            public void onFailure(String code, String msg) {
                // An empty code skips both special cases and falls through to the failure dialog.
                if (StringUtil.isNotEmpty(code)) {
                    // Codes 005 and 006 while logged in trigger a fast login, and on success the
                    // whole request is sent again. If the fast login fails, its listener does
                    // nothing, so no dialog appears.
                    if ((code.equals("005") || code.equals("006")) && UserManager.getInstance().isLogin()) {
                        // 快速登录后重试
                        UserManager.getInstance().fastLogin(activity,
                                UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                                    @Override
                                    public void onSuccess(UserInfoVo userInfo) {
                                        //登录成功再次进行 退出手势密码操作
                                        openGesture();
                                    }

                                    @Override
                                    public void onFailure(String code, String errorMessage) {

                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });

                        return;
                    } else if (code.equals("009") || code.equals("101") || code.equals("102") || code.equals("103")) {
                        sessionTimeOut(msg);
                        return;
                    }
                }

                new CommentPointDialog.Builder(activity).setTitle("温馨提示")
                        .setContent(getResString(R.string.gesture_close_failure))
                        .setPositiveButton("确定", (dialog, which) -> dialog.dismiss()).create();
            }
        }, randomKey);

    }

    /**
     * 登录过期
     */
    private void sessionTimeOut(String msg) {
        // Returns without a dialog when nobody is logged in, so a second expired reply after
        // logout stays silent.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        // Logs out before building the dialog, and skips the dialog if this screen is already
        // closing.
        UserManager.getInstance().loginOut(activity);
        if (activity.isFinishing()) {
            return;
        }
        CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
        builder.setContent(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, GoLoginActivity.class);
                // The raw flag value 272 is passed as is, which is why the lint check is
                // suppressed above.
                intent.setFlags(272);
                startActivity(intent);
            }
        });
        builder.create();
    }

}
