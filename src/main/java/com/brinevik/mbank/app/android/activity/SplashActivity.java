/*
 * Runs the startup sequence: privacy consent on first run, then runtime permissions, then a splash
 * view shown alongside a version check and menu loading, and finally MainActivity. Consent is
 * remembered in shared preferences under SHOW_DIALOG_KEY, and once it is stored initGui goes
 * straight to the permission chain. Permissions are requested in a fixed order, with request code
 * 0 for location (optional), 1 for phone state and 2 for storage, and onRequestPermissionsResult
 * moves on to the next step. launch starts the splash view and the version check together.
 * Callbacks set the volatile flags splashFinish and menuFinish, and checkFinishStatus starts
 * MainActivity only when both are true, from whichever callback arrives second.
 */
package com.brinevik.mbank.app.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.consts.YTInitConstans;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.dialog.VersionUpdateDialog;
import com.brinevik.mbank.app.android.entity.VersionInfoVo;
import com.brinevik.mbank.app.newdialog.NewFingerprintDialog;
import com.brinevik.mbank.app.newdialog.NewPrivacyDialog;
import com.brinevik.mbank.app.utils.SplashViewManager;
import com.brinevik.mbank.app.utils.VersionManager;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

/**
 * 启动页
 */
public class SplashActivity extends YTBaseActivity {
    public static final String NAME_APP_VERSION = "name_app_version";
    private RelativeLayout rlayoutSplash;

    private TextView tvAppVersion;
    /**
     * Holds the version info from the last version check result.
     */
    VersionInfoVo versionInfoVo;

    //标识，是否完成跳转动画以及提示框显示过程
    private volatile boolean splashFinish = false;
    //标识，主菜单项目是否加载完毕
    private volatile boolean menuFinish = false;

    /**
     * Set by commonInit right after menu loading is started; checkFinishStatus does not read it.
     */
    private volatile boolean pushSkinFinish = false;


    @Override
    protected int getContentLayout() {
        return R.layout.splash;
    }

    @Override
    protected void initAction() {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initGui() {
        // Sets the app-init flag in YTInitConstans as the first step of building the screen.
        YTInitConstans.setAppInit(true);
        Window window = activity.getWindow();
        // Clears the translucent status flag and lets the window draw the status bar background,
        // so the splash image shows under a transparent status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        rlayoutSplash = (RelativeLayout) findViewById(R.id.rlayoutSplash);
        rlayoutSplash.setBackground(getImage(R.drawable.bg_splash));
        //判断是否显示 隐私协议
        String userPrivacy = SharedPreferenceUtil.getInfoFromShared("SHOW_DIALOG_KEY");
        // No stored value means consent was never given, so the privacy dialog runs first. Its
        // accept button continues with the same permission chain as the else branch.
        if (null == userPrivacy) {
            showUserPrivacyDialog();
        } else {
            // Location is requested only when neither fine nor coarse is granted, and the answer
            // arrives with request code 0.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat
                    .checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {
                //申请 用户必须授权的权限：android.permission.READ_PHONE_STATE 和 android.permission.WRITE_EXTERNAL_STORAGE
                checkMustPermission();
            }
        }
    }

    @Override
    protected void initData() {

        // When this activity is not the root of its task, it closes without doing anything more
        // here.
        if (!isTaskRoot()) {
            finish();
            return;
        }

    }

    /**
     * 延时一秒后进入主页
     */
    private void delayedStartActivity() {
        // Thread.sleep is static, so this pauses the calling thread for 1000 ms before
        // MainActivity starts and the splash closes.
        try {
            Thread thread = new Thread();
            thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 启动时的检查
     */
    private void forceCheck() {
        //应用程序升级版本检查
        versionCheck();
    }


    private void versionCheck() {
        VersionManager.getInstance().versionCheck(activity, new VersionManager.VersionCheckListener() {
            @Override
            public void onResult(int versionState, String versionDesc, VersionInfoVo versionInfoVo) {
                SplashActivity.this.versionInfoVo = versionInfoVo;
                // States -1 and 0 both go straight on to menu loading. State 1 offers an optional
                // update, and state 2 shows a dialog whose only button is the update button.
                if (versionState == -1) {
                    commonInit();
                } else if (versionState == 0) {
                    commonInit();
                } else if (versionState == 1) {//可选升级
                    new VersionUpdateDialog.Builder(SplashActivity.this)
                            .setTitle("更新提示")
                            .setContent(versionInfoVo.getAPP_VER_DESC())
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With a missing or empty download URL the click returns
                                    // early, so the browser does not open and the splash does not
                                    // close.
                                    if (versionInfoVo.getAPP_VER_URL() == null || versionInfoVo.getAPP_VER_URL().equals("")) {
                                        return;
                                    }
                                    // Opens the download URL and closes the splash, so startup
                                    // does not go on after choosing to update.
                                    gotoDownApk(versionInfoVo.getAPP_VER_URL());
                                    finish();
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining the optional update continues startup with menu
                                    // loading.
                                    commonInit();
                                }
                            }).create();
                } else if (versionState == 2) {//强制升级
                    new VersionUpdateDialog.Builder(SplashActivity.this)
                            .setTitle("更新提示")
                            .setContent(versionInfoVo.getAPP_VER_DESC())
                            .setPositiveButton("立即更新",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (versionInfoVo.getAPP_VER_URL() == null || versionInfoVo
                                                    .getAPP_VER_URL().equals("")) {
                                                return;
                                            }
                                            gotoDownApk(versionInfoVo.getAPP_VER_URL());
                                            finish();
                                        }
                                    }).create();
                }
            }

            @Override
            public void onClick(int whichButton, boolean refuse) {
                //refuse==true   表示拒绝升级
                if (refuse) {
                    finish();
                    return;
                }
                commonInit();
            }
        }, false);
    }

    /**
     * app基础功能初始化操作
     */
    private void commonInit() {
        //加载菜单
        DynamicMenuManage.sharedDynamicMenuManage(activity).loadMenus(new DynamicMenuManage.LoadMenuCallback() {
            // Marks the menus as loaded, then checks whether the splash view has also stopped.
            @Override
            public void onFinish() {
                menuFinish = true;
                checkFinishStatus();
            }
        });

        pushSkinFinish = true;
    }

    /**
     * 检查初始化工作是否已经完成
     */
    private void checkFinishStatus() {
        // Both flags must be true. If the splash view stops first, for example, this call does
        // nothing, and the later menu callback is the one that starts MainActivity.
        if (splashFinish && menuFinish) {
            delayedStartActivity();
        }
    }

    /**
     * 进入下载apk页面
     *
     * @param fileUrl
     */
    private void gotoDownApk(String fileUrl) {
        // Hands the download URL to the system as an ACTION_VIEW intent.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(fileUrl));
        startActivity(i);
    }

    // ----- 兼容android6.0以上权限申请 ------ //
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            //位置权限申请结束后，无论结果如何都继续申请必要权限checkMustPermission()
            case 0:
                // Refusing location does not block startup: both branches go on to the required
                // permissions.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkMustPermission();
                }else {
                    checkMustPermission();
                }
                break;
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once phone state is granted, storage is requested only if it is still
                    // missing; otherwise launch runs.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    } else {
                        launch();
                    }
                }else {
                    // On refusal, a prompt of type 1 appears; its cancel button still asks for
                    // storage, and its other button opens the app settings.
                    alertPromptJump(activity, "手机信息权限是必要的权限,否则我们无法为您提供服务", 1, "取消", "去授权", true, true);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launch();
                }else {
                    // On storage refusal, a prompt of type 2 appears; cancelling it launches the
                    // app anyway.
                    alertPromptJump(activity, "存储权限是必要的权限,否则我们无法为您提供服务", 2, "取消", "去授权", true, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验用户是否授权
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkMustPermission() {
        // Phone state is checked first, then storage. launch runs here only when both are already
        // granted; otherwise the next step comes through onRequestPermissionsResult.
        int i = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        // 当前权限是否授权通过
        if (i != PackageManager.PERMISSION_GRANTED) {
            // 该权限没有允许，弹出授权框
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            // 如果APP应用被用户授权允许，不需弹框
            int i1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (i1 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                launch();
            }
        }
    }


    /**
     * 弹框提示是否需要进入 系统界面开启权限
     */
    public void alertPromptJump(final Activity activity, String title, final int type, String nobt, String yesbt, boolean titleFlag, boolean DialogGapFlag) {
        // With DialogGapFlag false, nothing is shown and no further step is started.
        if (!DialogGapFlag) {
            return;
        }
        NewFingerprintDialog fingerprintDialog = new NewFingerprintDialog(activity, R.style.fingerprint_dialog_style);
        fingerprintDialog.setImageFlag(false);
        fingerprintDialog.setTitleFlag(true);
        // titleFlag drives both the no-button flag and the gap flag of the dialog, while the title
        // text is fixed.
        fingerprintDialog.setNoButtonFlag(titleFlag);
        fingerprintDialog.setDialogGapFlag(titleFlag);
        fingerprintDialog.setTitle("温馨提示");
        // The dialog cannot be cancelled, so the user must pick one of its two buttons.
        fingerprintDialog.setCancelable(false);
        fingerprintDialog.setMessage(title);
        fingerprintDialog.setNoOnclickListener(nobt, new NewFingerprintDialog.onNoOnclickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onNoClick() {
                fingerprintDialog.dismiss();
                // Type 1 (phone state refused) goes on to the storage request, and type 2 (storage
                // refused) launches anyway. Any other type only dismisses the dialog.
                switch (type) {
                    case 1:
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        break;
                    case 2:
                        launch();
                        break;
                }
            }
        });
        fingerprintDialog.setYesOnclickListener(yesbt, new NewFingerprintDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                fingerprintDialog.dismiss();
                // Opens this app's page in system settings, then System.exit(0) ends the process,
                // so the app starts fresh after the permissions are changed.
                Intent apps = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
                apps.setData(uri);
                activity.startActivity(apps);
                System.exit(0);
            }
        });
        fingerprintDialog.show();

    }


    private void launch() {

       // Adds the last splash view to the layout; its stop callback sets splashFinish and checks
       // whether the menus are done.
       SplashViewManager.BaseSplashView view = SplashViewManager.getInstance().getLastSplashView(activity);
        rlayoutSplash.addView(view.getView());
        view.setOnStopListener(new SplashViewManager.OnStopListener() {
            @Override
            public void onStoped() {
                splashFinish = true;
                checkFinishStatus();
            }
        });
        // The version check starts right after the view starts, without waiting for the view to
        // stop.
        view.start();
        forceCheck();
    }

    /**
     * 展示 app隐私协议框
     */
    private void showUserPrivacyDialog() {
        NewPrivacyDialog fingerprintDialog = new NewPrivacyDialog(this, R.style.fingerprint_dialog_style);
        fingerprintDialog.setCancelable(false);
        fingerprintDialog.setYesOnclickListener("同意", new NewPrivacyDialog.onYesOnclickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onYesClick() {
                fingerprintDialog.dismiss();
                // Stores consent before asking for permissions, so later starts skip this dialog.
                SharedPreferenceUtil.setInfoToShared("SHOW_DIALOG_KEY", "SHOW_DIALOG_VALUE");
                if (ActivityCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                        .checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                } else {
                    checkMustPermission();
                }
            }
        });
        fingerprintDialog.setNoOnclickListener("拒绝", new NewPrivacyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                // Refusing consent closes the splash without asking for any permission.
                finish();
            }
        });
        fingerprintDialog.show();
    }


}
