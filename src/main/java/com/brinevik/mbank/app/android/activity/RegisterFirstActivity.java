/*
 * First registration step: the user enters a phone number, requests an SMS code, types it in,
 * accepts the privacy agreement and submits. The phone is checked locally before the SMS request
 * is posted, and the submit posts phone and code to a registration check. Its reply either sends
 * the number back to the caller or opens RegisterSecondActivity. isCodeSent and isAccept gate
 * submission, and registerClicked blocks a second submit while one is pending.
 */
package com.brinevik.mbank.app.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.widget.TopBarManage;
import com.brinevik.mbank.app.utils.CountDownTimerUtils;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.StringTools;
import com.brinevik.utils.ToastTools;

import java.util.Map;

public class RegisterFirstActivity extends YTBaseActivity implements View.OnClickListener {

    private EditText register_phone_et, register_code_et;
    private TextView tv_register_send, register_tv_tip;
    private Button register_btn;
    private String phoneNum, codeNum;
    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * Set only when the SMS request succeeds and never cleared afterwards.
     */
    private boolean isCodeSent = false;
    private boolean isAccept = false;
    private ImageView register_iv_check;
    /**
     * True while a registration check is in flight; both of its callbacks reset it.
     */
    private boolean registerClicked = false;
    private TopBarManage topBarManage;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_register_first;
    }

    @Override
    protected void initGui() {

        register_phone_et = findViewById(R.id.register_phone_et);
        register_code_et = findViewById(R.id.register_code_et);
        tv_register_send = findViewById(R.id.tv_register_send);
        register_btn = findViewById(R.id.register_btn);
        register_tv_tip = findViewById(R.id.register_tv_tip);
        register_iv_check = findViewById(R.id.register_iv_check);
        // The top bar may be absent from the layout; without it no back button is wired.
        View topBar = findViewById(R.id.top_bar1);
        if (topBar != null) {
            topBarManage = new TopBarManage(activity, topBar);
        }
        if (topBarManage != null) {
            topBarManage.setLeftButton("", true, view -> activity.finish());
        }
        resetTopBar(topBar);
        // The spans cover indices 7 to 15: the bracketed agreement name starts at index 7 and the
        // text ends at length 15. Both spans set a color there, and the ClickableSpan also removes
        // the underline.
        SpannableStringBuilder style = new SpannableStringBuilder("注册代表您同意《用户隐私协议》");
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FD5951")), 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#3999FF"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View view) {
                // Opens the agreement page in the in-app web view, passing the address under the
                // "URL" extra.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl("/page/android.html#page/07/P07.html"));
                startActivity(intent);
            }
        }, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpan react to taps; the fully transparent
        // highlight hides the pressed background.
        register_tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
        register_tv_tip.setText(style);
        register_tv_tip.setHighlightColor(Color.parseColor("#00000000"));
        // Tapping the tip text toggles acceptance the same way the check image does in onClick.
        register_tv_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAccept) {
                    isAccept = false;
                    register_iv_check.setImageResource(R.drawable.ic_unchecked);
                } else {
                    isAccept = true;
                    register_iv_check.setImageResource(R.drawable.ic_checked);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // All three click targets route to this activity's onClick.
        tv_register_send.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        register_iv_check.setOnClickListener(this);
    }

    @Override
    protected void initAction() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_iv_check:
                if (isAccept) {
                    isAccept = false;
                    register_iv_check.setImageResource(R.drawable.ic_unchecked);
                } else {
                    isAccept = true;
                    register_iv_check.setImageResource(R.drawable.ic_checked);
                }
                break;
            //获取验证码
            case R.id.tv_register_send:
                // Checks run from broadest to narrowest so the message is specific: blank, then
                // not 11 characters, then rejected by isMobile.
                phoneNum = register_phone_et.getText().toString().trim();
                if (StringTools.isBlank(phoneNum)) {
                    ToastTools.showToast(activity, "请输入手机号码");
                } else if (phoneNum.length() != 11 ) {
                    ToastTools.showToast(activity, "手机号码长度必须为11位");
                } else if (!isMobile(phoneNum)) {
                    ToastTools.showToast(activity, "请输入正确手机号");
                } else {
                    //发送短信
                    sendRegisterMsg();
                }
                break;
            case R.id.register_btn://提交验证码和手机号码
                phoneNum = register_phone_et.getText().toString().trim();
                codeNum = register_code_et.getText().toString().trim();
                // Submit relies on isMobile alone for the phone, since it also rejects empty and
                // wrong-length input. It then requires a sent code, a non-blank code and
                // acceptance, in that order.
                if (!isMobile(phoneNum)) {
                    ToastTools.showToast(activity, "请输入正确手机号");
                } else if (!isCodeSent) {
                    ToastTools.showToast(activity, "请获取验证码");
                } else if (StringTools.isBlank(codeNum)) {
                    ToastTools.showToast(activity, "请输入验证码");
                } else if (!isAccept) {
                    ToastTools.showToast(activity, "请同意《用户隐私协议》");
                } else {
                    goCheck(phoneNum, codeNum);
                }
                break;
        }
    }

    private void sendRegisterMsg() {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("TYPE", "5");
        params.put("PHONE", phoneNum);
        // The same random key goes to both the response handler and the post call.
        String rsaInt = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/smsCodeSend.do"), params, new APPResponseHandler<Object>(Object.class, rsaInt) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Object data) {
                isCodeSent = true;
                // phoneNum is checked again because a later click may have overwritten the field
                // before this callback runs. Only a valid number starts the countdown on the send
                // button: 60 * 1000 = 60000 ms in all, ticking every 1000 ms.
                if (!StringTools.isBlank(phoneNum) && phoneNum.length() == 11 && isMobile(phoneNum)) {
                    //验证码60s
                    mCountDownTimerUtils = new CountDownTimerUtils(tv_register_send, 60 * 1000, 1000);
                    mCountDownTimerUtils.start();
                }
                ToastTools.showShort(RegisterFirstActivity.this, "短信已发送！");
                register_code_et.requestFocus();
            }
            @Override
            public void onFailure(String code, String message) {
                ToastTools.showShort(RegisterFirstActivity.this, message);
            }
        }, rsaInt);
    }

    private void goCheck(final String phoneNum, String code) {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("PHONE", phoneNum);
        params.put("SMSCODE", code);
        // A repeated tap while a check is pending returns here, so at most one check request is
        // outstanding.
        if (registerClicked) return;
		registerClicked = true;
        String random = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("register/checkRegisterInfo.do"), params, new APPResponseHandler<Map>(Map.class, random) {
            @Override
            public void onSuccess(Map data) {
                registerClicked = false;
                // Status "0" shows an already-registered toast and closes with result code 0x0200
                // (512), returning the number as "phoneNum". Status "1" opens
                // RegisterSecondActivity with the number as "user_id" and keeps this screen open.
                // A missing or other status only clears the guard.
                if (data.get("PHONE_REGISTER_STATUS") != null && data.get("PHONE_REGISTER_STATUS").equals("0")) {
                    ToastTools.showShort(activity, "手机号已注册");
                    Intent intent = new Intent();
                    intent.putExtra("phoneNum", phoneNum);
                    setResult(0x0200, intent);
                    finish();
                } else if (data.get("PHONE_REGISTER_STATUS") != null && data.get("PHONE_REGISTER_STATUS").equals("1")) {
                    Intent intent = new Intent(RegisterFirstActivity.this, RegisterSecondActivity.class);
                    intent.putExtra("user_id", phoneNum);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                ToastTools.showShort(activity, message);
				registerClicked = false;
            }
        }, random);
    }

    /**
     * Accepts an allowed prefix followed by exactly eight digits. "13812345678" passes as 13[0-9]
     * plus eight digits, while "15412345678" fails because 15[^4] excludes a 4 after 15.
     */
    public boolean isMobile(String number) {
        String num = "^((13[0-9])|(14[5,7,9])|(15[^4])|(166)|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[0-9]))\\d{8}$";
        // An empty or null number returns false before any matching.
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            //matches():字符串是否在给定的正则表达式匹配
            return number.matches(num);
        }
    }
}
