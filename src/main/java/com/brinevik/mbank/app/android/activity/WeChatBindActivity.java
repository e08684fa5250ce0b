/*
 * Links a WeChat identity, passed in as a union id, to a phone number confirmed by SMS code, then
 * either logs the user in or hands off to registration. The send-code tap reads the phone field
 * and posts an SMS request, and its success sets isCodeSent and starts a countdown on the send
 * label. The bind tap validates phone and code and then asks the server about the phone's
 * registration status. Status "0" leads to the login request and then to the screen chosen by the
 * stored fragment kind; any other status opens registration with the phone and union id. initGui
 * must run before initAction, because initAction writes the pre-filled phone into the field that
 * initGui looks up.
 */
package com.brinevik.mbank.app.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.utils.CountDownTimerUtils;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.StringTools;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.util.Map;

public class WeChatBindActivity extends YTBaseActivity implements View.OnClickListener {
    private Button btnTopLeft, wechat_bind_btn;
    private RelativeLayout topBar;
    private TextView tv_wechat_send, tv_tip;
    /**
     * Created anew on each successful SMS send rather than reused.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * Refreshed from the code field only in phoneCorrect, so the bind and login requests send what
     * was typed at the last bind tap.
     */
    private String codeNum;
    /**
     * Set from the intent extra, then overwritten from the phone field by phoneCorrect and
     * phoneCode; the requests and stored prefs use its latest value.
     */
    private String phoneNum;
    private String userId;
    private String Unionid;
    private EditText wechat_phone_et, wechat_Code_et;

    public static final String NAME_REMEMBER_TAG = "name_remember_tag";
    public static final String NAME_MEMORY_ACC = "name_memory_acc";

    /**
     * Set true only in the SMS success callback and never cleared here, so one successful send
     * lets later bind taps pass that check for the rest of this activity's life.
     */
    private boolean isCodeSent = false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_wechatbind;
    }

    @Override
    protected void initGui() {
        btnTopLeft = (Button) findViewById(R.id.btnTopLeft);
        wechat_phone_et = (EditText) findViewById(R.id.wechat_phone_et);
        wechat_Code_et = (EditText) findViewById(R.id.wechat_Code_et);
        tv_wechat_send = (TextView) findViewById(R.id.tv_wechat_send);
        wechat_bind_btn = (Button) findViewById(R.id.wechat_bind_btn);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        resetTopBar(topBar);
    }

    @Override
    protected void initAction() {
        Intent i = getIntent();
        if (i != null) {
            Unionid = i.getStringExtra("UNIONID");
            phoneNum = i.getStringExtra("PHONENUM");
            // A null or empty extra leaves the field blank rather than holding the text "null".
            wechat_phone_et.setText(StringUtil.isNotEmpty(phoneNum) ? phoneNum : "");
        }
    }

    @Override
    protected void initData() {
        btnTopLeft.setOnClickListener(this);
        wechat_bind_btn.setOnClickListener(this);
        tv_wechat_send.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTopLeft:
                finish();
                break;
            case R.id.wechat_bind_btn:
                if (phoneCorrect()) {
                    sendWechatBind();
                }
                break;
            case R.id.tv_wechat_send:
                phoneCode();
                // phoneCode returns nothing, so the same length and pattern checks are repeated
                // here to decide whether to send; its toast has already told the user why nothing
                // was sent.
                if (!StringTools.isBlank(phoneNum) && phoneNum.length() == 11) {
                    if (isMobile(phoneNum)) {
                        sendWechatMessage();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void sendWechatMessage() {

        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("TYPE", "1");
        params.put("PHONE", phoneNum);
        // A fresh random key for each request, passed both to the response handler and to the post
        // call.
        String keys = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/smsCodeSend.do"),
                params, new APPResponseHandler<Object>(Object.class, keys) {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onSuccess(Object object) {
                        isCodeSent = true;
                        // 在获取验证码的 textview 上显示倒计时
                        if (!StringTools.isBlank(phoneNum) && phoneNum.length() == 11) {
                            if (isMobile(phoneNum)) {
                                mCountDownTimerUtils = new CountDownTimerUtils(tv_wechat_send, 60000L, 1000L);
                                mCountDownTimerUtils.start();
                            }
                        }
                        ToastTools.showShort(WeChatBindActivity.this, "短信已发送！");
                    }

                    @Override
                    public void onFailure(String statusCode, String error_msg) {
                        ToastTools.showShort(WeChatBindActivity.this, error_msg);
                    }
                }, keys);
    }

    private void sendWechatBind() {
        showLoadingView();
        final YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PHONE", phoneNum);
        params.put("SMSCODE", codeNum);
        params.put("UNIONID", Unionid);
        final String keys = CryptoUtil.genRandomKey();
        // The response is read as a map; only PHONE_REGISTER_STATUS is used.
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("register/checkRegisterInfo.do"), params, new APPResponseHandler<Map>(Map.class, keys) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Map map) {
                hideLoadingView();
                String login_status = (String) map.get("PHONE_REGISTER_STATUS");
                // Only the exact string "0" leads to login; a missing, empty or other value, such
                // as "1", goes to registration.
                if (StringUtil.isNotEmpty(login_status) && login_status.equals("0")) {
                    wechatLogin();
                } else {
                    gotoRegtister();
                }
            }

            @Override
            public void onFailure(String statusCode, String error_msg) {
                hideLoadingView();
                ToastTools.showShort(activity, error_msg);
            }
        }, keys);
    }

    private void wechatLogin() {
        showLoadingView();
        final YTRequestParams params = new YTBaseRequestParams(0);
        params.put("LOGIN_ID", phoneNum);
        // Brand and model are joined with no separator.
        params.put("DEVICE_BRAND", Build.BRAND + Build.MODEL);
        // Sends the SMS code and union id together with the phone as login id.
        params.put("LOGIN_TYPE", "3");
        params.put("UNIONID", Unionid);
        params.put("SMSCODE", codeNum);
        String keys = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("login/newUserLogin.do"), params, new APPResponseHandler<UserInfoVo>(UserInfoVo.class, keys) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(UserInfoVo vo) {
                hideLoadingView();
                ToastTools.showShort(activity, activity.getResources().getString(R.string.login_success));
                // The returned user becomes the current user before any navigation, so the next
                // screen sees it.
                UserManager.getInstance().setUserInfo(vo);
                SharedPreferenceUtil.setInfoToShared(NAME_MEMORY_ACC, phoneNum);
                // The token is stored under a key built from the phone, for example
                // "Token13812345678" for phone 13812345678.
                SharedPreferenceUtil.setInfoToShared("Token" + phoneNum, vo.getTOKEN());
                String fragmentKind = UserManager.getInstance().getFragmentKind();
                if (!StringTools.isEmpty(fragmentKind)) {
                    Intent intent = null;
                    // "AllMenu" and "setting" open their own activities; any other non-empty value
                    // opens MainActivity with that value as the intent action.
                    if ("AllMenu".equals(fragmentKind)) {
                        intent = new Intent(activity, AllMenuActivity.class);
                    } else if ("setting".equals(fragmentKind)) {
                        intent = new Intent(activity, SettingActivity.class);
                    } else {
                        intent = new Intent(activity, MainActivity.class);
                        intent.setAction(fragmentKind);
                    }
                    // Cleared before starting the next screen so a later login does not reuse the
                    // same target.
                    UserManager.getInstance().setFragmentKind(null);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // Both branches start MainActivity with action "GotoIndex"; in this path the
                    // activity is not finished.
                    if (activity.getIntent().getFlags() == 272) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setAction("GotoIndex");
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setAction("GotoIndex");
                        activity.startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(String statusCode, String error_msg) {
                hideLoadingView();
                ToastTools.showShort(activity, error_msg);
            }
        }, keys);
    }

    public boolean isMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        } else {
            // Requires a known 3-digit prefix followed by exactly 8 digits, 11 in all: 13812345678
            // matches via "13[0-9]", while 15412345678 fails because "15[^4]" excludes 154.
            return mobile.matches("^((13[0-9])|(14[5,7,9])|(15[^4])|(166)|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[0-9]))\\d{8}$");
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast: empty phone, length
     * not 11, pattern mismatch, no code sent yet, empty code, code not 6 characters.
     */
    public boolean phoneCorrect() {
        phoneNum = wechat_phone_et.getText().toString().trim();
        codeNum = wechat_Code_et.getText().toString().trim();
        if (StringTools.isBlank(phoneNum)) {
            ToastTools.showToast(activity, "请输入手机号码");
            return false;
        } else if (phoneNum.length() != 11) {
            ToastTools.showToast(activity, "手机号码长度必须为11位");
            return false;
        } else if (!isMobile(phoneNum)) {
            ToastTools.showToast(activity, "请输入正确手机号");
            return false;
        } else if (!isCodeSent) {
            ToastTools.showToast(activity, "请获取验证码");
            return false;
        } else if (StringTools.isBlank(codeNum)) {
            ToastTools.showToast(activity, "请输入短信验证码");
            return false;
        } else if (codeNum.length() != 6) {
            // Counts characters only; six letters would pass this check.
            ToastTools.showShort(activity, "验证码为6位");
            return false;
        }
        return true;
    }

    /**
     * Refreshes phoneNum from the field and shows a toast for the first failing check, but sends
     * nothing itself.
     */
    public void phoneCode() {
        phoneNum = wechat_phone_et.getText().toString().trim();
        if (StringTools.isBlank(phoneNum)) {
            ToastTools.showToast(activity, "请输入手机号码");
            return;
        } else if (phoneNum.length() != 11) {
            ToastTools.showToast(activity, "手机号码长度必须为11位");
            return;
        } else if (!isMobile(phoneNum)) {
            ToastTools.showToast(activity, "请输入正确手机号");
            return;
        }
    }

    /**
     * Passes the phone as "user_id" and the union id as "union_id", then closes this screen so
     * going back skips it.
     */
    private void gotoRegtister() {
        Intent intent = new Intent(this, RegisterSecondActivity.class);
        intent.putExtra("user_id", phoneNum);
        intent.putExtra("union_id", Unionid);
        startActivity(intent);
        finish();
    }

}
