/*
 * Keeps a static reference to itself and installs an ExceptionReporter as the default uncaught
 * exception handler. It owns a YTActivityStackMgr, which the reporter clears on a crash.
 * getInstance, registerCrashProcessor and the stack helpers depend on onCreate having run.
 */
package com.brinevik.android.application;

import android.app.Activity;
import android.app.Application;

/**
 * 应用级全局Application实现类
 * 可处理全局异常，可管理Activity堆栈
 */
public class YTBaseApplication extends Application {

    public static final String TAG = "BaseApplication";
    protected static YTBaseApplication mApp; // Application本身（单例）
    protected ExceptionReporter exceptionReporter; // 全局异常处理类
    protected YTActivityStackMgr activityStackMgr; // 界面栈管理类

    /**
     * 使用此application的全局实例
     *
     * @return
     */
    public static YTBaseApplication getInstance() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        mApp = this;
        // 添加全局异常处理
        exceptionReporter = new ExceptionReporter(mApp);
        // The reporter captured the earlier default handler in its constructor, so building it
        // first keeps delegation to that handler.
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        // 启动Actvity栈管理
        activityStackMgr = new YTActivityStackMgr(this);
    }

    /**
     * 清除所有Actvity
     */
    public void clearActivityStack() {
        if (activityStackMgr != null) {
            activityStackMgr.clear();
        }
    }

    /**
     * 移除最上层Actvity
     */
    public void popTopActivity() {
        // Both helpers do nothing or return null when there is no manager or no top activity.
        if (activityStackMgr != null && activityStackMgr.getTopActivity() != null) {
            activityStackMgr.popActivity(activityStackMgr.getTopActivity());
        }
    }

    /**
     * 获取栈中最上层Activity
     *
     * @return
     */
    public Activity getTopActivity() {
        if (activityStackMgr != null && activityStackMgr.getTopActivity() != null) {
            return activityStackMgr.getTopActivity();
        }
        return null;
    }

    /**
     * 注册捕获异常函数（闪退）
     */
    protected void registerCrashProcessor(IExceptionProcessor processor) {
        // Throws NullPointerException if called before onCreate, because exceptionReporter is
        // still null then.
        exceptionReporter.addProcessor(processor);
    }

}
