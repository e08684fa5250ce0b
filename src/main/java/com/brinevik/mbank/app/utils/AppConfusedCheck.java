/*
 * Runs a two-step anti-tamper check against the server. The first request fetches a list of sign
 * codes. For the first four codes, a signature string is computed from the installed app, each
 * with its own fresh random code. All four pairs are then posted for verification. The outcome
 * goes to the listener passed to check. That listener and the Application are kept on the shared
 * singleton, and each new check call replaces them.
 */
package com.brinevik.mbank.app.utils;

import android.app.Application;

import com.brinevik.mbank.app.android.entity.AppConfusedRandomCodeList;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;

/**
 * 防篡改校验
 * 
 */
public class AppConfusedCheck{

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile AppConfusedCheck instance;
	private Application mApp;
	private AppConfusedCheckListener appConfusedCheckListener;


	/**
	 * 获取单例类.
	 * 
	 * @return 单例
	 */
	public static AppConfusedCheck getInstance() {
		if (instance == null) {
			synchronized (AppConfusedCheck.class) {
				// The second null check inside the lock stops two threads that both passed the
				// first check from creating two instances.
				if (instance == null) {
					instance = new AppConfusedCheck();
				}
			}
		}
		return instance;
	}

	private AppConfusedCheck() {

	}

	/**
	 * Both handlers read the listener field when they run. If check is called again while a
	 * request is in flight, the earlier request reports to the newer listener.
	 */
	public void check(Application app,AppConfusedCheckListener appConfusedCheckListener){
		mApp = app;
		this.appConfusedCheckListener = appConfusedCheckListener;

		/** 请求随机码 */
		requestRandomCode();
	}
	
	/** 请求随机码 */
	private void requestRandomCode() {
		
		YTBaseRequestParams params = new YTBaseRequestParams(0);
		// The same per-request key is given to both the response handler and post.
		final String key = CryptoUtil.genRandomKey();

		APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/prevTamperCodeGet.do"), params, new APPResponseHandler<AppConfusedRandomCodeList>(AppConfusedRandomCodeList.class, key) {

			public void onSuccess(AppConfusedRandomCodeList response) {

				/** 请求随机码校验 */
				requestCheck(response);
			}

			// The server's own error code and message are dropped, and the listener always
			// receives code -1 for this first step.
			public void onFailure(String errorCode, String errorMsg) {
				if(appConfusedCheckListener != null){
					appConfusedCheckListener.onFailure("-1", "请求随机码失败");
				}

			}
		}, key);
	}
	
	/** <p>说明:请求随机码校验</p>  */
	private void requestCheck(AppConfusedRandomCodeList response) {
		
		String rndCode1 = CryptoUtil.genRandomKey();
		String rndCode2 = CryptoUtil.genRandomKey();
		String rndCode3 = CryptoUtil.genRandomKey();
		String rndCode4 = CryptoUtil.genRandomKey();
		
		// The response must supply at least four sign codes. Each code is paired with a different
		// random code, and that random code is sent alongside its signature so the server can
		// match them.
		String sign1 = CryptoUtil.getApkSignInfo(mApp, (String) response.getSignCode().get(0), rndCode1);
		String sign2 = CryptoUtil.getApkSignInfo(mApp, (String) response.getSignCode().get(1), rndCode2);
		String sign3 = CryptoUtil.getApkSignInfo(mApp, (String) response.getSignCode().get(2), rndCode3);
		String sign4 = CryptoUtil.getApkSignInfo(mApp, (String) response.getSignCode().get(3), rndCode4);

		YTRequestParams params = new YTBaseRequestParams(0);
		params.put("SIGN_INFO1", sign1);
		params.put("RND_CODE1", rndCode1);
		params.put("SIGN_INFO2", sign2);
		params.put("RND_CODE2", rndCode2);
		params.put("SIGN_INFO3", sign3);
		params.put("RND_CODE3", rndCode3);
		params.put("SIGN_INFO4", sign4);
		params.put("RND_CODE4", rndCode4);

		// A new key is generated here rather than reusing the key from the first request.
		final String key = CryptoUtil.genRandomKey();
		APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/prevTamperCodeCheck.do"), params, new APPResponseHandler(key) {
			
			public void onSuccess(Object response) {

				if(appConfusedCheckListener != null){
					appConfusedCheckListener.onSuccess();
				}
			}

			// Code -2 marks a failure of the verification step, which the listener can tell apart
			// from the -1 of the fetch step.
			public void onFailure(String errorCode, String errorMsg) {
				if(appConfusedCheckListener != null){
					appConfusedCheckListener.onFailure("-2", "防篡改校验失败");
				}
			}
		}, key);
	}
	

	public interface AppConfusedCheckListener{
		public void onSuccess();

		public void onFailure(String errorCode, String errorMsg);

	}

}
