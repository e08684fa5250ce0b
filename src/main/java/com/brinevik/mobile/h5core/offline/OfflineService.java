/*
 * Static entry point holding one shared engine plus optional check and push services. init must
 * run once first; it builds the engine and registers it as listener on whichever services are
 * given. getEngine, start, startWithPreset and loadUrlAysn throw IllegalArgumentException until
 * then. start launches the check service, startWithPreset unpacks presets on a worker thread and
 * then calls start on the main thread, and loadUrlAysn loads a package on a new thread and posts
 * the result code back on the main thread.
 */
package com.brinevik.mobile.h5core.offline;

import android.os.Handler;
import android.os.Looper;

import com.brinevik.mobile.h5core.offline.check.ICheckService;
import com.brinevik.mobile.h5core.offline.push.IPushService;

import java.io.InputStream;
import java.util.List;

/**
 * 离线包服务<br>
 * 
 * API允许实现的调用顺序： 1. (必须)调用{@link #init}。<br>
 * 2. (必须)调用{@link #start}或{@link #startWithPreset}启动离线包服务。<br>
 * 3. 调用{@link #loadResource}或{@link #loadUrlAysn}加载url。<br>
 * 
 * 
 */
public class OfflineService {

	private static OfflineEngine gEngine;
	private static ICheckService gCheckService;
	private static IPushService gPushService;
	/**
	 * Bound to the main looper when the class loads, so every callback posted through it runs on
	 * the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 初始化离线包服务
	 * 
	 * @param config
	 *            离线包配置
	 * @param checkService
	 *            定时检查服务实现实例
	 * @param pushService
	 *            推送服务实例
	 */
	public static void init(OfflineConfig config, ICheckService checkService, IPushService pushService) {

		// A second init is rejected even with a different config, so the engine and its listener
		// registrations are created once.
		if (gEngine != null) {
			throw new IllegalArgumentException("离线包重复初始化");
		}

		if (config == null) {
			throw new IllegalArgumentException("离线包配置参数为空");
		}
		gEngine = new OfflineEngine(config);
		// 注册监听
		// 定时检查监听
		if (checkService != null) {
			// A null service is simply skipped; start then has no check service to launch.
			gCheckService = checkService;
			gCheckService.registerCheckListener(gEngine);
		}
		// 后台推送监听
		if (pushService != null) {
			gPushService = pushService;
			gPushService.registerPushListener(gEngine);
		}
	}

	public static OfflineEngine getEngine() {
		if (gEngine == null) {
			throw new IllegalArgumentException("离线包服务未初始化");
		}
		return gEngine;
	}

	/**
	 * 启动
	 */
	public static void start() {
		if (gEngine == null) {
			throw new IllegalArgumentException("离线包服务未初始化");
		}

		if (gCheckService != null) {
			gCheckService.start();
		}
	}

	/**
	 * 启动预置。异步启动线程去加载预置包
	 * 
	 * @param listPackageId
	 *            预置包id列表
	 */
	public static void startWithPreset(final List<String> listPackageId) {

		if (gEngine == null) {
			throw new IllegalArgumentException("离线包服务未初始化");
		}

		// 启动离线包前，先开始预置
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Preset unpacking finishes before start is posted, so the check service only
				// begins once preset files are in place.
				gEngine.presetPackage(listPackageId);

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						OfflineService.start();
					}
				});
			}
		});
		thread.start();

	}

	/**
	 * 加载离线包资源
	 * 
	 * @param resourcePath
	 *            资源路径
	 * @return InputStream
	 */
	public static InputStream loadResource(String resourcePath) {
		return gEngine.loadResource(resourcePath);
	}

	/**
	 * 在后台线程加载离线包，结果在主线程回调
	 * 
	 * @param url
	 *            资源url
	 * @param packageId
	 *            包id
	 * @param callback
	 *            加载结果回调
	 */
	public static void loadUrlAysn(final String url, final String packageId, final LoadPackageCallback callback) {

		if (gEngine == null) {
			throw new IllegalArgumentException("离线包服务未初始化");
		}

		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Runs on the worker thread; callback must be non-null, as it is only dereferenced
				// later on the main thread, and it receives the url as passed in.
				final int resultCode = gEngine.loadPackage(packageId);

				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						callback.callback(url, resultCode);
					}
				});
			}
		});

		thread.start();

	}


}
