/*
 * Zips a page-supplied list of image files into one archive on a background thread, then returns
 * the archive as a Base64 string to a JavaScript callback, or an empty string if zipping fails.
 * execute reads the file list, callback name and image name, and starts the thread only when the
 * list has entries. zipFile writes zip.zip, adds only listed files that exist inside that
 * archive's directory, and always deletes the listed files from the cache directory afterwards. It
 * reports success or failure as message 1 or 2 to handler, which reads the shared file field,
 * answers the page and removes the archive.
 */
package com.brinevik.mbank.app.android.plugin.photo;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.utils.FileUtil;
import com.brinevik.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 将获取的图片压缩为zip包，并以Base64回传给页面
 */

public class UploadPhotoImageZipPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "uploadPhotoImageZipPlugin";
    private WVJBResponseCallback responseCallback;
    private String calllbackFunc;
    /**
     * Names from "fileArr", each resolved through FileUtils.getFilePath when zipping and through
     * getCacheAbsPath when cleaning up.
     */
    private JSONArray paths;
    /**
     * Set by zipFile on the worker thread and read by the handler only after the message is sent.
     */
    private File file;

    public UploadPhotoImageZipPlugin(Activity activity, WebViewJavascriptBridgeClient jsClient) {
        super(activity, jsClient);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            // optJSONArray returns null when "fileArr" is missing or not an array.
            paths = jsonObject.optJSONArray("fileArr");
            calllbackFunc = jsonObject.optString("callback");
            WebViewActivity.strImgName = jsonObject.optString("imgName");
            this.responseCallback = responseCallback;

            // With a missing or empty list no thread starts and the page gets no callback at all.
            if (paths != null && paths.length() > 0) {
                //耗时操作放入子线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (zipFile()) {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    //1：压缩成功，回传zip包的Base64后删除zip包；2：压缩失败，回传空串
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reads the whole archive into memory; NO_WRAP gives one unbroken line, and
                    // Base64 grows it by 4 characters per 3 bytes, so a 3 MB zip becomes about 4
                    // MB of text.
                    byte[] d = FileUtil.getFileByte(file);
                    String result = android.util.Base64.encodeToString(d, android.util.Base64.NO_WRAP);

                    //调用js方法
                    WVJBResponseCallback.isLoadJs = true;
                    responseCallback.onCallback(calllbackFunc, result);
                    // The archive is deleted only after its contents have been sent to the page.
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    break;
                // Failure sends an empty string so the page still gets an answer.
                case 2:
                    WVJBResponseCallback.isLoadJs = true;
                    responseCallback.onCallback(calllbackFunc, "");

            }
        }
    };

    //zip压缩的实现
    private boolean zipFile() {
        boolean isZipSuccess = false;
        if (paths != null && paths.length() > 0) {
            try {
                // A fixed name, so every call writes the same path, and its parent directory is
                // the base that every added file must lie within.
                file = new File(FileUtils.getFilePath("zip.zip").getPath());
                ZipFile zipFile = new ZipFile(file);
                ArrayList<File> files = new ArrayList<>(); // 要打包的文件集合

                new FileUtils();

                for (int i = 0; i < paths.length(); i++) {
                    // optString turns a JSON null into the text "null", so this check skips null
                    // entries.
                    if ((paths.optString(i) != null) && (!paths.optString(i).equals("null"))) {
                        String path = paths.optString(i);

                        File addPath = new File(FileUtils.getFilePath(path).getPath());
                        // A name that resolves outside the archive's directory, such as
                        // "../x.jpg", or a file that does not exist is skipped rather than failing
                        // the zip.
                        if (isInsideBase(file.getParentFile(), addPath) && addPath.exists())
                            files.add(addPath);
                    }
                }

                ZipParameters parameters = new ZipParameters();
                parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);  // 压缩方式
                parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);  // 压缩级别
                zipFile.createZipFile(files, parameters);  // 生成的压缩文件

                isZipSuccess = true;
            } catch (Exception e) {
                if (file != null && file.exists()) {
                    file.delete();
                }
                isZipSuccess = false;
            } finally {
                new FileUtils();
                // Runs after both success and failure; a null cache reference leaves cacheDir
                // null, which isInsideBase treats as the working directory.
                File cacheRef = FileUtils.getCacheAbsPath(activity, "zip.zip");
                File cacheDir = cacheRef != null ? cacheRef.getParentFile() : null;
                for (int i = 0; i < paths.length(); i++) {
                    File oldFile = FileUtils.getCacheAbsPath(activity, paths.optString(i));
                    // Only files that canonically lie inside the cache directory are deleted,
                    // whatever names the page sent.
                    if (isInsideBase(cacheDir, oldFile)) {
                        FileUtils.deleteFile(oldFile);
                    }
                }
            }
        }

        return isZipSuccess;
    }

    //判断文件是否位于指定目录之下
    private static boolean isInsideBase(File base, File target) {
        // A null target is treated as outside the base.
        if (target == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links before comparing; a null base
            // becomes the current working directory via new File("").
            String basePath = (base == null ? new File("") : base).getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator stops sibling matches: base /data/app gives prefix
            // /data/app/, so /data/app2/x fails, and the base directory itself is also rejected.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
