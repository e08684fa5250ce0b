/*
 * Holds the app-wide login state in a lazily created singleton: the login flag, the current
 * UserInfoVo, the last clicked menu and a fragment kind string. setUserInfo and setLogin keep the
 * flag and the user in step: a non-null user logs in, while false or null logs out and drops the
 * user. fastLogin posts a token login and, on success, stores the user data in shared preferences
 * and builds a dialog leading to MainActivity. loginOut ends the session on the server and
 * locally. showSessionTimeOutDialog uses it and then offers a way to GoLoginActivity.
 */
package com.brinevik.mbank.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.dialog.UniqueDialog;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.activity.MainActivity;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.service.ServiceCode;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 用户management
 */

public class UserManager {

    /**
     * Created on the first getInstance() call; the synchronized getter keeps two threads from
     * creating two instances.
     */
    private static UserManager manager;
    private boolean isLogin = false;
    private UserInfoVo userInfo;
    private DynamicMenuVo clickedMenu;
    private OnFastLoginListener fastLoginListener;
    private String fragmentKind;

    private UserManager() {
    }

    public synchronized static UserManager getInstance() {
        if (manager == null) {
            manager = new UserManager();
        }
        return manager;
    }

    /**
     * Status codes are kept as strings, so values such as "005" keep their leading zeros.
     */
    public static final String FLAG_SESSION_TIME_OUT = "005"; //sessionTime失败

    public static final String FLAG_SESSION_BINDING_ERROR = "006";//绑定主卡失败

    public static final String FLAG_SESSION_SINGLE_DEVICE = "009";

    public static final String FLAG_SESSION_STATUS_ERROR = "101"; //状态异常

    public static final String FLAG_SESSION_DEVICE_MSG_NULL = "102";//设备号信息为空

    public static final String FLAG_SESSION_DEVICE_MSG_ERROR = "103";//匹配错误

    /**
     * Static, so one set is shared by every use. setUserInfo resets it to hold only the new user's
     * department value.
     */
    private static Set<String> tagSet = new LinkedHashSet<>();

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Logging out drops the user, while setLogin(true) leaves userInfo as it is.
     */
    public void setLogin(boolean login) {
        isLogin = login;
        if (!isLogin) {
            // 退出登录时，清除用户用户信息
            userInfo = null;
        }
    }

    public UserInfoVo getUserInfo() {
        return userInfo;
    }

    /**
     * Logs in with a non-null user: isLogin becomes true, ManualLogout is stored as false, and
     * tagSet is replaced. Passing null logs out like setLogin(false) but leaves the preferences
     * and tagSet untouched.
     */
    public void setUserInfo(UserInfoVo userInfo) {
        if (userInfo == null) {
            this.userInfo = null;
            isLogin = false;
        } else {
            SharedPreferenceUtil.setInfoToShared("ManualLogout",false);
            isLogin = true;
            this.userInfo = userInfo;
            tagSet.clear();
            tagSet.add(userInfo.getUSER_DEPT());
        }
    }

    public DynamicMenuVo getClickedMenu() {
        return clickedMenu;
    }

    public void setClickedMenu(DynamicMenuVo clickedMenu) {
        this.clickedMenu = clickedMenu;
    }


    public interface OnFastLoginListener {
        void onSuccess(UserInfoVo userInfo);

        void onFailure(String code, String message);

        void onFinish();
    }

    /**
     * 快速登录
     *
     */
    public void fastLogin(final Activity activity, final String phone, final OnFastLoginListener fastLoginListener) {

        this.fastLoginListener = fastLoginListener;
        YTRequestParams params = new YTBaseRequestParams(0);
        // Sends the phone number as LOGIN_ID, together with the token saved under "Token" + phone
        // by the last successful login. The reply's token is saved back under that same key for
        // the next call.
        params.put("LOGIN_ID", phone);
        params.put("LOGIN_TYPE", "0");
        params.put("OLD_TOKEN", SharedPreferenceUtil.getInfoFromShared("Token" + phone));
        // A new key is generated for each call and handed both to the response handler and to
        // post().
        String tdesKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("login/newUserLogin.do"), params, new APPResponseHandler<UserInfoVo>(UserInfoVo.class, tdesKey) {
            @Override
            @SuppressLint("WrongConstant")
            public void onSuccess(UserInfoVo responseVo) {
                // The user is marked as logged in before the listener hears of success.
                UserManager.getInstance().setUserInfo(responseVo);
                SharedPreferenceUtil.setInfoToShared("UserNo", responseVo.getUSER_NO());
                SharedPreferenceUtil.setInfoToShared("Token" + phone, responseVo.getTOKEN());
                if (responseVo.getIMAGEURL() != null && !responseVo.getIMAGEURL().equals("")) {
                    // Stored only when non-empty, so an earlier URL survives a reply without one.
                    // The key is the stored name_memory_acc value followed by HeadImageUrl.
                    SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + "HeadImageUrl", responseVo.getIMAGEURL());
                }
                Logs.d("UserManager", "fastLoginSuccess");
                fastLoginListener.onSuccess(responseVo);
                new UniqueDialog.Builder(activity)
                        .setContent("\u81ea\u52a8\u767b\u9646\u6210\u529f")
                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button opens MainActivity with action GotoIndex.
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.setAction("GotoIndex");
                                activity.startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .create();
            }

            @Override
            public void onFailure(String rspCd, String rspMsg) {
                // The listener is told before the local state is cleared; setLogin(false) also
                // drops any user info.
                fastLoginListener.onFailure(rspCd, rspMsg);
                UserManager.getInstance().setLogin(false);
                new UniqueDialog.Builder(activity)
                        .setTitle("\u6e29\u99a8\u63d0\u793a")
                        .setContent(rspMsg)
                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                Logs.d("UserManager", "fastLoginFailure");
            }

            @Override
            public void onFinish() {
                // Forwards the handler's onFinish to the caller's listener.
                fastLoginListener.onFinish();
            }
        }, tdesKey);
    }

    public void showSessionTimeOutDialog(final Activity activity, String message) {
        // Does nothing unless logged in. loginOut sets isLogin false at once, so a burst of
        // session errors produces only one logout and one dialog.
        if (isLogin()) {
            getInstance().loginOut(activity);
            // The logout still goes out when the activity is finishing; only the dialog is
            // skipped.
            if (activity.isFinishing()){
                return;
            }
            CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
            builder.setContent(message);
            builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                @Override
                @SuppressLint("WrongConstant")
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // After the dialog is dismissed, the positive button sends the user to
                    // GoLoginActivity.
                    Intent intent = new Intent(activity, GoLoginActivity.class);
                    intent.setFlags(272);
                    activity.startActivity(intent);
                }
            });
            builder.create();
        }
    }

    /**
     * Ends the session: the user is logged out at once, the server is told (login/loginOut.do,
     * still with the session cookie), and when it has answered the local session is cleared.
     */
    public void loginOut(final Activity activity) {
        String key = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl(ServiceCode.LOGOUT), new YTBaseRequestParams(0), new APPResponseHandler<Object>(Object.class, key) {
            @Override
            public void onSuccess(Object responseVo) {
                Logs.d("UserManager", "loginOutSuccess");
            }

            @Override
            public void onFailure(String rspCd, String rspMsg) {
                Logs.d("UserManager", "loginOutFailure " + rspCd);
            }

            @Override
            public void onFinish() {
                // a login made meanwhile keeps its new session
                if (!isLogin()) {
                    // Besides resetting the login flag, clearUserInfo drops all cookies and the
                    // dynamic menu group filter.
                    clearUserInfo(activity);
                }
            }
        }, key);
        setLogin(false);
    }

    public void setFragmentKind(String kindStatus) {
        this.fragmentKind = kindStatus;
    }
    public String getFragmentKind() {
        return fragmentKind;
    }

    /**
     * Clears the cookies held by the shared rest client and the dynamic menu group filter, then
     * sets the login flag false.
     */
    private void clearUserInfo(Activity activity) {
        APPRestClient.clearCookies();
        DynamicMenuManage.sharedDynamicMenuManage(activity).clearMenuGroupFilter();
        setLogin(false);
    }
}
