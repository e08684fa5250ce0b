/*
 * Polls a server URL for the offline package list and passes each result to a registered listener.
 * start posts one check task to a Handler on the main looper. Each run notifies onStart and posts
 * the device id, app version and device type. The response handler then schedules the same task
 * again, so polling continues only through these reschedules. A success waits checkInterval before
 * the next run, a failure retries after five seconds up to a bound, and stop removes pending runs
 * and clears the running flag.
 */
package com.brinevik.mobile.h5core.offline.check;

import android.os.Handler;
import android.os.Looper;

import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.h5core.offline.entity.OfflinePackageList;
import com.brinevik.mobile.h5core.offline.utils.OfflineLog;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.AndroidUtil;

/**
 * <b>功能描述：</b>定时游标以检测离线包更新<br>
 */
public class DefaultCheckService implements ICheckService {

	public static final String DEFAULT_PACKAGE_INFO_URL = "/common/getOfflinePackages.do" ;
	
	/**
	 * 缺省的轮询间隔时间（10 分钟）
	 */
	public static final int DEFAULT_INTERVAL = 600000;
	
	/**
	 * 失败时的最大重试次数
	 */
	private static final int REQ_MAX_RETRY = 5;
	
	private String checkUrl;
	
	private int checkInterval;
	
	private IPackageCheckListener checkUpdateListener;
	
	/**
	 * Keeps a second start from posting another task and running two polling loops at once; stop
	 * clears it.
	 */
	private boolean isRunning = false;
	
	/**
	 * One shared instance, since removeCallbacks in stop only removes runs posted with this same
	 * object.
	 */
	private Runnable versionCheckTask ;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Consecutive failures so far; any success puts it back to zero.
	 */
	private int retryNum = 0;
	
	/**
	 * 
	 * @param checkUrl 指定的离线包检测URL
	 * @param checkInterval 游标时间
	 */
	public DefaultCheckService(String checkUrl, int checkInterval) {
		this.checkUrl = checkUrl ;
		this.checkInterval = checkInterval ;
		
		versionCheckTask = new Runnable() {
			@Override
			public void run() {
				checkVersion() ;
			}			
		} ;
	}
	
	public DefaultCheckService(String checkUrl){
		this(checkUrl, DEFAULT_INTERVAL ) ;
	}
	
	/**
	 * 注册版本检测服务监听器
	 */
	@Override
	public void registerCheckListener(IPackageCheckListener listener) {
		this.checkUpdateListener = listener ;
	}
	
	/**
	 * 启动版本检测服务
	 */
	@Override
	public void start(){
		if(!isRunning){
			isRunning = true ;
			
			OfflineLog.d("OfflineLog" , String.format("[version-check] 开启缓存更新检测服务")) ;
			
			handler.post(versionCheckTask) ;
		}
	}

	/**
	 * 停止版本检测服务
	 */
	@Override
	public void stop(){
		OfflineLog.d("OfflineLog" , String.format("[version-check] 关闭缓存更新检测服务")) ;
		handler.removeCallbacks(versionCheckTask) ;
		isRunning = false ;
	}
	
	/**
	 * 执行离线包版本检测对应的响应处理方法
	 */
	private void checkVersion(){
		OfflineLog.d("OfflineLog" , "[version-check] 执行缓存更新检查 (%s)" , checkUrl) ;
		
		if(checkUpdateListener != null)
			checkUpdateListener.onStart();
		
		YTRequestParams params = new YTBaseRequestParams(0) ;
		params.put("DEVICE_ID", AndroidUtil.getDeviceUUID(YTBaseApplication.getInstance())) ;
		params.put("APP_VERSION", AndroidUtil.getAppVersion(YTBaseApplication.getInstance())) ;
		params.put("DEVICE_TYPE", "A") ;
		
		// A new random key for each request, handed to both the response handler and the post
		// call.
		String mbankId = CryptoUtil.genRandomKey();
		APPRestClient.post(checkUrl, params, 
				new APPResponseHandler<OfflinePackageList>(OfflinePackageList.class , mbankId) {
					@Override
					public void onSuccess(OfflinePackageList object) {
						retryNum = 0;
						
						OfflineLog.d("OfflineLog" , "[version-check] 离线包更新信息请求成功") ;
						
						if(checkUpdateListener != null)
							checkUpdateListener.onSuccess(object.getList()) ;
						
						handler.postDelayed(versionCheckTask, checkInterval) ;
					}

					@Override
					public void onFailure(String errorCode, String errorMsg) {
						OfflineLog.e("OfflineLog" , "[version-check] 离线包更新信息请失败, 失败原因：%s" , errorMsg) ;
						
						if(checkUpdateListener != null){
							// The listener gets the fixed code 7001, whatever errorCode the server
							// sent.
							checkUpdateListener.onFailure(7001) ;
						}
						
						// After five failed retries the retry budget is reset and the next check
						// waits for the regular checkInterval.
						if(retryNum < REQ_MAX_RETRY){
							handler.postDelayed(versionCheckTask, 1000 * 5) ;
							retryNum ++ ;
						} else {
							retryNum = 0;
							handler.postDelayed(versionCheckTask, checkInterval) ;
						}
					}
				}, mbankId);
	}

}
