/*
 * Drives a login screen with two paths: a phone number plus SMS code posted to the login endpoint,
 * and a WeChat authorization through ShareSDK whose user id is exchanged with the server, possibly
 * followed by device binding that is reported back by broadcast. The phone field can show a masked
 * number, and userName and phoneNum carry the real number behind it: each read of the field swaps
 * in userName when the text contains ****. A successful SMS send (isCodeSent) is required before
 * doLogin will post, and loginIsClicked stops a second post while one is pending. After a login
 * succeeds, the user is routed by a pending menu or by UserManager's fragment kind. initData
 * registers the binding receiver and onDestroy removes it, with isRegister guarding the pair.
 */
package com.brinevik.mbank.app.android.fragment.fragment.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.tools.utils.UIHandler;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.AllMenuActivity;
import com.brinevik.mbank.app.android.activity.MainActivity;
import com.brinevik.mbank.app.android.activity.RegisterFirstActivity;
import com.brinevik.mbank.app.android.activity.SettingActivity;
import com.brinevik.mbank.app.android.activity.WeChatBindActivity;
import com.brinevik.mbank.app.android.entity.user.HistoryUserVo;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.popupwindow.HistoryUserPopup;
import com.brinevik.mbank.app.android.popupwindow.LoginModePopup;
import com.brinevik.mbank.app.android.popupwindow.SelectEnpPopup;
import com.brinevik.mbank.app.android.widget.TopBarManage;
import com.brinevik.mbank.app.newdialog.NewFingerprintDialog;
import com.brinevik.mbank.app.utils.CountDownTimerUtils;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for its own views, as ShareSDK's action listener for WeChat, and as
 * the Handler.Callback that gets those listener results back through UIHandler.
 */
public class LoginFragment extends YTBaseFragment implements View.OnClickListener,PlatformActionListener, Handler.Callback {


    private final String TAG = "LoginFragment";

    private ImageView ivEye;
    private TextView login_tv_forget_passwd;
    private Button login_btn;
    private CheckBox login_cb_remember_acc;

    private SelectEnpPopup selectEnpPopup;
    private EditText login_phone_et;
    private RelativeLayout rLayoutDelete;
    private TopBarManage topBarManage;

    private boolean isEncrpt = true;
    /**
     * Real account number behind a masked display; set from the remembered account or a history
     * pick and used whenever the field text contains ****.
     */
    private String userName = "";
    private TextView go_register_tv;

    /**
     * SharedPreferences key for the remember-account flag.
     */
    public static final String NAME_REMEMBER_TAG = "name_remember_tag";
    /**
     * SharedPreferences key of the last logged-in account; its value is also read back to build
     * per-account keys.
     */
    public static final String NAME_MEMORY_ACC = "name_memory_acc";
    /**
     * Set from the WeChat platform's stored user id in handleMessage, then sent by sendUnionID and
     * passed on to the bind screen.
     */
    public String Unionid;
    private String wechatName;
    private ImageView wechat_login_iv;
    private String wechatIcon;
    private ProgressDialog progressDialog;
    /**
     * Actions of the binding result broadcasts that broadcastReceiver listens for.
     */
    public static final String ACTION_BINDING_SUCCESS = "com.brinevik.ydyx.jszl.device_binding_success";
    public static final String ACTION_BINDING_FAILURE = "com.brinevik.ydyx.jszl.device_binding_failure";
    /**
     * True once initData has registered broadcastReceiver; onDestroy unregisters only when it is
     * set, and clears it afterwards.
     */
    private boolean isRegister = false;
    /** Handler一些常量  */
    private static final int MSG_ACTION_CCALLBACK = 0;
    /**
     * Set just before the login post and cleared in both onSuccess and onFailure; while it is
     * true, doLogin returns before posting.
     */
    private boolean loginIsClicked = false;
    private ImageView ivIcon;
    /**
     * Kept as a field so the item click listener created with the popup can dismiss it.
     */
    HistoryUserPopup pop;
    private TextView tv_login_send;
    /**
     * Becomes true after the first successful SMS send and is never reset in this class, so
     * doLogin accepts any later attempt once one code has gone out.
     */
    private boolean isCodeSent = false;
    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * Number the SMS code is sent for; updated from the field only when the text is not masked,
     * otherwise it keeps the remembered or picked number.
     */
    private String phoneNum;
    private EditText login_code_et;
    private InputMethodManager inputMethodManager;


    private LocationManager locationManager;
    private String locationProvider;

    /**
     * Response of the WeChat union id exchange, kept so the binding receiver can install it as the
     * logged-in user after a success broadcast.
     */
    private UserInfoVo userInfoVo;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        login_phone_et = (EditText) findViewById(R.id.login_phone_et);
        login_cb_remember_acc = (CheckBox) findViewById(R.id.login_cb_remember_acc);
        login_tv_forget_passwd = (TextView) findViewById(R.id.login_tv_forget_passwd);
        login_btn = (Button) findViewById(R.id.login_btn);
        go_register_tv = (TextView) findViewById(R.id.go_register_tv);
        ivIcon = (ImageView) findViewById(R.id.ivLoginIcon);
        wechat_login_iv = (ImageView) findViewById(R.id.wechat_login_iv);
        rLayoutDelete = (RelativeLayout) findViewById(R.id.rLayoutLoginDelete);
        tv_login_send = (TextView) findViewById(R.id.tv_login_send);
        login_code_et = (EditText) findViewById(R.id.login_code_et);

        // 初始化topBar
        View topBar = findViewById(R.id.top_bar1);
        if (topBar != null) {
            topBarManage = new TopBarManage(activity, topBar);
        }
        if (topBarManage != null) {
            topBarManage.setLeftButton("", true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back button mirrors the post-login exit: when the launching intent's
                    // flags equal exactly 272 it opens MainActivity with the GotoIndex action,
                    // otherwise it only finishes this activity.
                    if (activity.getIntent().getFlags() == 272)
                    {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setAction("GotoIndex");
                        activity.startActivity(intent);
                    }
                    else {
                        activity.finish();
                    }
                }
            });
        }
        activity.resetTopBar(topBar);
    }

    @Override
    protected void initData() {
        // Restores the remembered account only when a saved number and the remember flag both
        // exist; the field gets the masked form from unShowTele while userName and phoneNum keep
        // the full number.
        String memory_acc = SharedPreferenceUtil.getInfoFromShared(
                NAME_MEMORY_ACC);
        boolean isRemberChecked = SharedPreferenceUtil
                .getInfoFromShared(NAME_REMEMBER_TAG, false);
        if (!StringTools.isBlank(memory_acc) && isRemberChecked) {
            login_phone_et.setText(StringTools.unShowTele(memory_acc));
            userName = memory_acc;
            phoneNum = memory_acc ;
        }
        // The checkbox is turned on every time, whatever the saved remember flag was.
        login_cb_remember_acc.setChecked(true);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The same receiver is registered once per action; a single unregisterReceiver in
        // onDestroy removes both filters.
        registerBindingReceiver(new IntentFilter(ACTION_BINDING_SUCCESS));
        registerBindingReceiver(new IntentFilter(ACTION_BINDING_FAILURE));
        isRegister = true;
    }

    private void registerBindingReceiver(IntentFilter filter) {
        // On API 33 and above the export flag is passed, and RECEIVER_NOT_EXPORTED keeps out
        // broadcasts from other apps; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    protected void initAction() {
        login_tv_forget_passwd.setOnClickListener(this);
        rLayoutDelete.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        ivIcon.setOnClickListener(this);
        wechat_login_iv.setOnClickListener(this);
        go_register_tv.setOnClickListener(this);
        tv_login_send.setOnClickListener(this);
        findViewById(R.id.other_login_tv).setOnClickListener(this);
        login_phone_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Losing focus always hides the clear button; gaining focus shows it only for
                // non-empty text and replaces a masked number with the real one so that it can be
                // edited.
                if (!hasFocus) {
                    rLayoutDelete.setVisibility(View.GONE);
                }

                if (hasFocus && !StringTools.isEmpty(login_phone_et.getText().toString())) {
                    rLayoutDelete.setVisibility(View.VISIBLE);
                    if (login_phone_et.getText().toString().contains("****")) {
                        login_phone_et.setText(userName);
                    }
                }
            }
        });

        login_phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear button follows the text only while the field has focus, so a setText
                // from a history pick or a restore does not show it while the field is unfocused.
                if (login_phone_et.hasFocus()) {
                    if (StringTools.isEmpty(charSequence.toString())) {
                        rLayoutDelete.setVisibility(View.GONE);
                    } else {
                        rLayoutDelete.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        login_phone_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Makes the field focusable again on each touch; returning false lets the EditText
                // handle the touch itself.
                login_phone_et.setFocusable(true);
                login_phone_et.setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        if (isRegister) {
            activity.unregisterReceiver(broadcastReceiver);
            isRegister = false;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.go_register_tv:// 进入个人注册
                // Request code 3 is matched in onActivityResult to take the registered phone
                // number back.
                startActivityForResult(new Intent(activity, RegisterFirstActivity.class), 3);
                break;
            case R.id.rLayoutLoginDelete:// 清除
                login_phone_et.setText("");
                break;

            case R.id.login_btn:// 登陆
                // isFastDoubleClick filters out rapid repeat taps before doLogin runs.
                if (!activity.isFastDoubleClick()) {
                    this.doLogin();
                }
                break;

            case R.id.other_login_tv:         // 其他方式登录
                if (activity.isFastDoubleClick()) {
                    return;
                }

                LoginModePopup popup = new LoginModePopup(activity, false,true,false);
                popup.showPop(activity.getRootView(activity));
                break;
            case R.id.tv_login_send:// 获取验证码
                // A masked field is not copied, so phoneNum keeps the full number restored or
                // picked earlier. The checks run in order (blank, length 11, then isMobile), and
                // only a number that passes all three triggers the send; e.g. 12812345678 has 11
                // digits but fails isMobile, so only the toast shows.
                if (!login_phone_et.getText().toString().trim().contains("****")) {
                    phoneNum = login_phone_et.getText().toString().trim();
                }
                if (StringTools.isBlank(phoneNum)) {
                    ToastTools.showToast(activity, "请输入手机号码");
                }else{
                    if (phoneNum.length() != 11) {
                        ToastTools.showToast(activity, "手机号码长度必须为11位");
                    }else {
                        if (isMobile(phoneNum)) {
                            sendLoginMsg();
                        } else {
                            ToastTools.showToast(activity, "请输入正确手机号");
                        }
                    }

                }
                break;
            case R.id.ivLoginIcon:// 历史账号
                // The popup lists getHistoricalUser, newest first when more than one entry is
                // stored; picking an entry masks it in the field and stores the full number in
                // userName and phoneNum.
                pop = new HistoryUserPopup(activity, getHistoricalUser(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        userName = (String) parent.getItemAtPosition(position);
                        login_phone_et.setText(StringTools.unShowTele(userName));
                        phoneNum = userName;
                        pop.dismiss();
                    }
                });
                pop.showPop(ivIcon);
                break;
            case R.id.wechat_login_iv:
                Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                // Without a valid WeChat client the flow stops here with a toast.
                if (!plat.isClientValid()) {
                    ToastTools.showToast(activity, "您还未安装微信客户端");
                    return;
                }
                // Routes ShareSDK results to onComplete, onError and onCancel on this fragment.
                plat.setPlatformActionListener(this);
                // 关闭SSO授权
                plat.SSOSetting(false);
                // Passing 1 makes authorize show the opening-WeChat progress dialog, which
                // handleMessage later dismisses.
                authorize(plat,1);
                break;
        }
    }

    /**
     * Posts an SMS code request of type 6 for the field's number, using userName when the field is
     * masked; a fresh random key from CryptoUtil goes both to the response handler and to the
     * post.
     */
    private void sendLoginMsg() {
        YTRequestParams params = new YTBaseRequestParams(0);
        String pwd = login_phone_et.getText().toString().trim();
        if (pwd.contains("****")) {
            pwd = userName;
        }
        params.put("TYPE", "6");
        params.put("PHONE", pwd);
        String aes = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/smsCodeSend.do"), params, new APPResponseHandler<Object>(Object.class, aes) {

            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(Object o) {
                // Marks that a code went out even when the countdown below is skipped; the
                // countdown on the send label, built with 60000 and 1000, starts only if phoneNum
                // still passes the same checks as the click handler.
                isCodeSent = true;
                if (!StringTools.isBlank(phoneNum) && phoneNum.length() == 11 && isMobile(phoneNum)) {
                    mCountDownTimerUtils = new CountDownTimerUtils(tv_login_send, 60000, 1000);
                    mCountDownTimerUtils.start();
                }
                ToastTools.showShort(activity,"短信已发送！");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastTools.showShort(activity,errorMsg);
            }
        }, aes);
    }

    /**
     * 登录
     */
    private void doLogin() {
        // Validates the account and code, adds device brand and model plus a location, then posts
        // to login/newUserLogin.do with a per-request random key. Checks run in this order:
        // non-blank, exactly 11 characters, a code was sent, a code was typed; each failure toasts
        // and returns.
        Log.v(TAG, "doLogin");
        String inputText = login_phone_et.getText().toString().trim();
        // Masked text stands for userName, so a field showing 139****5678 logs in with the full
        // stored number.
        String input_acc = inputText.contains("****") ? userName : inputText;

        // Read now, so the success callback uses the checkbox state at the time of the tap.
        boolean isRememberAcc = login_cb_remember_acc.isChecked();
        String sjcode = login_code_et.getText().toString().trim();

        if (StringTools.isBlank(input_acc)) {
            ToastTools.showToast(activity,
                    activity.getString(R.string.login_acc_cannot_empty));
            return;
        }

        if (input_acc.length() != 11) {
            ToastTools.showToast(activity,
                    activity.getString(R.string.login_acc_cannot_wrong));
            return;
        }

        if (!isCodeSent) {
            ToastTools.showToast(activity,"请发送验证码");
            return;
        }

        if (StringUtil.isEmpty(sjcode)) {
            ToastTools.showToast(activity,"请发输入证码");
            return;
        }

        Log.v(TAG, "等待层开始");
        activity.showLoadingView();
        Log.v(TAG, "发送请求开始");

        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("LOGIN_ID", input_acc);
        params.put("SMSCODE", sjcode);
        params.put("TYPE", "6");
        params.put("LOGIN_TYPE", "1");
        params.put("DEVICE_BRAND", Build.BRAND + Build.MODEL);

        // getLocation is called again for each coordinate; when there is no fix, fixed fallback
        // coordinates are sent instead. Latitude goes in X_LINE and longitude in Y_LINE.
        if (getLocation() != null) {
            double locationLat = getLocation().getLatitude();
            double locationLong = getLocation().getLongitude();
            params.put("X_LINE", locationLat + "");
            params.put("Y_LINE", locationLong + "");
        } else {
            params.put("X_LINE", "32.047989");
            params.put("Y_LINE", "118.790636");
        }

        // A post that is still pending returns here, after the params and the loading view were
        // already set up, so no second request goes out.
        if (loginIsClicked==true){
            return;
        }
        loginIsClicked = true;

        // The same random key is handed to both the response handler and the post call.
        String aes = CryptoUtil.genRandomKey();

        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("login/newUserLogin.do"), params,
                new APPResponseHandler<UserInfoVo>(UserInfoVo.class, aes) {

            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(UserInfoVo loginResponse) {
                loginIsClicked = false;
                activity.hideLoadingView();
                ToastTools.showShort(
                        activity,
                        activity.getResources().getString(
                                R.string.login_success));
                // The account key is written first because the per-account keys below are built by
                // reading NAME_MEMORY_ACC back; with account 13912345678 the reset key becomes
                // 13912345678GestureWrongTimes.
                SharedPreferenceUtil.setInfoToShared(NAME_MEMORY_ACC, input_acc);
                SharedPreferenceUtil.setInfoToShared("UserNo", loginResponse.getUSER_NO());
                SharedPreferenceUtil.setInfoToShared("Token"+input_acc, loginResponse.getTOKEN());

                SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared(NAME_MEMORY_ACC)+"GestureWrongTimes",0);
                // Head image and home icon URLs are stored only when non-null and non-empty, so
                // otherwise an earlier value for the account is kept.
                if (loginResponse.getIMAGEURL() != null && !loginResponse.getIMAGEURL().equals("")) {
                    SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared(NAME_MEMORY_ACC)+"HeadImageUrl", loginResponse.getIMAGEURL());
                }
                if (loginResponse.getFILE_PATH() != null && !loginResponse.getFILE_PATH().equals("")) {
                    SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared(NAME_MEMORY_ACC)+"HomeIconUrl", loginResponse.getFILE_PATH());
                }

                // Remembering adds the account to the history list as well as setting the flag;
                // unchecking only clears the flag and leaves the history and NAME_MEMORY_ACC as
                // they are.
                if (isRememberAcc) {
                    SharedPreferenceUtil.setInfoToShared(NAME_REMEMBER_TAG,
                            true);
                    addHistoryUser(input_acc);
                } else {
                    SharedPreferenceUtil.setInfoToShared(NAME_REMEMBER_TAG,
                            false);
                }
                UserManager.getInstance().setUserInfo(loginResponse);
                // A menu clicked before login takes priority: it is cleared so it fires once, and
                // its URL is appended after the hash of the android page and opened in
                // WebViewActivity.
                DynamicMenuVo clickDynamic = UserManager.getInstance().getClickedMenu();
                if (clickDynamic != null && !StringTools.isEmpty(clickDynamic.getMenuUrl())) {
                    UserManager.getInstance().setClickedMenu(null);
                    jumpToFragment(ServiceUrlManager.getServiceAbsUrl("/page/android.html#" + clickDynamic.getMenuUrl()));
                    return;
                }
                // Otherwise a pending fragment kind picks the destination. AllMenu opens
                // AllMenuActivity, setting opens SettingActivity, and any other value opens
                // MainActivity with that value as the action; the kind is then cleared and the
                // activity finishes. With no kind, flags equal to 272 open MainActivity with
                // GotoIndex without finishing, and anything else only finishes.
                String fragmentKind = UserManager.getInstance().getFragmentKind();
                if (!StringTools.isEmpty(fragmentKind)) {
                    Intent intent = null;
                    if ("AllMenu".equals(fragmentKind)) {
                        intent = new Intent(activity, AllMenuActivity.class);

                    } else if ("setting".equals(fragmentKind)) {
                        intent = new Intent(activity, SettingActivity.class);
                    } else {
                        intent = new Intent(activity, MainActivity.class);
                        intent.setAction(fragmentKind);
                    }
                    UserManager.getInstance().setFragmentKind(null);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    if (activity.getIntent().getFlags() == 272){
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setAction("GotoIndex");
                        activity.startActivity(intent);
                    }
                    else {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Logs.v(TAG, "onFailure");
                // Clearing the flag lets the login button post again, and the user is marked
                // logged out; the server message feeds a tip dialog built through create().
                loginIsClicked = false;
                UserManager.getInstance().setLogin(false);
                CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
                builder.setTitle("温馨提示")
                        .setContent(errorMessage)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface,
                                    int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();

                activity.hideLoadingView();
            }

            @Override
            public void onFinish() {
                Log.v(TAG, "onFinish");
            }
        }, aes);
        Log.v(TAG, "发送请求结束");
    }
    /**
     * Prefers GPS when it is among the enabled providers, then network; with neither it returns
     * null. The result is the provider's last known fix, which is also null when none is cached.
     */
    private Location getLocation(){
        //获取地理位置管理器
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return null;
        }
        Location location = locationManager.getLastKnownLocation(locationProvider);
        return location;

    }

    /*
    跳转到修改密码页面
     */
    private void jumpToForceModifyPassword() {
        // Opens the password change page in WebViewActivity, then removes the GestureLoginIsOpened
        // key of the current account.
        Intent intent = null;
        intent = new Intent(activity, WebViewActivity.class);
        {
            Logs.e("Zhn","---------------------------------------------进入activity修改");
            intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl("/page/android.html#page/04/01/05/P040105.html"));
        }
        startActivity(intent);
        SharedPreferenceUtil.removeData(SharedPreferenceUtil.getInfoFromShared(NAME_MEMORY_ACC)+"GestureLoginIsOpened");
    }

    /**
     * Used for a pending menu after login: opens the given page in WebViewActivity, then calls the
     * base fragment's finish.
     */
    private void jumpToFragment(String url) {
        Intent intent = null;
        intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
        finish();
    }

    /**
     * 获取本地历史户
     */
    private List<String> getHistoricalUser() {
        // Decodes the HistoricalUser JSON into HistoryUserVo. With more than one entry it returns
        // a reversed copy, so stored [A, B, C] yields [C, B, A], while one entry comes back as the
        // decoded list itself. An absent or empty string yields an empty list.
        List<String> list = new ArrayList<>();
        String historicalUserStr = SharedPreferenceUtil.getInfoFromShared(
                "HistoricalUser", null);

        if (historicalUserStr != null && !historicalUserStr.equals("")) {
            Gson gson = new Gson();
            HistoryUserVo historyUserVo = gson.fromJson(historicalUserStr, new TypeToken<HistoryUserVo>() {
            }.getType());
            list = historyUserVo.getList();
            if (historyUserVo.getList() != null && historyUserVo.getList().size() > 1) {
                list = new ArrayList<>();
                for (int i = historyUserVo.getList().size() - 1; i >= 0; i--) {
                    list.add(historyUserVo.getList().get(i));
                }
            }
        }

        return list;
    }

    /**
     * Works on the order getHistoricalUser returns: it removes a matching entry, drops index 0
     * when three or more remain, appends the new number and writes the list back as JSON. With
     * stored [A, B] the read gives [B, A], and adding C stores [B, A, C].
     */
    private void addHistoryUser(String userNum) {
        List list = getHistoricalUser();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(userNum)) {
                list.remove(i);
            }
        }
        // Caps the stored list at three entries, counting the new one.
        int maxCount = 3;
        if (list.size() >= maxCount) {
            list.remove(0);
        }
        list.add(userNum);
        HistoryUserVo historyUserVo = new HistoryUserVo();
        historyUserVo.setList(list);
        Gson gson = new Gson();
        SharedPreferenceUtil.setInfoToShared("HistoricalUser", gson.toJson(historyUserVo));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result of 512 for request 3 is used. The local phoneNum shadows the field, so
        // only the text changes, and the send button later copies it from the field because it has
        // no ****.
        if (requestCode == 3 && resultCode == 512) {
            String phoneNum = data.getStringExtra("phoneNum");
            login_phone_et.setText(phoneNum);
        }
    }

    public static boolean isMobile(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Empty input is false; otherwise the whole string must be one of the listed prefixes
        // followed by exactly eight digits. For example, 13912345678 matches through 13[0-9], and
        // 15412345678 fails because 15 excludes 4 as the third digit.
        String regex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(166)|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[0-9]))\\d{8}$";

        return phone.matches(regex);
    }

    /**
     * Exchanges the WeChat union id for the account at login/afterWechatLogin.do. A DEVICE_STATUS
     * of 0 sends the user to WeChatBindActivity with the union id and user id, and the outcome
     * comes back later through the binding broadcasts; any other status completes the login here.
     */
    private void sendUnionID() {
        activity.showLoadingView();
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("UNIONID", Unionid);
        String aes = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("login/afterWechatLogin.do"), params, new APPResponseHandler<UserInfoVo>(UserInfoVo.class, aes) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(UserInfoVo userInfoVo) {
                // Saved before branching so that broadcastReceiver can use it after a binding
                // success.
                LoginFragment.this.userInfoVo = userInfoVo;
                activity.hideLoadingView();
                if (StringUtil.isNotEmpty(userInfoVo.getDEVICE_STATUS()) && userInfoVo.getDEVICE_STATUS().equals("0")){
                    Intent intent = new Intent(activity, WeChatBindActivity.class);
                    intent.putExtra("UNIONID", Unionid);
                    intent.putExtra("PHONENUM", userInfoVo.getUSER_ID());
                    startActivity(intent);
                } else {
                    ToastTools.showShort(
                            activity,
                            activity.getResources().getString(
                                    R.string.login_success));
                    SharedPreferenceUtil.setInfoToShared(NAME_MEMORY_ACC, userInfoVo.getUSER_ID());
                    UserManager.getInstance().setUserInfo(userInfoVo);
                    SharedPreferenceUtil.setInfoToShared("Token"+userInfoVo.getUSER_ID(), userInfoVo.getTOKEN());

                    String fragmentKind = UserManager.getInstance().getFragmentKind();
                    if (!StringTools.isEmpty(fragmentKind)) {
                        Intent intent = null;
                        // Unlike doLogin and the receiver, AllMenu here opens MainActivity rather
                        // than AllMenuActivity.
                        if ("AllMenu".equals(fragmentKind)) {
                            intent = new Intent(activity, MainActivity.class);

                        } else if ("setting".equals(fragmentKind)) {
                            intent = new Intent(activity, SettingActivity.class);
                        } else {
                            intent = new Intent(activity, MainActivity.class);
                            intent.setAction(fragmentKind);
                        }
                        UserManager.getInstance().setFragmentKind(null);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        if (activity.getIntent().getFlags() == 272){
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.setAction("GotoIndex");
                            activity.startActivity(intent);
                        }
                        else {
                            activity.finish();
                        }
                    }

                    // Menus are requested after the navigation intents have been started.
                    DynamicMenuManage dynamicMenuManage = DynamicMenuManage.sharedDynamicMenuManage(activity);
                    dynamicMenuManage.requestMenus();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                activity.hideLoadingView();
                ToastTools.showShort(activity, errorMessage);
            }
        }, aes);
    }
    /**
     * A val of 1 shows the progress dialog. A valid existing authorization is removed first so
     * that showUser asks WeChat for a fresh one, and its result comes back through the listener
     * methods.
     */
    private void authorize(Platform plat, int val) {
        if (val == 1) {
            showProgressDialog(getString(R.string.opening_wechat));
        }
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.showUser(null);
    }
    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // Each listener callback packs its outcome into a message, with arg1 1 for success, 2 for
        // error and 3 for cancel, and hands it to UIHandler with this fragment as the callback, so
        // handleMessage does the UI work.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = android.R.attr.action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = android.R.attr.action;
        // Error messages carry the throwable instead of the platform; handleMessage reads obj only
        // for success.
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = android.R.attr.action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }
    @Override
    public boolean handleMessage(Message msg) {
        // The progress dialog from authorize is dismissed for every outcome before arg1 is
        // checked.
        hideProgressDialog();
        switch(msg.arg1) {
            case 1: {
                // 成功
                Toast.makeText(activity, "登录授权成功", Toast.LENGTH_SHORT).show();
                Platform plat = (Platform) msg.obj;
                // The platform's stored user id becomes the union id sent to the server; name and
                // icon are kept in fields.
                Unionid = plat.getDb().getUserId();
                wechatName = plat.getDb().getUserName();
                wechatIcon = plat.getDb().getUserIcon();
                plat.getDb().getUserGender();
                sendUnionID();

            } break;
            case 2: {
                // 失败
                Toast.makeText(activity, "登录授权失败", Toast.LENGTH_SHORT).show();
            } break;
            case 3: {
                // 取消
                Toast.makeText(activity, "登录授权取消", Toast.LENGTH_SHORT).show();
            } break;
        }
        // Returning false leaves the message not marked as handled by this callback.
        return false;
    }
    /**
     * 显示一个等待框
     * @param message 等待提示
     */
    public void showProgressDialog(String message) {
        // Each call creates a new dialog and replaces the field, so hideProgressDialog dismisses
        // only the latest one.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
    /**
     * 关闭等待框
     */
    public void hideProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void jumpToForceModifyPassword1() {
        // Shows a non-cancelable prompt whose single confirm button opens the password change page
        // and finishes the activity.
        NewFingerprintDialog dialog = new NewFingerprintDialog(activity,R.style.fingerprint_dialog_style);
        dialog.setImageFlag(false);
        dialog.setTitleFlag(true);
        dialog.setNoButtonFlag(false);
        dialog.setTitle("温馨提示");
        dialog.setMessage("您当前密码过于简单，请前往修改密码");
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new NewFingerprintDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                Intent intent = null;
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl("/page/android.html#page/04/01/05/P040105.html"));
                startActivity(intent);
                activity.finish();
            }
        });
        dialog.show();
    }

    private void setBtnEye(){}

    /**
     * Handles the two binding actions: success installs the userInfoVo saved by sendUnionID and
     * routes like doLogin's success, while failure logs out and clears the user info.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @SuppressLint("WrongConstant")
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            if (action.equals(LoginFragment.ACTION_BINDING_SUCCESS)) {
                UserManager.getInstance().setUserInfo(userInfoVo);
                String fragmentKind = UserManager.getInstance().getFragmentKind();
                if (!StringTools.isEmpty(fragmentKind)) {
                    Intent intent1 = null;
                    if ("AllMenu".equals(fragmentKind)) {
                        intent1 = new Intent(activity, AllMenuActivity.class);

                    } else if ("setting".equals(fragmentKind)) {
                        intent1 = new Intent(activity, SettingActivity.class);
                    } else {
                        intent1 = new Intent(activity, MainActivity.class);
                        intent1.setAction(fragmentKind);
                    }
                    UserManager.getInstance().setFragmentKind(null);
                    activity.startActivity(intent1);
                    activity.finish();
                } else {
                    if (activity.getIntent().getFlags() == 272){
                        Intent intent1 = new Intent(activity, MainActivity.class);
                        intent1.setAction("GotoIndex");
                        activity.startActivity(intent1);
                    }
                    else {
                        finish();
                        activity.finish();
                    }
                }
            } else if (action.equals(LoginFragment.ACTION_BINDING_FAILURE)) {
                UserManager.getInstance().setLogin(false);
                UserManager.getInstance().setUserInfo(null);
            }
        }
    };

}
