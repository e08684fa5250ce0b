/*
 * Drives the personal-center tab. Each time the tab becomes visible, refreshData rebuilds the
 * screen from the UserManager singleton. That happens on onResume while not hidden, or on
 * onHiddenChanged to shown. For a logged-in user it fills the avatar, name, department, job and
 * gender from the stored user info, then posts a query whose response fills the bean, like and
 * collection counts. A logged-out user sees a default head and 请登录, with those sections hidden.
 * All taps go through one onClick switch that opens a web page, the edit or settings screen, or
 * the login screen, so initView must bind every view before refreshData or onClick use them.
 */
package com.brinevik.mbank.app.android.fragment.fragment.favor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.activity.SettingActivity;
import com.brinevik.mbank.app.android.activity.mycenter.DessertShopActivity;
import com.brinevik.mbank.app.android.activity.mycenter.EditMessageActivity;
import com.brinevik.mbank.app.android.entity.MyCenterInfoVo;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;

/**
 * 我的界面
 */
public class MyCenterFragment extends YTBaseFragment implements View.OnClickListener{
    /**
     * Spacer whose height initView sets to the status bar height.
     */
    private FrameLayout fl_zhan_wei;
    private ImageView iv_my_edit;//编辑图片
    private ImageView iv_head;//头像
    private ImageView iv_back_head;//背景头像
    private ImageView iv_sex;//性别
    private TextView tv_name;//用户名
    private TextView tv_department;//部门
    private TextView tv_job;//职位
    private TextView tv_version;//版本
    private LinearLayout ll_my_favorite;//我的收藏
    private LinearLayout ll_my_shop;//甜点商店
    private LinearLayout ll_my_honor;//我的勋章
    private LinearLayout ll_my_settings;//设置
    private LinearLayout ll_my_thanks;//特别鸣谢
    private LinearLayout ll_my_bean;//我的甜豆
    private LinearLayout ll_data;//获得听单、点赞、收藏数据
    private TextView tv_bean_sum;//我的甜豆总数量
    private TextView tv_liked_num;//获得的点赞数量
    private TextView tv_collected_num;//被收藏数量

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_my_center;
    }

    @Override
    protected void initView() {
        super.initView();
        fl_zhan_wei = (FrameLayout) findViewById(R.id.fl_zhan_wei);
        // The cast requires the parent layout to be a LinearLayout. The height is then replaced by
        // the status bar height from AndroidUtil, so the content below starts under the status
        // bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_zhan_wei.getLayoutParams();
        params.height = AndroidUtil.getStatusBarHeight(activity);
        fl_zhan_wei.setLayoutParams(params);
        iv_my_edit = (ImageView) findViewById(R.id.iv_my_edit);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        iv_back_head = (ImageView) findViewById(R.id.iv_back_head);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_version = (TextView) findViewById(R.id.tv_version);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        ll_my_favorite = (LinearLayout) findViewById(R.id.ll_my_favorite);
        ll_my_shop = (LinearLayout) findViewById(R.id.ll_my_shop);
        ll_my_honor = (LinearLayout) findViewById(R.id.ll_my_honor);
        ll_my_settings = (LinearLayout) findViewById(R.id.ll_my_settings);
        ll_my_thanks = (LinearLayout) findViewById(R.id.ll_my_thanks);
        ll_my_bean = (LinearLayout) findViewById(R.id.ll_my_bean);
        tv_bean_sum = (TextView) findViewById(R.id.tv_bean_sum);
        tv_liked_num = (TextView) findViewById(R.id.tv_liked_num);
        tv_collected_num = (TextView) findViewById(R.id.tv_collected_num);
        iv_head.setOnClickListener(this);
        iv_my_edit.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        ll_my_favorite.setOnClickListener(this);
        ll_my_shop.setOnClickListener(this);
        ll_my_honor.setOnClickListener(this);
        ll_my_settings.setOnClickListener(this);
        ll_my_thanks.setOnClickListener(this);
        ll_my_bean.setOnClickListener(this);
    }

    @Override
    protected void initAction() {
        super.initAction();
        // The version label is set once here, not on every refresh, since it does not depend on
        // login state.
        tv_version.setText("当前版本V"+ AndroidUtil.getAppVersion(activity));
    }

    @Override
    public void onClick(View v) {
        // Login state is checked at tap time, so a tap made just after logging in or out follows
        // the new state.
        switch (v.getId()){
            case R.id.iv_my_edit:
                if(UserManager.getInstance().isLogin()){
                    gotoEdit();
                }else {
                    goLogin();
                }
                break;
            // Unlike the edit icon, a tap on the avatar does nothing while logged out.
            case R.id.iv_head:
                if(UserManager.getInstance().isLogin()){
                    gotoEdit();
                }
                break;
            // The name only acts as a login entry: a tap while logged in does nothing.
            case R.id.tv_name:
                if(!UserManager.getInstance().isLogin()){
                    goLogin();
                }
                break;
            case R.id.ll_my_bean:
                if(UserManager.getInstance().isLogin()){
                    goToWeb("/page/android.html#page/personalCenter/personalCenter.html?pageFlag=tDShop");
                }else {
                    goLogin();
                }
                break;
            case R.id.ll_my_favorite:
                if(UserManager.getInstance().isLogin()){
                    goToWeb("/page/android.html#page/personalCenter/personalCenter.html?pageFlag=COLLENCTION");
                }else {
                    goLogin();
                }
                break;
            case R.id.ll_my_shop:
                if(UserManager.getInstance().isLogin()){
                    // Appends the current user's USER_NO from UserManager as the userNo parameter,
                    // so this branch reads the stored user info.
                    goToWeb("/page/android.html#page/personalCenter/personalCenter.html?pageFlag=tPShop&userNo="+UserManager.getInstance().getUserInfo().getUSER_NO());
                }else {
                    goLogin();
                }
                break;
            case R.id.ll_my_honor:
                if(UserManager.getInstance().isLogin()){
                    goToWeb("/page/android.html#page/personalCenter/personalCenter.html?pageFlag=medal");
                }else {
                    goLogin();
                }
                break;
            case R.id.ll_my_settings:
                if(UserManager.getInstance().isLogin()){
                    Intent intent = new Intent(activity, SettingActivity.class);
                    startActivity(intent);
                }else {
                    // Passes setting so UserManager records which screen asked for login before
                    // GoLoginActivity starts.
                    goLogin("setting");
                }
                break;
            case R.id.ll_my_thanks:
                // Opens the thanks page in WebViewActivity with no login check; the helper
                // goToLogin only builds a web intent.
                goToLogin("/page/android.html#page/specialThanks/specialThanks.html");
                break;
        }
    }

    /**
     * Fires when the fragment is shown or hidden, such as on tab switches; only the shown case
     * refreshes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.d("sjw///","myCenterFragmentResumed");
        // A resumed but hidden tab is skipped here; showing it later is handled by
        // onHiddenChanged.
        if(!isHidden()){
            refreshData();
        }
    }

    /**
     * Sets every toggled view's visibility in both branches, so switching between logged-in and
     * logged-out leaves nothing from the previous state visible.
     */
    private void refreshData(){
        if(UserManager.getInstance().isLogin()){
            //已登录状态---展示用户数据
            setPersonalInfo();
            iv_back_head.setVisibility(View.VISIBLE);
            tv_department.setVisibility(View.VISIBLE);
            tv_department.setText(UserManager.getInstance().getUserInfo().getDEPT_NAME());
            tv_job.setVisibility(View.VISIBLE);
            tv_job.setText(UserManager.getInstance().getUserInfo().getPOSITION());
            ll_data.setVisibility(View.VISIBLE);
            // M selects the male icon, any other non-empty value the female one, and an empty or
            // null SEX hides the icon.
            if(StringUtil.isNotEmpty(UserManager.getInstance().getUserInfo().getSEX())){
                iv_sex.setVisibility(View.VISIBLE);
                if(UserManager.getInstance().getUserInfo().getSEX().equals("M")){
                    iv_sex.setImageResource(R.drawable.icon_my_male);
                }else {
                    iv_sex.setImageResource(R.drawable.icon_my_female);
                }
            }else {
                iv_sex.setVisibility(View.GONE);
            }
            // The counts arrive later, asynchronously, in the request's onSuccess.
            queryUserData();
        }else {
            //未登录状态
            iv_head.setImageDrawable(getImage(R.drawable.head));
            // The count texts are not reset here; only their container ll_data is hidden, so old
            // values remain until the next successful query.
            tv_name.setText("请登录");
            tv_department.setVisibility(View.GONE);
            tv_job.setVisibility(View.GONE);
            iv_back_head.setVisibility(View.GONE);
            ll_data.setVisibility(View.GONE);
            iv_sex.setVisibility(View.GONE);
        }
    }

    /**
     * 查询用户相关数据
     */
    private void queryUserData(){
        // The same random key from CryptoUtil is handed both to the response handler and to the
        // post call.
        final YTBaseRequestParams params = new YTBaseRequestParams(0);
        final String abstractSign = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("user/loginUserInfoQuery.do"), params, new APPResponseHandler<MyCenterInfoVo>(MyCenterInfoVo.class, abstractSign) {
            @SuppressLint("WrongConstant")
            @Override
            public void onSuccess(MyCenterInfoVo vo) {
                // Only the bean count is shortened through countNum. The like and collection
                // counts are shown as returned, and any empty value shows 0.
                if(StringUtil.isNotEmpty(vo.getCNT_TD())){
                    tv_bean_sum.setText(countNum(vo.getCNT_TD()));
                }else {
                    tv_bean_sum.setText("0");
                }
                if(StringUtil.isNotEmpty(vo.getCNT_LIKED())){
                    tv_liked_num.setText(vo.getCNT_LIKED());
                }else {
                    tv_liked_num.setText("0");
                }
                if(StringUtil.isNotEmpty(vo.getCNT_COL())){
                    tv_collected_num.setText(vo.getCNT_COL());
                }else {
                    tv_collected_num.setText("0");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Codes 005 or 006 while still logged in trigger fastLogin with the stored USER_ID
                // and return. On that path only a fastLogin failure shows a toast. Codes 009, 101,
                // 102 and 103 show the session-timeout dialog and return. Any other or empty code
                // falls through to a toast with errorMessage.
                if(StringUtil.isNotEmpty(errorCode)){
                    if((errorCode.equals("005")||errorCode.equals("006")) && UserManager.getInstance().isLogin()){
                        UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(),
                                new UserManager.OnFastLoginListener() {
                                    @Override
                                    public void onSuccess(UserInfoVo userInfoVo) {
                                    }
                                    @Override
                                    public void onFailure(String errorCode, String errorMessage) {
                                        ToastTools.showShort(activity, errorMessage);
                                    }
                                    @Override
                                    public void onFinish() {
                                    }
                                });
                        return;
                    }else if(errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102") || errorCode.equals("103")){
                        UserManager.getInstance().showSessionTimeOutDialog(activity, errorMessage);
                        return;
                    }
                }
                ToastTools.showShort(activity, errorMessage);
            }
        }, abstractSign);
    }

    /**
     * 设置头像和用户名
     */
    private void setPersonalInfo(){
        // Avatar precedence: a non-empty IMAGEURL is made absolute and loaded by ImageLoader, else
        // the gender picks the male or female head, else the default head. The chosen image always
        // goes into both the head and the background view.
        if(UserManager.getInstance().getUserInfo().getIMAGEURL()!=null && !UserManager.getInstance().getUserInfo().getIMAGEURL().equals("")){
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(UserManager.getInstance().getUserInfo().getIMAGEURL()),iv_head);
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(UserManager.getInstance().getUserInfo().getIMAGEURL()),iv_back_head);
        }else if(StringUtil.isNotEmpty(UserManager.getInstance().getUserInfo().getSEX())){
            if(UserManager.getInstance().getUserInfo().getSEX().equals("M")){
                iv_head.setImageDrawable(getImage(R.drawable.ic_head_male));
                iv_back_head.setImageDrawable(getImage(R.drawable.ic_head_male));
            }else{
                iv_head.setImageDrawable(getImage(R.drawable.ic_head_female));
                iv_back_head.setImageDrawable(getImage(R.drawable.ic_head_female));
            }
        }else {
            iv_head.setImageDrawable(getImage(R.drawable.head));
            iv_back_head.setImageDrawable(getImage(R.drawable.head));
        }
        tv_name.setText(UserManager.getInstance().getUserInfo().getUSER_NAME());
    }

    /**
     * 五位及以上的数字按"万"显示，如12345显示为1.2w
     */
    private String countNum(String str) {
        String strInfo = "0";
        if(StringUtil.isNotEmpty(str)){
            strInfo = str;
            // For 12345 (length 5), str1 drops the last three digits, giving 12, and its last
            // digit becomes the decimal, giving 1.2w. 123456 gives 123, then 12.3w. Digits are
            // cut, not rounded, so 12999 also gives 1.2w. Input shorter than five characters, like
            // 9999, is returned unchanged, and empty or null input gives 0.
            if(strInfo.length()>=5){
                String str1 = strInfo.substring(0,strInfo.length()-3);
                String str2 = str1.substring(0,str1.length()-1)+"."+str1.substring(str1.length()-1)+"w";
                strInfo = str2;
            }
        }
        return strInfo;
    }

    private void goToLogin(String URL){
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(URL));
        startActivity(intent);
    }

    /**
     * Records the requesting screen name in UserManager before the login screen starts.
     */
    private void goLogin(String fragmentNmae){
        Intent intent = new Intent(activity, GoLoginActivity.class);
        UserManager.getInstance().setFragmentKind(fragmentNmae);
        startActivity(intent);
    }

    /**
     * Opens the login screen without recording a menu or screen name.
     */
    private void goLogin(){
        Intent intent = new Intent(activity, GoLoginActivity.class);
        startActivity(intent);
    }

    private void gotoEdit(){
        Intent intent = new Intent(activity, EditMessageActivity.class);
        startActivity(intent);
    }

    private void gotoShop(){
        Intent intent = new Intent(activity, DessertShopActivity.class);
        startActivity(intent);
    }

    /**
     * Makes the relative path absolute through ServiceUrlManager and passes it as the URL extra to
     * WebViewActivity.
     */
    private void goToWeb(String URL){
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(URL));
        startActivity(intent);
    }
}
