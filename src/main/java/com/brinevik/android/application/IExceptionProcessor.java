/*
 * Crash callback; returning true stops later processors from running.
 */
package com.brinevik.android.application;

/**
 * 异常处理接口
 */

public interface IExceptionProcessor {
    boolean onProcess(Throwable ex);
}
