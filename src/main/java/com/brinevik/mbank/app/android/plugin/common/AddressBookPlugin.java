/*
 * Lets the web page pick a phone contact. execute stores the request and callback, then asks
 * PermissionsUtils for READ_CONTACTS. When permission is granted, goToTong subscribes this plugin
 * to EventBus and opens ContactsActivity with the page's callback name. The chosen contact comes
 * back as a ContactClickEvent, which onContactClickEvent turns into {name, phoneNumber}, sends to
 * the page and then unsubscribes. Because the steps are asynchronous and share fields, a second
 * execute before a contact is picked replaces the pending data and callback.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.activity.contacts.ContactClickEvent;
import com.brinevik.mbank.app.android.activity.contacts.ContactsActivity;
import com.brinevik.mbank.app.persimissionutil.PermissionsCode;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookPlugin extends YTBasePlugin {


    private final String PLUGIN_NAME = "showAddressBook";
    /**
     * Sent to ContactsActivity as the "hashcode" extra; this class never reads it back.
     */
    private int iCode = 0X10000001;
    /**
     * Kept in fields because the reply is sent later, from the permission callback and the
     * EventBus handler, not from execute.
     */
    private WVJBResponseCallback responseCallback;
    private String data;

    public AddressBookPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
        this.data = data;
        String[] mPermissionList = {
                Manifest.permission.READ_CONTACTS};
        // The result arrives in permissionsResult, and TONGXUNLUCODE is the request code both
        // handlers check.
        PermissionsUtils.getInstance().chekPermissions(activity, mPermissionList, PermissionsCode.TONGXUNLUCODE, null, permissionsResult);
    }

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int request) {
            if (request == PermissionsCode.TONGXUNLUCODE) {
                goToTong();
            }
        }


        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void forbitPermissons(int request, PermissionsUtils permissionsUtils) {
            // shouldShowRequestPermissionRationale is false after a denial when the system will no
            // longer show its own prompt, so only then does the plugin offer its own dialog to
            // grant access.
            if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) && request == PermissionsCode.TONGXUNLUCODE) {
                permissionsUtils.alertPromptJump(activity,"需要打开通讯录权限才能使用此功能，是否需要授权？","取消","去授权",true,true,false);
            }

        }
    };


    private void goToTong() {
        try {
            // The guard matters because EventBus rejects registering the same subscriber twice,
            // which repeated picks would otherwise do.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // When isFastDoubleClick reports a rapid repeat, no screen opens, but the subscription
            // made above stays in place.
            if (!isFastDoubleClick()) {
                JSONObject jsonObject = new JSONObject(data);
                String callback = jsonObject.optString("callback");
                Intent intent = new Intent(activity, ContactsActivity.class);
                intent.putExtra("hashcode", iCode);
                intent.putExtra("callback", callback);
                activity.startActivity(intent);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onContactClickEvent(ContactClickEvent event) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", event.model.name);
            jsonObject.put("phoneNumber", event.model.number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event carries back the callback name that was passed to ContactsActivity.
        // Unsubscribing after the first event means one pick produces only one reply.
        responseCallback.onCallback(event.calllback, jsonObject);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

}
