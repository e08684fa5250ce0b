/*
 * Hosts the login fragment and asks for two runtime permissions one after the other: phone state
 * first, then external storage once phone state is held. A refusal of either opens a
 * non-cancelable prompt. Its cancel button closes the screen, and its other button opens this
 * app's system settings page. The check runs again on onRestart, so returning from settings starts
 * the chain over.
 */
package com.brinevik.mbank.app.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;

import com.brinevik.android.activity.YTFragmentActivity;
import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.fragment.fragment.login.LoginFragment;
import com.brinevik.mbank.app.newdialog.NewFingerprintDialog;

public class GoLoginActivity extends YTFragmentActivity {


    @Override
    protected int getContentLayout() {
        return R.layout.activity_go_login;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Shows the login fragment without adding it to the back stack.
        changeFragment(new LoginFragment(),false,false);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initAction() {
        checkMustPermission();
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkMustPermission(){
        // Storage is requested here only when phone state is already granted. Otherwise its
        // request comes from the code 1 result handler.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 没有拥有该权限，请求
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 没有拥有该权限，请求
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
    }

    @Override
    public void changeFragment(YTBaseFragment fragment, boolean addToBackStack, boolean allowStateLoss) {
        // Places every fragment into the fragments_contains container.
        this.changeFragment(R.id.fragments_contains, fragment, addToBackStack, allowStateLoss);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onRestart() {
        super.onRestart();
        // Runs the check again when the screen comes back, for example after the user leaves the
        // settings page.
        checkMustPermission();
    }

    @Override
    public void onBackPressed() {
        // Only when the intent flags equal exactly 272 does back open MainActivity with the
        // GotoIndex action. In that branch this activity is not finished.
        if(getIntent().getFlags() == 272){
            Intent intent = new Intent(GoLoginActivity.this, MainActivity.class);
            intent.setAction("GotoIndex");
            startActivity(intent);

        }else {
            finish();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            case 1: {
                // An empty result array counts as a denial. A grant moves on to the storage
                // request, with code 2.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 有权限
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // 没有拥有该权限，请求
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    alertPromptJump(GoLoginActivity.this, "手机信息权限是必要的权限,否则我们无法为您提供服务","取消","去授权", true,true);
                }
            }
            break;
            case 2: {
                // A grant needs no further step, because storage is the last permission in the
                // chain.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 有权限

                } else {
                    alertPromptJump(GoLoginActivity.this, "存储权限是必要的权限,否则我们无法为您提供服务","取消","去授权", true,true);
                }
            }
            break;

        }
    }



    /**
     * Does nothing unless alterFlag is true. noButtonFlag sets both the no-button flag and the gap
     * flag of the dialog.
     */
    public void alertPromptJump(Activity activity, String title, String cancelText,String yseText, boolean noButtonFlag, boolean alterFlag) {
        if (alterFlag){
            final NewFingerprintDialog dialog = new NewFingerprintDialog(activity, R.style.fingerprint_dialog_style);
            dialog.setImageFlag(false);
            dialog.setTitleFlag(true);
            dialog.setNoButtonFlag(noButtonFlag);
            dialog.setDialogGapFlag(noButtonFlag);

            dialog.setTitle("温馨提示");
            // The dialog cannot be dismissed by back or an outside tap, so the user must pick one
            // of the two buttons.
            dialog.setCancelable(false);

            dialog.setMessage(title);
            dialog.setNoOnclickListener(cancelText, new NewFingerprintDialog.onNoOnclickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public void onNoClick() {
                    dialog.dismiss();
                    // Cancelling closes the dialog and finishes this activity rather than the
                    // activity passed in.
                    finish();
                }
            });
            dialog.setYesOnclickListener(yseText, new NewFingerprintDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI with the app's package name makes the settings intent open
                    // this app's details page.
                    Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            });
            dialog.show();
        }
    }



}
