/*
 * Hosts an H5 page in a WebView inside a fragment and connects it to a JavaScript bridge. initView
 * finds the views, lets YTWebViewManage apply settings and cookies, and then initBridge installs
 * YTWebViewJsbridgeClient with a cache interceptor. initBridge also registers the title plugin
 * plus every config plugin marked onload. initData needs the views assigned in initView; it resets
 * the shared static load flags and loads the URL from the arguments. The static loadFinish flag is
 * read by the progress handler in YTWebViewManage, and onDestroy tears the WebView down and
 * detaches the keyboard workaround.
 */
package com.brinevik.mbank.app.android.h5container;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.h5cache.intereceptor.H5BaseCacheInterceptor;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.plugin.common.InitPageTitlePlugin;
import com.brinevik.mbank.app.android.widget.AndroidBug5497Workaround;
import com.brinevik.mbank.app.android.widget.WebTopBarManage;
import com.brinevik.mbank.app.android.widget.shapeloading.LoadingView;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.utils.StringTools;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

/**
 * webview基类
 *
 */
public class WebViewFragment extends YTBaseFragment {

    private WebTopBarManage topBarManage;// 标题栏管理
    private ProgressBar progressbar;// 进度条
    private LoadingView progress;
    private ImageView ivError;// 页面加载失败
    private RelativeLayout rLayoutError;// 错误显示face
    /**
     * Static, so it is shared with the progress handler in YTWebViewManage; once a page reaches
     * 100% it becomes true, and partial progress updates are then ignored until initData resets
     * it.
     */
    public static boolean loadFinish = false;
    public static  boolean isNew = false;
    /**
     * Comes from the KEYBACK_USE argument and defaults to true; when false, the back key is
     * consumed and does nothing.
     */
    private boolean isKeybackEnable = true;


    /**
     * 网页载入根布局
     */
    private WebView webView;
    private YTWebViewManage webViewManage;

    private YTWebViewJsbridgeClient bridge;

    @Override
    public int getContentLayout() {
        return R.layout.webview;
    }



    @Override
    protected void initView() {
        View topBarView = findViewById(R.id.layout_top_bar);
        if (topBarView!=null){
            // Stays null when the layout has no top bar view; the bridge, the title plugin and the
            // back-key handling all receive this reference.
            topBarManage = new WebTopBarManage(activity, topBarView);
        }

        activity.resetTopBar(topBarView);

        progress =  (LoadingView) findViewById(R.id.webview_progress);

        //加载进度条
        progressbar = (ProgressBar) findViewById(R.id.pbLoading);
        webView = (WebView) findViewById(R.id.webView);
        rLayoutError = (RelativeLayout) findViewById(R.id.rLayoutWebServiceError);
        ivError = (ImageView) findViewById(R.id.ivWebError);

        // Applies WebView settings and installs its own WebViewClient and WebChromeClient;
        // initBridge later replaces the WebViewClient with the bridge, while the WebChromeClient
        // stays and drives the progress bar.
        webViewManage = new YTWebViewManage(activity, webView, progressbar);
        // Copies the HTTP client's cookies into the WebView cookie store here, before initData
        // loads any page, so H5 requests carry the same session.
        webViewManage.setCookies(APPRestClient.getCookies());
        //开启debug调试H5代码
        if (Build.VERSION.SDK_INT >= 19
                && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote inspection of page code is allowed only on API 19+ and only when the app
            // build is debuggable.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        initBridge();
    }

    @Override
    protected void initData() {

        // Reset before loading so the progress handler shows the bar for this new page, even if an
        // earlier instance left the flag true.
        loadFinish = false;
        WVJBResponseCallback.isLoadJs = false;
        isNew = true;

        rLayoutError.setVisibility(View.GONE);

        String url = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            //第三方商户调第三方app页面，显示返回按钮
            if(bundle.getBoolean("IS_THIRD")){
                // Third-party pages get a left button that finishes the activity; a click that
                // follows the previous one too quickly is ignored.
                topBarManage.setLeftButton("\u8fd4\u56de", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isFastDoubleClick()){
                            activity.finish();
                        }
                    }
                });
            }

            url = bundle.getString("URL");
            //左键是否使用
            isKeybackEnable = bundle.getBoolean("KEYBACK_USE", true);
            // Nothing is loaded when the fragment has no arguments.
            webView.loadUrl(url);
        }

        // 解决键盘遮挡输入框问题
        AndroidBug5497Workaround.getInstance().addListener(activity, webView, activity.getStatusBarHeight());
    }

    @Override
    protected void initAction() {

    }

    private void initBridge(){
        bridge = new YTWebViewJsbridgeClient(webView, activity, rLayoutError, topBarManage);
        webView.setWebViewClient(bridge);
        H5BaseCacheInterceptor cacheInterceptor = new H5BaseCacheInterceptor();
        // Only URLs matching these html, js, css, png, jpg and ttf patterns go to the cache
        // interceptor, which the bridge consults in shouldInterceptRequest.
        cacheInterceptor.setUrlInterceptRegexFilters(Arrays.asList(H5BaseCacheInterceptor.REGEX_URL_HTML, H5BaseCacheInterceptor.REGEX_URL_JS,
                H5BaseCacheInterceptor.REGEX_URL_CSS, H5BaseCacheInterceptor.REGEX_URL_PNG, H5BaseCacheInterceptor.REGEX_URL_JPG, H5BaseCacheInterceptor.REGEX_URL_TTF));
        bridge.setUrlInterceptor(cacheInterceptor);

        //  初始化标题栏插件
        InitPageTitlePlugin pageTitle = new InitPageTitlePlugin(activity, bridge);
        pageTitle.setTopBarManage(topBarManage);
        registerHandler(pageTitle);

        loadPluginConfig();
    }

    /**
     * Reads the plugin list through ConfigXmlParser and skips entries whose onload is false. Each
     * remaining entry is built by reflection and registered on the bridge under entry.pluginName.
     * A reflection failure for one entry is printed and the loop continues, so other entries still
     * load.
     */
    protected void loadPluginConfig(){
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        for (YTPluginEntry entry : parser.getPluginEntries()) {
            try {
                if (entry.onload){
                    //获取插件构造方法
                    Constructor<?> constructor =  Class.forName(entry.pluginClass).getConstructor(new Class[]{Activity.class, WebViewJavascriptBridgeClient.class});
                    //创建插件实例
                    YTBasePlugin pluginInstance = (YTBasePlugin)constructor.newInstance(activity, bridge);
                    //注册插件
                    bridge.registerHandler(entry.pluginName, pluginInstance);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) { // not the inherited Fragment.InstantiationException
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册插件
     * @param plugin 插件实例
     */
    private void registerHandler(YTBasePlugin plugin){
        bridge.registerHandler(plugin.pluginName(), plugin);
    }

    /**
     * Returning true consumes the key; otherwise the result of super decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**判断为返回键*/
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isKeybackEnable) {
                //KEYBACK_USE为false时,返回键没反应
                return true;
            }
            // When the page has set a left-button JavaScript function, back runs that function
            // instead of the default action; a fast double click still consumes the key but skips
            // the call.
            String leftJsFun = topBarManage.getLeftJsFunc();
            if (!StringTools.isEmpty(leftJsFun)) {
                if (!isFastDoubleClick()) {
                    // Marks the coming load as JavaScript-driven, so the progress handler only
                    // hides the bar at 100 and does not show it.
                    WVJBResponseCallback.isLoadJs = true;
                    topBarManage.getResponseCallback().onCallback(leftJsFun);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Runs the page's Fw.stop script before teardown; a javascript: URL executes in the
        // current page.
        webView.loadUrl("javascript:Fw.stop()");
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        // Cleared so this fragment holds no reference to the destroyed WebView.
        webView = null;

        AndroidBug5497Workaround.getInstance().removeListener();

        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so requests made through PermissionsUtils can complete.
        PermissionsUtils.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);

    }

}
