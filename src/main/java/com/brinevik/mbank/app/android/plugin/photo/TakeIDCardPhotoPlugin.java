/*
 * Has a web page take one uncropped photo and returns its name, thumbnail and original image to a
 * JavaScript callback named in the request. execute stores the request and callback and checks
 * camera and storage permissions, and a grant leads to goToCamera. That method registers the
 * plugin on EventBus, reads the callback name, file name and front flag, publishes the file name
 * on WebViewActivity.strImgName and starts the capture. The picture comes back as an
 * ImageDataEvent, which onImageDataEvent turns into a JSON object for the callback before
 * unregistering.
 */
package com.brinevik.mbank.app.android.plugin.photo;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.plugin.event.ImageDataEvent;
import com.brinevik.mbank.app.android.widget.CameraImageUtil;
import com.brinevik.mbank.app.persimissionutil.PermissionsCode;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeIDCardPhotoPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "takeIDCardPhotoPlugin";
    private String data;
    private WVJBResponseCallback responseCallback;
    private String calllbackFunc;
    private String type;
    private String fileName;

    public TakeIDCardPhotoPlugin(Activity activity, WebViewJavascriptBridgeClient jsClient) {
        super(activity, jsClient);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        // Stored because goToCamera runs later, from the permission listener.
        this.data = data;
        this.responseCallback = responseCallback;
        String[] mPermissionList = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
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
            // Only when the system would not show a rationale, as after the user picks never ask
            // again, does the settings prompt appear.
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                switch (requestCode) {
                    case PermissionsCode.CREAMECODE:
                        // 这个参数表示:   点击总是拒绝勾选框以后 还弹框
                        if (permissionsUtils != null)
                            permissionsUtils.alertPromptJump(activity, "需要打开相机权限和存储权限才能使用此功能，是否需要授权？", "取消", "去授权", true, true,false);
                        break;
                }
            }
        }
    };

    private void goToCamera() {
        try {
            //注册EventBus
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            JSONObject jsonObject = new JSONObject(data);
            calllbackFunc = jsonObject.optString("callback");
            type = jsonObject.optString("TYPE");
            // optString gives "" when FILENAME is absent, so the capture and strImgName then get
            // an empty name.
            fileName = jsonObject.optString("FILENAME");

            // A missing or empty FRONT keeps "YES", since optString yields "" rather than null;
            // for example {"FRONT":"NO"} passes "NO".
            String front = "YES";
            if (jsonObject.optString("FRONT") != null && !jsonObject.optString("FRONT").equals("")) {
                front = jsonObject.optString("FRONT");
            }
            // strImgName is a static field, so this value is what any other code reading it sees
            // until the next plugin sets it.
            WebViewActivity.strImgName = fileName;
            CameraImageUtil.takePhotoNoCrop(activity, fileName, front);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //接收图片
    @Subscribe
    public void onImageDataEvent(ImageDataEvent event) {

        JSONObject jsonObjectData = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing event field leaves
            // its key out instead of sending null.
            jsonObjectData.put("imageName", event.fileName);
            jsonObjectData.put("image", event.thumb);
            jsonObjectData.put("original", event.original);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WVJBResponseCallback.isLoadJs = true;
        // Passes the JSONObject itself, unlike the string the picture-and-video plugin sends.
        responseCallback.onCallback(calllbackFunc, jsonObjectData);
        // Unregistering keeps later image events away from this plugin until the next capture
        // registers it.
        EventBus.getDefault().unregister(this);//反注册EventBus
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
