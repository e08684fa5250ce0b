/*
 * Implements a gesture-pattern login screen: it greets the remembered account (masked) and shows a
 * cached avatar. Each pattern of four or more cells drawn on the LockPatternView becomes a string
 * that doLogin encrypts and posts to the login endpoint. On success the response is stored in
 * UserManager, and the screen routes on to a forced password change, a pending dynamic menu page,
 * a recorded target activity, or back. On failure a per-account wrong-attempt counter in shared
 * preferences is increased, and after three misses the user is sent to LoginFragment. A broadcast
 * receiver is registered in initData and released in onDestroy to react to device-binding success
 * or failure, and initView must run before initData because initData uses the views it binds.
 */
package com.brinevik.mbank.app.android.fragment.fragment.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.AllMenuActivity;
import com.brinevik.mbank.app.android.activity.MainActivity;
import com.brinevik.mbank.app.android.activity.SettingActivity;
import com.brinevik.mbank.app.android.activity.gesturelock.LockPatternView;
import com.brinevik.mbank.app.android.application.MyApplication;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.popupwindow.LoginModePopup;
import com.brinevik.mbank.app.android.popupwindow.SelectEnpPopup;
import com.brinevik.mbank.app.android.widget.TopBarManage;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.StringTools;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 手势登陆页面
 */
public class GestureLoginFragment extends YTBaseFragment implements
        LockPatternView.OnPatternListener, View.OnClickListener {
    private View viewTopBar;
    private TopBarManage topBarManage;

    private ImageView ivHead;
    private TextView tvInputTip;
    private TextView tvType;

    /**
     * Pattern input view; this fragment is its listener, so drawn patterns arrive through the
     * onPattern callbacks below.
     */
    private LockPatternView lpvPassword;

    /**
     * getLocation overwrites both fields on every call; locationProvider keeps the last enabled
     * provider chosen.
     */
    private LocationManager locationManager;
    private String locationProvider;
    /**
     * Loaded per account in initData and increased on each wrong-gesture failure, then written
     * back so the count survives restarts; reaching 3 ends gesture login.
     */
    private int numInput;//输入错误次数
    /**
     * Tip types read by setInputTip to pick the tip text colour.
     */
    private static final int TIP_NORMAL = 1;
    private static final int TIP_ERROR = 2;

    /**
     * Kept as a field so the popup's own item-click listener can dismiss it.
     */
    private SelectEnpPopup selectEnpPopup;

    @Override
    protected void initView() {
        viewTopBar =findViewById(R.id.top_bar1);
        ivHead = (ImageView) findViewById(R.id.ivGestureLoginHead);
        tvType = (TextView) findViewById(R.id.tvGLoginOtherType);
        lpvPassword = (LockPatternView) findViewById(R.id.lpvGLoginPassword);
        tvInputTip = (TextView) findViewById(R.id.tvGLoginInputTip);

        // Without this registration no pattern callbacks reach the fragment.
        lpvPassword.setOnPatternListener(this);
    }

    @Override
    protected void initAction() {
        // Only the "other login mode" link gets click handling; onClick dispatches on its id.
        tvType.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        viewTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        topBarManage = new TopBarManage(activity, viewTopBar);
        topBarManage.setLeftButton("", true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the launching intent's flags equal exactly 272, back opens MainActivity
                // with action GotoIndex instead of only finishing; the same check is repeated at
                // the end of a successful login.
                if(activity.getIntent().getFlags() == 272){
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setAction("GotoIndex");
                    activity.startActivity(intent);
                }else{
                    activity.finish();
                }
            }
        });

        activity.resetTopBar(viewTopBar);


        // 根据当前当前时间，显示问候语
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 12 to 23 get the afternoon greeting and 0 to 11 the morning one, e.g. hour 9 gives
        // the morning text; the second test always holds once the first fails.
        String short_welcome = "";
        if (hour >= 12)
            short_welcome = " 下午好";
        else if (hour < 12)
            short_welcome = " 上午好";

        // The remembered account is passed through StringTools.strReplace with the "****" mask at
        // positions 3 and 7 before the greeting is appended.
        tvInputTip.setText(StringTools.strReplace(
                SharedPreferenceUtil.getInfoFromShared("name_memory_acc"), "****", 3, 7)
                + short_welcome);
        tvType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvType.getPaint().setAntiAlias(true); // 抗锯齿

        // Preference keys are per account: the remembered account string joined with a suffix such
        // as HeadImageUrl. The stored avatar URL is loaded only when one exists; otherwise the
        // default head drawable is shown.
        if (SharedPreferenceUtil.getInfoFromShared(SharedPreferenceUtil
                .getInfoFromShared("name_memory_acc") + "HeadImageUrl", null) != null) {
            String imgUrl = SharedPreferenceUtil.getInfoFromShared(SharedPreferenceUtil
                    .getInfoFromShared("name_memory_acc") + "HeadImageUrl");
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(imgUrl), ivHead);
        } else {
            ivHead.setImageDrawable(getImage(R.drawable.head));
        }

        // The wrong-attempt count defaults to 0 for an account with no stored value.
        numInput = SharedPreferenceUtil.getInfoFromShared(SharedPreferenceUtil
                .getInfoFromShared("name_memory_acc") + "GestureWrongTimes", 0);

        // From API 33 the registration passes RECEIVER_NOT_EXPORTED, so only broadcasts sent by
        // this app reach the receiver; older versions use the plain form. One receiver instance
        // serves both actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(broadcastReceiver, new IntentFilter("com.brinevik.ydyx.jszl.device_binding_success"), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(broadcastReceiver, new IntentFilter("com.brinevik.ydyx.jszl.device_binding_failure"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(broadcastReceiver, new IntentFilter("com.brinevik.ydyx.jszl.device_binding_success"));
            activity.registerReceiver(broadcastReceiver, new IntentFilter("com.brinevik.ydyx.jszl.device_binding_failure"));
        }
        // Guards onDestroy so unregister runs only after registration happened.
        isRegister = true;
    }

    private boolean isRegister = false;//是否有注册

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy and clears the flag, so a second call does nothing.
        if (isRegister) {
            activity.unregisterReceiver(broadcastReceiver);
            isRegister = false;
        }
        super.onDestroy();
    }

    @Override
    public void onPatternStart() {
        // Drawing a new pattern resets the tip to the normal colour and shows the masked account
        // again, replacing any earlier error text.
        setInputTip(TIP_NORMAL, "登录用户　"
                + StringTools.strReplace(
                SharedPreferenceUtil.getInfoFromShared("name_memory_acc"), "****", 3, 7));
    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        LockPatternView.patternToString(pattern);
        // Patterns under four cells are rejected locally: error tip, wrong display mode, cleared
        // view, and no request is sent.
        if (pattern.size() < 4) {
            setInputTip(TIP_ERROR, getResources().getString(R.string.gesture_min_num));
            lpvPassword.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lpvPassword.clearPattern();
        } else {
            String inputString = "";
            for (LockPatternView.Cell cell : pattern) {
                // The secret is every Cell.toString joined in drawing order, so the same cells
                // drawn in a different order give a different string.
                inputString += cell.toString();
            }
            // The view is cleared before the request, so it is empty again whatever the server
            // answers.
            lpvPassword.clearPattern();
            doLogin(inputString);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvGLoginOtherType:
                //防抖动处理
                if(activity.isFastDoubleClick())return;
                // The popup is anchored on the activity's root view.
                LoginModePopup popup = new LoginModePopup(activity, false, false, true);
                popup.showPop(activity.getRootView(activity));
                break;
        }

    }

    private void setInputTip(int tipType, String tip) {
        // Tip types other than the two constants keep the current colour and only change the text.
        if (tipType == TIP_NORMAL) {
            tvInputTip.setTextColor(getResources().getColor(R.color.textColor_notice));
        } else if (tipType == TIP_ERROR) {
            tvInputTip.setTextColor(getResources().getColor(R.color.red));
        }
        tvInputTip.setText(tip);
    }

    /**
     * 登录
     */
    private void doLogin(String inputString) {
        Log.v("YTSafeKeyboard", "等待层开始");
        // The loading view is hidden again in onSuccess and at the end of onFailure.
        activity.showLoadingView();
        YTRequestParams params = new YTBaseRequestParams(0);
        // 登录
        params.put("LOGIN_ID", SharedPreferenceUtil.getInfoFromShared("name_memory_acc"));
        params.put("LOGIN_TYPE", "3");
        // The pattern string goes out only as the output of CryptoUtil.sm2Encrypt; the plain cell
        // string is never put in the params.
        params.put("LOGIN_PWD", CryptoUtil.sm2Encrypt(MyApplication.getInstance(), inputString));
        params.put("LOGIN_IP", AndroidUtil.getHostIP(activity));
        params.put("DEVICE_TYPE", "A");
        params.put("DEVICE_ID", AndroidUtil.getDeviceUUID(activity));
        params.put("DEVICE_BRAND", Build.BRAND + Build.MODEL);
        params.put("SIGN_NO", "01");
        // Coordinates from the last known location are sent as decimal strings; when no location
        // is available, both fields carry a fixed city name instead.
        if (getLocation() != null) {
            double latitude = getLocation().getLatitude();
            double longitude =getLocation().getLongitude();
            params.put("X_LINE",latitude + "");
            params.put("Y_LINE", longitude + "");
        } else {
            params.put("X_LINE", "南京");
            params.put("Y_LINE", "南京");
        }
        params.put("REGISTRATION_ID", JPushInterface.getRegistrationID(activity));

        // A fresh random key is made for each request, and the same value is passed both to the
        // response handler and to post.
        final String random = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("login/userLogin.do"), params, new APPResponseHandler<UserInfoVo>(UserInfoVo.class, random) {
            @Override
            public void onSuccess(UserInfoVo response) {
                activity.hideLoadingView();
                // Storing the user and resetting this account's wrong-attempt count to 0 happen
                // before any routing, so every success path starts from a clean counter.
                UserManager.getInstance().setUserInfo(response);
                ToastTools.showShort(activity, activity.getResources().getString(R.string.login_success));
                SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil
                        .getInfoFromShared("name_memory_acc") + "GestureWrongTimes", 0);

                // 存储用户头像地址
                if (response.getIMAGEURL() != null && !response.getIMAGEURL().equals(""))
                    SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil
                            .getInfoFromShared("name_memory_acc") + "HeadImageUrl", response.getIMAGEURL());
                if (response.getFILE_PATH() != null && !response.getFILE_PATH().equals(""))
                    SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil
                            .getInfoFromShared("name_memory_acc") + "HomeIconUrl", response.getFILE_PATH());
                //是否需要强制修改密码
                if (StringUtil.isNotEmpty(response.getIS_CHANGEPWD()) && response.getIS_CHANGEPWD().equals("1")) {
                    jumpToForceModifyPassword();
                    return;
                }
                // 保存用户信息到全局
                UserManager.getInstance().setUserInfo(response);
                DynamicMenuVo clickMenuItem = UserManager.getInstance().getClickedMenu();
                // A menu item clicked before login is cleared first, so it is used once, then
                // opened as a web page under the /page/android.html# prefix; routing stops here.
                if (clickMenuItem != null && !StringTools.isEmpty(clickMenuItem.getMenuUrl())) {
                    //清除已点击的菜单
                    UserManager.getInstance().setClickedMenu(null);
                    //跳转到动态页面
                    jumpToFragment(ServiceUrlManager.getServiceAbsUrl("/page/android.html#" + clickMenuItem.getMenuUrl()));
                    return;
                }
                // IS_INUSER of "1" shows the enterprise selection popup, and routing below still
                // continues.
                if(response.getIS_INUSER().equals("1")){
                    selectEnpPopup = new SelectEnpPopup(activity,null,new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            selectEnpPopup.dismiss();;
                        }
                    },false);
                    selectEnpPopup.showPop(activity.getRootView(activity));
                }
                //用于记录 是在全部按钮点击还是头部点击过去登录
                String fragmentKind = UserManager.getInstance().getFragmentKind();
                // fragmentKind "AllMenu" opens AllMenuActivity and "setting" opens
                // SettingActivity. Any other non-empty value becomes the action of a MainActivity
                // intent. The kind is cleared before starting, so it applies once, and the
                // activity then finishes.
                if(!StringTools.isEmpty(fragmentKind)){
                    Intent intent = null;
                    if("AllMenu".equals(fragmentKind)){
                        intent = new Intent(activity, AllMenuActivity.class);
                    }else if("setting".equals(fragmentKind)){
                        intent = new Intent(activity, SettingActivity.class);
                    }else{
                        intent = new Intent(activity, MainActivity.class);
                        intent.setAction(fragmentKind);
                    }
                    UserManager.getInstance().setFragmentKind(null);
                    activity.startActivity(intent);
                    activity.finish();
                    } else if (activity.getIntent().getFlags() == 272) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setAction("GotoIndex");
                        activity.startActivity(intent);
                    } else {
                        activity.finish();
                    }
            }


            @Override
            public void onFailure(String errCode, String errMessage) {
                Logs.v("YTSafeKeyboard", "onFailure");
                // Every failure marks the user as logged out before the error is examined.
                UserManager.getInstance().setLogin(false);

                // A wrong gesture is recognised only when both errCode and errMessage equal that
                // exact text; any other failure falls to the generic dialog and leaves the counter
                // unchanged.
                if (errCode.equals("手势密码输入错误")
                        && errMessage.equals("手势密码输入错误")) {
                    // Example: stored count 1, another miss makes it 2 and persists it, and the
                    // tip shows 3 - 2 = 1 chance left; at 3 the max-attempts dialog is built
                    // instead.
                    numInput++;
                    SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil
                            .getInfoFromShared("name_memory_acc") + "GestureWrongTimes", numInput);
                    if (numInput >= 3) {
                        setInputTip(TIP_ERROR, "手势密码错误3次");
                        new CommentPointDialog.Builder(activity)
                                .setContent(getResources().getString(R.string.gesture_wrong_times_max))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Confirming swaps in the password LoginFragment and
                                        // finishes this fragment.
                                        activity.changeFragment(new LoginFragment(), false);
                                        finish();
                                    }
                                }).create();
                    } else {
                        setInputTip(TIP_ERROR, "手势密码错误，您还剩" + (3 - numInput) + "次机会");
                    }
                } else {
                    // Other errors show the server's message as is, with a single dismiss button.
                    new CommentPointDialog.Builder(activity)
                            .setTitle("温馨提示")
                            .setContent(errMessage)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                }
                activity.hideLoadingView();
            }

            @Override
            public void onFinish() {
                // Only logs; loading state is already handled in onSuccess and onFailure.
                Log.v("YTSafeKeyboard", "onFinish");

            }
        }, random);
        Log.v("YTSafeKeyboard", "发送请求结束");
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Binding success asks the app to open its drawer and opens any pending menu page.
            // Unlike onSuccess, the pending URL is resolved without the /page/android.html#
            // prefix. The activity is finished at the end even after starting the web page or the
            // enterprise popup.
            if (action.equals("com.brinevik.ydyx.jszl.device_binding_success")) {
                activity.sendBroadcast(new Intent("com.brinevik.ydyx.jrzl.action_open_drawer"));
                DynamicMenuVo clickMenuItem = UserManager.getInstance().getClickedMenu();
                if (clickMenuItem != null && !StringTools.isEmpty(clickMenuItem.getMenuUrl())) {
                    //清除已点击的菜单
                    UserManager.getInstance().setClickedMenu(null);
                    //跳转到动态页面
                    jumpToFragment(ServiceUrlManager.getServiceAbsUrl(clickMenuItem.getMenuUrl()));
                }
                // Relies on UserManager already holding user info, since getIS_INUSER is read from
                // it without a null check.
                if(UserManager.getInstance().getUserInfo().getIS_INUSER().equals("1")){
                    selectEnpPopup = new SelectEnpPopup(activity,null,new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            selectEnpPopup.dismiss();;
                        }
                    },false);
                    selectEnpPopup.showPop(activity.getRootView(activity));
                }
                activity.finish();
            } else if (action.equals("com.brinevik.ydyx.jszl.device_binding_failure")) {
                // Binding failure clears both the login flag and the stored user, so the login
                // that preceded it no longer counts.
                UserManager.getInstance().setLogin(false);
                UserManager.getInstance().setUserInfo(null);
            }
        }
    };

    private Location getLocation() {
        // 获取位置管理服务
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // 查找到服务信息
        List<String> providers = locationManager.getProviders(true);
        // GPS is preferred over the network provider among enabled providers; with neither
        // enabled, null is returned and doLogin sends the fixed fallback.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return null;
        }
        // The last known fix may itself be null when the provider has none cached, which doLogin
        // also treats as no location.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        return location;
    }

    /**
     * 跳转前端页面
     *
     * @param url
     */
    private void jumpToFragment(String url) {
        // Opens the page in WebViewActivity through the URL extra and finishes this fragment, so
        // back does not return to gesture login.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转修改密码页面
     */
    private void jumpToForceModifyPassword() {
        Intent intent = new Intent(activity, WebViewActivity.class);
        Logs.e("Zhn", "---------------------------------------------进入activity修改");
        // Passes KEYBACK_USE false alongside the fixed password-change page; unlike
        // jumpToFragment, this fragment stays open.
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl("/page/android.html#page/04/01/05/P040105.html"));
        intent.putExtra("KEYBACK_USE", false);
        startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_gesture_login;    }
}
