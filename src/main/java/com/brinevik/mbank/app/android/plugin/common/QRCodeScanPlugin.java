/*
 * Lets a page scan a QR code. execute stores the request and callback and asks for the camera
 * permission. When it is granted, goToCaptureActivity registers this plugin on EventBus, records
 * the callback name and starts CaptureActivity. The result arrives as a BarcodeResultEvent, which
 * onBarcodeResultEvent sends to the page as codeInfo before unregistering, so each registration
 * serves one result.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.brinevik.common.zxing.CaptureActivity;
import com.brinevik.common.zxing.event.BarcodeResultEvent;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.persimissionutil.PermissionsCode;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描
 *
 */
public class QRCodeScanPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "sweepQRC";
    private WVJBResponseCallback responseCallback;
    /**
     * JS callback name from the request's "callback" key, read when the result event is handled.
     */
    private String calllbackFunc;
    /**
     * Raw request, kept until permission is granted because it is parsed only then.
     */
    private String data;

    public QRCodeScanPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, final WVJBResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
        this.data = data;
        /* 初始化系统权限 */
        String[] per = new String[]{Manifest.permission.CAMERA};
        // The outcome arrives in permissionsResult, tagged with OCRCODE.
        PermissionsUtils.getInstance().chekPermissions(activity, per, PermissionsCode.OCRCODE, null, permissionsResult);
    }

    /**
     * 根据回调打开二维码扫描页面
     */
    private void goToCaptureActivity() {
        try {
            // Registered only once, so a second scan request before a result arrives reuses the
            // existing registration.
            if (!EventBus.getDefault().isRegistered(QRCodeScanPlugin.this)) {
                EventBus.getDefault().register(QRCodeScanPlugin.this);
            }
            // A body that is not JSON is logged, and no capture screen opens.
            JSONObject object = new JSONObject(data);
            calllbackFunc = object.optString("callback");
            Intent intent = new Intent(activity, CaptureActivity.class);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public String pluginName() {
        return PLUGIN_NAME;
    }

    @Subscribe
    public void onBarcodeResultEvent(BarcodeResultEvent barcodeResultEvent) {
        JSONObject data = new JSONObject();
        try {
            data.put("codeInfo", barcodeResultEvent.barcodeResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the put failed, the object is still sent, just without codeInfo.
        this.responseCallback.onCallback(calllbackFunc, data);
        // Unregistering here stops later scan results from reaching this plugin until another
        // request registers it.
        EventBus.getDefault().unregister(QRCodeScanPlugin.this);

    }

    /*权限返回回调*/
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
            if (requestCode == PermissionsCode.OCRCODE) {
                goToCaptureActivity();
            }
        }

        // Needs API 23 for the Activity rationale check. The settings prompt appears only when
        // that check is false for the camera and the code is OCRCODE.
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void forbitPermissons(int requestCode, PermissionsUtils permissionsUtils) {
            if (!activity.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                //用户选择了禁止弹出之,并且不再询问权限
                if (requestCode == PermissionsCode.OCRCODE) {
                    if (permissionsUtils != null)
                        permissionsUtils.alertPromptJump(activity, "需要打开相机权限才能使用此功能，是否需要授权？", "取消", "去授权", true, true, false);
                }
            }
        }
    };


}
