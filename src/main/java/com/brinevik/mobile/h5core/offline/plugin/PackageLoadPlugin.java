/*
 * Serves a JavaScript bridge request for a module's page content. execute builds a remote URL from
 * the engine config, APP_NAME and FILE_PATH, then asks OfflineService to resolve it against the
 * offline package asynchronously. On status 1000 the content is read from the local resource;
 * otherwise it is downloaded on a new thread. Either stream is read into a string, HTML-escaped
 * and returned through the bridge callback as JSON with STATUS, DATA and OFF_LINE, or as a STATUS
 * "0" object when the stream is null or reading fails. loadType is an instance field written in
 * each request's callback and read when the reply is built.
 */
package com.brinevik.mobile.h5core.offline.plugin;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.util.security.SafeCloseUtils;
import com.brinevik.mobile.h5core.offline.LoadPackageCallback;
import com.brinevik.mobile.h5core.offline.OfflineService;
import com.brinevik.mobile.h5core.offline.downloader.BaseFileDownloader;
import com.brinevik.mobile.h5core.offline.downloader.FileDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * @ClassName: PackageLoadPlugin
 * @Description: 离线包获取页面内容
 */
public class PackageLoadPlugin extends YTBasePlugin {
    /**
     * Returned by pluginName as this plugin's name.
     */
    private final String PLUGIN_NAME = "getModuleContent";

    // 0表示远程加载，1表示离线包加载
    private int loadType;

    /**
     * Used only when the offline lookup does not report status 1000.
     */
    private final FileDownloader fileDownloader;

    public PackageLoadPlugin(Activity activity, WebViewJavascriptBridgeClient brClient) {
        super(activity, brClient);
        fileDownloader = new BaseFileDownloader();
    }

    @Override
    public void execute(String jsonParameters, final WVJBResponseCallback responseCallback) {
        try {
            JSONObject obj = new JSONObject(jsonParameters);
            // optString gives "" for a missing key, so absent parameters flow on as empty strings
            // rather than failing.
            final String packageIdentifier = obj.optString("MODULE_ID"); // 包名
            obj.optString("FILE_NAME"); // 模块名
            String filePath = obj.optString("FILE_PATH"); // 模块路径
            final String callback = obj.optString("CALLBACK");
            String rootPackage = obj.optString("APP_NAME"); // 根包名

            // For example, with APP_NAME "app" and FILE_PATH "page/a.html", the URL becomes the
            // server URL followed by "/app/page/a.html", since the separator is "/" on Android.
            String remotepath = OfflineService.getEngine().getConfig().remoteServerUrl + File.separator + rootPackage + File.separator + filePath;

            // 将资源异步加载到缓存路径
            OfflineService.loadUrlAysn(remotepath, packageIdentifier, new LoadPackageCallback() {
                @Override
                public void callback(final String transUrl, int status) {
                    // 1000 is the only status served from the local package via transUrl; any
                    // other status downloads transUrl from the server instead.
                    if (1000 == status) {
                        // 获取资源文件
                        loadType = 1;
                        InputStream fis = OfflineService.loadResource(transUrl);
                        responseCallback(fis, responseCallback, callback);
                    } else {
                        loadType = 0;
                        // 从服务器加载
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                InputStream is = fileDownloader.loadFromServer(transUrl);
                                responseCallback(is, responseCallback, callback);
                            }
                        }).start();
                    }
                }
            });
        } catch (Exception e) {
            // A parameter or config failure is only logged, and the page gets no callback at all.
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    // 输入流回调函数
    private void responseCallback(InputStream inputStream, WVJBResponseCallback responseCallback, String callback) {
        // A null stream and a read error both produce the STATUS "0" reply.
        try {
            if (inputStream != null) {
                String responseData = readStreamToString(inputStream);
                responseCallback(responseData, responseCallback, callback);
            } else {
                responseError(responseCallback, callback);
            }
        } catch (IOException e) {
            responseError(responseCallback, callback);
        }
    }

    // 模板渲染成功回调
    private void responseCallback(String responseData, WVJBResponseCallback responseCallback, String callback) {
        try {
            // Quotes and angle brackets become HTML entities so the content survives embedding in
            // a string on the page; for example <a href="x"> becomes &lt;a href=&quot;x&quot;&gt;.
            String newrequestData = responseData.replaceAll("\"", "&quot;").replaceAll("'", "&#39;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
            JSONObject result = new JSONObject();
            result.put("STATUS", "1");
            result.put("DATA", newrequestData);
            // OFF_LINE is 1 when the content came from the offline package and 0 when it came from
            // the server.
            result.put("OFF_LINE", loadType);
            responseCallback.onCallback(callback, result);
        } catch (Exception e) {
            // If building or sending the reply throws, nothing reaches the page.
            return;
        }
    }

    // 模板渲染失败回调
    private void responseError(WVJBResponseCallback responseCallback, String callback){
        try {
            JSONObject error = new JSONObject();
            error.put("STATUS", "0");
            error.put("OFF_LINE", loadType);
            responseCallback.onCallback(callback, error);
        } catch (Exception e) {
            return;
        }
    }

    //模板输入流转换成字符串
    private String readStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
        String result = outputStream.toString();
        SafeCloseUtils.close(inputStream);
        SafeCloseUtils.close(outputStream);
        return result;
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
