/*
 * Shows the page at the URL passed in the "url" intent extra, in a zoomable WebView whose settings
 * mirror YTWebViewManage. The URL is loaded in onResume, so the page loads again each time the
 * activity resumes. The back key or the back image finishes the activity.
 */
package com.brinevik.mbank.app.android.h5container;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brinevik.android.activity.YTFragmentActivity;
import com.brinevik.mbank.app.R;

public class WebviewImagActivity extends YTFragmentActivity implements View.OnClickListener {

	/*查看大图*/
	private ImageView imag_back;
	private WebView imag_webView;
	@Override
	protected int getContentLayout() {
		return R.layout.imag_webview;
	}

	@Override
	protected void initView() {
		imag_webView= (WebView) findViewById(R.id.imag_webView);
		imag_back= (ImageView) findViewById(R.id.imag_back);
		
	}

	@Override
	protected void initData() {
		initWebSettings();

	}

	@Override
	protected void initAction() {
		imag_back.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A missing extra gives null here.
		String url = getIntent().getStringExtra("url");
		// Named interfaces are removed again right before each load.
		imag_webView.removeJavascriptInterface("accessibility");
		imag_webView.removeJavascriptInterface("accessibilityaversal");
		imag_webView.removeJavascriptInterface("searchBoxJavaBridge_");
		imag_webView.loadUrl(url);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imag_back:
			finish();
			break;

		default:
			break;
		}

	}
	/**
	 * 配置WebSettings
	 */
	@SuppressLint("NewApi")
	private void initWebSettings() {
		WebSettings webSettings = imag_webView.getSettings();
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
		// 开启zoom
		webSettings.setBuiltInZoomControls(true);
		// Built-in zoom controls plus zoom support let the user zoom the page; CLOSE sets the
		// default zoom density.
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		// 使用广泛webview的技巧，解决页面的宽度问题
		webSettings.setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= 21) {
			// On API 21+, an HTTPS page may not load HTTP subresources.
			imag_webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		//是否允许WebView保存密码
		webSettings.setSavePassword(false);
		// 去掉滚动条白边
		imag_webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 解决键盘无法出来问题
		imag_webView.requestFocusFromTouch();
		// 设置可以接收键盘事件
		imag_webView.setFocusable(true);
		// 点击长按事件默认监听
		imag_webView.setLongClickable(true);
		// 隐藏滚动条
		imag_webView.setHorizontalScrollBarEnabled(false);
		imag_webView.setVerticalScrollBarEnabled(false);

		//移除系统自带的不安全JS接口
		removeUnSafeJavascriptInterface();
	}

	/**移除系统自带的不安全JS接口*/
	private void removeUnSafeJavascriptInterface() {
		// Removes these named platform JavaScript interfaces so page script cannot reach them.
		imag_webView.removeJavascriptInterface("searchBoxJavaBridge_");
		imag_webView.removeJavascriptInterface("accessibility");
		imag_webView.removeJavascriptInterface("accessibilityTraversal");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity; the key is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
