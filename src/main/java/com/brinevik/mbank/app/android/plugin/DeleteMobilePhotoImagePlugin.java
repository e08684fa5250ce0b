/*
 * Deletes local files named by the web page. execute parses the request, reads the "fileArr" array
 * and passes each entry through FileUtils.getFilePath before deleting the resolved file. Nothing
 * is sent back through the callback, whether the deletes succeed or fail.
 */
package com.brinevik.mbank.app.android.plugin;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.utils.FileUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMobilePhotoImagePlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "deleteMobilePhotoImagePlugin";

    public DeleteMobilePhotoImagePlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {

        JSONObject object;
        try {
            JSONArray jsonArray;
            object = new JSONObject(data);
            // optJSONArray returns null when "fileArr" is absent or is not an array, so the loop
            // is skipped and nothing is deleted.
            jsonArray = object.optJSONArray("fileArr");
            if (null != jsonArray && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String filePath = jsonArray.optString(i);
                    // FileUtils.getFilePath decides how an entry maps to a location on disk.
                    File file = new File(FileUtils.getFilePath(filePath).getPath());
                    FileUtils.delete(file);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
