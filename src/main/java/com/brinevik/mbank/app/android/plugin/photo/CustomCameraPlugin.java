/*
 * Handles a web page's request to take a photo with the app's own camera screen and returns the
 * event's thumb data to a named JS callback. execute registers on EventBus, stops if
 * isFastDoubleClick is true or a request is already running, stores the request and checks
 * permissions. With permissions granted on Android 6+, or directly below 6, the camera screen is
 * opened; on 6+ checkCamera first test-opens the camera and shows a dialog pointing to app
 * settings if that fails. The photo comes back as an ImageDataEvent on EventBus, which is relayed
 * to the page before the plugin unregisters. isTaking is static, so every instance shares it.
 */
package com.brinevik.mbank.app.android.plugin.photo;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.camera.CustomCameraActivity;
import com.brinevik.mbank.app.android.plugin.event.ImageDataEvent;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
import com.brinevik.utils.AndroidUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CustomCameraPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "QianDaoPhoto";
    private final int ACTION_SUCCESS = 1000;
    /**
     * Callback function name read from the request in showCamera and used by onImageDataEvent.
     */
    private String calllbackFunc;
    //是否正在去拍照
    public static boolean isTaking = false;
    private WVJBResponseCallback responseCallback;
    private CommentPointDialog dialogPoint;
    /**
     * Kept until showCamera reads the callback name, which can happen later, after a permission
     * grant.
     */
    private JSONObject jsonObject;
    private final int CAMERA_PERMISSION_REQUEST_CODE = 100;

    public CustomCameraPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback callback) {
        try {
            // Registration happens before the early returns, so an ignored call still leaves the
            // plugin subscribed until an image event arrives.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            if (isFastDoubleClick()) {
                return;
            }
            //正在去拍照
            if (isTaking) {
                return;
            }
            // Set before the permission flow, so overlapping calls stop at the check above.
            isTaking = true;
            this.responseCallback = callback;

            jsonObject = new JSONObject(data);
            requestCameraPerm();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showCamera() {
        calllbackFunc = jsonObject.optString("callback");
        Intent intent = new Intent(activity, CustomCameraActivity.class);
        // Request code 22; the image reaches this plugin through onImageDataEvent via EventBus.
        activity.startActivityForResult(intent, 22);
    }


    /**
     * 获取图片后回调
     *
     * @param event
     */
    @Subscribe
    public void onImageDataEvent(ImageDataEvent event) {
        // Uses responseCallback and calllbackFunc stored from the request that opened the camera.
        WVJBResponseCallback.isLoadJs = true;
        responseCallback.onCallback(calllbackFunc, event.thumb);
        Logs.e("eventbus", event.thumb.length() + "");
        // After one image, later events are not relayed until execute registers again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EasyPermissions reruns this method once request code 100 is granted through its own result
     * handling; the request below goes through PermissionsUtils, whose result arrives in
     * permissionsResult.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_REQUEST_CODE)
    private void requestCameraPerm() {
        // Runtime permissions start at Android 6 (API 23); below that the camera screen opens
        // directly, without the test open in checkCamera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Only camera and write storage are checked here, while the request below also asks
            // for read storage.
            if (EasyPermissions.hasPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                checkCamera();
            } else {
                // Camera Not have permissions, request them now
                isTaking = false;
                String[] permissions = {
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionsUtils.getInstance().chekPermissions(activity, permissions, CAMERA_PERMISSION_REQUEST_CODE, null, permissionsResult);

            }
        } else {
            showCamera();
        }

    }

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
            // Only results for this plugin's code 100 continue to the camera check.
            if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
                checkCamera();
            }
        }

        @Override
        @RequiresApi(api = 23)
        public void forbitPermissons(int requestCode, PermissionsUtils permissionsUtils) {
            // When the system will not show its own rationale, for example after "don't ask
            // again", a prompt offers to jump to settings; otherwise nothing happens.
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && null != permissionsUtils) {
                    permissionsUtils.alertPromptJump(activity, "需要打开相机权限才能使用此功能，是否需要授权？", "取消",
                            "去授权", true, true, false);
                }
            }
        }
    };

    private void checkCamera() {
        // A granted permission does not prove the camera can be opened, so a test open chooses
        // between the camera screen and the settings dialog.
        if (cameraIsCanUse()) {
            showCamera();
        } else {
            // A dialog already showing is not replaced, and the flag is cleared so a new call can
            // start.
            if (null == dialogPoint || !dialogPoint.isShowing()) {
                isTaking = false;
                dialogPoint = new CommentPointDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.camera_permission_cannot_use))
                        .setContent("请在-应用设置-权限-中,允许" + AndroidUtil.getAppName(activity) + "使用摄像头").setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goToAppSetting();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
            }
        }
    }

    /**
     * True only if open, the parameter round trip and release all succeed; a camera held
     * elsewhere, or Camera.open returning null when there is no back-facing camera, raises an
     * exception and gives false.
     */
    public boolean cameraIsCanUse() {
        try {
            Camera mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            mCamera.release();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
