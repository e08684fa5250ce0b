/*
 * Saves a base64 image sent by a page. execute reads the callback name and data string. A
 * background thread then decodes the image, writes a JPEG file, adds it to the system gallery and
 * asks the media scanner to index the file. The thread reports success or failure as a message to
 * SaveImageHandler, which answers the page with "1" or "0". The callback and its name are shared
 * fields, so a second request made before the first finishes replaces where the first answer goes.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.logs.Logs;
import com.brinevik.utils.FileUtils;
import com.brinevik.utils.StringUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 保存图片
 *
 * JSON
 * {'callback': jsCallback<br/>
 *  'base64Str': base64码<br/>
 * return "1" 成功 "0" 失败
 */
public class SaveImagePlugin extends YTBasePlugin {

    private String calllbackFunc;
    private WVJBResponseCallback responseCallback;
    /**
     * Built with the plugin; the no-argument Handler constructor ties it to the looper of the
     * thread that creates the plugin, and messages run there.
     */
    private final SaveImageHandler pluginHandler = new SaveImageHandler(this);
	private String base64Str;

    public SaveImagePlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

	@Override
    public void execute(String json, final WVJBResponseCallback callback) {

        try {
			JSONObject jsonObject = new JSONObject(json);
			calllbackFunc = jsonObject.optString("callback");
			this.responseCallback = callback;
			base64Str = jsonObject.optString("base64Str");

			// An empty or missing base64Str starts no thread and sends no answer.
			if(StringUtil.isNotEmpty(base64Str)) {

				// 子线程转换图片、写入文件
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = pluginHandler.obtainMessage();
						try {
							// Only the second comma-separated part is decoded, as in a data URL:
							// for "data:image/jpeg;base64,AAAA" that part is "AAAA". A string with
							// no comma throws here and is reported as "0".
							byte[] decoding = Base64.decode(base64Str.split(",")[1], Base64.DEFAULT);
							Bitmap bitmap = BitmapFactory.decodeByteArray(decoding, 0, decoding.length);
							// The same millisecond-count name is used for the file, the gallery
							// entry and the scanned path.
							String fileName = System.currentTimeMillis() + ".jpg";

							// 写入文件
							FileUtils.saveBitmap(bitmap, FileUtils.getFilePath(fileName).getPath());

							// 插入系统图库
							MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, fileName, null);

							// 通知系统扫描文件
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(FileUtils.getFilePath(fileName));

							intent.setData(uri);
							activity.sendBroadcast(intent);

							// "1" is sent only after every step above has succeeded; any exception
							// along the way sends "0" instead.
							msg.what = 1;
							pluginHandler.sendMessage(msg);
						} catch (Exception e) {
							msg.what = 0;
							pluginHandler.sendMessage(msg);
						}
					}
				}).start();

			}

        } catch (Exception e) {
            // Reached when parsing fails. The page then gets "0" at once, using the callback name
            // currently stored.
            Logs.e("saveImage", e.getMessage(), e);
            callback.onStringTypeCallback(calllbackFunc, "0");
        }

    }


    @Override
    public String pluginName() {
        return "saveImage";
    }

	// 使用 static + WeakReference 避免内存泄漏
    private static class SaveImageHandler extends Handler {
        private final WeakReference<SaveImagePlugin> mTarget;

        private SaveImageHandler(SaveImagePlugin pluginInstance) {
            mTarget = new WeakReference<SaveImagePlugin>(pluginInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            SaveImagePlugin pluginInstance = mTarget.get();
            if (pluginInstance != null) {
                // A what of 1 answers "1"; 0 and any other value answer "0".
                switch (msg.what) {
                    case 0:
						pluginInstance.responseCallback.onStringTypeCallback(pluginInstance.calllbackFunc, "0");
						break;
					case 1:
						pluginInstance.responseCallback.onStringTypeCallback(pluginInstance.calllbackFunc, "1");
						break;
					default:
						pluginInstance.responseCallback.onStringTypeCallback(pluginInstance.calllbackFunc, "0");
                }
            }
        }
    }

}
