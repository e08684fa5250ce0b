/*
 * Handles a page's request to capture a photo. execute stores the request and asks for camera and
 * storage permissions. When they are granted, goToCamera parses the JSON, checks that the
 * requested file name stays inside the photo directory, and shows a popup offering two ways to
 * capture. Both ways pass the file name to WebViewActivity through its static fields before
 * capture starts. The image comes back later as an ImageDataEvent on EventBus, and
 * onImageDataEvent answers the JS callback named in the request and then unregisters.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.plugin.event.ImageDataEvent;
import com.brinevik.mbank.app.android.popupwindow.SelectAttachPopup;
import com.brinevik.mbank.app.android.widget.CameraImageUtil;
import com.brinevik.mbank.app.persimissionutil.PermissionsCode;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
import com.brinevik.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 页面拍照
 */
public class OpenMobilePhotoPlugin extends YTBasePlugin {


    private final String PLUGIN_NAME = "openMobileCameraPlugin";
    /**
     * Name of the JS callback, read from the request's "callback" key in goToCamera and used when
     * the image event arrives.
     */
    private String calllbackFunc;
    /**
     * Kept in a field so the popup's click listeners can still read it after goToCamera has
     * returned.
     */
    private String fileName;
    /**
     * Raw request JSON, saved by execute because it is parsed only after the permission callback
     * fires.
     */
    private String data;
    private WVJBResponseCallback responseCallback;
    /**
     * Kept so each click listener can dismiss the popup that created it.
     */
    private SelectAttachPopup popup;

    public OpenMobilePhotoPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        this.data = data;
        this.responseCallback = responseCallback;
        //初始化拍照权限
        String[] per = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The outcome is delivered to permissionsResult, so data and responseCallback must be set
        // before this call.
        PermissionsUtils.getInstance().chekPermissions(activity, per, PermissionsCode.STSTEMCREAMECODE, null, permissionsResult);
    }

    /**
     * 拍照
     */
    private void goToCamera() {
        try {
            // Registration comes before parsing, so the subscriber exists before any capture
            // screen can post its event. The check stops a second request from registering twice
            // while the first result is still pending.
            if (!EventBus.getDefault().isRegistered(OpenMobilePhotoPlugin.this)) {
                EventBus.getDefault().register(OpenMobilePhotoPlugin.this);
            }
            JSONObject jsonObject = new JSONObject(data);
            calllbackFunc = jsonObject.optString("callback");
            // A missing "data" object yields null here; the request is then dropped, as one with an
            // unusable file name is.
            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
            if (jsonObject1 == null) {
                return;
            }
            fileName = jsonObject1.optString("FILENAME");
            if (!isInsidePhotoDir(fileName)) {
                return;
            }
            final String cardType = jsonObject1.optString("IdCard");
            // activity must be a WebViewActivity, because the cast is unchecked and only
            // JSONException is caught. The first listener also passes the card type and takes a
            // photo to the resolved file path. The second calls takePicture with no path, so only
            // the name is handed over.
            popup = new SelectAttachPopup((WebViewActivity) activity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity.strImgName = fileName;
                    WebViewActivity.cardType = cardType;
                    CameraImageUtil.takePhoto(activity, FileUtils.getFilePath(fileName).getPath());
                    popup.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity.strImgName = fileName;
                    CameraImageUtil.takePicture(activity);
                    popup.dismiss();
                }
            });
            popup.showPop(((WebViewActivity) activity).getRootView(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the parent of the path FileUtils gives for a sample name as the photo directory, or
     * the current directory if there is none. It compares canonical forms so that .. segments and
     * links are resolved first. For a base of /d, a name resolving to /d/a.jpg passes, while
     * /d/../e.jpg becomes /e.jpg and fails. Appending the separator keeps /dx/a.jpg from matching.
     * Any IOException rejects the name.
     */
    private static boolean isInsidePhotoDir(String name) {
        try {
            File parent = FileUtils.getFilePath("x").getParentFile();
            File base = (parent != null ? parent : new File("")).getCanonicalFile();
            File target = FileUtils.getFilePath(name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /*调用拍照回调*/
    @Subscribe
    public void onImageDataEvent(ImageDataEvent imgDataEvent) {
        // A failed put is logged, and the callback is still sent with whatever fields were added
        // before it.
        JSONObject data = new JSONObject();
        try {
            data.put("imageName", imgDataEvent.fileName);
            data.put("image", imgDataEvent.thumb);
            data.put("original", imgDataEvent.original);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WVJBResponseCallback.isLoadJs = true;
        responseCallback.onCallback(calllbackFunc, data);
        // Unregistering after one result means later image events skip this plugin until
        // goToCamera registers it again.
        EventBus.getDefault().unregister(this);
    }

    public String pluginName() {
        return PLUGIN_NAME;
    }

    /**
     * 权限返回回调
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
            // Only the request code passed in execute leads on to the camera.
            if (requestCode == PermissionsCode.STSTEMCREAMECODE) {
                goToCamera();
            }
        }

        // The Activity rationale check needs API 23. The prompt offering to open the permission
        // settings appears only when that check returns false for the camera. Otherwise a refusal
        // does nothing.
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void forbitPermissons(int requestCode, PermissionsUtils permissionsUtils) {
            if (!activity.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                if (requestCode == PermissionsCode.STSTEMCREAMECODE) {
                    //用户选择了禁止弹出之,并且不再询问权限
                    if (permissionsUtils != null)
                        permissionsUtils.alertPromptJump(activity, "需要打开相机权限和存储权限才能使用此功能，是否需要授权？", "取消", "去授权", true, true, false);
                }
            }
        }
    };

}
