/*
 * Acts as the WebView client for the JavaScript bridge, adding SSL, resource and error handling on
 * top of WebViewJavascriptBridgeClient. Every SSL error cancels the load, and each resource
 * request goes to the optional cache interceptor before the network. On a load error it shows the
 * error layout, turns the left top-bar button into a finish action and steps back in history when
 * possible.
 */
package com.brinevik.mbank.app.android.h5container;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.brinevik.h5cache.intereceptor.H5CacheInterceptor;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.android.widget.TopBarManage;

/**
 * 自定义WebViewClient,处理SSL错误、资源拦截和页面加载失败
 *
 */
public class YTWebViewJsbridgeClient extends WebViewJavascriptBridgeClient {
	public static final String TAG = "YTWebViewJsbridgeClient";

	private Activity activity;

	/** 加载的错误布局 */
	private RelativeLayout errorLayout;

	/** 标题栏管理类 */
	private TopBarManage topBarManage;

	/**
	 * Null until setUrlInterceptor is called; after that it is consulted for every resource
	 * request.
	 */
	private com.brinevik.h5cache.intereceptor.H5CacheInterceptor urlInterceptor;

	public YTWebViewJsbridgeClient(WebView redirectWebView, Activity activity, RelativeLayout errorLayout, TopBarManage topBarManage) {
		super(redirectWebView);
		this.activity = activity;
		this.errorLayout = errorLayout;
		this.topBarManage = topBarManage;
	}

	/**
	 * 设置URL拦截器,{@link H5CacheInterceptor}
	 * @param interceptor
	 */
	public void setUrlInterceptor(H5CacheInterceptor interceptor){
		this.urlInterceptor = interceptor;
	}

	@Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling rejects the load for any certificate problem, with no prompt and no way to
		// proceed.
		handler.cancel();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
	}
    
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		Logs.d(TAG, "shouldInterceptRequest----[%s]", url);
		if (null != urlInterceptor){
			// A non-null response is served to the page instead of the network response; null lets
			// the WebView fetch the resource normally.
			return urlInterceptor.loadUrl(url);
		}
		return null;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The error layout stays visible after this; WebViewFragment.initData hides it again.
		errorLayout.setVisibility(View.VISIBLE);
		// Replaces the left button with an unlabeled one that finishes the activity, so the user
		// can leave the failed page.
		topBarManage.setLeftButton("", true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		// Returns to the previous page only when history exists.
		if (view.canGoBack()) {
			view.goBack();
		}
	}

	/**
	 * Acts only when the host activity is a WebViewActivity; otherwise nothing happens.
	 */
	public void showWaitPanel() {
		if (activity instanceof WebViewActivity) {
			((WebViewActivity) activity).showLoadingView();
		}
	}

	public void hideWaitPanel() {
		if (activity instanceof WebViewActivity) {
			((WebViewActivity) activity).hideLoadingView();
		}
	}

}
