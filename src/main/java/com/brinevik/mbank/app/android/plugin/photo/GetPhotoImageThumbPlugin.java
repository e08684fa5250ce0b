/*
 * Reads a list of stored image file names from a web request and, for each, returns a Base64 JPEG
 * thumbnail and the Base64 bytes of the original file to a named JS callback. Each name is first
 * checked to resolve inside the directory that FileUtils maps names to. The first name that fails
 * that check, or cannot be decoded as a bitmap, ends the request with no callback. Results are
 * gathered in order and sent once, as a JSON array string, after every file is processed.
 */
package com.brinevik.mbank.app.android.plugin.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Base64;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.util.security.Base64Util;
import com.brinevik.utils.FileUtil;
import com.brinevik.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhotoImageThumbPlugin extends YTBasePlugin {
    private JSONArray paths;

    private String calllbackFunc;
    private File file;
    private final String PLUGIN_NAME = "getPhotoImageThumb";
    private WVJBResponseCallback responseCallback;

    public GetPhotoImageThumbPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            paths = jsonObject.optJSONArray("fileArr");
            calllbackFunc = jsonObject.optString("callback");
            this.responseCallback = callback;
            // A missing or empty fileArr sends nothing back.
            if (null != paths && paths.length() > 0) {
                List<JSONObject> jsonObjects = new ArrayList<>();
                for (int i = 0; i < paths.length(); i++) {
                    // opt(i).toString turns any element into text, so a JSON null entry becomes
                    // "null".
                    String fileName = paths.opt(i).toString();
                    // Ends the whole request, dropping results already built.
                    if (!isInsideBaseDir(fileName)) {
                        return;
                    }
                    //缩略图
                    //获取图像的原始的宽度和高度
                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getFilePath(fileName).getPath());
                    if (bitmap == null) {
                        return;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    bitmap = BitmapFactory.decodeFile(FileUtils.getFilePath(fileName).getPath());
                    //根据指定的宽度和高度进行缩放
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);

                    //转化为base64
                    ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                    // JPEG at quality 100, encoded with NO_WRAP so the Base64 string has no line
                    // breaks inside the JSON.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
                    String thumb = Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP);

                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("fileName", fileName);
                    jsonObject1.put("thumb", thumb);
                    //原图

                    File targetFile = FileUtils.getFilePath(fileName);//目标File
                    // The original is the raw file bytes, not the decoded bitmap, so it keeps
                    // whatever format was stored.
                    byte[] fileByte = FileUtil.getFileByte(targetFile);
                    String original = Base64Util.encode(fileByte);
                    jsonObject1.put("original", original);
                    jsonObjects.add(jsonObject1);

                }
                WVJBResponseCallback.isLoadJs = true;
                // A List's toString joins each object's JSON text inside brackets, e.g. two files
                // give "[{...}, {...}]", which is sent as one string.
                responseCallback.onJsonTypeCallback(calllbackFunc, jsonObjects.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Finds the base directory by resolving only the bare file name through FileUtils, then
     * requires the full name's canonical path to start with that directory plus a separator; a
     * name with ../ that resolves outside it is rejected, and any IOException counts as outside.
     */
    private static boolean isInsideBaseDir(String fileName) {
        try {
            File base = FileUtils.getFilePath(new File(fileName).getName()).getParentFile();
            if (base == null) {
                return false;
            }
            // The trailing separator keeps a sibling directory such as base + "2" from passing the
            // prefix test.
            String basePath = base.getCanonicalPath() + File.separator;
            return FileUtils.getFilePath(fileName).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
