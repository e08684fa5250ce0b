/*
 * Configures a WebView for H5 pages and keeps its cookie store in line with the app's HTTP
 * cookies. The constructor applies settings, removes built-in JavaScript interfaces, and installs
 * a WebViewClient that loads links in place plus a WebChromeClient that drives the top progress
 * bar. setCookies clears the store and writes each cookie against the service base URL. The
 * progress handler reads the static flags WebViewFragment.loadFinish and
 * WVJBResponseCallback.isLoadJs to decide whether the bar is shown.
 */
package com.brinevik.mbank.app.android.h5container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.logs.Logs;
import com.brinevik.service.ServiceUrlManager;

import java.util.List;

import okhttp3.Cookie;

public class YTWebViewManage {

	public static final String TAG = "YTWebViewManage";

	private Context context;

	/**
	 * Holds the last list passed to setCookies; null means the store was cleared rather than
	 * filled.
	 */
	private List<Cookie> cookies = null;
	//顶部进度条
	private ProgressBar progressBar = null;
	private WebView webView;

	public YTWebViewManage(Context c, WebView webView, ProgressBar progressBar) {
		this.context = c;
		this.webView = webView;
		this.progressBar = progressBar;
		// Runs during construction, so settings and clients are in place before the caller can
		// load any URL.
		initWebSettings();
	}

	/**
	 * 配置WebSettings
	 */
	@SuppressLint("NewApi")
	private void initWebSettings() {
		WebSettings webSettings = webView.getSettings();
		// 启用dom storage api
		webSettings.setDomStorageEnabled(true);
		// 使用广泛webview的技巧解决zoom out
		webSettings.setLoadWithOverviewMode(true);
		// 和js交互
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);

		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//支持插件
		webSettings.setPluginState(WebSettings.PluginState.ON);
		//禁止访问文件
		webSettings.setAllowFileAccess(false);
		//允许在WebView中访问内容URL
		webSettings.setAllowContentAccess(true);
		if (Build.VERSION.SDK_INT >= 21) {
			// On API 21+, HTTPS pages cannot load HTTP subresources.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		//是否允许WebView保存密码
		webSettings.setSavePassword(false);
		// 去掉滚动条白边
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 解决键盘无法出来问题
		webView.requestFocusFromTouch();
		// 设置可以接收焦点事件
		webView.setFocusable(true);
		// 点击长按事件默认监听
		webView.setLongClickable(true);
		// 隐藏滚动条
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		//移除系统自带的不安全JS接口
		removeUnSafeJavascriptInterface();
		
		setSupportJsAlert(true);
	}

	/**移除系统自带的不安全JS接口*/
	private void removeUnSafeJavascriptInterface() {
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}

	/**
	 * 设置cookie
	 * @param cookies
     */
	public void setCookies(List<Cookie> cookies) {
		// Clears all existing cookies first, so no cookie outside the new list survives.
		removeCookie();
		this.cookies = cookies;
		syncCookies(this.cookies);
	}

	/**
	 * webview添加cookie到容器
	 *
	 * @param cookies
	 */
	private void syncCookies(List<Cookie> cookies) {
		// 创建一个同步cookie管理器,存储cookie到内存中
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// Each cookie is written against the service base URL as name=value;domain=..., for
		// example name S, value 1 and domain d become "S=1;domain=d".
		if (null != cookies) {
			for (int i = 0; i < cookies.size(); i++) {
				// cookie
				String sessionstring = cookies.get(i).name() + "="
						+ cookies.get(i).value() + ";domain=" + cookies.get(i).domain();
				//在回调中设置web容器(webView)的cookie
				cookieManager.setCookie(ServiceUrlManager.getServiceBaseUrl(), sessionstring);
				Logs.d(TAG, "sessionstring----->" + cookies.get(i).name());
			}
			// Flushes the in-memory cookie store once all cookies are written.
			CookieSyncManager.getInstance().sync();
		} else {
			// A null list clears all cookies, session cookies included.
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * webview添加cookie到容器
	 *
	 * @param cookie
	 */
	private void syncCookies(Cookie cookie) {
		// 创建一个同步cookie管理器,存储cookie到内存中
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		if (null != cookie) {
			// cookie
			String sessionstring = cookie.name() + "=" + cookie.value() + "; domain=" + cookie.domain();
			Logs.d(TAG, "sessionstring----->" + cookie.name());
			//在回调中设置web容器(webView)的cookie
			cookieManager.setCookie(ServiceUrlManager.getServiceBaseUrl(), sessionstring);
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * 清除cookie到容器
	 *
	 */
	@SuppressWarnings("deprecation")
	private void removeCookie() {
		// 创建一个同步cookie管理器,存储cookie到内存中
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 是否支持JavaScript的Alert提示框
	 * 
	 * @param isSupport
	 */
	private void setSupportJsAlert(boolean isSupport) {
		if (isSupport) {
			// Loads every link inside this WebView instead of handing it to another app; when
			// WebViewFragment uses this class, initBridge later replaces this client with the
			// bridge.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// Once a page has reached 100, later partial updates are ignored; for example,
					// after 100 sets loadFinish, an update of 40 returns here without showing the
					// bar.
					if (WebViewFragment.loadFinish && newProgress != 100) {
						return;
					} else {
						// For a load started by the back-key JavaScript call, the bar is never
						// shown and is only hidden at 100 if it is still visible.
						if (WVJBResponseCallback.isLoadJs) {
							if (newProgress == 100 && progressBar.getVisibility() == View.VISIBLE) {
								progressBar.setVisibility(View.GONE);
							}
						} else {
							// In a normal load, 30 shows the bar at 30, and 100 hides it and sets
							// loadFinish.
							if (newProgress == 100) {
								progressBar.setVisibility(View.GONE);
								WebViewFragment.loadFinish = true;
							} else {
								progressBar.setVisibility(View.VISIBLE);
								progressBar.setProgress(newProgress);
							}
						}
					}
				}
			});
		} else {
			webView.setWebChromeClient(null);
		}
	}	
	
}
