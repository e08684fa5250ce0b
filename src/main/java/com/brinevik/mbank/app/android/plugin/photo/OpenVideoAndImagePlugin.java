/*
 * Lets a web page pick camera photos, gallery pictures or a video through the JS bridge, and hands
 * the result to a JavaScript callback named in the request. execute stores the request and the
 * bridge callback, then asks for camera and storage permissions. Once they are granted, goToCamera
 * parses the request, registers the plugin on EventBus and shows a three-button popup; each button
 * records selectType and starts the matching capture helper. The media arrives later as an
 * ImageDataEvent, which onImageDataEvent tags with that type, sends to the callback and then
 * unregisters, so the fields carry one request's state from execute to the event.
 */
package com.brinevik.mbank.app.android.plugin.photo;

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
import com.brinevik.mbank.app.android.popupwindow.SelectPictureVideoPopup;
import com.brinevik.mbank.app.android.widget.CameraImageUtil;
import com.brinevik.mbank.app.persimissionutil.PermissionsCode;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
import com.brinevik.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenVideoAndImagePlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "openVideoAndImage";
    /**
     * Photo name resolved through FileUtils.getFilePath for the camera option; every camera
     * capture reuses this same path.
     */
    private String fileName = "ln_upload_pic.jpg";//默认的照片名字
    private String calllbackFunc;
    private String data;
    private WVJBResponseCallback responseCallback;
    /**
     * Taken from "maxNum"; optInt gives 0 when the key is absent or not a number, and the value is
     * both the gallery selection limit and the switch for the video button.
     */
    private int maxNum;
    private SelectPictureVideoPopup popup;
    /**
     * "0" for camera or gallery, "1" for video; set by the popup button and read only when the
     * result event arrives, so it stays empty until a choice is made.
     */
    private String selectType = "";

    public OpenVideoAndImagePlugin(Activity activity, WebViewJavascriptBridgeClient jsClient) {
        super(activity, jsClient);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        // Kept in fields because the permission result comes back through a listener and
        // goToCamera reads them later.
        this.data = data;
        this.responseCallback = responseCallback;
        String[] mPermissionList = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Grants are reported to permissionsResult with CREAMECODE, which is the only code the
        // listener acts on.
        PermissionsUtils.getInstance().chekPermissions(activity, mPermissionList, PermissionsCode.CREAMECODE, null, permissionsResult);
    }

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
            switch (requestCode) {
                case PermissionsCode.CREAMECODE:
                    goToCamera();
                    break;
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void forbitPermissons(int requestCode, PermissionsUtils permissionsUtils) {
            // shouldShowRequestPermissionRationale returns false when the user has chosen never to
            // be asked again, so only then is the prompt that can jump to settings shown.
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                switch (requestCode) {
                    case PermissionsCode.CREAMECODE:
                        // 这个参数表示:   点击总是拒绝勾选框以后 还弹框
                        if (permissionsUtils != null)
                        permissionsUtils.alertPromptJump(activity, "需要打开相机权限和存储权限才能使用此功能，是否需要授权？", "取消", "去授权",
                                true, true,false);
                        break;
                }
            }
        }
    };

    private void goToCamera() {
        try {
            // EventBus throws if the same subscriber registers twice, so a repeated request checks
            // first.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            // Malformed data throws JSONException, caught below, and then no popup is shown and no
            // callback is made.
            JSONObject jsonObject = new JSONObject(data);
            calllbackFunc = jsonObject.optString("callback");
            maxNum = jsonObject.optInt("maxNum");//最多可选择张数
            // The cast means this plugin must run inside a WebViewActivity, which also supplies
            // the root view for the popup.
            popup = new SelectPictureVideoPopup((WebViewActivity) activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {//相机
                    selectType = "0";
                    CameraImageUtil.takePhoto2(activity, FileUtils.getFilePath(fileName).getPath());
                    popup.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {//相册图片
                    selectType = "0";//0：相册或者照相 1：视频
                    CameraImageUtil.chooseMorePic(activity, maxNum);
                    popup.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {//视频
                    selectType = "1";//0：相册或者照相 1：视频
                    CameraImageUtil.chooseVideo(activity);
                    popup.dismiss();
                }
            });
            // The video button stays only for limits of 9 or more; for example maxNum 3, or a
            // missing maxNum read as 0, hides it.
            if (maxNum < 9) popup.setSelectVideoGone();
            popup.showPop(((WebViewActivity) activity).getRootView(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onImageDataEvent(ImageDataEvent event) {
        JSONObject params = event.object;
        WVJBResponseCallback.isLoadJs = true;
        try {
            // Adds the type to the event's own JSONObject before it is sent as a string.
            params.put("type", selectType);//0：相册或者照相 1：视频
        } catch (JSONException e) {
            e.printStackTrace();
        }
        responseCallback.onCallback(calllbackFunc, params.toString());
        // Unregistering stops later image events from reaching this plugin until the next request
        // registers it again.
        EventBus.getDefault().unregister(this);//反注册EventBus
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
