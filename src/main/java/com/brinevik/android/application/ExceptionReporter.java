/*
 * Installed as the process-wide uncaught exception handler, it first runs the registered
 * IExceptionProcessor callbacks in registration order. It then clears the application's activity
 * stack. Finally it passes the throwable to whatever default handler existed when it was
 * constructed. Processors can be added or removed at any time, and one returning true stops the
 * rest.
 */
package com.brinevik.android.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 全局异常捕获类
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashExceptionLogHandler";
    private YTBaseApplication application; // 一个Application
    private Thread.UncaughtExceptionHandler mDefaultHandler = null; // 系统默认的UncaughtException处理类
    private List<IExceptionProcessor> processors = new ArrayList<IExceptionProcessor>(); // 自定义异常处理回调

    /**
     * 构造函数
     *
     * @param application
     */
    public ExceptionReporter(YTBaseApplication application) {
        this.application = application;
        // Captured here, so the reporter must be built before
        // Thread.setDefaultUncaughtExceptionHandler installs it, as YTBaseApplication.onCreate
        // does, keeping the earlier handler for delegation.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 当UncaughtException发生时会转入到这个函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 自定义异常处理
        handleException(ex);
        // 清除全部界面
        application.clearActivityStack();
        // 异常跳出
        mDefaultHandler.uncaughtException(thread, ex);
    }

    /**
     * 自定义异常处理方法
     *
     * @param ex
     */
    public void handleException(Throwable ex) {
        if (ex != null && processors != null && processors.size() > 0) {
            Iterator<IExceptionProcessor> iterator = processors.iterator();
            while (iterator.hasNext()) {
                // With processors [A, B, C] and B returning true, C never sees the exception.
                if (iterator.next().onProcess(ex)) {
                    break; // 中断处理
                }
            }
        }
    }

    /**
     * 添加注册异常处理回调
     *
     * @param processor
     */
    public void addProcessor(IExceptionProcessor processor) {
        if (processor != null) {
            // Duplicates are kept, so the same processor added twice runs twice.
            processors.add(processor);
        }
    }

    /**
     * 删除注册异常处理回调
     *
     * @param processor
     */
    public void removeProcessor(IExceptionProcessor processor) {
        if (processor != null) {
            processors.remove(processor);
        }
    }

    /**
     * 清空所有异常处理回调
     */
    public void clearProcessor() {
        processors.clear();
    }
}
