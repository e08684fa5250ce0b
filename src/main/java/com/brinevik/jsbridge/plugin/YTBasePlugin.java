/*
 * Serves as the base for bridge plugins: each subclass names itself and implements execute, which
 * the bridge reaches through handler when the page sends a message. Shared helpers guard against
 * rapid repeat taps and build prompt dialogs for no network, missing location permission and
 * disabled location services. Other helpers open the app's settings page and check whether GPS is
 * enabled.
 */
package com.brinevik.jsbridge.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.basic.R;
import com.brinevik.jsbridge.WVJBHandler;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.logs.Logs;
import com.brinevik.utils.AndroidUtil;

public abstract class YTBasePlugin implements WVJBHandler {

    private long lastClickTime;
    protected Activity activity;
    protected WebViewJavascriptBridgeClient bridge;

    public YTBasePlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        this.activity = activity;
        this.bridge = bridge;
    }

    public abstract String pluginName();

    /**
     * Wraps execute so that any Exception is logged instead of escaping into the bridge's message
     * loop, where it would stop the rest of the batch.
     */
    @Override
    public void handler(String data, WVJBResponseCallback jsCallback) {
        try {
            execute(data, jsCallback);
        } catch (Exception e) {
            Logs.e("CAMERAPLUGIN", e.toString());
        }
    }

    public abstract void execute(String data, WVJBResponseCallback jsCallback);

    /**
     * Returns true when under 1000 ms have passed since the last accepted call, and only accepted
     * calls update lastClickTime. With calls at 0, 500 and 1200 ms, the second returns true and
     * the third false, since 1200 is measured from the first. A zero or negative interval, as when
     * the clock is set back, counts as not fast.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeInterval = time - lastClickTime;
        if (0 < timeInterval && timeInterval < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public void showDialogNoInternet() {
        // Builds a single-button dialog that shows the no-internet string resource; its button
        // only dismisses it.
        new CommentPointDialog.Builder(activity)
                .setContent(activity.getResources().getString(R.string.no_internet_connect))
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();
    }

    public void showDialogGoToAppSetting() {
        new CommentPointDialog.Builder(activity)
                .setContent("请在-应用设置-权限-中，允许" + AndroidUtil.getAppName(activity) + "使用位置权限")
                .setPositiveButton("前往设置", (dialog, which) -> {
                    goToAppSetting();
                    dialog.dismiss();
                })
                .setNegativeButton("知道了", (dialog, which) -> {
                    dialog.dismiss();
                }).create();
    }

    public void showDialogOpenGPS() {
        new CommentPointDialog.Builder(activity)
                .setContent("请在-设置-中，打开位置服务")
                .setPositiveButton("前往设置", (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        //若无法直接打开，跳转到设置界面
                        intent.setAction(Settings.ACTION_SETTINGS);
                        try {
                            // If the general settings screen also fails to open, the error is only
                            // printed, and the dialog has already been dismissed.
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("知道了", (dialog, which) -> {
                    dialog.dismiss();
                }).create();
    }

    public void goToAppSetting() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above use the app-details settings action with a package URI for this app; API
        // 8 and below address the settings component directly and pass the package name as an
        // extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {//9
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {//8
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(intent);
    }


    private LocationManager locationManager;

    /**
     * Fetches the location service on every call, stores it in locationManager, and reports
     * whether the GPS provider is enabled; other providers are not checked.
     */
    public boolean useLocation() {
        locationManager = (LocationManager) activity.getSystemService(activity.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
