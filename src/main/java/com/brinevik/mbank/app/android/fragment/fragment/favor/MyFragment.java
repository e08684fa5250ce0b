/*
 * Builds the "My" tab. It shows either a login prompt or the signed-in user's avatar, name, login
 * time, points and pending-task badge, and routes taps to web pages, settings or the login screen.
 * onResume reads login state from UserManager each time; when signed in, it posts two requests
 * (pending count and points), and their callbacks update the views. Tapping the avatar starts a
 * chain: permission check, camera or gallery popup, the crop activity, then a Base64 PNG upload.
 * The request codes and the cache paths photoPath and headPath carry that chain across
 * onActivityResult calls.
 */
package com.brinevik.mbank.app.android.fragment.fragment.favor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.android.activity.YTFragmentActivity;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.activity.SettingActivity;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.popupwindow.SelectAttachPopup;
import com.brinevik.mbank.app.android.view.CircleImageView;
import com.brinevik.mbank.app.persimissionutil.PermissionsCode;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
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
import com.brinevik.utils.FileUtils;
import com.brinevik.utils.StringTools;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

/**
 * tab底栏中的“我的”页面
 */
public class MyFragment extends YTBaseFragment implements View.OnClickListener {
    private CircleImageView civ_head;
    private RelativeLayout rl_security_settings;
    private RelativeLayout rl_privacy_policies;
    private RelativeLayout rl_about_us;
    private RelativeLayout rl_special_thanks;
    private ImageView iv_news;
    private ImageView iv_exit;
    private TextView tv_exit;
    private TextView tv_login_time;
    private TextView tvNoDoneNum;
    private TextView tv_integrate_num;//积分
    private LinearLayout ll_integrate_num;//积分板块
    private TextView tv_user_name;
    private LinearLayout lLayoutHomeAlDone;
    private LinearLayout lLayoutHomeNoDone;
    private LinearLayout ll_please_login;
    private LinearLayout ll_user_information;
    private TextView tv_version;
    /**
     * Kept in a field so the popup's own click handlers can dismiss it after choosing camera or
     * gallery.
     */
    private SelectAttachPopup pop;
    /**
     * Placeholder bar whose height initView sets to the status bar height.
     */
    private FrameLayout fl_zhan_wei;
    /*---------修改头像-----------*/
    private static int output_X = 320;//头像宽高
    /**
     * Width and height asked of the crop activity; with aspect 1:1 the result is a 320x320 image.
     */
    private static int output_Y = 320;
    /**
     * File name only; headPath is built from it in initAction.
     */
    private String headName;
    /**
     * Crop output file; uploadHeadImg decodes it and then deletes it.
     */
    private String headPath;
    /**
     * Camera output file; the camera branch of onActivityResult crops from this same path, so both
     * steps must use one value.
     */
    private String photoPath;
    /**
     * Distinct request codes that onActivityResult switches on to know which step of the avatar
     * chain just returned.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;//相册
    private static final int CODE_CAMERA_REQUEST = 0xa1;//拍照
    private static final int CODE_RESULT_REQUEST = 0xa2;//裁剪图片完成后响应
    /**
     * Passed with ActivityCompat.requestPermissions when the popup finds a single storage
     * permission missing.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1003;//读存储权限
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1004;//写存储权限
    /*---------修改头像-----------*/
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
            if (requestCode == PermissionsCode.STSTEMCREAMECODE) {
                uploadHeadImage();
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void forbitPermissons(int requestCode, PermissionsUtils permissionsUtils) {
            // shouldShowRequestPermissionRationale returns false when the camera permission cannot
            // be asked again normally, so only then is the cancel/authorize prompt offered.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (requestCode == PermissionsCode.STSTEMCREAMECODE) {
                    if (permissionsUtils != null) {
                        permissionsUtils.alertPromptJump(activity, "需要打开相机权限和存储权限才能使用此功能，是否需要授权？", "取消", "去授权", true, true, false);
                    }
                }
            }
        }
    };

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_my;
    }

    @Override
    protected void initView() {
        super.initView();
        fl_zhan_wei = (FrameLayout) findViewById(R.id.fl_zhan_wei);
        // The cast requires the placeholder's parent to be a LinearLayout; with any other parent
        // it throws ClassCastException.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) fl_zhan_wei.getLayoutParams();
        linearLayoutParams.height = AndroidUtil.getStatusBarHeight(activity);
        fl_zhan_wei.setLayoutParams(linearLayoutParams);

        rl_security_settings = (RelativeLayout) findViewById(R.id.rl_security_settings);
        rl_privacy_policies = (RelativeLayout) findViewById(R.id.rl_privacy_policies);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        rl_special_thanks = (RelativeLayout) findViewById(R.id.rl_special_thanks);
        iv_news = (ImageView) findViewById(R.id.iv_news);
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        ll_integrate_num = (LinearLayout) findViewById(R.id.ll_integrate_num);
        lLayoutHomeAlDone = (LinearLayout) findViewById(R.id.lLayoutHomeAlDone);
        lLayoutHomeNoDone = (LinearLayout) findViewById(R.id.lLayoutHomeNoDone);
        tv_integrate_num = (TextView) findViewById(R.id.tv_integrate_num);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_login_time = (TextView) findViewById(R.id.tv_login_time);
        civ_head = (CircleImageView) findViewById(R.id.civ_head);
        ll_please_login = (LinearLayout) findViewById(R.id.ll_please_login);
        ll_user_information = (LinearLayout) findViewById(R.id.ll_user_information);
        tvNoDoneNum = (TextView) findViewById(R.id.tvHomeNoDoneNum);
        tv_version = (TextView) findViewById(R.id.tv_version);
        rl_security_settings.setOnClickListener(this);
        rl_special_thanks.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_privacy_policies.setOnClickListener(this);
        iv_news.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        lLayoutHomeAlDone.setOnClickListener(this);
        lLayoutHomeNoDone.setOnClickListener(this);
        ll_integrate_num.setOnClickListener(this);
        ll_please_login.setOnClickListener(this);
        civ_head.setOnClickListener(this);
        // Sets the initial signed-in or signed-out layout before any network data arrives.
        setNewsOrLogin();
    }

    @Override
    protected void initAction() {
        super.initAction();
        // Example: app version 2.1 gives "当前版本V2.1".
        tv_version.setText("当前版本V" + AndroidUtil.getAppVersion(activity));
        //  调用相机，要写入的路径
        photoPath = FileUtils.getCachePath(activity, "temp_photo_img.jpg").getPath();
        //  产生的头像的名字
        headName = "temp_head_img.png";
        //  修改后的头像文件保存本地路径
        headPath = FileUtils.getCachePath(activity, headName).getPath();
    }

    @Override
    public void onClick(View v) {
        // Most targets go through goToLogin, which opens a WebViewActivity on an absolute server
        // URL, whatever the sign-in state.
        switch (v.getId()) {
            case R.id.civ_head:
                // A signed-out tap on the avatar does nothing.
                if (UserManager.getInstance().isLogin()) {
                    //申请权限
                    String[] strings = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    PermissionsUtils.getInstance().chekPermissions(activity, strings, PermissionsCode.STSTEMCREAMECODE, null, permissionsResult);
                }
                break;
            case R.id.iv_exit:
            case R.id.tv_exit:
                exitDialog();
                break;
            case R.id.iv_news:
                goToLogin("/page/android.html#page/04/12/P0412.html");
                break;
            case R.id.lLayoutHomeAlDone: //已办
            {
                // Signed in, the done list opens directly; signed out, the relative menu URL is
                // recorded on UserManager before the login screen opens.
                if (UserManager.getInstance().isLogin()) {
                    goToLogin("/page/android.html#page/backlog/backlog.html?log=1"); //已办
                } else {
                    DynamicMenuVo menuVo = new DynamicMenuVo();
                    menuVo.setMenuUrl("page/backlog/backlog.html?log=1"); //已办
                    UserManager.getInstance().setClickedMenu(menuVo);
                    goLogin();
                }
            }
            break;
            case R.id.lLayoutHomeNoDone: //待办
            {
                // Same pattern as the done list, with log=2 selecting the pending list.
                if (UserManager.getInstance().isLogin()) {
                    goToLogin("/page/android.html#page/backlog/backlog.html?log=2"); //待办
                } else {
                    DynamicMenuVo menuVo = new DynamicMenuVo();
                    menuVo.setMenuUrl("page/backlog/backlog.html?log=2"); //待办
                    UserManager.getInstance().setClickedMenu(menuVo);
                    goLogin();
                }
            }
            break;
            case R.id.ll_integrate_num:
                goToLogin("/page/android.html#page/15/P15.html");
                break;
            case R.id.ll_please_login:
                // The string tells UserManager which fragment kind started the login.
                goLogin("myFragment");
                break;
            case R.id.rl_about_us:
                goToLogin("/page/android.html#page/04/01/03/P040103.html");
                break;
            case R.id.rl_privacy_policies:
                goToLogin("/page/android.html#page/07/P07.html");
                break;
            case R.id.rl_security_settings:
                // Settings need a session; signed out, the login screen opens with kind "setting"
                // instead.
                if (UserManager.getInstance().isLogin()) {
                    startActivity(new Intent(activity, SettingActivity.class));
                } else {
                    goLogin("setting");
                }
                break;
            case R.id.rl_special_thanks:
                goToLogin("/page/android.html#page/specialThanks/specialThanks.html");
                break;
            default:
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserManager.getInstance().isLogin()) {
            setNewsOrLogin();
            readNoDodeNum();
            integral_query();
        } else {
            // Signed-out reset; it matches the logout dialog's "是" branch, including hiding the
            // badge and restoring the default avatar.
            ll_please_login.setVisibility(View.VISIBLE);
            ll_user_information.setVisibility(View.GONE);
            iv_exit.setVisibility(View.GONE);
            tv_exit.setVisibility(View.GONE);
            tvNoDoneNum.setVisibility(View.GONE);
            civ_head.setImageDrawable(getImage(R.drawable.head));
        }
    }

    /**
     * Example: "/page/android.html#page/07/P07.html" is resolved to an absolute URL by
     * ServiceUrlManager and passed in the "URL" extra.
     */
    private void goToLogin(String h5Url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(h5Url));
        startActivity(intent);
    }

    /**
     * Unlike goLogin(String), this sets no fragment kind, so whatever UserManager already holds
     * stays.
     */
    private void goLogin() {
        startActivity(new Intent(activity, GoLoginActivity.class));
    }

    /**
     * "是" is wired to the negative slot and "否" to the positive one. Confirming sets ManualLogout
     * before loginOut, then resets the views the same way onResume does when signed out.
     */
    private void exitDialog() {
        new CommentPointDialog.Builder(activity).setTitle("退出登录").setContent("确定要退出登录吗？")
                .setNegativeButton(2, "是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SharedPreferenceUtil.setInfoToShared("ManualLogout", true);
                        UserManager.getInstance().loginOut(activity);
                        ll_please_login.setVisibility(View.VISIBLE);
                        ll_user_information.setVisibility(View.GONE);
                        iv_exit.setVisibility(View.GONE);
                        tv_exit.setVisibility(View.GONE);
                        tvNoDoneNum.setVisibility(View.GONE);
                        civ_head.setImageDrawable(getImage(R.drawable.head));
                    }
                }).setPositiveButton(0, "否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }

    /*查询积分*/
    private void integral_query() {
        // Each call makes a fresh random key and hands the same key to both the response handler
        // and the post call.
        YTRequestParams ytRequestParams = new YTBaseRequestParams(0);
        String aesKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("points/queryUserInfo.do"), ytRequestParams, new APPResponseHandler<Map>(Map.class, aesKey) {
            @Override
            public void onSuccess(Map map) {
                // The cast requires a String; any other value type throws ClassCastException.
                // Example: "120" shows "120 积分", while null or empty shows "0积分".
                String POINT_VAL = (String) map.get("POINT_VAL");//积分
                if (!StringTools.isEmpty(POINT_VAL)) {
                    tv_integrate_num.setText(POINT_VAL + " " + "积分");
                } else {
                    tv_integrate_num.setText("0" + "积分");
                }
            }

            @Override
            public void onFailure(String strErrorCode, String strMessage) {
                // Codes 005 or 006 while signed in trigger fastLogin with the current USER_ID; on
                // success the query runs again. Codes 009, 101, 102 and 103 end the session. An
                // empty code or any other code shows the message as a toast.
                if (StringUtil.isNotEmpty(strErrorCode)) {
                    if ((strErrorCode.equals("005") || strErrorCode.equals("006")) && UserManager.getInstance().isLogin()) {
                        UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                            @Override
                            public void onSuccess(UserInfoVo userInfoVo) {
                                // Recursive retry; each further 005 or 006 failure goes through
                                // this fast-login path again.
                                integral_query();
                            }

                            @Override
                            public void onFailure(String strErrorCode, String strMessage) {
                                ToastTools.showShort(activity, strMessage);
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                        return;
                    }
                    if (strErrorCode.equals("009") || strErrorCode.equals("101") || strErrorCode.equals("102") || strErrorCode.equals("103")) {
                        sessionTimeOut(strMessage);
                        return;
                    }
                }
                ToastTools.showShort(activity, strMessage);

            }
        }, aesKey);
    }

    /**
     * Toggles only the login prompt, the user block and the exit controls; the badge and the
     * default avatar are reset elsewhere.
     */
    private void setNewsOrLogin() {
        if (UserManager.getInstance().isLogin()) {
            ll_please_login.setVisibility(View.GONE);
            ll_user_information.setVisibility(View.VISIBLE);
            tv_exit.setVisibility(View.VISIBLE);
            iv_exit.setVisibility(View.VISIBLE);
            setPersonalInfo();
        } else {
            //未登陆的情况
            ll_please_login.setVisibility(View.VISIBLE);
            ll_user_information.setVisibility(View.GONE);
            tv_exit.setVisibility(View.GONE);
            iv_exit.setVisibility(View.GONE);
        }
    }

    private void setPersonalInfo() {
        if (UserManager.getInstance().isLogin()) {
            // A null or empty IMAGEURL falls back to the bundled head drawable; otherwise the
            // relative path is resolved and loaded asynchronously by ImageLoader.
            if (UserManager.getInstance().getUserInfo().getIMAGEURL() != null && !UserManager.getInstance().getUserInfo().getIMAGEURL().equals("")) {
                ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(UserManager.getInstance().getUserInfo().getIMAGEURL()), civ_head);
            } else {
                civ_head.setImageDrawable(getImage(R.drawable.head));
            }
            // The user name is followed by ", 您好", and the last login time is shown after "本次登录时间
            // ".
            tv_user_name.setText(UserManager.getInstance().getUserInfo().getUSER_NAME() + ", 您好");
            tv_login_time.setText("本次登录时间 " + UserManager.getInstance().getUserInfo().getLAST_LOGIN_TIME());
        }
    }

    private void goLogin(String goLoginFragmentKind) {
        Intent intent = new Intent(activity, GoLoginActivity.class);
        // The kind is stored on the UserManager singleton before the activity starts.
        UserManager.getInstance().setFragmentKind(goLoginFragmentKind);
        startActivity(intent);
    }

    /**
     * 查询待办条数
     **/
    private void readNoDodeNum() {
        YTRequestParams requestParams = new YTBaseRequestParams(0);
        // The count is requested for the signed-in user's USER_NO.
        requestParams.put("USER_NO", UserManager.getInstance().getUserInfo().getUSER_NO());
        String aesKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("backlog/countBackLog.do"), requestParams, new APPResponseHandler<Map>(Map.class, aesKey) {

            @Override
            public void onSuccess(Map map) {
                // The badge changes only when STATUS equals "1"; any other status leaves it as it
                // was.
                if (map.get("STATUS") != null && map.get("STATUS").equals("1")) {
                    if (map.get("UNDONE_COUNT") != null) {
                        String UNDONE_COUNT = map.get("UNDONE_COUNT").toString();
                        // A non-numeric count throws NumberFormatException. Example: 3 shows the
                        // badge with "3", while 0 or a negative value hides it.
                        if (Integer.valueOf(UNDONE_COUNT) > 0) {
                            tvNoDoneNum.setVisibility(View.VISIBLE);
                            tvNoDoneNum.setText(UNDONE_COUNT);
                        } else {
                            tvNoDoneNum.setVisibility(View.GONE);
                        }
                    } else {
                        tvNoDoneNum.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String strErrorCode, String strMessage) {

            }
        }, aesKey);
    }

    private void sessionTimeOut(String msg) {
        // Does nothing when already signed out. The logout itself happens before the finishing
        // check, so the session is cleared even when no dialog can be shown.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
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
                Intent myIntent = new Intent(activity, GoLoginActivity.class);
                // Confirming opens the login screen with this numeric flag value.
                myIntent.setFlags(272);
                startActivity(myIntent);
            }
        });
        builder.create();
    }

    //1.打开相册
    private void choseHeadImageFromGallery() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        // 如果限制上传到服务器的图片类型时可以直接写如：
        // "image/jpeg 、 image/png等的类型"
        // 所有类型则写 "image/*"
        intentFromGallery.setType("image/*");
        // Restricts the pick to images in shared external media.
        intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 获取相册
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    //1.打开相机
    private void choseHeadImageFromCameraCapture() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断储存卡是否可用，如果不读取数据保存路径就回输出ERROR错误保存路径
        if (hasSdcard()) {
            // 这里有个版本之间适配问题，7.0使用Uri 直接管理文件路径是不安全的，使用临时Uri替代该路径 此处需要对Manifast 清单文件进行配置
            if (Build.VERSION.SDK_INT >= 24) {
                //FLAG_GRANT_WRITE_URI_PERMISSION 它允许应用程序读写Content Provider中的资源，授予Uri的写相关权限
                intentFromCapture.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.jfl.ydyx.mojp", new File(photoPath)));
            } else {
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            }
        }
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount or absent storage gives false.
     */
    public static boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionsUtils can call permissionsResult.
        PermissionsUtils.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 上传修改头像图片
     */
    public void uploadHeadImage() {
        // The first listener serves the camera and the second the gallery. If the needed storage
        // permission is missing, it is requested and the chooser is not opened, so the user must
        // tap again after granting. The popup is dismissed either way.
        pop = new SelectAttachPopup(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    choseHeadImageFromCameraCapture();
                }
                pop.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    choseHeadImageFromGallery();
                }
                pop.dismiss();
            }
        });
        pop.showPop(activity.getRootView(activity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before super.onActivityResult is reached; other non-OK
        // results skip the switch and go to super only.
        if (resultCode == YTFragmentActivity.RESULT_CANCELED) {
            return;
        }
        if (resultCode == YTFragmentActivity.RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    // 如果是直接从相册获取
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    String uriPath = uri.toString();
                    String realPath = uriPath.startsWith("file://") ? uriPath.replace("file://", "") : getRealFilePath(activity, uri);
                    if (realPath != null) {
                        // On N and above, a content URI is passed on unchanged and the crop
                        // activity reads it through the read grant; otherwise a file URI is
                        // rebuilt from the resolved path.
                        cropRawPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                                ? uri : Uri.fromFile(new File(realPath)));
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    // 用户点击了从照相机获取
                    if (hasSdcard()) {
                        // Rebuilds the same URI form used at capture time, since N is API 24, so
                        // the crop activity reads the file the camera wrote.
                        cropRawPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(activity, "com.jfl.ydyx.mojp", new File(photoPath))
                                : Uri.fromFile(new File(photoPath)));
                    }
                    break;
                case CODE_RESULT_REQUEST:
                    uploadHeadImg(data);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null scheme or the file scheme returns the URI path, and content queries the DATA column
     * of the first row. Any other scheme, an empty cursor or a missing column gives null.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String filePath = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                // The cursor is closed whenever the query returned one, whether or not a row was
                // found.
                cursor.close();
            }
        }
        return filePath;
    }

    public void cropRawPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop activity read a content URI it did not create.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        //设置不使用人脸识别功能为真
        intent.putExtra("noFaceDetection", true);
        // Output goes to headPath as a file URI in PNG format; uploadHeadImg later reads that same
        // path.
        File cropfile = new File(headPath);
        Uri outputUri = Uri.fromFile(cropfile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);//保存在本地
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * 上传图片
     */
    private void uploadHeadImg(Intent picdata) {
        //压缩为png格式
        Bitmap photo = BitmapFactory.decodeFile(headPath);
        if (photo == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. NO_WRAP keeps the Base64 text
        // on one line for the request field.
        photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] buffer = baos.toByteArray();
        String encode = Base64.encodeToString(buffer, Base64.NO_WRAP);
        // Both temporary files are deleted before the request is sent, so another attempt needs a
        // new capture or pick.
        FileUtils.delete(new File(photoPath));
        FileUtils.delete(new File(headPath));
        YTRequestParams requestParams = new YTBaseRequestParams(0);
        requestParams.put("USER_ID", UserManager.getInstance().getUserInfo().getUSER_ID());
        requestParams.put("IMG_CODE", encode);
        String aesKey = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/uploadHeadImg.do"), requestParams, new APPResponseHandler<Map>(Map.class, aesKey) {
            @Override
            public void onSuccess(Map map) {
                // The success toast shows even when no IMAGEURL comes back; only a non-empty URL
                // updates the avatar, the in-memory user info and the stored value.
                ToastTools.showShort(activity, getResources().getString(R.string.head_img_upload_success));
                String url;
                if (map.get("IMAGEURL") != null && !map.get("IMAGEURL").equals("")) {
                    url = (String) map.get("IMAGEURL");
                    civ_head.setImageBitmap(createCircleImage(photo));
                    UserManager.getInstance().getUserInfo().setIMAGEURL(url);
                    //保存到本地登录信息中
                    SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + "HeadImageUrl", url);
                }
            }

            @Override
            public void onFailure(String strErrorCode, String strMessage) {
                ToastTools.showShort(activity, getResources().getString(R.string.head_img_upload_fail));
            }
        }, aesKey);
    }

    /**
     * 设置圆形图片
     */
    public static Bitmap createCircleImage(Bitmap source) {
        // Makes a square of side equal to the source height and draws a circle of radius side/2 at
        // its centre. SRC_IN then keeps source pixels only inside that circle. Example: a 320x320
        // crop gives a circle centred at (160,160) with radius 160; a side of 321 gives 160 by
        // integer division.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int min = source.getHeight();
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        /**
         * 产生一个同样大小的画布
         */
        Canvas canvas = new Canvas(target);
        //首先绘制圆形
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        //使用SRC_IN
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //绘制图片
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }

}
