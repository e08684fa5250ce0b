/*
 * Bridges share requests from a web page to the OnekeyShare panel. execute parses the request,
 * keeps the callback name, title and response callback in fields, creates a Handler on the calling
 * thread and, for a link share, calls shareWeb, which posts the panel build to that Handler.
 * sharePic follows the same pattern for a base64 image that is first saved to a file. Results
 * reach the page through the stored WVJBResponseCallback, so execute must run before either share
 * method, because the Handler and callback are only set there.
 */
package com.brinevik.mbank.app.android.plugin.share;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.utils.FileUtil;
import com.brinevik.utils.FileUtils;
import com.brinevik.utils.ToastTools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金融资讯分享
 */

public class SharePlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "SharePlugin";
    /**
     * Created in execute on the calling thread's Looper; both share methods post to it, so it is
     * null until execute has run.
     */
    private Handler handler;
    private String calllbackFunc;
    private WVJBResponseCallback responseCallback;
    /**
     * Default title, replaced by the request's data.title on each execute; the posted runnables
     * read it when they run, so a later execute can change it before an earlier panel is built.
     */
    private String title = "示例公司分享";

    public SharePlugin(Activity activity, WebViewJavascriptBridgeClient javascriptBridgeClient) {
        super(activity, javascriptBridgeClient);
    }

    @Override
    public void execute(String jsonObject, WVJBResponseCallback responseCallback) {
		handler = new Handler();
        this.responseCallback = responseCallback;
        JSONObject jsonObj = null;
        String shareTyle = null;
        String content = null;
        String imgUrl = null;
        String href_url = null;//对应url
        try {
            jsonObj = new JSONObject(jsonObject);
            calllbackFunc = jsonObj.optString("callback");
            // Each field below is read with optString, so an absent key becomes an empty string
            // rather than an exception.
            JSONObject parameObj = jsonObj.optJSONObject("data");
            shareTyle = parameObj.optString("type");
            title = parameObj.optString("title");
            content = parameObj.optString("content");
            imgUrl = parameObj.optString("img_url");
            href_url = parameObj.optString("href_url");
            String sharetype = parameObj.optString("sharetype");
            // Only sharetype "link" starts a share; "img" and every other value end the request
            // here with no response to the page.
            if(!sharetype.equals("img")){
                if(sharetype.equals("link")){
                    shareWeb(content,href_url,imgUrl);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享图片
     */
    private void sharePic(final String content, final String url, String imgbase64, final String callback) {
        // Decodes the base64 image and saves it under a millisecond timestamp name ending in .png;
        // a failed save answers App.ErrorForshare without opening the panel, otherwise the panel
        // is built on the handler's thread and the named callback gets "1" on completion or "0" on
        // error or cancel.
        int length = imgbase64.length();
        byte[] imagebyte = Base64.decode(imgbase64, Base64.DEFAULT);
        String imageName = System.currentTimeMillis() + ".png";
        boolean issavesuccess = FileUtils.saveFile(imagebyte, imageName);
        final File imagePath = FileUtils.getFilePath(imageName);
        final String finalPathName = imagePath.getPath();
        if (!issavesuccess) {
            WVJBResponseCallback.isLoadJs = true;
            responseCallback.onCallback("App.ErrorForshare");
        }else {
            if (!TextUtils.isEmpty(finalPathName)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final OnekeyShare oks = new OnekeyShare();
                        oks.setText(content);
                        oks.setTitle(title);

                        // The file is checked again when the panel is built; if it is absent the
                        // user is told to retry and the panel opens with text only.
                        if (FileUtil.isFileExist2(finalPathName)) {
                            oks.setImagePath(finalPathName);
                        } else {
                            ToastTools.showLong(activity, "分享的图片还没准备好，请稍后再试...");
                        }

                        // Share type 2 goes to the customizer, which applies it only for the
                        // platform matching Wechat.NAME.
                        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo(url, content, 2));

                        oks.setCallback(new PlatformActionListener() {

                            @Override
                            public void onError(Platform arg0, int arg1, Throwable arg2) {
                                ToastTools.showLong(activity, "分享出错");
                                WVJBResponseCallback.isLoadJs = true;
                                responseCallback.onCallback(callback,"0");
                            }

                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                                ToastTools.showLong(activity, "分享成功");
                                WVJBResponseCallback.isLoadJs = true;
                                responseCallback.onCallback(callback,"1");
                            }

                            @Override
                            public void onCancel(Platform arg0, int arg1) {
                                ToastTools.showLong(activity, "分享取消");
                                WVJBResponseCallback.isLoadJs = true;
                                responseCallback.onCallback(callback,"0");
                            }
                        });
                        oks.show(activity);
                    }
                });
            } else {
                WVJBResponseCallback.isLoadJs = true;
                responseCallback.onCallback("App.ErrorForshare");
            }
        }

    }

    /**
     * @param content 分享内容
     * @param url     分享链接地址
     * @param imgbase 图片地址
     */
    public void shareWeb(final String content, final String url, final String imgbase) {
		// Needs the handler created in execute; the whole panel is built and shown inside the
		// posted runnable, not in the calling frame.
		handler.post(new Runnable() {
			@Override
			public void run() {
		        final OnekeyShare oks = new OnekeyShare();
		        // 在自动授权时可以禁用SSO方式
		        oks.disableSSOWhenAuthorize();
		        oks.setText(content);
		        String realUrl = null;

		        try {
		            // Decodes percent-encoding, e.g. %2F becomes /; if decoding throws or yields
		            // an empty string, the raw url is used instead.
		            realUrl = URLDecoder.decode(url, "UTF-8");
		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        }
		        realUrl = TextUtils.isEmpty(realUrl) ? url : realUrl;
		        oks.setImageUrl(imgbase);
		        oks.setUrl(realUrl);
		        oks.setTitle(title);

		        // The customizer receives the undecoded url and share type 4.
		        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo(url, content, 4));
		        oks.setCallback(new PlatformActionListener() {

		            // Error and cancel only show a toast; the page's callback is answered only on
		            // completion, with "1".
		            @Override
		            public void onError(Platform arg0, int arg1, Throwable arg2) {
						ToastTools.showLong(activity, "分享出错");
		            }

		            @Override
		            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
						ToastTools.showLong(activity, "分享成功");
						WVJBResponseCallback.isLoadJs = true;
                      	responseCallback.onCallback(calllbackFunc,"1");
		            }

		            @Override
		            public void onCancel(Platform arg0, int arg1) {
						ToastTools.showLong(activity, "分享取消");
		            }
		        });
		        oks.show(activity);
			}
		});
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }


}
