/*
 * Handles a web page's request to photograph a named document, opening OpenCellPhotoActivity and
 * returning the image name and data to a named JS callback. execute keeps the raw request,
 * registers on EventBus, and stops if isFastDoubleClick is true or the static isTaking is set;
 * otherwise it checks permissions. With permissions in place on Android 6+, checkCamera test-opens
 * the camera and either starts the activity with the request's BACK_FLAG or shows a settings
 * dialog; below 6 the activity starts directly. The photo arrives as an ImageDataEvent, which
 * clears isTaking, is relayed to the page and ends the EventBus subscription.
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
import com.brinevik.mbank.app.android.activity.camera.OpenCellPhotoActivity;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.plugin.event.ImageDataEvent;
import com.brinevik.mbank.app.persimissionutil.PermissionsCode;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
import com.brinevik.utils.AndroidUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class OpenCellPhotoPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "openCellPhoto";
    private final int ACTION_SUCCESS = 1000;
    private String calllbackFunc;
    /**
     * File name from the request's data.FILENAME, also copied into WebViewActivity.strImgName
     * before the camera opens.
     */
    private String fileName;
    //是否正在去拍照
    public static boolean isTaking = false;
    private WVJBResponseCallback responseCallback;
    private CommentPointDialog dialogPoint;
    private JSONObject jsonObject;
    private final int CAMERA_PERMISSION_REQUEST_CODE = 2;
    /**
     * Raw request kept because showCamera parses it again to reach the nested "data" object.
     */
    private String data;

    public OpenCellPhotoPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback callback) {
        this.data = data;
        try {
            // Registered before the early returns, so an ignored call still leaves the plugin
            // subscribed until an image event arrives.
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
            Logs.e("zz", "调用相机。。。。。。。");
            this.responseCallback = callback;
            jsonObject = new JSONObject(data);
            requestCameraPerm();
        } catch (JSONException e) {
            // A malformed request clears the flag so the page can try again.
            isTaking = false;
            e.printStackTrace();
        }

    }

    private void showCamera() {
        try {
            calllbackFunc = jsonObject.optString("callback");

            JSONObject object = new JSONObject(data);
            // A fresh parse of the same request string gives the same callback value as the line
            // above.
            calllbackFunc = object.optString("callback");
            JSONObject json = object.optJSONObject("data");
            // Requests without a "data" object end here with the flag cleared and no callback.
            if (json == null) {
                isTaking = false;
                return;
            }
            this.fileName = json.optString("FILENAME");
            // optInt gives 0 when BACK_FLAG is missing or not a number, and that value goes to the
            // activity unchanged.
            int backFlag = json.optInt("BACK_FLAG");

            WebViewActivity.strImgName = fileName;
            Intent intent = new Intent(activity, OpenCellPhotoActivity.class);
            intent.putExtra("BACK_FLAG", backFlag);
            // Request code 25; the photo comes back through onImageDataEvent on EventBus.
            activity.startActivityForResult(intent, 25);
        } catch (JSONException e) {
            isTaking = false;
            e.printStackTrace();
        }

    }


    /**
     * 获取图片后回调
     *
     * @param event
     */
    @Subscribe
    public void onImageDataEvent(ImageDataEvent event) {
        //获取图片后继续图片操作

        isTaking = false;
        // Builds {"imageName": event.fileName, "image": event.original}; if a put fails, whatever
        // was already added is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("imageName", event.fileName);
            json.put("image", event.original);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WVJBResponseCallback.isLoadJs = true;
        // Uses responseCallback and calllbackFunc stored from the request that opened the camera.
        responseCallback.onCallback(calllbackFunc, json);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EasyPermissions reruns this method once request code 2 is granted through its own result
     * handling; the request below goes through PermissionsUtils instead.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_REQUEST_CODE)
    private void requestCameraPerm() {
        // Below Android 6 permissions are granted at install, so the activity opens directly,
        // without the test open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (EasyPermissions.hasPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                checkCamera();
            } else {
                // Camera Not have permissions, request them now
                isTaking = false;
                // The flag is cleared before the prompt so a later call is not blocked; a grant
                // continues in passPermissons.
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
            // Continues to the camera check only for results carrying PermissionsCode.CREAMECODE.
            if (requestCode == PermissionsCode.CREAMECODE) {
                checkCamera();
            }
        }

        @Override
        @RequiresApi(api = 23)
        public void forbitPermissons(int requestCode, PermissionsUtils permissionsUtils) {
            // With no rationale to show, for example after "don't ask again", a prompt offers a
            // jump to settings; otherwise the host activity is finished.
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (requestCode == PermissionsCode.CREAMECODE && null != permissionsUtils) {
                    permissionsUtils.alertPromptJump(activity, "需要打开相机权限才能使用此功能，是否需要授权？", "取消",
                            "去授权", true, true, true);
                }
            } else {
                activity.finish();
            }
        }
    };

    private void checkCamera() {
        // The test open catches the case where permission is granted but the camera still cannot
        // be opened.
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
