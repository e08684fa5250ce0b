/*
 * Hosts the app's main screen: five tab fragments behind a bottom radio bar, a side panel with the
 * user's details, and the avatar upload flow. initView finds the views and builds the fragments
 * once, and initData then shows the home fragment, so initView has to run before initData. A tab
 * click, or an action string given to onNewIntent, sets onClickNavigationIndex, redraws the tab
 * bar from that index and swaps the fragment. Three tabs need a logged-in user and otherwise open
 * the login screen. An avatar passes from the source picker to camera or gallery, then to the crop
 * activity, then to a Base64 PNG upload, using two fixed cache files.
 */
package com.brinevik.mbank.app.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thinkcool.circletextimageview.CircleTextImageView;
import com.brinevik.android.activity.YTFragmentActivity;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.consts.YTInitConstans;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.application.MyApplication;
import com.brinevik.mbank.app.android.entity.VersionInfoVo;
import com.brinevik.mbank.app.android.entity.user.LoginEnpVo;
import com.brinevik.mbank.app.android.fragment.fragment.favor.AddressListFragment;
import com.brinevik.mbank.app.android.fragment.fragment.favor.DonutFragment;
import com.brinevik.mbank.app.android.fragment.fragment.favor.HomeNewFragment;
import com.brinevik.mbank.app.android.fragment.fragment.favor.MyCenterFragment;
import com.brinevik.mbank.app.android.fragment.fragment.favor.ScheduleFragment;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.popupwindow.SelectAttachPopup;
import com.brinevik.mbank.app.android.popupwindow.SelectEnpPopup;
import com.brinevik.mbank.app.android.view.MyDrawerLayout;
import com.brinevik.mbank.app.android.view.MyFrameLayout;
import com.brinevik.mbank.app.android.widget.SoftKeyBoardListener;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.mbank.app.jpush.JpushEvent;
import com.brinevik.mbank.app.persimissionutil.PermissionsCode;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.VersionManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.FileUtils;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Back presses, activity results, permission results and push events are all handled here.
 * onClickNavigationIndex is the one value that ties the tab highlight to the fragment on show.
 */
public class MainActivity extends YTFragmentActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private final int JUMP_LOGIN = 323;

    /**
     * Holds this activity from onCreate onward, so anonymous listeners can pass a plain Activity
     * reference to helpers.
     */
    protected Activity activity;
    private MyFrameLayout frameLayout;

    private HomeNewFragment homeNewFragment;
    private ScheduleFragment scheduleFragment;
    private DonutFragment donutFragment;
    private AddressListFragment addressListFragment;
    private MyCenterFragment myCenterFragment;

    private RadioButton rbTabHome;
    private RadioButton rbTabSchedule;
    private RadioButton rbTabDonut;
    private RadioButton rbTabInformation;
    private RadioButton rbTabMy;

    /**
     * 底部导航栏
     */
    private RadioGroup rgTab;

    ///////////////////////////////侧滑界面//////////////////////////////////////
    public MyDrawerLayout drawerLayout;

    /**
     * The round avatar in the side panel. setPersonalInfo fills it from the server URL, and a
     * successful upload replaces it with the local circle-cropped bitmap.
     */
    private CircleTextImageView ivHead;
    private TextView tvName;
    private TextView tvDevice;
    private TextView tvVersionCode;
    private View viewTopBar;
    private LinearLayout lLayoutMine;
    private RelativeLayout rLayoutNoDone;
    private RelativeLayout rLayoutSecret;
    private RelativeLayout rLayoutSetting;
    private RelativeLayout rLayoutAboutUs;
    private RelativeLayout rLayoutVisioncheck;
    public RelativeLayout relativeLayout;
    private Button btnLogout;

    /**
     * Last result handed back by the version check callback; it is replaced on every callback,
     * even when the code is -1.
     */
    private VersionInfoVo versionInfoVo;
    private CommentPointDialog.Builder builder;

    private List<LoginEnpVo> enpList;
    private SelectEnpPopup enpPop;

    private ProgressDialog dialog = null;


    /**
     * Screen Y of the bottom edge of the tab bar, recomputed on each window focus change. It stays
     * 0 until the first focus callback, so a keyboard event before that gives a negative window
     * height.
     */
    private int windowBottomY;//底部导航栏底部坐标

    /**
     * 底部导航栏点击tab的索引
     */
    private int onClickNavigationIndex = 0;

    public static final String ACTION_CLOSE_DRAWER = "com.brinevik.ydyx.jrzl.action_close_drawer";
    public static final String ACTION_OPEN_DRAWER = "com.brinevik.ydyx.jrzl.action_open_drawer";
    public static final String ACTION_REFRESH_SCHEDULE = "com.brinevik.ydyx.jrzl.action_refresh_schedule";
    public static final String ACTION_REFRESH_DONUT = "com.brinevik.ydyx.jrzl.action_refresh_donut";

    private static final String defultTextRbColor = "#909090";
    public static final String selectTextRbColorDefault = "#282828";

    /**
     * Request codes for the avatar chain. Gallery (160) or camera (161) results go to
     * cropRawPhoto, whose result comes back as 162 and starts the upload.
     */
    public static final int CODE_GALLERY_REQUEST = 160;
    public static final int CODE_CAMERA_REQUEST = 161;
    private static final int CODE_RESULT_REQUEST = 162;

    /**
     * Pixel size asked of the crop activity. A square 320 by 320 output matches the 1:1 aspect
     * extras and the square that createCircleImage expects.
     */
    private static int output_X = 320;
    private static int output_Y = 320;

    /**
     * File name of the cropped avatar in the cache directory, used to build headPath in initData.
     */
    private String headName;
    /**
     * Cache path the camera writes the full photo to. It is overwritten by each capture and
     * deleted once a cropped avatar is read.
     */
    private String photoPath;
    /**
     * Cache path the crop activity writes its output to. uploadHeadImg decodes it and then deletes
     * it.
     */
    private String headPath;

    /**
     * 读存储权限
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1003;
    /**
     * Source-choice popup made in uploadHeadImage. Each of its two listeners dismisses it after
     * acting.
     */
    private SelectAttachPopup pop;

    /**
     * 写存储权限
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1004;

    private boolean isRegistered = false;

    private int heightChangeTag = 0;

    /**
     * Permission callback object for PermissionsUtils. Only the STSTEMCREAMECODE request code does
     * anything; other codes are ignored in both branches.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
            if (requestCode == PermissionsCode.STSTEMCREAMECODE) {
                // A granted camera-code request goes straight to the source-choice popup.
                uploadHeadImage();
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void forbitPermissons(int requestCode, PermissionsUtils permissionUtils) {
            // Android returns false here when it will no longer show its own rationale for the
            // camera permission. Only then, and only for the camera code with a non-null helper,
            // is the prompt shown that asks the user to grant camera and storage permission.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (requestCode == PermissionsCode.STSTEMCREAMECODE && permissionUtils != null) {
                    permissionUtils.alertPromptJump(activity, "需要打开相机权限和存储权限才能使用此功能，是否需要授权？", "取消",
                            "去授权", true, true, false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // If app init has not run, the activity forwards to SplashActivity and finishes. The
        // return keeps the status bar call off an activity that is closing.
        if (!YTInitConstans.isAppInit()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        // false matches the home tab shown first. Home and My pass false, and the other three tabs
        // pass true.
        AndroidUtil.setAndroidNativeLightStatusBar(activity, false);
    }

    /**
     * @methodName: onNewIntent
     * @description: 重写onNewIntent方法
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null action is ignored, and so is any action matching none of the five strings. These
        // strings are the same fragment kinds that goLogin stores. Unlike onClick, this path does
        // no login check.
        if (intent.getAction() != null) {
            if (intent.getAction().equals("GotoIndex")) {
                // The index must be set before setRadioButtonBg, because that method reads the
                // field to choose which tab to highlight.
                onClickNavigationIndex = 0;
                setRadioButtonBg();
                showFragment(homeNewFragment);
                AndroidUtil.setAndroidNativeLightStatusBar(activity, false);
            } else if (intent.getAction().equals("scheduleFragment")) {
                onClickNavigationIndex = 1;
                setRadioButtonBg();
                showFragment(scheduleFragment);
                AndroidUtil.setAndroidNativeLightStatusBar(activity, true);
            } else if (intent.getAction().equals("donutFragment")) {
                onClickNavigationIndex = 2;
                setRadioButtonBg();
                showFragment(donutFragment);
                AndroidUtil.setAndroidNativeLightStatusBar(activity, true);
            } else if (intent.getAction().equals("addressFragment")) {
                onClickNavigationIndex = 3;
                setRadioButtonBg();
                showFragment(addressListFragment);
                AndroidUtil.setAndroidNativeLightStatusBar(activity, true);
            } else if (intent.getAction().equals("myFragment")) {
                onClickNavigationIndex = 4;
                setRadioButtonBg();
                showFragment(myCenterFragment);
                AndroidUtil.setAndroidNativeLightStatusBar(activity, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    protected void initView() {

        // Side panel views. Their click listeners are attached in initAction.
        lLayoutMine = (LinearLayout) findViewById(R.id.lLayoutMine);
        ivHead = (CircleTextImageView) findViewById(R.id.ivMineHead);
        tvName = (TextView) findViewById(R.id.tvMineUserName);
        tvDevice = (TextView) findViewById(R.id.tvMineDeviceLast);
        tvVersionCode = (TextView) findViewById(R.id.tvMineVersionCode);
        viewTopBar = findViewById(R.id.topBar);
        rLayoutNoDone = (RelativeLayout) findViewById(R.id.rLayoutMineNoDone);
        rLayoutSetting = (RelativeLayout) findViewById(R.id.rLayoutMineSetting);
        rLayoutAboutUs = (RelativeLayout) findViewById(R.id.rLayoutMineAboutUs);
        rLayoutSecret = (RelativeLayout) findViewById(R.id.rLayoutSecret);
        rLayoutVisioncheck = (RelativeLayout) findViewById(R.id.rLayoutMineVersionCheck);
        btnLogout = (Button) findViewById(R.id.btnMineLogout);

        // The tab bar and its five buttons, in index order 0 to 4: Home, Schedule, Donut,
        // Information, My.
        rgTab = (RadioGroup) findViewById(R.id.rgTab);
        rbTabHome = (RadioButton) findViewById(R.id.rbTabHome);
        rbTabSchedule = (RadioButton) findViewById(R.id.rbTabSchedule);
        rbTabDonut = (RadioButton) findViewById(R.id.rbTabDonut);
        rbTabInformation = (RadioButton) findViewById(R.id.rbTabInformation);
        rbTabMy = (RadioButton) findViewById(R.id.rbTabMy);

        //软键盘监听
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener
                .OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Visible height above the keyboard is the tab bar bottom minus the keyboard
                // height. For example, 1920 minus 800 gives 1120, published through Constans for
                // other screens.
                Constans.windowHeight = windowBottomY - height;
            }

            @Override
            public void keyBoardHide(int height) {
                // Uses the same formula with whatever height the listener reports on hide.
                Constans.windowHeight = windowBottomY - height;
            }
        });


        // Each fragment is made once and reused by every showFragment call, so a tab switch keeps
        // the fragment's instance. showFragment(homeNewFragment) in initData would get null if
        // this ran later.
        homeNewFragment = new HomeNewFragment();
        scheduleFragment = new ScheduleFragment();
        donutFragment = new DonutFragment();
        addressListFragment = new AddressListFragment();
        myCenterFragment = new MyCenterFragment();

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initData() {
        // The root check runs first, so its warning dialog appears as the main screen opens.
        rootTip();

        // onClickNavigationIndex is still 0 here, so the home tab is both shown and highlighted.
        showFragment(homeNewFragment);
        setRadioButtonBg();

        // The top bar is reset first and then made transparent; this order keeps the transparent
        // background as the final state.
        resetTopBar(viewTopBar);

        viewTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        // 头像临时文件路径
        photoPath = FileUtils.getCachePath(this, "temp_photo_img.jpg").getPath();
        headName = "temp_head_img.png";
        headPath = FileUtils.getCachePath(this, headName).getPath();
    }

    @Override
    protected void initAction() {
        // Every registered view routes to this activity's onClick, which dispatches on the view
        // id.
        ivHead.setOnClickListener(this);
        rLayoutNoDone.setOnClickListener(this);
        rLayoutSetting.setOnClickListener(this);
        rLayoutAboutUs.setOnClickListener(this);
        rLayoutSecret.setOnClickListener(this);
        rLayoutVisioncheck.setOnClickListener(this);
        btnLogout.setOnClickListener(this);


        rbTabHome.setOnClickListener(this);
        rbTabSchedule.setOnClickListener(this);
        rbTabDonut.setOnClickListener(this);
        rbTabInformation.setOnClickListener(this);
        rbTabMy.setOnClickListener(this);


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // getLocationOnScreen fills the array with x and y of the bar's top-left corner. A top at
        // 1780 and a height of 140 give windowBottomY 1920.
        int[] menuTabLocation=new int[2];
        rgTab.getLocationOnScreen(menuTabLocation);//获取底部导航栏的坐标信息
        windowBottomY = menuTabLocation[1]+rgTab.getHeight();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // Home and My open for anyone. Schedule, Donut and Information open only for a logged-in
        // user. Otherwise the index and highlight stay unchanged and the login screen opens with
        // the matching fragment kind.
        switch (v.getId()) {
            case R.id.rbTabHome://首页
                onClickNavigationIndex = 0;
                setRadioButtonBg();
                showFragment(homeNewFragment);
                AndroidUtil.setAndroidNativeLightStatusBar(activity, false);
                break;
            case R.id.rbTabSchedule://日程
                if (UserManager.getInstance().isLogin()) {
                    onClickNavigationIndex = 1;
                    setRadioButtonBg();
                    showFragment(scheduleFragment);
                    AndroidUtil.setAndroidNativeLightStatusBar(activity, true);
                } else {
                    goLogin("scheduleFragment");
                }
                break;
            case R.id.rbTabDonut://甜甜圈
                if (UserManager.getInstance().isLogin()) {
                    onClickNavigationIndex = 2;
                    setRadioButtonBg();
                    showFragment(donutFragment);
                    AndroidUtil.setAndroidNativeLightStatusBar(activity, true);
                } else {
                    goLogin("donutFragment");
                }
                break;
            case R.id.rbTabInformation://消息
                if (UserManager.getInstance().isLogin()) {
                    onClickNavigationIndex = 3;
                    setRadioButtonBg();
                    showFragment(addressListFragment);
                    AndroidUtil.setAndroidNativeLightStatusBar(activity, true);
                } else {
                    goLogin("addressFragment");
                }
                break;
            case R.id.rbTabMy://我的
                onClickNavigationIndex = 4;
                setRadioButtonBg();
                showFragment(myCenterFragment);
                AndroidUtil.setAndroidNativeLightStatusBar(activity, false);
                break;
            default:
                break;
        }
    }

    private void goLogin(String fragmentKind) {
        // The fragment kind is stored in UserManager before the login screen starts, so it can be
        // read there. The kind uses the same action strings that onNewIntent accepts.
        Intent intent = new Intent(activity, GoLoginActivity.class);
        UserManager.getInstance().setFragmentKind(fragmentKind);
        startActivity(intent);
    }

    /**
     * @methodName: setRadioButtonBg
     * @description: 底部导航栏图片
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setRadioButtonBg() {
        // Works in two passes. First all five tabs are reset to their unselected icon, grey text
        // and normal style. Then the switch gives one tab the selected icon, black text and bold
        // style. An index outside 0 to 4 leaves all five unselected.
        Drawable drawable1 = getResources().getDrawable(R.drawable.main_homepage_tab_unselected);
        //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        drawable1.setBounds(0, 0, 60, 60);
        rbTabHome.setCompoundDrawables(null, drawable1, null, null);
        rbTabHome.setTextColor(getResources().getColor(R.color.color_999999));
        rbTabHome.setTextAppearance(R.style.txt_normal);

        Drawable drawable2 = getResources().getDrawable(R.drawable.main_schedule_tab_unselected);
        drawable2.setBounds(0, 0, 60, 60);
        rbTabSchedule.setCompoundDrawables(null, drawable2, null, null);//设置图标
        rbTabSchedule.setTextColor(getResources().getColor(R.color.color_999999));
        rbTabSchedule.setTextAppearance(R.style.txt_normal);

        Drawable drawable3 = getResources().getDrawable(R.drawable.main_donutpage_tab_unselected);
        drawable3.setBounds(0, 0, 60, 60);
        rbTabDonut.setCompoundDrawables(null, drawable3, null, null);
        rbTabDonut.setTextColor(getResources().getColor(R.color.color_999999));
        rbTabDonut.setTextAppearance(R.style.txt_normal);

        Drawable drawable4 = getResources().getDrawable(R.drawable.main_colleague_tab_unselected);
        drawable4.setBounds(0, 0, 60, 60);
        rbTabInformation.setCompoundDrawables(null, drawable4, null, null);
        rbTabInformation.setTextColor(getResources().getColor(R.color.color_999999));
        rbTabInformation.setTextAppearance(R.style.txt_normal);

        Drawable drawable5 = getResources().getDrawable(R.drawable.main_mypage_tab_unselected);
        drawable5.setBounds(0, 0, 60, 60);
        rbTabMy.setCompoundDrawables(null, drawable5, null, null);
        rbTabMy.setTextColor(getResources().getColor(R.color.color_999999));
        rbTabMy.setTextAppearance(R.style.txt_normal);


        switch (onClickNavigationIndex) {

            case 0:
                // drawable1 is reused to hold the selected icon. The unselected one is already
                // attached to its button, so replacing the variable does not affect it.
                drawable1 = getResources().getDrawable(R.drawable.main_homepage_tab_selected);
                drawable1.setBounds(0, 0, 60, 60);
                rbTabHome.setCompoundDrawables(null, drawable1, null, null);
                rbTabHome.setTextColor(getResources().getColor(R.color.black));
                rbTabHome.setTextAppearance(R.style.txt_bold);
                break;
            case 1:
                drawable1 = getResources().getDrawable(R.drawable.main_schedule_tab_selected);
                drawable1.setBounds(0, 0, 60, 60);
                rbTabSchedule.setCompoundDrawables(null, drawable1, null, null);//设置图标
                rbTabSchedule.setTextColor(getResources().getColor(R.color.black));
                rbTabSchedule.setTextAppearance(R.style.txt_bold);
                break;
            case 2:
                drawable1 = getResources().getDrawable(R.drawable.main_donutpage_tab_selected);
                drawable1.setBounds(0, 0, 60, 60);
                rbTabDonut.setCompoundDrawables(null, drawable1, null, null);
                rbTabDonut.setTextColor(getResources().getColor(R.color.black));
                rbTabDonut.setTextAppearance(R.style.txt_bold);
                break;
            case 3:
                drawable1 = getResources().getDrawable(R.drawable.main_colleague_tab_selected);
                drawable1.setBounds(0, 0, 60, 60);
                rbTabInformation.setCompoundDrawables(null, drawable1, null, null);
                rbTabInformation.setTextColor(getResources().getColor(R.color.black));
                rbTabInformation.setTextAppearance(R.style.txt_bold);
                break;
            case 4:
                drawable1 = getResources().getDrawable(R.drawable.main_mypage_tab_selected);
                drawable1.setBounds(0, 0, 60, 60);
                rbTabMy.setCompoundDrawables(null, drawable1, null, null);
                rbTabMy.setTextColor(getResources().getColor(R.color.black));
                rbTabMy.setTextAppearance(R.style.txt_bold);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        Logs.d("ltx", "onBackPressed " + fragmentCount());
        // With a count of 0, back asks for confirmation and leaves the app. Any other count falls
        // through to the normal back handling.
        if (fragmentCount() == 0) {
            new CommentPointDialog.Builder(this)
                    .setTitle("退出程序")
                    .setContent(getResources().getString(R.string.exit_app))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Open activities are cleared first. System.exit is then posted 50 ms
                            // later on this thread's Handler, giving the clear time to run before
                            // the process ends.
                            MyApplication.getInstance().clearActivityStack();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    System.exit(0);//退出程序
                                }
                            }, 50);// 50毫秒后执行System.exit(0)
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onFragmentChange() {
        super.onFragmentChange();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.main;
    }

    /**
     * Root设备提示
     */
    private void rootTip() {
        // Only a device detected as rooted sees the dialog. Exit ends the process at once, and
        // Continue only dismisses the dialog and the app goes on.
        if (AndroidUtil.isSystemRoot()) {
            new CommentPointDialog.Builder(this)
                    .setTitle("警告")
                    .setContent(getResources().getString(R.string.root_next))
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("继续", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
    }

    private void goToWeb(String path) {
        // The relative path is turned into an absolute service URL and passed in the "URL" extra
        // of WebViewActivity.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(path));
        startActivity(intent);
    }

    private void setPersonalInfo() {
        // Nothing changes when no user is logged in. A null or empty image URL shows the bundled
        // head drawable, and any other value is loaded by ImageLoader from its absolute service
        // URL.
        if (UserManager.getInstance().isLogin()) {
            if (UserManager.getInstance().getUserInfo().getIMAGEURL() != null
                    && !UserManager.getInstance().getUserInfo().getIMAGEURL().equals("")) {
                ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(UserManager
                        .getInstance().getUserInfo().getIMAGEURL()), ivHead);
            } else {
                ivHead.setImageDrawable(getImage(R.drawable.head));
            }
            tvName.setText("欢迎您，" + UserManager.getInstance().getUserInfo().getUSER_NAME());
            tvDevice.setText("本次登录 " + UserManager.getInstance().getUserInfo().getLAST_LOGIN_TIME());
        }
    }

    /**
     * @methodName: versionCheck
     * @description: 版本检测
     */
    private void versionCheck() {
        // Callback codes: -1 changes nothing, 0 shows that the app is up to date, 1 or 2 shows the
        // newer version from msg. Any other code leaves the label as it was. versionInfoVo is
        // stored in every case.
        VersionManager.getInstance().versionCheck(this, new VersionManager.VersionCheckListener() {
            @Override
            public void onResult(int code, String msg, VersionInfoVo versionInfoVo) {
                MainActivity.this.versionInfoVo = versionInfoVo;
                if (code == -1) {
                } else if (code == 0) {//最新版本
                    tvVersionCode.setText("已是最新版本");
                } else if (code == 1 ||
                        code == 2) {  //需要更新
                    tvVersionCode.setText("最新版本" + msg + "，请更新");
                }
            }

            @Override
            public void onClick(int type, boolean result) {
            }
        }, false);
    }

    /**
     * 跳转到应用市场中指定应用的详情页
     */

    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        // An empty app package returns at once. Otherwise a market details URI is opened, limited
        // to marketPkg's store app when given. NEW_TASK lets a non-Activity context start it. Any
        // exception, such as no app handling the URI, is printed and swallowed.
        Uri uri;
        try {
            if (TextUtils.isEmpty(appPkg)) return;
            uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every installed package and checks whether packageName is among them. A null or empty
     * list returns false, and a match must be exact; "com.a" does not match "com.a.b".
     */
    public static boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        if (packageInfos == null || packageInfos.size() == 0)
            return false;

        // 用于存储已安装应用包名的List
        List<String> packageNames = new ArrayList<>();

        // 将包名逐一取出，放入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /*********************************** 上传头像 *********************/
    /**
     * 将裁剪后的头像上传，photoPath为拍照的原图，headPath为裁剪后的头像
     */
    private void uploadHeadImg(Intent data) {
        // The crop output is read from headPath, not from the result intent. If decoding fails,
        // the method returns before deleting either temp file, and no request is sent.
        Bitmap photo = BitmapFactory.decodeFile(headPath);
        if (photo == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //转换为字节数组输出流
        photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        String image_ary = Base64.encodeToString(bytes, Base64.NO_WRAP);

        // Both temp files are deleted before the request goes out, so the decoded bitmap held by
        // the callback is the only copy left for showing the new avatar.
        FileUtils.delete(new File(photoPath));
        FileUtils.delete(new File(headPath));
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("USER_ID", UserManager.getInstance().getUserInfo().getUSER_ID());
        params.put("IMG_CODE", image_ary);

        // One random key is made per request and given both to the response handler and to post,
        // so both ends of this call use the same key.
        String randomKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/uploadHeadImg.do"), params, new
                APPResponseHandler<Map>(Map.class, randomKey) {
                    @Override
                    public void onSuccess(Map responseData) {
                        // The success toast shows before the response is checked, so it appears
                        // even when no IMAGEURL comes back and the avatar stays unchanged.
                        ToastTools.showShort(MainActivity.this, getResources().getString(R.string
                                .head_img_upload_success));
                        if (responseData.get("IMAGEURL") == null || responseData.get("IMAGEURL")
                                .equals("")) {
                            return;
                        }
                        String url = (String) responseData.get("IMAGEURL");
                        if (url != null) {
                            // The local bitmap is shown at once instead of reloading from the
                            // returned URL.
                            ivHead.setImageBitmap(createCircleImage(photo));
                            //将上传返回的图片地址保存下来
                            UserManager.getInstance().getUserInfo().setIMAGEURL(url);
                            //将最新的图片路径保存到本地
                            SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil
                                    .getInfoFromShared("name_memory_acc") + "HeadImageUrl", url);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        ToastTools.showShort(MainActivity.this, getResources().getString(R.string
                                .head_img_upload_fail));
                    }

                }, randomKey);
    }

    /**
     * 裁切圆形图片
     */
    public static Bitmap createCircleImage(Bitmap source) {
        // An opaque circle is drawn first. SRC_IN then keeps the bitmap's pixels only where the
        // circle is. For a 320 pixel source, the circle has centre (160, 160) and radius 160. The
        // source is drawn at 0,0, so any width beyond the height is cut off on the right.
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        int w = source.getHeight();//裁切时宽高比为1:1，所以这直接取高度
        Bitmap target = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        int dw = w / 2;
        canvas.drawCircle(dw, dw, dw, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel returns before super.onActivityResult. Result codes other than OK and CANCELED
        // skip the switch but still reach super.
        if (resultCode == RESULT_CANCELED) {//如果结果码为RESULT_CANCELED,退出我们的操作
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }

                    String path = uri.toString();
                    String realPath;
                    if (path.startsWith("file://")) {
                        realPath = path.replace("file://", "");
                    } else {
                        realPath = getRealFilePath(this, uri);
                    }
                    if (realPath != null) {
                        // On Android N and above a content URI goes to the crop activity
                        // unchanged. Otherwise a file URI is rebuilt from the resolved path. A
                        // null path skips cropping.
                        cropRawPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                                ? uri : Uri.fromFile(new File(realPath)));
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    if (hasSdcard()) {
                        // The camera wrote to photoPath only when storage was mounted, so the same
                        // check guards the crop. The FileProvider authority must match the
                        // provider declared for the app, and it must stay the same as in
                        // choseHeadImageFromCameraCapture.
                        cropRawPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(this, "com.jfl.ydyx.mojp", new File(photoPath))
                                : Uri.fromFile(new File(photoPath)));
                    }
                    break;
                case CODE_RESULT_REQUEST:
                    // The crop result intent is passed on, but the upload reads the image from
                    // headPath.
                    uploadHeadImg(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts. Read-only, removed or unmounted storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    public void cropRawPhoto(Uri uri) {
        // An implicit crop intent. The extras are read by whichever app handles the action, and
        // the read grant lets it open a content URI. It writes its PNG output to headPath and
        // answers with CODE_RESULT_REQUEST.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例,根据xy的比例来进行裁剪的
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高,裁剪出来的图片的宽高
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(headPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * 从相册获取图片
     */
    private void choseHeadImageFromGallery() {
        //设置系统相册图片选择，并返回
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        intentFromGallery.setType("image/*");
        intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    /**
     * 从相机获取图片
     */
    private void choseHeadImageFromCameraCapture() {
        // With storage mounted, the camera is told to write to photoPath. API 24 and above use a
        // FileProvider URI with a write grant, and older versions use a plain file URI. Without
        // storage the camera still opens, but with no output location.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(this, "com.jfl.ydyx.mojp", new File(photoPath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            }
        }
        startActivityForResult(intent, CODE_CAMERA_REQUEST);
    }

    /**
     * 通过文件获取媒体库中的content URI，不存在时插入媒体库
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * @methodName: getRealFilePath
     * @description: 由Uri获取文件的真实路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        // A null URI, or a scheme other than file or content, returns null. No scheme or file
        // scheme returns the URI's path. A content URI returns the DATA column of the first row,
        // or null when that column or row is absent. Its cursor is closed either way.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images
                    .ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    public void uploadHeadImage() {

        // First listener: camera. It needs write storage permission, and if that is missing it
        // only requests it with code 1004 and does not open the camera.
        pop = new SelectAttachPopup(MainActivity.this, new View.OnClickListener() {
            public void onClick(View v) {
                /**
                 * 用户同意授予某个权限的时候，会回调到onRequestPermissionsResult()中
                 */
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 先判断有没有权限 (检测该权限是否被授权 PERMISSION_GRANTED表示已授权，否则PERMISSION_DENIED表示未被授权)
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest
                            .permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    choseHeadImageFromCameraCapture();
                }
                pop.dismiss();
            }
        }, new View.OnClickListener() {
            // Second listener: gallery. It needs read storage permission, and if that is missing
            // it only requests it with code 1003. In either case the popup is dismissed after the
            // check.
            public void onClick(View v) {
                /**
                 * 用户同意授予某个权限的时候，会回调到onRequestPermissionsResult()中
                 */
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 先判断有没有权限 (检测该权限是否被授权 PERMISSION_GRANTED表示已授权，否则PERMISSION_DENIED表示未被授权)
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest
                            .permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    choseHeadImageFromGallery();
                }
                pop.dismiss();
            }
        });
        // 显示窗口
        pop.showPop(getRootView(MainActivity.this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Every permission result is handed to the PermissionsUtils singleton along with this
        // activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(MainActivity.this, requestCode,
                permissions, grantResults);
    }


    @Subscribe
    public void onJpushReceive(JpushEvent brc) {
        if (!StringUtil.isEmpty(brc.alias)) {
            runOnUiThread(() -> {
                YTRequestParams params = new YTBaseRequestParams(0);
                params.put("USER_NO", brc.alias);

                String randomKey = CryptoUtil.genRandomKey();

                APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("notice/resubmitMessage.do"), params, new
                        APPResponseHandler<Map>(Map.class, randomKey) {

                            @Override
                            public void onFailure(String errorCode, String errorMsg) {
                            }

                            @Override
                            public void onSuccess(Map responseData) {
                            }

                        }, randomKey);
            });
        }
    }
}
